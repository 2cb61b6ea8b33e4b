/*
 * Shows a horizontal row of tiles for a set of ids: one or two ids get round-image tiles, three or
 * more go into a horizontally scrolling list whose adapter is also handed this row, and none hides
 * everything. setData picks the layout, binds the visible tiles and keeps itemIds only in the one-
 * and two-tile cases. bindTile looks up each tile record and fills its image, stroke color, name
 * and a caption chosen by kind. A tap calls openItemAt, which rebuilds the tile list from itemIds
 * and opens the detail screen.
 */
package app.calendar;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import java.util.ArrayList;

import app.display.DisplayHelper;
import app.display.ScreenMetrics;
import app.feed.ImageStripAdapter;
import app.imaging.BitmapCallback;
import app.model.workout.Tile;
import app.navigation.AppNavigator;
import app.util.AppUtils;
import app.imaging.util.MediaHelper;

public class TileRowView extends LinearLayout {

    public final CompoundAdView leftTile;
    public final CompoundAdView rightTile;
    public final RecyclerView itemList;

    /**
     * Set only while one or two tiles are shown and null otherwise; in every null case both tiles
     * are GONE, so their click handlers read it only while it is set.
     */
    public int[] itemIds;

    public MainActivity activity;
    public DisplayHelper dimens;

    public TileRowView(final MainActivity activity) {
        super(activity);

        this.activity = activity;
        this.dimens = AppNavigator.getInstance().imageCache;

        this.setOrientation(HORIZONTAL);

        // One Options object configures both tiles, so they share size, colors and stroke.
        final CompoundAdView.Options options = new CompoundAdView.Options();
        options.centered = true;
        options.roundImage = true;
        options.imageSize = dimens.dp(68);
        options.primaryTextColor = Color.argb(255, 64, 64, 64);
        options.primaryTextSize = 12;
        options.secondaryTextColor = Color.argb(255, 64, 64, 64);
        options.secondaryTextSize = 11;
        options.textMargin = 5;
        // Stroke is 3 dp converted to pixels, plus one pixel.
        options.strokeWidth = dimens.dp(3) + 1;

        leftTile = new CompoundAdView(activity, options);
        leftTile.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        // Each side margin is 5.5% of the screen width, truncated; on a 1080 px wide screen that
        // is (int) 59.4 = 59 px.
        params.leftMargin = (int) (0.055f * ScreenMetrics.screenWidth);
        params.rightMargin = (int) (0.055f * ScreenMetrics.screenWidth);
        // Both tiles get weight 0.5, so they split any spare width evenly.
        params.weight = 0.5f;
        leftTile.setLayoutParams(params);

        leftTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItemAt(TileRowView.this, 0);
            }
        });

        this.addView(leftTile);

        rightTile = new CompoundAdView(activity, options);
        rightTile.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);

        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT;
        params.leftMargin = (int) (0.055f * ScreenMetrics.screenWidth);
        params.rightMargin = (int) (0.055f * ScreenMetrics.screenWidth);
        params.weight = 0.5f;
        rightTile.setLayoutParams(params);

        rightTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItemAt(TileRowView.this, 1);
            }
        });

        this.addView(rightTile);

        // Fills the whole row; setData shows it only for three or more ids.
        itemList = new RecyclerView(activity, null);
        itemList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        itemList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(itemList);
    }

    public void bindTile(final CompoundAdView target, int id) {
        // The stroke color, image and texts below all come from this record.
        Tile item = MediaHelper.achievements.findAchievement(id);

        target.setImageStrokeColor(item.resolveColor(getContext()));

        // Requests a square image at 68 dp, the same size set in options.imageSize.
        int size = dimens.dp(68);

        MediaHelper.loadBitmapInto(activity, target, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                // The image arrives through the callback, so the tile's round image is set only
                // once loading finishes.
                target.setRoundImage(bitmap);
            }
        }, item.achievementId, size, size, true);

        target.setPrimaryText(item.transitionName);

        // Kind selects the caption: 5 shows the special label, 2 shows sortKey as a step count
        // (10000 becomes "10000" in the steps string), 4 formats sortKey as a distance.
        switch (item.kind) {
            case 5:
                target.setSecondaryText(activity.getString(R.string.special));
                break;
            case 2:
                String stepsText = String.valueOf(item.sortKey);
                target.setSecondaryText(activity.getString(R.string.x_steps_lowercase, stepsText));
                break;
            case 4:
                target.setSecondaryText(AppUtils.formatDistance(activity, item.sortKey, false, 0, true));
                break;
            default:
                // Any other kind clears the caption so a rebound tile does not keep text from an
                // earlier id.
                target.setSecondaryText("");
                break;
        }
    }

    public void setData(int[] ids) {
        // Null or empty input hides all three views and clears itemIds.
        if (ids == null || ids.length == 0) {
            leftTile.setVisibility(GONE);
            rightTile.setVisibility(GONE);
            itemList.setVisibility(GONE);

            itemIds = null;

            return;
        }

        if (ids.length == 1) {
            leftTile.setVisibility(VISIBLE);
            rightTile.setVisibility(GONE);
            itemList.setVisibility(GONE);

            itemIds = ids;

            bindTile(leftTile, ids[0]);
        } else if (ids.length == 2) {
            leftTile.setVisibility(VISIBLE);
            rightTile.setVisibility(VISIBLE);
            itemList.setVisibility(GONE);

            itemIds = ids;

            bindTile(leftTile, ids[0]);
            bindTile(rightTile, ids[1]);
        } else {
            leftTile.setVisibility(GONE);
            rightTile.setVisibility(GONE);
            itemList.setVisibility(VISIBLE);

            itemIds = null;

            itemList.setAdapter(new ImageStripAdapter(activity, this, ids));
        }
    }

    // Opens the detail screen for the shown tiles, starting at the tapped one
    public static void openItemAt(TileRowView rowView, int index) {
        // Collects the records that can be found, in id order.
        ArrayList<Tile> list = new ArrayList<Tile>();

        Tile item1 = MediaHelper.achievements.findAchievement(rowView.itemIds[0]);
        // When the first record is missing it is left out and index drops by one, so a tap on the
        // right tile (1) still points at that tile, now at position 0.
        if (item1 != null)
            list.add(item1);
        else if (index > 0)
            index--;

        // A second record is looked up only in the two-tile layout.
        if (rowView.itemIds.length == 2) {
            Tile item2 = MediaHelper.achievements.findAchievement(rowView.itemIds[1]);
            if (item2 != null)
                list.add(item2);
        }

        // Nothing opens when neither record is found.
        if (list.size() > 0)
            AppNavigator.getInstance().openBadgeDetail(rowView.getContext(), list, index);
    }
}
