/*
 * Builds a tutorial setup page in code: a vertical column holding an image, a title, a formatted
 * message and a container of tappable source rows, with the height split among them by layout
 * weights. getRow builds each row, tags it with a button id and sends its clicks to onClick on
 * this same view. onClick refreshes the public flags fitEnabled and sHealthInstalled and then
 * takes one of two paths. It either offers a store download through showDownloadDialog, or stores
 * a data-source code on the owning activity and moves its flow forward. isPackageInstalled answers
 * the install check by scanning the list of installed packages.
 */
package app.tutorial.setup;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SetupScreenActivity;

import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;

import java.util.List;

public class FitSetupView extends TutorialLayout implements View.OnClickListener {

    /**
     * Both flags are recomputed at the start of every onClick, and each one decides whether its
     * row saves a source or opens the download dialog.
     */
    public boolean fitEnabled;
    public boolean sHealthInstalled;

    /**
     * These exact package names are compared with PackageInfo.packageName and appended to the
     * store URIs in showDownloadDialog.
     */
    private static final String
            GOOGLE_FIT_PACKAGE = "com.google.android.apps.fitness",
            SAMSUNG_HEALTH_PACKAGE = "com.sec.android.app.shealth";

    /**
     * getRow sets these as view ids, and the switch in onClick matches the same values, so a row's
     * id and its case must stay equal.
     */
    private static final int
            GOOGLE_FIT_BUTTON_ID = 1,
            SAMSUNG_HEALTH_BUTTON_ID = 2;

    public FitSetupView(SetupScreenActivity activity, DisplayHelper styleHelper) {
        super(activity, styleHelper);

        // dp15 holds dpToPx(10) and serves as the padding unit, so the title's horizontal padding
        // is twice that, dpToPx(20).
        int dp15 = styleHelper.dpToPx(10);

        LinearLayout baseLayout = new LinearLayout(getContext());
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        // RelativeLayout params are used because the parent is this TutorialLayout, which is a
        // RelativeLayout.
        baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        addView(baseLayout);

        final ImageView image1 = new ImageView(getContext());
        image1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image1.setImageDrawable(styleHelper.getDrawable(R.drawable.tut_lock));
        // Each child of baseLayout has height 0 and a weight. The weights are .4, .1, .2 and .3
        // and sum to 1.0, so the image gets 40% of the column height, the title 10%, the message
        // 20% and the row container 30%.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(styleHelper.dpToPx(250), 0, .4f);
        params1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        image1.setLayoutParams(params1);
        baseLayout.addView(image1);

        TextView titleTextView = new TextView(getContext());
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTypeface(AppUtils.getRegularTypeface(getContext()));
        titleTextView.setMaxLines(3);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTextView.setPadding(dp15 * 2, dp15, dp15 * 2, dp15);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setText(getContext().getString(R.string.tutorial_source_view_title));

        styleHelper.setTextSize(titleTextView, 24);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0, .1f);
        layout.gravity = Gravity.CENTER_HORIZONTAL;
        titleTextView.setLayoutParams(layout);
        baseLayout.addView(titleTextView);
        
        // The message resource is formatted with two arguments, the app name and the fit label, in
        // that order, to fill its placeholders.
        String goalMessage = getContext().getString(
                R.string.tutorial_source_view_message_custom,
                getContext().getString(R.string.app_name),
                getContext().getString(R.string.google_fit));

        // add formatted message text
        TextView messageTextView = new TextView(getContext());
        messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageTextView.setTextColor(Color.WHITE);
        messageTextView.setTypeface(AppUtils.getRegularTypeface(getContext()));
        messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageTextView.setPadding(styleHelper.dpToPx(25), dp15,
                styleHelper.dpToPx(25), dp15);
        messageTextView.setEllipsize(TextUtils.TruncateAt.END);
        messageTextView.setText(goalMessage);
        styleHelper.setTextSize(messageTextView, 16);
        
        layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0, .2f);
        layout.gravity = Gravity.CENTER_HORIZONTAL;
        messageTextView.setLayoutParams(layout);
        baseLayout.addView(messageTextView);

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        // The container wraps the width of its rows and is centred; rows stack vertically inside
        // the 30% share of the height.
        layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0, .3f);
        layout.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(layout);
        baseLayout.addView(container);

        fitEnabled = true;
        sHealthInstalled = isPackageInstalled(SAMSUNG_HEALTH_PACKAGE);

        // This adds the row with GOOGLE_FIT_BUTTON_ID, so a click on it reaches the first case of
        // the switch in onClick.
        container.addView(getRow (GOOGLE_FIT_BUTTON_ID,
                styleHelper, dp15,
                getContext().getString(R.string.google_fit),
                styleHelper.getDrawable(R.drawable.tut_ic_fit)));

    }
    
    /**
     * Builds a fixed 235dp wide horizontal row: a 50dp icon, the title text, then an empty box
     * filling the rest of the width. Because the row carries the id and this view as its click
     * listener, onClick can tell rows apart by getId. The dp argument is used for the row's
     * margins and for the icon and text padding.
     */
    private LinearLayout getRow (final int id, DisplayHelper helper, int dp,
            final String title, Drawable icon) {

        LinearLayout row = new LinearLayout(getContext());
        row.setId(id);
        row.setOrientation(LinearLayout.HORIZONTAL); // icon + text

        row.setOnClickListener(this);

        // View.setElevation exists only from API 21, so the version check keeps this call off
        // older devices.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            row.setElevation(helper.dpToPx(1));
        }

        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(
                helper.dpToPx(235),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // LinearLayout adds neighbouring margins together rather than merging them, so two stacked
        // rows sit 2 × dp apart.
        layoutParams.topMargin = dp;
        layoutParams.bottomMargin = dp;
        row.setLayoutParams(layoutParams);

        Drawable btnBg =
                helper.getDrawable(R.drawable.white_btn);

        // Multiply keeps the white button's shading while darkening it toward the blue tone.
        // createPressedStateDrawable receives this tinted drawable alongside a separately fetched one.
        btnBg.setColorFilter(0xFF083871, PorterDuff.Mode.MULTIPLY);
        DisplayHelper.setBackground (row,
                AppUtils.createPressedStateDrawable (helper.getDrawable(R.drawable.white_btn), btnBg));

        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        img.setImageDrawable(icon);
        img.setPadding(dp, dp, 0, dp);
        
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                helper.dpToPx(50), helper.dpToPx(50));
        layout.gravity = Gravity.CENTER_VERTICAL;
        
        img.setLayoutParams(layout);
        
        row.addView(img);

        final TextView tv = new TextView(getContext());
        tv.setId(DeviceInfo.generateViewId());
        tv.setTextColor(AppUtils.createColorStateList(0xFF448AFF, Color.WHITE));

        tv.setTypeface(AppUtils.getRegularTypeface(getContext()));
        tv.setMaxLines(3);
        tv.setText(title);
        tv.setPadding(dp, dp, dp, dp);
        
        helper.setTextSize(tv, 20);
        layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.CENTER_VERTICAL;
        
        tv.setLayoutParams(layout);
        row.addView(tv);

        // With MATCH_PARENT width, this empty box takes whatever row width remains after the icon
        // and the text.
        RelativeLayout box = new RelativeLayout (getContext ());
        LinearLayout.LayoutParams boxParams =
                new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

        boxParams.gravity = Gravity.CENTER_VERTICAL;
        box.setLayoutParams (boxParams);
        row.addView (box);
        
        return row;
        
    }
    
    /**
     * Shows a dialog naming the app by its label and offering Download and Cancel. Download first
     * tries the market: scheme. If no app handles it, it opens the https store page instead.
     * packageName must not be null, because equals is called on it.
     */
    public final void showDownloadDialog (final String packageName) {

        AlertDialog.Builder dlg = new AlertDialog.Builder (getContext ());

        dlg.setTitle (getContext().getString (R.string.download_title));

        String packageTitle = "";
        // Only the two known package names get a label; for any other name packageTitle keeps its
        // initial value.
        if (packageName.equals(GOOGLE_FIT_PACKAGE))
            packageTitle = getContext().getString(R.string.google_fit);
        else if (packageName.equals(SAMSUNG_HEALTH_PACKAGE))
            packageTitle = getContext().getString(R.string.s_health);

        dlg.setMessage (getContext ().getString (R.string.download_message, packageTitle));
        dlg.setPositiveButton (getContext ().getString (R.string.download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int whichButton) {
                try
                {
                    getContext ().startActivity (new Intent (Intent.ACTION_VIEW, Uri
                            .parse ("market://details?id=" + packageName)));
                }
                catch (ActivityNotFoundException anfe)
                {
                    // Startup throws ActivityNotFoundException when nothing resolves the market:
                    // URI, and this web URI is the fallback that a browser can open.
                    getContext ().startActivity (new Intent (Intent.ACTION_VIEW, Uri
                            .parse ("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                dialog.dismiss ();
            }
        });

        dlg.setNeutralButton (getContext ().getString (R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int whichButton) {
                dialog.dismiss ();
            }
        });

        AlertDialog realDialog = dlg.create ();
        realDialog.show ();
    }

    /**
     * Handles clicks from the rows built by getRow. It either prompts a download and returns, or
     * saves a source code and then advances the activity's flow.
     */
    @Override
    public void onClick (View clickedView) {

        //reset values
        fitEnabled = true;
        // Re-checking on every click picks up an app the user installed after the page was built,
        // for example after returning from the store.
        sHealthInstalled = isPackageInstalled(SAMSUNG_HEALTH_PACKAGE);

        int dataSourceValue;

        // Any id other than the two button ids hits default and returns, so neither saveDataSource
        // nor advanceFlow runs.
        switch (clickedView.getId()) {
            case GOOGLE_FIT_BUTTON_ID:
                if (fitEnabled) {
                    // Code 1 pairs with GOOGLE_FIT_BUTTON_ID and code 2 with
                    // SAMSUNG_HEALTH_BUTTON_ID; these are the values handed to saveDataSource.
                    dataSourceValue = 1;
                } else {
                    showDownloadDialog(GOOGLE_FIT_PACKAGE);
                    return;
                }
                break;
            case SAMSUNG_HEALTH_BUTTON_ID:
                if (sHealthInstalled) {
                    dataSourceValue = 2;
                }else {
                    showDownloadDialog(SAMSUNG_HEALTH_PACKAGE);
                    return;
                }
                break;
            default:
                return;
        }
        // This line is reached only after a case has assigned dataSourceValue, since every other
        // path returns. The source is saved before advanceFlow moves the activity on.
        activity.saveDataSource(dataSourceValue);

        activity.advanceFlow();

    }

    /**
     * Fetches every installed package with flags 0, so no extra package details are requested, and
     * walks the list. It returns true on the first exact name match and false when none match.
     */
    public final boolean isPackageInstalled (String packageName) {

        PackageManager pm = getContext().getPackageManager();

        List<PackageInfo> packs = pm.getInstalledPackages (0);

        for (PackageInfo info : packs) {
            if (info.packageName.equals (packageName))
                return true;
        }

        return false;
    }
    
}
