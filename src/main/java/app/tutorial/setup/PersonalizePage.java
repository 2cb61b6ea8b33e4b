/*
 * Builds the personalize setup screen: a continue button at the bottom and, above it, a column
 * with an illustration, a title, a profile block and a Facebook import button. The profile block
 * shows the user's own name and picture from MediaHelper.friendsStore, falling back to a hint text
 * and a default avatar. Tapping the avatar opens an avatar pick dialog, and tapping the name opens
 * a name editing dialog. Each dialog is held in a field while open and reset to null by its
 * dismiss listener. refreshAvatar reloads the picture from the same store. The import button
 * starts a Facebook login when no access token exists and is disabled when one already does.
 */
package app.tutorial.setup;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SetupScreenActivity;

import app.calendar.RoundImageView;
import app.calendar.AvatarPickDialog;
import app.calendar.EditUserNameDialog;
import app.calendar.model.Tile;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;
import app.imaging.util.MediaHelper;
import app.layout.LayoutHelper;
import com.facebook.AccessToken;
import app.sync.FriendsStore;
import app.util.AppUtils;

public class PersonalizePage extends TutorialLayout {
    /**
     * Both views are created by getInfoController during construction; avatarView is kept so
     * refreshAvatar can update it.
     */
    public TextView nameView;
    public RoundImageView avatarView;
    /**
     * Set just before each dialog is shown and reset to null by its dismiss listener, so a
     * non-null value means the dialog has not been dismissed.
     */
    public AvatarPickDialog photoDialog;
    public EditUserNameDialog nameDialog;

    public static final int PLACEHOLDER_ID = 0;

    public PersonalizePage(final SetupScreenActivity activity, DisplayHelper styleHelper) {
        super(activity, styleHelper);

        int padding = styleHelper.dp(10);

        TextView ngbutton = new TextView(getContext());
        // A generated id lets the column below anchor above this button.
        ngbutton.setId(DeviceInfo.generateViewId());
        ngbutton.setTextColor(AppUtils.createColorStateList(0xff448aff, 0xffffffff));
        ngbutton.setTypeface(AppUtils.getMediumTypeface(getContext()));
        ngbutton.setMaxLines(3);
        ngbutton.setGravity(Gravity.CENTER_HORIZONTAL);
        ngbutton.setPadding(padding * 2, padding, padding * 2, padding);
        ngbutton.setEllipsize(TextUtils.TruncateAt.END);
        ngbutton.setText(getContext().getString(R.string.save_continue));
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

        ngbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click itself saves nothing on this page; name and avatar changes go through
                // their own dialogs.
                activity.advanceFlow();
            }
        });

        addView(ngbutton);



        LinearLayout acRoot = new LinearLayout(getContext());
        acRoot.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams acParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        acParams.addRule(RelativeLayout.ABOVE, ngbutton.getId());
        // Adds a gap of 15 between the column's last view, the import button, and the continue
        // button.
        acParams.bottomMargin = styleHelper.dp(15);
        acRoot.setLayoutParams(acParams);
        addView(acRoot);



        ImageView peopleImageView = new ImageView(getContext());
        peopleImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        peopleImageView.setImageDrawable(styleHelper.getDrawable(R.drawable.tut_friends));

        // Weights split the leftover height between the image (0.5) and the profile block (0.4),
        // while the title and import button wrap. For example, 450 spare gives 250 and 200.
        LinearLayout.LayoutParams peopleLp = new LinearLayout.LayoutParams(
            styleHelper.dp(250), 0, 0.5f
        );
        peopleLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        peopleImageView.setLayoutParams(peopleLp);

        acRoot.addView(peopleImageView);



        TextView hello = new TextView(getContext());
        hello.setTextColor(0xffffffff);
        hello.setTypeface(AppUtils.getRegularTypeface(getContext()));
        hello.setMaxLines(3);
        hello.setGravity(Gravity.CENTER_HORIZONTAL);
        hello.setPadding(padding, padding, padding, padding);
        hello.setEllipsize(TextUtils.TruncateAt.END);
        hello.setText(getContext().getString(R.string.tutorial_personalize_view_title));

        // The helper sets the text size and returns LinearLayout params for the given width and
        // height; these are then centred horizontally.
        LinearLayout.LayoutParams helloLp = LayoutHelper.setTextSizeAndLayout(
            styleHelper, hello, 24, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        helloLp.gravity = Gravity.CENTER_HORIZONTAL;
        hello.setLayoutParams(helloLp);

        acRoot.addView(hello);




        View infoController = getInfoController();
        LinearLayout.LayoutParams infoControllerLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0, 0.4f
        );
        infoControllerLp.gravity = Gravity.CENTER;
        infoController.setLayoutParams(infoControllerLp);

        acRoot.addView(infoController);




        TextView importButton = new TextView(getContext());
        importButton.setId(DeviceInfo.generateViewId());
        // Text colours and background drawables are the reverse of the continue button's, so the
        // two buttons look distinct.
        importButton.setTextColor(AppUtils.createColorStateList(0xffffffff, 0xff448aff));
        importButton.setTypeface(AppUtils.getMediumTypeface(getContext()));
        importButton.setMaxLines(3);
        importButton.setGravity(Gravity.CENTER_HORIZONTAL);
        importButton.setPadding(padding * 2, padding, padding * 2, padding);
        importButton.setEllipsize(TextUtils.TruncateAt.END);
        importButton.setText(getContext().getString(R.string.import_fb));
        styleHelper.setTextSize(importButton, 16);
        DisplayHelper.setBackground(importButton, AppUtils.createPressedStateDrawable(
            styleHelper.getDrawable(R.drawable.button_tutorial_stroke),
            styleHelper.getDrawable(R.drawable.button_tutorial_fill)
        ));
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a login only when signed out; with a token the tap does nothing, and in
                // that case the button is disabled anyway.
                if(AccessToken.getCurrentAccessToken() == null) {
                    MediaHelper.facebookLogin.logIn(activity);
                }
            }
        });
        // Already signed in: importing again is not offered
        if(AccessToken.getCurrentAccessToken() != null) {
            importButton.setEnabled(false);
            importButton.setAlpha(0.5f);
        }
        LinearLayout.LayoutParams impButtonLp = new LinearLayout.LayoutParams(
            styleHelper.dp(235), ViewGroup.LayoutParams.WRAP_CONTENT
        );
        impButtonLp.gravity = Gravity.CENTER_HORIZONTAL;
        importButton.setLayoutParams(impButtonLp);

        acRoot.addView(importButton);
    }


    private View getInfoController() {
        RelativeLayout layout = new RelativeLayout(getContext());

        // Name and bitmap stay null unless both the store and its self entry exist.
        FriendsStore store = MediaHelper.friendsStore;
        String name = null;
        Bitmap bmp = null;
        if(store != null && store.getSelfFriend() != null) {
            name = store.getSelfFriend().name;
            bmp = store.getSelfFriend().getImage();
        }

        avatarView = new RoundImageView(getContext());
        avatarView.setStrokeWidth(styleHelper.dp(3));
        // A null bitmap falls back to the shared default avatar.
        avatarView.setImage(bmp != null ? bmp : MediaHelper.defaultAvatar);
        // The id is needed by the camera icon's ALIGN rules and the info column's RIGHT_OF rule,
        // so it must be set before those rules are built.
        avatarView.setId(DeviceInfo.generateViewId());
        RelativeLayout.LayoutParams avrvParams = new RelativeLayout.LayoutParams(
            styleHelper.dp(69), styleHelper.dp(69)
        );
        avrvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        avrvParams.addRule(RelativeLayout.CENTER_VERTICAL);
        avatarView.setLayoutParams(avrvParams);
        layout.addView(avatarView);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a new dialog, and the field holds it until dismissal.
                photoDialog = new AvatarPickDialog(getContext(), 2);
                Window window = photoDialog.getWindow();
                // The width is 80 percent of ScreenMetrics.screenWidth, truncated to int, so a
                // width of 1080 gives 864.
                window.setLayout((int)(ScreenMetrics.screenWidth * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
                photoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        photoDialog = null;
                    }
                });
                photoDialog.show();
            }
        });

        ImageView cameraIcon = new ImageView(getContext());
        cameraIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        cameraIcon.setImageDrawable(styleHelper.getDrawable(R.drawable.camera_avatar));

        RelativeLayout.LayoutParams avciParams = new RelativeLayout.LayoutParams(
            styleHelper.dp(25), styleHelper.dp(25)
        );
        // Aligning both the top and right edges with the avatar pins the camera icon to the
        // avatar's top right corner.
        avciParams.addRule(RelativeLayout.ALIGN_TOP, avatarView.getId());
        avciParams.addRule(RelativeLayout.ALIGN_RIGHT, avatarView.getId());
        cameraIcon.setLayoutParams(avciParams);
        layout.addView(cameraIcon);



        LinearLayout infoRoot = new LinearLayout(getContext());
        infoRoot.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams irParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        irParams.addRule(RelativeLayout.CENTER_VERTICAL);
        irParams.addRule(RelativeLayout.RIGHT_OF, avatarView.getId());
        irParams.leftMargin = styleHelper.dp(15);
        infoRoot.setLayoutParams(irParams);
        layout.addView(infoRoot);



        Drawable nameEditicon = styleHelper.getDrawable(R.drawable.material_edit_icon);
        // Bounds must be set by hand because setCompoundDrawables uses the drawable's current
        // bounds; here that is a 20 by 20 box.
        nameEditicon.setBounds(0, 0, styleHelper.dp(20), styleHelper.dp(20));

        // A name equal to Tile.USER_AGENT counts as no name, the same as null, and the hint text
        // is shown instead.
        boolean hasName = name != null && !Tile.USER_AGENT.equals(name);
        String usrName = hasName ? name : getContext().getString(R.string.add_name_hint);

        nameView = new TextView(getContext());
        nameView.setText(usrName);
        nameView.setMaxWidth(styleHelper.dp(300));
        nameView.setCompoundDrawablePadding(styleHelper.dp(6));
        nameView.setCompoundDrawables(null, null, nameEditicon, null);
        nameView.setSingleLine();
        nameView.setTextColor(AppUtils.createColorStateList(0xffffffff, 0xffff8400));
        nameView.setTypeface(AppUtils.getMediumTypeface(getContext()));
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameDialog = new EditUserNameDialog(getContext(), true);
                // The dialog window has a fixed size of 280 by 160.
                nameDialog.getWindow().setLayout(styleHelper.dp(280), styleHelper.dp(160));
                // Clears nameDialog on dismiss, as the inline listener does for photoDialog.
                nameDialog.setOnDismissListener(new AvatarDismissListener(PersonalizePage.this));
                nameDialog.show();
            }
        });
        LinearLayout.LayoutParams lp = LayoutHelper.setTextSizeAndLayout(
            styleHelper, nameView, 18, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        nameView.setLayoutParams(lp);
        infoRoot.addView(nameView);



        TextView enterNumberView = new TextView(getContext());
        enterNumberView.setText(getContext().getString(R.string.add_photo_hint));
        enterNumberView.setSingleLine();
        enterNumberView.setTextColor(AppUtils.createColorStateList(0xffffffff, 0xffff8400));
        enterNumberView.setTypeface(AppUtils.getRegularTypeface(getContext()));
        LayoutHelper.setTextSizeAndLayout(
            styleHelper, enterNumberView, 15, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        infoRoot.addView(enterNumberView);

        return layout;
    }


    /**
     * Takes the self friend's image from the store, crops it to a circle with MediaHelper.toCircle
     * and sets it on the avatar. Both friendsStore and its self entry must exist when this is
     * called, since neither is checked here.
     */
    public void refreshAvatar() {
        if(avatarView != null) {
            avatarView.setImage(MediaHelper.toCircle(
                MediaHelper.friendsStore.getSelfFriend().getImage()
            ));
        }
    }
}
