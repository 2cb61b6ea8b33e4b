/*
 * Builds the permissions setup screen: a back arrow, a Next button and, above the button, a column
 * with an image, a title, two tappable permission rows and a disclaimer. Row 1 asks for fine
 * location with request code 100, and row 2 for activity recognition with code 200. Grant state
 * lives in two boolean fields. They are read in the constructor and updated by onPermissionResult,
 * which also swaps the row icon and refreshes the Next button. Next stays disabled and half
 * transparent until both flags are true. Views are found by small fixed ids (1, 2, 10, 11) that
 * onClick switches on.
 */
package app.tutorial.setup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SetupScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.calendar.IconLabelView;
import app.display.DisplayHelper;
import app.util.AppUtils;

public class PermissionsPage extends TutorialLayout
    implements View.OnClickListener
{
    public static final int PLACEHOLDER_ID = 0;

    /**
     * Set by showRationale once a row's explanation dialog has been shown. After that, the next
     * tap on that row requests the permission even if the system still asks for a rationale.
     */
    public boolean locationRationaleShown, contactsRationaleShown;
    /**
     * Current grant state per row. Both must be true for Next to be enabled; below API 29
     * activityGranted starts true.
     */
    public boolean locationGranted, activityGranted;




    public PermissionsPage(SetupScreenActivity activity, DisplayHelper styleHelper) {
        super(activity, styleHelper);

        int padding = styleHelper.dp(10);


        ImageView backButton = new ImageView(getContext());
        // Fixed id 11 is what onClick matches to go back. It must not clash with the row ids 1 and
        // 2 or the button id 10.
        backButton.setId(11);
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backButton.setImageDrawable(styleHelper.getDrawable(R.drawable.arrow_back));
        DisplayHelper.setBackground(backButton, AppUtils.createStateDrawableWithStates(
            0xff888888, null, RelativeLayout.ENABLED_STATE_SET
        ));
        RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(
            styleHelper.dp(56), styleHelper.dp(56)
        );
        backlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backButton.setLayoutParams(backlp);

        backButton.setOnClickListener(this);
        addView(backButton);



        TextView ngbutton = new TextView(getContext());
        // Fixed id 10 is used three times: by the onClick switch, by the column's ABOVE rule and
        // by the lookup in updateContinueButton. Changing it means changing all three.
        ngbutton.setId(10);
        ngbutton.setTextColor(AppUtils.createColorStateList(0xff448aff, 0xffffffff));
        ngbutton.setTypeface(AppUtils.getRegularTypeface(getContext()));
        ngbutton.setMaxLines(3);
        ngbutton.setGravity(Gravity.CENTER_HORIZONTAL);
        ngbutton.setPadding(padding * 2, padding, padding * 2, padding);
        ngbutton.setEllipsize(TextUtils.TruncateAt.END);
        ngbutton.setText(getContext().getString(R.string.tutorial_permissions_view_next));
        ngbutton.setOnClickListener(this);
        styleHelper.setTextSize(ngbutton, 16);
        DisplayHelper.setBackground(ngbutton, AppUtils.createPressedStateDrawable(
            styleHelper.getDrawable(R.drawable.button_tutorial_fill),
            styleHelper.getDrawable(R.drawable.button_tutorial_stroke)
        ));
        RelativeLayout.LayoutParams ngParams = new RelativeLayout.LayoutParams(styleHelper.dp(235), ViewGroup.LayoutParams.WRAP_CONTENT);
        ngParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ngParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ngParams.bottomMargin = styleHelper.dp(52);
        ngbutton.setLayoutParams(ngParams);
        addView(ngbutton);



        LinearLayout acRoot = new LinearLayout(getContext());
        acRoot.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams acParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The column fills the page but ends above Next, so the rows never sit under the button.
        acParams.addRule(RelativeLayout.ABOVE, ngbutton.getId());
        acRoot.setLayoutParams(acParams);
        addView(acRoot);



        ImageView lockImageView = new ImageView(getContext());
        lockImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lockImageView.setImageDrawable(styleHelper.getDrawable(R.drawable.tut_lock));

        // Weighted heights in the column are image 0.45, title 0.2 and disclaimer 0.2, while the
        // rows panel wraps its content. Spare height is split in proportion, so 850 spare gives
        // 450, 200 and 200.
        LinearLayout.LayoutParams lockLp = new LinearLayout.LayoutParams(
            styleHelper.dp(250), 0, 0.45f
        );
        lockLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lockImageView.setLayoutParams(lockLp);

        acRoot.addView(lockImageView);




        TextView addTitle = new TextView(getContext());
        addTitle.setTextColor(0xffffffff);
        addTitle.setTypeface(AppUtils.getRegularTypeface(getContext()));
        addTitle.setMaxLines(3);
        addTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        addTitle.setPadding(padding * 2, padding, padding * 2, padding);
        addTitle.setEllipsize(TextUtils.TruncateAt.END);
        addTitle.setText(getContext().getString(R.string.tutorial_permissions_view_title,
            getContext().getString(R.string.app_name)
        ));
        styleHelper.setTextSize(addTitle, 22);

        LinearLayout.LayoutParams atLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0, 0.2f
        );
        atLp.gravity = Gravity.CENTER_HORIZONTAL;
        addTitle.setLayoutParams(atLp);

        acRoot.addView(addTitle);




        LinearLayout permissionsPanel = new LinearLayout(getContext());
        permissionsPanel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams acsiLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        acsiLp.gravity = Gravity.CENTER_HORIZONTAL;
        permissionsPanel.setLayoutParams(acsiLp);

        acRoot.addView(permissionsPanel);


        // The initial state is read at construction; later changes arrive through
        // onPermissionResult.
        locationGranted = isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);

        // Activity recognition is a runtime permission only from API 29 on
        if(Build.VERSION.SDK_INT >= 29){
            activityGranted = isPermissionGranted(Manifest.permission.ACTIVITY_RECOGNITION);
        }else{
            activityGranted = true;
        }

        // Row ids 1 and 2 are also the keys for onClick and updatePermissionIcon, and each row's
        // starting icon reflects the state just read.
        permissionsPanel.addView(createPermissionRow(
            1,
            getContext().getString(R.string.tutorial_permission_location),
            locationGranted
        ));

        permissionsPanel.addView(createPermissionRow(
            2,
            getContext().getString(R.string.tutorial_permission_contacts),
            activityGranted
        ));



        TextView disclaimerText = new TextView(getContext());
        disclaimerText.setGravity(Gravity.CENTER_HORIZONTAL);
        disclaimerText.setTextColor(0xffffffff);
        disclaimerText.setTypeface(AppUtils.getRegularTypeface(getContext()));
        disclaimerText.setGravity(Gravity.CENTER);
        disclaimerText.setPadding(styleHelper.dp(25), padding, styleHelper.dp(25), padding);
        disclaimerText.setEllipsize(TextUtils.TruncateAt.END);
        disclaimerText.setText(getContext().getString(R.string.tutorial_permission_view_message));
        styleHelper.setTextSize(disclaimerText, 16);
        LinearLayout.LayoutParams disclaimerTextLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0, 0.2f
        );
        disclaimerTextLp.gravity = Gravity.CENTER_HORIZONTAL;
        disclaimerText.setLayoutParams(disclaimerTextLp);

        acRoot.addView(disclaimerText);


        // Queued on the view's message queue, so the Next button's enabled state is first applied
        // after the constructor has finished.
        post(new Runnable() {
            @Override
            public void run() {
                updateContinueButton();
            }
        });
    }




    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case 10:
                // Next: the activity moves on to the personalize step and is passed this page.
                activity.moveToPersonalize(this);
            break;
            case 11:
                // The back arrow returns to the source selection view.
                activity.showSelectSourceView(this);
            break;
            // If already granted, the row takes a granted result. Otherwise the request goes out
            // directly when the system wants no rationale, or once this page's explanation has
            // already been shown. In all other cases the explanation comes first and the next tap
            // requests.
            case 1:
                if(isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)){
                    onPermissionResult(100, true);
                }else if(
                    !activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    locationRationaleShown
                ){
                    // Request code 100 is what onPermissionResult maps to the location row; any
                    // other code would leave the row and Next unchanged.
                    activity.requestPermissions(new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION
                    }, 100);
                }else{
                    showRationale(1);
                }
            break;
            case 2:
                // Below API 29 the row is answered at once as granted, matching the constructor's
                // check, and no request is sent.
                if(Build.VERSION.SDK_INT < 29 || isPermissionGranted(Manifest.permission.ACTIVITY_RECOGNITION)){
                    // Feeds code 200 straight into onPermissionResult, so the icon and the button
                    // update without a system dialog.
                    onPermissionResult(200, true);
                }else if(
                    !activity.shouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION) ||
                    contactsRationaleShown
                ){
                    // Request code 200 pairs with the activity row in onPermissionResult.
                    activity.requestPermissions(new String[] {
                        Manifest.permission.ACTIVITY_RECOGNITION
                    }, 200);
                }else{
                    showRationale(2);
                }
            break;
        }
    }

    private Activity getActivity() {
        return (MainActivity)getContext();
    }

    /**
     * Builds a filled oval with an intrinsic size of 45 by 45 from styleHelper.dp, so views that
     * wrap it get that size.
     */
    private Drawable getInactiveCircleDrawable() {
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.getPaint().setColor(0xff083871);
        sd.setIntrinsicWidth(styleHelper.dp(45));
        sd.setIntrinsicHeight(styleHelper.dp(45));
        return sd;
    }


    /**
     * Shows a one-button explanation dialog for row 1 or 2 and marks that row's rationale as
     * shown, so that row's next tap requests directly. The flag is set when the dialog opens, not
     * when it closes. An id other than 1 or 2 shows an empty message and sets no flag.
     */
    public final void showRationale(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.permission_explanation_title));
        builder.setNeutralButton(getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });

        String msg = "";
        switch (id) {
            case 1:
                msg = getContext().getString(R.string.permission_explanation_message_location);
                locationRationaleShown = true;
            break;
            case 2:
                msg = getContext().getString(R.string.permission_explanation_message_contacts);
                contactsRationaleShown = true;
            break;
        }
        builder.setMessage(msg);
        builder.create().show();
    }

    /**
     * Wraps an IconLabelView 235 wide, centred in a 300 by 56 frame. The label gets the given id
     * and this page as its click listener, so taps land in onClick and updatePermissionIcon can
     * find it later. Its icon starts as ok when granted and as unknown otherwise.
     */
    public final View createPermissionRow(int id, String title, boolean state) {
        styleHelper.dp(10);

        FrameLayout frame = new FrameLayout(getContext());
        frame.setLayoutParams(new LinearLayout.LayoutParams(
            styleHelper.dp(300), styleHelper.dp(56)
        ));

        IconLabelView ilb = new IconLabelView(
            getContext(), styleHelper,
            state ? R.drawable.icon_access_ok : R.drawable.icon_access_unknown, title,
            styleHelper.getDrawable(R.drawable.button_tutorial_fill),
            styleHelper.getDrawable(R.drawable.button_tutorial_pressed),
            0xff448aff, 16, 35, 3, 0, true
        );
        ilb.setId(id);
        ilb.setOnClickListener(this);
        FrameLayout.LayoutParams ngParams = new FrameLayout.LayoutParams(styleHelper.dp(235), ViewGroup.LayoutParams.WRAP_CONTENT);
        ngParams.gravity = Gravity.CENTER;
        ilb.setLayoutParams(ngParams);
        frame.addView(ilb);

        return frame;
    }

    public final boolean isPermissionGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // The continue button is usable only once both permissions are granted
    public final void updateContinueButton() {
        // Found by its fixed id 10; the null check leaves the method with nothing to do if the
        // button is absent.
        View button = findViewById(10);
        if(button != null) {
            boolean enabled = false;
            if(locationGranted && activityGranted) {
                // Alpha follows the enabled state: 1 when usable and 0.5 when not, so the state
                // can be seen.
                button.setAlpha(1f);
                enabled = true;
            } else {
                button.setAlpha(0.5f);
            }
            button.setEnabled(enabled);
        }
    }

    /**
     * Maps request code 100 to row 1 and the location flag, and 200 to row 2 and the activity
     * flag, then refreshes Next in every case. Any other code changes no flag but still refreshes
     * the button. For example, a denial on 200 sets activityGranted to false, shows the denied
     * icon and disables Next.
     */
    public void onPermissionResult(int requestCode, boolean granted) {
        switch (requestCode) {
            case 100:
                updatePermissionIcon(1, granted);
                locationGranted = granted;
            break;
            case 200:
                updatePermissionIcon(2, granted);
                activityGranted = granted;
            break;
        }

        updateContinueButton();
    }

    /**
     * Unlike createPermissionRow, a false result shows the denied icon rather than unknown, so a
     * row shows unknown only before its first result. An id with no matching view is ignored.
     */
    public final void updatePermissionIcon(int id, boolean granted) {
        IconLabelView ilb = (IconLabelView) findViewById(id);
        if(ilb != null){
            ilb.setImg(styleHelper.getDrawable(granted ?
                R.drawable.icon_access_ok : R.drawable.icon_access_denied
            ));
        }
    }

}
