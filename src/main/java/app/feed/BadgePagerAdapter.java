/*
 * Builds one full-screen page per Tile for a ViewPager: a white card with a title, a scrollable
 * body text and a bottom row of buttons, plus a round badge image that overlaps the card's top
 * edge. The page background, the SHARE button, the MORE button and the badge image each have their
 * own click handler. SHARE paints a share picture onto a placeholder bitmap on the main thread and
 * passes it to ShareHelper. MORE opens a dialog whose choices go to ShareOptionListener and
 * DismissDialogListener. The context must be a ViewBadgeScreenActivity, because the background
 * click handler casts it to one.
 */
package app.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.ViewBadgeScreenActivity;

import app.imaging.BitmapCallback;
import app.imaging.util.MediaHelper;
import app.calendar.RoundImageView;
import app.calendar.model.UserProfile;
import app.model.workout.Tile;
import app.navigation.AppNavigator;
import app.ui.share.ShareHelper;
import app.util.AppUtils;

import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.layout.LayoutHelper;

import java.util.List;

/**
 * App badge pager adapter.
 */
public class BadgePagerAdapter extends PagerAdapter {

    /**
     * Used for every view, string, typeface and resource lookup, for the Toast, and in the
     * background click handler, where it is cast to ViewBadgeScreenActivity.
     */
    public Context context;
    /**
     * Taken from AppNavigator's imageCache field; every margin, view size and text size on the
     * page goes through its scale() or applyTextSize().
     */
    public DisplayHelper sizer;
    /**
     * Checked and set by the share handler and shared by all pages of this adapter. This class
     * never sets it back to false, so once one share has started, later share taps on any page
     * return at once.
     */
    public boolean sharing;
    /**
     * Kept as the caller's list, not a copy; getCount and instantiateItem read it directly.
     */
    public List<Tile> badges;

    public BadgePagerAdapter(Context context, List<Tile> badges) {
        this.context = context;
        this.sizer = AppNavigator.getInstance().imageCache;
        this.badges = badges;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager, so instantiateItem is never asked for a page.
        return (this.badges == null) ? 0 : this.badges.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is identified by its root view, because instantiateItem returns the
        // RelativeLayout it adds to the container.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged drops every page and builds it
        // again from the current tiles.
        return -2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast matches instantiateItem(), which always returns the RelativeLayout it builds.
        container.removeView((RelativeLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager only asks for positions below getCount, so this index stays within badges.
        final Tile tile = this.badges.get(position);
        RelativeLayout main = new RelativeLayout(this.context);
        ViewPager.LayoutParams paramsPager = new ViewPager.LayoutParams();
        paramsPager.isDecor = false;
        main.setLayoutParams(paramsPager);
        // A tap on the empty area around the card closes the screen through the activity's back
        // handling.
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewBadgeScreenActivity)context).onBackPressed();
            }
        });

        // Side length of the badge image. Half of it becomes the card's top margin, so the image
        // sits half above and half inside the card.
        int size = this.sizer.scale(175);

        CardView card = new CardView(this.context, null);
        card.setCardBackgroundColor(Color.WHITE);
        card.setCardElevation(12f);
        card.setRadius(15);

        RelativeLayout.LayoutParams paramsCard = new RelativeLayout.LayoutParams(-1, -1);
        // Both width and height match the parent (-1). The card is inset 30 scaled units at each
        // side and starts size/2 from the top.
        paramsCard.setMargins(this.sizer.scale(30), size/2, this.sizer.scale(30), 0);
        card.setLayoutParams(paramsCard);

        LinearLayout content = new LinearLayout(this.context);
        content.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -1);
        ((FrameLayout.LayoutParams)contentParams).setMargins(this.sizer.scale(16), (size/2)+this.sizer.scale(10), this.sizer.scale(16), this.sizer.scale(50));
        // The top margin of size/2 plus 10 scaled units keeps the heading below the half of the
        // badge image that overlaps the card. The bottom margin of 50 leaves room for the 40-unit
        // button row.
        content.setLayoutParams(contentParams);

        TextView heading = new TextView(this.context);
        heading.setTypeface(AppUtils.getRegularTypeface(this.context));
        heading.setText(tile.transitionName);
        heading.setTextColor(0xFF32ACFC);
        this.sizer.applyTextSize(heading, 22);
        heading.setGravity(Gravity.CENTER_HORIZONTAL);
        heading.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        content.addView(heading);

        TextView text = new TextView(this.context);
        text.setTypeface(AppUtils.getLightTypeface(this.context));
        // The body text is the tile's imageUrl field, shown as it stands.
        text.setText(tile.imageUrl);
        text.setTextColor(0xFF4A4A4A);
        this.sizer.applyTextSize(text, 20);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        // A height of 0 with weight 1 gives the text whatever height the heading leaves.
        // ScrollingMovementMethod lets longer text scroll inside that space.
        text.setMovementMethod(new ScrollingMovementMethod());
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(-1, 0);
        paramsText.weight = 1;
        paramsText.setMargins(0, this.sizer.scale(6), 0, 0);
        text.setLayoutParams(paramsText);
        content.addView(text);

        card.addView(content);

        LinearLayout bottom = new LinearLayout(this.context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        // The button row wraps its width, is 40 scaled units high and is pinned to the card's
        // bottom-right corner. It is added to the card after content, so it draws on top of it.
        ViewGroup.LayoutParams bottomParams = new FrameLayout.LayoutParams(-2, this.sizer.scale(40));
        ((FrameLayout.LayoutParams)bottomParams).rightMargin = this.sizer.scale(20);
        ((FrameLayout.LayoutParams)bottomParams).gravity = Gravity.BOTTOM | Gravity.RIGHT;
        bottom.setLayoutParams(bottomParams);

        // Sharing is offered only for tiles whose unlocked flag is set. Otherwise the button stays
        // grey and gets no listener.
        final boolean shareEnabled = tile.unlocked;

        TextView share = new TextView(this.context);
        share.setClickable(shareEnabled);
        share.setText(this.context.getString(R.string.share).toUpperCase());
        share.setTypeface(AppUtils.getRegularTypeface(this.context));
        this.sizer.applyTextSize(share, 17);
        if (shareEnabled)
            share.setTextColor(AppUtils.createColorStateList(0xFF2D9EE7, 0xFF1B88C1));
        else
            share.setTextColor(0xFF717171);

        // A width of 0 with weight 1 lets SHARE take the row's free width, with 20 scaled units of
        // margin on each side.
        LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(0, -1);
        shareParams.weight = 1f;
        shareParams.setMargins(this.sizer.scale(20), 0, this.sizer.scale(20), 0);
        share.setLayoutParams(shareParams);
        if (shareEnabled) share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharing) return;
                AppNavigator.getInstance().logEventWithParam("share_badge", "source", "modal");
                sharing = true;
                Toast.makeText(context, "Generating image ...", Toast.LENGTH_SHORT).show();

                // The placeholder's bitmap is the share picture. Everything below is drawn on this
                // canvas, so every coordinate is a pixel position in that bitmap.
                Drawable placeholder = ShareHelper.getDrawableCompat(context, R.drawable.share_achievement_placeholder);
                Bitmap image = ShareHelper.drawableToBitmap(placeholder);
                Canvas canvas = new Canvas(image);
                placeholder.draw(canvas);

                Paint titlePaint = new Paint();
                titlePaint.setAntiAlias(true);
                titlePaint.setDither(true);
                titlePaint.setFilterBitmap(true);
                titlePaint.setColor(Color.BLACK);
                titlePaint.setTypeface(AppUtils.getRegularTypeface(context));
                titlePaint.setTextSize(85f);

                Paint valuePaint = new Paint();
                valuePaint.setAntiAlias(true);
                valuePaint.setDither(true);
                valuePaint.setFilterBitmap(true);
                valuePaint.setColor(Color.WHITE);
                valuePaint.setTypeface(AppUtils.getLightTypeface(context));
                valuePaint.setTextSize(140f);

                // The badge drawable is looked up by name at run time, from the key AppUtils
                // builds for the tile's achievementId.
                int badgeId = context.getResources()
                        .getIdentifier(AppUtils.achievementKey(tile.achievementId), "drawable", "com.drabevik.treadmill");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outHeight = 480;
                options.outWidth = 480;
                Bitmap badge = BitmapFactory.decodeResource(context.getResources(), badgeId, options);
                // The whole decoded badge is scaled into a fixed rectangle near the top of the
                // picture.
                canvas.drawBitmap(badge, new Rect(0, 0, badge.getWidth(), badge.getHeight()),
                        new Rect(442, 130, 758, 447), titlePaint);

                String title = tile.transitionName;
                int titleY = 568;
                // Titles over 20 characters drop to text size 23 and move up to baseline 550. For
                // example, a 25-character title is drawn at size 23, while a 12-character title
                // stays at size 85 on baseline 568.
                if (title.length() > 20) {
                    titlePaint.setTextSize(23f);
                    titleY = 550;
                }
                // The x position comes from LayoutHelper.offsetByText, given the paint, the title,
                // 2 and the horizontal middle of the picture.
                canvas.drawText(title, 0, title.length(),
                        LayoutHelper.offsetByText(titlePaint, title, 2f, image.getWidth() / 2f), titleY, titlePaint);

                // kind 2 shows a step count, kind 4 a distance; the number and its unit use different text sizes
                int kind = tile.kind;
                // Kind 5 gets no value line at all.
                if (kind != 5) {
                    String valueText = null;
                    String number;
                    String unit;
                    if (kind == 2) {
                        // unit is the same string resource formatted with an empty argument, so
                        // removing it from the full text leaves only the formatted number.
                        valueText = context.getString(R.string.x_steps_lowercase, AppUtils.formatNumber(tile.sortKey));
                        unit = context.getString(R.string.x_steps_lowercase, "");
                        number = valueText.replace(unit, "");
                    } else if (kind != 4) {
                        unit = null;
                        number = null;
                    } else {
                        valueText = AppUtils.formatDistance(context, tile.sortKey, false, 1, true);
                        // The unit string is chosen by the session's metric setting. It has to
                        // match the text formatDistance produced, or replace() removes nothing.
                        if (MediaHelper.session.isMetric()) {
                            unit = context.getString(R.string.x_km, "");
                        } else {
                            unit = context.getString(R.string.x_mile, "");
                        }
                        number = valueText.replace(unit, "");
                    }
                    if (valueText != null) {
                        String last;
                        int length;
                        float x;
                        if (unit != null && number != null) {
                            // This branch handles a number that comes before its unit. The number
                            // is measured at the paint's starting size of 140 and the unit at 85.
                            // The pair is centred using their combined width. For example, with a
                            // 1000-pixel-wide picture, a 300-pixel number and a 200-pixel unit,
                            // halfWidth is 250: the number starts at x 250 and the unit at x 550.
                            if (valueText.indexOf(number) <= valueText.indexOf(unit)) {
                                float numberWidth = valuePaint.measureText(number, 0, number.length());
                                valuePaint.setTextSize(85f);
                                float totalWidth = valuePaint.measureText(unit, 0, unit.length()) + numberWidth;
                                valuePaint.setTextSize(140f);
                                float halfWidth = totalWidth / 2f;
                                canvas.drawText(number, 0, number.length(), image.getWidth() / 2f - halfWidth, 735f, valuePaint);
                                valuePaint.setTextSize(85f);
                                last = unit;
                                length = unit.length();
                                x = image.getWidth() / 2f - halfWidth + numberWidth;
                            } else {
                                float numberWidth = valuePaint.measureText(number, 0, number.length());
                                valuePaint.setTextSize(85f);
                                float unitWidth = valuePaint.measureText(unit, 0, unit.length());
                                float halfWidth = (numberWidth + unitWidth) / 2f;
                                canvas.drawText(unit, 0, unit.length(), image.getWidth() / 2f - halfWidth, 735f, valuePaint);
                                valuePaint.setTextSize(140f);
                                last = number;
                                length = number.length();
                                x = image.getWidth() / 2f - halfWidth + unitWidth;
                            }
                        } else {
                            last = valueText;
                            length = valueText.length();
                            x = LayoutHelper.offsetByText(valuePaint, valueText, 2f, image.getWidth() / 2f);
                        }
                        // Draws the second part on the shared baseline 735, at whatever size the
                        // branch left on valuePaint: 85 for a trailing unit, 140 for a trailing
                        // number.
                        canvas.drawText(last, 0, length, x, 735f, valuePaint);
                    }
                }

                // The footer uses the user's own friend entry. The default avatar is used when
                // that entry has no image, and either one is cropped to a circle by
                // MediaHelper.toCircle.
                app.calendar.model.Tile user = MediaHelper.friendsStore.getSelfFriend();
                Bitmap userImage = MediaHelper.toCircle(user.hasImage() ? user.getImage() : ShareHelper.getDefaultAvatar(context));
                titlePaint.setColor(0xFF0A56B3);
                // A blue disc of radius 60 sits behind the 96 by 91 pixel avatar rectangle. The
                // paint is then switched to white at size 50 for the user's name, drawn to the
                // right of the avatar.
                canvas.drawCircle(78f, 829f, 60f, titlePaint);
                titlePaint.setColor(Color.WHITE);
                titlePaint.setTextSize(50f);
                canvas.drawBitmap(userImage, new Rect(0, 0, userImage.getWidth(), userImage.getHeight()),
                        new Rect(30, 783, 126, 874), titlePaint);
                String userName = user.name;
                canvas.drawText(userName, 0, userName.length(), 145f, 846f, titlePaint);
                ShareHelper.shareImage(context, image);
            }
        });
        bottom.addView(share);


        // Kind 5 tiles get no MORE button.
        if (tile.kind != 5) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org"));
            // MORE is added only if some installed app can handle an ACTION_VIEW intent for a web
            // page, because both dialog choices open one.
            boolean hasApp = (intent.resolveActivity(context.getPackageManager()) != null);

            if (hasApp) {
                TextView more = new TextView(this.context);
                more.setTypeface(AppUtils.getRegularTypeface(this.context));
                more.setText(this.context.getString(R.string.more).toUpperCase());
                this.sizer.applyTextSize(more, 17);
                more.setTextColor(AppUtils.createColorStateList(0xFF2D9EE7, 0xFF1B88C1));
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // True for kind 2 tiles. ShareOptionListener then appends a word to the
                        // first dialog choice's search query.
                        openMoreShareOptions(tile.transitionName,
                                tile.kind == 2);
                    }
                });

                LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(-2, -1);
                moreParams.setMargins(this.sizer.scale(20), 0, 0, 0);
                more.setLayoutParams(moreParams);
                bottom.addView(more);
            }
        }
        card.addView(bottom);

        main.addView(card);

        final RoundImageView avatar = new RoundImageView(this.context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The image's transition name is the tile's title, which is the same text shown in the
        // heading.
        AppUtils.setViewTransitionName(avatar, tile.transitionName);
        avatar.setStrokeWidth(0);
        avatar.setAddPaddingToDrawable(false);
        // An elevation of 35 is higher than the card's 12, so the image draws over the card. View
        // elevation exists only from API 21.
        if (DeviceInfo.getSdkVersion() >= 21) avatar.setElevation(35f);

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable current = avatar.getDrawable();
                // Only a loaded bitmap can be opened in the gallery. A tap before loading
                // finishes, or on a drawable that is not a bitmap, does nothing.
                Bitmap drawable = (current instanceof BitmapDrawable) ? ((BitmapDrawable) current).getBitmap() : null;
                if (drawable != null) {
                    AppNavigator.getInstance().openGallery(context, drawable);
                    AppNavigator.getInstance().logEvent("avatar_opened");
                }
            }
        });

        // Loads the tile's image at size by size pixels. Locked tiles are altered in the callback
        // before the image is set on the view.
        MediaHelper.loadBitmapInto(context, avatar, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap input) {
                Bitmap bitmap = input;
                // Only tiles without the unlocked flag are altered. Kinds 4 and 2 are covered with
                // an opacity taken from distance or step progress, and kind 5 goes through
                // runningTasks. Other kinds show the image as loaded.
                if (!tile.unlocked) switch (tile.kind) {
                    case 4: {
                        // For kind 4, the progress comes from achievements.getRankingProgress
                        // applied to calendarSource.getDistance(1L). For kind 2, it comes from
                        // getProgressPercent applied to the step total.
                        float opacity = MediaHelper.achievements.getRankingProgress(MediaHelper.calendarSource.getDistance(1L));
                        bitmap = MediaHelper.drawProgressRing(input, opacity);
                    } break;
                    case 2: {
                        float opacity = MediaHelper.achievements.getProgressPercent(MediaHelper.calendarSource.getSteps());
                        bitmap = MediaHelper.drawProgressRing(input, opacity);
                    } break;
                    case 5: {
                        bitmap = MediaHelper.toGrayscale(input);
                    } break;
                }
                avatar.setRoundImage(bitmap);
            }
        }, badges.get(position).achievementId, size, size, false);

        // The image is centred horizontally at the top of the page. Its bottom half overlaps the
        // card because of the card's size/2 top margin.
        RelativeLayout.LayoutParams paramsAvatar = new RelativeLayout.LayoutParams(size, size);
        paramsAvatar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsAvatar.addRule(RelativeLayout.CENTER_HORIZONTAL);
        avatar.setLayoutParams(paramsAvatar);

        main.addView(avatar);
        // PagerAdapter requires the page to be added to the container here. The returned view is
        // the key that isViewFromObject and destroyItem receive.
        container.addView(main);
        return main;
    }

    /**
     * Shows a list dialog with two choices and a close button. The order of sites fixes which
     * index ShareOptionListener receives for each choice: 0 or 1.
     */
    private void openMoreShareOptions(String title, boolean animal) {
        String sites[] = { "Pinterest", "Wikipedia" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.open_in));
        builder.setNeutralButton(this.context.getString(R.string.close), new DismissDialogListener(this));
        builder.setItems(sites, new ShareOptionListener(this, title, animal));
        builder.create().show();
    }

}
