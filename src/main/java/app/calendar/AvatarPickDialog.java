/*
 * Builds a rounded white dialog that lists avatar sources as tappable rows, each a TextView with a
 * left icon and a pressed-state background, separated by thin blue dividers. The constructor
 * assembles every row in code. Each click listener dismisses the dialog before acting, so the
 * chosen action runs after the dialog closes. Camera and gallery rows hand off to AppNavigator,
 * while the health, Facebook and remove rows update the shared MediaHelper session and friend
 * store. Row labels come from getOptionLabel through integer type codes: 2 camera, 1 gallery, 4
 * health app, 3 Facebook and 5 remove.
 */
package app.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import app.display.DisplayHelper;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;

/**
 * The context passed in must be a BaseToolbarActivity, because the camera and gallery handlers
 * cast it to that type and the Facebook handler casts it to Activity; any other context throws
 * ClassCastException on the first tap of those rows.
 */
public class AvatarPickDialog extends Dialog {
    public AvatarPickDialog(final Context context, int parentPlatform) {
        super(context);

        // Any platform value other than 1 or 2 is treated as 1. For example, 0 becomes 1, which
        // adds the Facebook row further down, while 2 leaves that row out.
        if (parentPlatform != 1 && parentPlatform != 2) {
            parentPlatform = 1;
        }

        // The shared DisplayHelper from the navigator singleton converts dp to pixels, sets text
        // sizes and loads every row icon below.
        DisplayHelper displayHelper = AppNavigator.getInstance().imageCache;

        // Tapping outside the dialog closes it without running any row action.
        setCanceledOnTouchOutside(true);
        // The title feature has to be removed before setContentView runs at the end of the
        // constructor; Android rejects feature requests after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The 5dp radius gives the window background rounded corners, so the white rows sit inside
        // a rounded card.
        float radius = displayHelper.dp(5);
        RoundRectShape round = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
        ShapeDrawable outDrawable = new ShapeDrawable(round);
        outDrawable.getPaint().setColor(Color.WHITE);

        getWindow().setBackgroundDrawable(outDrawable);
        getWindow().getAttributes().windowAnimations = R.style.dialog_style;

        LinearLayout layout = new LinearLayout(context);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView cameraContainer = new TextView(getContext());
        // Every row gets the same background, built from grey 0xffaaaaaa, a white drawable and the
        // enabled state, so the rows differ only in text and icon.
        DisplayHelper.setBackgroundCompat(cameraContainer, AppUtils.createStateDrawableWithStates(0xffaaaaaa, new ColorDrawable(Color.WHITE), new int[]{android.R.attr.state_enabled}));

        cameraContainer.setText(AvatarPickDialog.getOptionLabel(context, 2));
        displayHelper.setTextSizeSp(cameraContainer, 20);
        cameraContainer.setTextColor(Color.BLACK);
        cameraContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The 15dp value is reused as the left and right padding of every later row.
        int tempPadding = displayHelper.dp(15);
        cameraContainer.setPadding(tempPadding, 0, tempPadding, 0);

        Drawable cameraDrawable = displayHelper.getDrawable(R.drawable.avatar_pick_camera);
        // setCompoundDrawables draws the icon with its current bounds, so without setBounds the
        // icon would have zero size. Each icon is fixed at 35dp square, with 15dp between icon and
        // text.
        cameraDrawable.setBounds(0, 0, displayHelper.dp(35), displayHelper.dp(35));
        cameraContainer.setCompoundDrawables(cameraDrawable, null, null, null);
        cameraContainer.setCompoundDrawablePadding(displayHelper.dp(15));

        // Rows span the full width and are 65dp tall.
        LinearLayout.LayoutParams ccParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHelper.dp(65));
        ccParams.gravity = Gravity.CENTER_VERTICAL;
        cameraContainer.setLayoutParams(ccParams);

        cameraContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the camera flow starts, so the dialog is no
                // longer showing when the next screen opens.
                dismiss();
                AppNavigator.takePhoto((BaseToolbarActivity) context);
            }
        });

        layout.addView(cameraContainer);

        View divider = new View(getContext());
        // The height is passed as a raw 1, so dividers are 1 pixel tall on every screen density
        // rather than 1dp.
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        DisplayHelper.setBackgroundCompat(divider, new ColorDrawable(0xff1b88c1));
        layout.addView(divider);

        TextView galleryContainer = new TextView(getContext());
        DisplayHelper.setBackgroundCompat(galleryContainer, AppUtils.createStateDrawableWithStates(0xffaaaaaa, new ColorDrawable(Color.WHITE), new int[]{android.R.attr.state_enabled}));

        galleryContainer.setText(AvatarPickDialog.getOptionLabel(context, 1));
        displayHelper.setTextSizeSp(galleryContainer, 20);
        galleryContainer.setTextColor(Color.BLACK);
        galleryContainer.setGravity(Gravity.CENTER_VERTICAL);
        galleryContainer.setPadding(tempPadding, 0, tempPadding, 0);

        Drawable galleryDrawable = displayHelper.getDrawable(R.drawable.avatar_pick_gallery);
        galleryDrawable.setBounds(0, 0, displayHelper.dp(35), displayHelper.dp(35));
        galleryContainer.setCompoundDrawables(galleryDrawable, null, null, null);
        galleryContainer.setCompoundDrawablePadding(displayHelper.dp(15));
        // Unlike the other rows, the gallery row's layout params set no gravity.
        galleryContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHelper.dp(65)));

        galleryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AppNavigator.pickFromGallery((BaseToolbarActivity) context);
            }
        });

        layout.addView(galleryContainer);

        View divider2 = new View(getContext());
        divider2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        DisplayHelper.setBackgroundCompat(divider2, new ColorDrawable(0xff1b88c1));
        layout.addView(divider2);

        TextView hkContainer = new TextView(getContext());
        DisplayHelper.setBackgroundCompat(hkContainer, AppUtils.createStateDrawableWithStates(0xffaaaaaa, new ColorDrawable(Color.WHITE), new int[]{android.R.attr.state_enabled}));

        hkContainer.setText(AvatarPickDialog.getOptionLabel(context, 4));
        displayHelper.setTextSizeSp(hkContainer, 20);
        hkContainer.setTextColor(Color.BLACK);
        hkContainer.setGravity(Gravity.CENTER_VERTICAL);
        hkContainer.setPadding(tempPadding, 0, tempPadding, 0);

        Drawable hkDrawable = displayHelper.getDrawable(R.drawable.avatar_pick_health);
        hkDrawable.setBounds(0, 0, displayHelper.dp(35), displayHelper.dp(35));
        hkContainer.setCompoundDrawables(hkDrawable, null, null, null);
        hkContainer.setCompoundDrawablePadding(displayHelper.dp(15));

        LinearLayout.LayoutParams hkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHelper.dp(65));
        hkParams.gravity = Gravity.CENTER_VERTICAL;
        hkContainer.setLayoutParams(hkParams);

        hkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The health row records assigned segment 1. The next segment status is
                // overwritten with 1 only when it is not already 3, so a stored 3 survives this
                // choice. The profile is then refreshed from the account.
                MediaHelper.session.setAssignedSegment(context, (byte) 1);
                if (MediaHelper.session.nextSegmentStatus != 3) {
                    MediaHelper.session.setNextSegmentStatus(context, (byte) 1);
                }
                MediaHelper.contextBase.updateProfileFromAccount();
            }
        });

        layout.addView(hkContainer);

        View divider3 = new View(getContext());
        divider3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        DisplayHelper.setBackgroundCompat(divider3, new ColorDrawable(0xff1b88c1));
        layout.addView(divider3);

        // Only platform 1, which is also the fallback for unknown values, adds the Facebook row
        // and the divider after it.
        if (parentPlatform == 1) {
            TextView fbContainer = new TextView(getContext());
            DisplayHelper.setBackgroundCompat(fbContainer, AppUtils.createStateDrawableWithStates(0xffaaaaaa, new ColorDrawable(Color.WHITE), new int[]{android.R.attr.state_enabled}));

            fbContainer.setText(AvatarPickDialog.getOptionLabel(context, 3));
            displayHelper.setTextSizeSp(fbContainer, 20);
            fbContainer.setTextColor(Color.BLACK);
            fbContainer.setGravity(Gravity.CENTER_VERTICAL);
            fbContainer.setPadding(tempPadding, 0, tempPadding, 0);

            Drawable fbDrawable = displayHelper.getDrawable(R.drawable.avatar_pick_facebook);
            fbDrawable.setBounds(0, 0, displayHelper.dp(35), displayHelper.dp(35));
            fbContainer.setCompoundDrawables(fbDrawable, null, null, null);
            fbContainer.setCompoundDrawablePadding(displayHelper.dp(15));

            LinearLayout.LayoutParams fbParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHelper.dp(65));
            fbParams.gravity = Gravity.CENTER_VERTICAL;
            fbContainer.setLayoutParams(fbParams);

            fbContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The Facebook row records segment 2 and, as in the health row, leaves a next
                    // segment status of 3 in place.
                    MediaHelper.session.setAssignedSegment(context, (byte) 2);
                    if (MediaHelper.session.nextSegmentStatus != 3) {
                        MediaHelper.session.setNextSegmentStatus(context, (byte) 2);
                    }
                    // With an existing login, the profile is requested and its picture is loaded
                    // only if getCurrentProfile returns a profile at that moment; a null result
                    // skips the picture on this tap. Without a login, logIn starts the sign-in
                    // flow from the activity.
                    if (MediaHelper.facebookLogin.isLoggedIn()) {
                        BaseToolbarActivity activity = (BaseToolbarActivity) context;
                        com.facebook.Profile.fetchProfileForCurrentAccessToken();
                        com.facebook.Profile profile = com.facebook.Profile.getCurrentProfile();
                        if (profile != null) {
                            MediaHelper.facebookLogin.loadProfilePicture(activity, profile);
                        }
                    } else {
                        MediaHelper.facebookLogin.logIn((Activity) context);
                    }
                }
            });

            layout.addView(fbContainer);

            View divider4 = new View(getContext());
            divider4.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            DisplayHelper.setBackgroundCompat(divider4, new ColorDrawable(0xff1b88c1));
            layout.addView(divider4);
        }

        // The remove row appears only when the self friend already has an image. It is the last
        // row, so no divider follows it.
        if (MediaHelper.friendsStore.getSelfFriend().hasImage()) {
            TextView removeContainer = new TextView(getContext());
            DisplayHelper.setBackgroundCompat(removeContainer, AppUtils.createStateDrawableWithStates(0xffaaaaaa, new ColorDrawable(Color.WHITE), new int[]{android.R.attr.state_enabled}));

            removeContainer.setText(AvatarPickDialog.getOptionLabel(context, 5));
            displayHelper.setTextSizeSp(removeContainer, 20);
            removeContainer.setTextColor(Color.BLACK);
            removeContainer.setGravity(Gravity.CENTER_VERTICAL);
            removeContainer.setPadding(tempPadding, 0, tempPadding, 0);

            Drawable removeDrawable = displayHelper.getDrawable(R.drawable.avatar_pick_remove);
            removeDrawable.setBounds(0, 0, displayHelper.dp(35), displayHelper.dp(35));
            removeContainer.setCompoundDrawables(removeDrawable, null, null, null);
            removeContainer.setCompoundDrawablePadding(displayHelper.dp(15));

            LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHelper.dp(65));
            removeParams.gravity = Gravity.CENTER_VERTICAL;
            removeContainer.setLayoutParams(removeParams);

            removeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Clearing runs in a fixed order: segment 3, an empty promo URL, deletion of
                    // the file at the self friend's avatarPath, and only then setAvatar(null) and
                    // the cover update with null. This way the path is read before the avatar is
                    // reset.
                    MediaHelper.session.setAssignedSegment(getContext(), (byte) 3);
                    MediaHelper.session.setPromoUrl(getContext(), "");
                    MediaHelper.deleteFile(getContext(), MediaHelper.friendsStore.getSelfFriend().avatarPath);
                    MediaHelper.friendsStore.setAvatar(getContext(), null);
                    MediaHelper.updateCover(getContext(), null);
                }
            });

            layout.addView(removeContainer);
        }

        // Content is set once, after all rows exist, so the rows are fixed for the life of this
        // dialog. A later change to the self friend's image shows up only in a new dialog.
        this.setContentView(layout);

    }

    /**
     * Maps a type code to its localised label, and any code outside 1 to 5 returns an empty
     * string. For example, type 4 with data source 2 returns the health title formatted with the
     * s_health string.
     */
    public static String getOptionLabel(Context context, int type) {
        String option = "";
        switch (type) {
            case 2: {
                option = context.getString(R.string.pick_image_dialog_camera_title);
                break;
            }
            case 1: {
                option = context.getString(R.string.pick_image_dialog_gallery_title);
                break;
            }
            case 3: {
                option = context.getString(R.string.pick_image_dialog_fb_title);
                break;
            }
            case 4: {
                // Data source 1 uses the google_fit string, 2 uses the s_health string, and any other
                // value uses the placeholder. The result fills the health title's format argument.
                int dataSource = MediaHelper.getDataSource(context);
                String healthApp = context.getString(R.string.pick_image_dialog_ha_place_holder);
                if (dataSource == 1) {
                    healthApp = context.getString(R.string.google_fit);
                } else if (dataSource == 2) {
                    healthApp = context.getString(R.string.s_health);
                }
                option = context.getString(R.string.pick_image_dialog_ha_title, healthApp);
                break;
            }
            case 5: {
                option = context.getString(R.string.pick_image_remove_title);
                break;
            }
        }

        return option;
    }
}
