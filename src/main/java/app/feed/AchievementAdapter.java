/*
 * Feeds a RecyclerView of achievement badges in one of three modes fixed at construction. In modes
 * 0 and 1, setTiles puts a header tile at index 0, and that tile binds to an AchievementCardView.
 * Its ringed image is built once by a callback and cached on the adapter. The other positions bind
 * to CompoundAdView tiles, whose images load asynchronously through RoundImageCallback; mode 2
 * shows only such tiles. Because tiles starts null, setTiles must run before the RecyclerView asks
 * for the item count. A click on a header or tile opens the badge detail with the whole tiles list
 * and the clicked position.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;

import app.calendar.AchievementCardView;
import app.calendar.CompoundAdView;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;
import app.imaging.util.MediaHelper;
import app.model.workout.Tile;
import app.navigation.AppNavigator;
import app.util.AppUtils;

import java.util.ArrayList;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.AchievementViewHolder> {
    /**
     * List shown by the adapter; positions map one to one onto it, header included, so binding and
     * clicks index it directly.
     */
    public ArrayList<Tile> tiles;
    public Tile headerTile;
    /**
     * Ringed header image for mode 0, filled by AchievementBitmapCallback and reused on later
     * binds instead of reloading.
     */
    public Bitmap smallImage;
    /**
     * Ringed header image for mode 1, filled by BadgeBitmapCallback and reused the same way.
     */
    public Bitmap largeImage;
    public Context context;
    public DisplayHelper scaler;
    /**
     * Selects the layout: 0 and 1 add a header card from setTiles, 2 shows tiles only; the byte
     * argument is widened to int here.
     */
    public int mode;

    public AchievementAdapter(Context context, byte mode) {
        this.context = context;
        scaler = AppNavigator.getInstance().imageCache;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // A list of size 1 in modes 0/1 holds only the header, so one extra row is reported for
        // the empty-state text; e.g. an empty list in mode 0 becomes [header] after setTiles,
        // giving count 2.
        if (mode == 2 || tiles.size() != 1) {
            return tiles.size();
        }
        return 2;
    }

    // 1 = header card, 2 = tile, 3 = "no badge yet" text
    @Override
    public int getItemViewType(int i) {
        if (mode == 2) {
            return 2;
        }
        if (i == 0) {
            return 1;
        }
        // Reached only for i >= 1 in modes 0/1; with just the header present, position 1 is the
        // extra row counted by getItemCount.
        if (tiles.size() == 1) {
            return 3;
        }
        return 2;
    }

    public AchievementViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        AchievementViewHolder achievementViewHolder = null;
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    // Empty-state row: a plain TextView that onBindViewHolder leaves untouched,
                    // since type 3 needs no data.
                    TextView textView = new TextView(context);
                    textView.setText(context.getString(R.string.no_badge_yet));
                    textView.setTypeface(AppUtils.getLightTypeface(context));
                    textView.setTextColor(-12285185);
                    scaler.setTextSize(textView, 22);
                    // 81 is Gravity.BOTTOM | CENTER_HORIZONTAL, so the text sits at the bottom of
                    // its row.
                    textView.setGravity(81);
                    // Full width and 16% of screen height, e.g. 2000 px tall screen gives a 320 px
                    // row.
                    textView.setLayoutParams(new RecyclerView.LayoutParams(-1, (int) (ScreenMetrics.screenHeight * 0.16f)));
                    achievementViewHolder = new AchievementViewHolder(textView);
                }
            } else {
                // Tile look: a square, non-round 100dp image with a 5dp stroke and two lines of
                // text below, centred.
                CompoundAdView.Options options = new CompoundAdView.Options();

                options.centered = true;
                options.roundImage = false;
                options.addPadding = false;
                options.imageSize = this.scaler.dp(100);
                options.strokeWidth = this.scaler.dp(5);
                options.margin = this.scaler.dp(5);
                options.primaryTextColor = -9342607;
                options.primaryTextSize = 14;
                options.primaryFontStyle = 4;
                options.secondaryTextColor = -2140049039;
                options.secondaryTextSize = 12;
                options.secondaryFontStyle = 1;
                options.textMargin = 8;

                CompoundAdView compoundAdView = new CompoundAdView(context, options);
                compoundAdView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                compoundAdView.setPadding(0, this.scaler.dp(5), 0, this.scaler.dp(5));
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);

                layoutParams.topMargin = this.scaler.dp(10);
                layoutParams.leftMargin = layoutParams.rightMargin = this.scaler.dp(5);
                compoundAdView.setLayoutParams(layoutParams);
                achievementViewHolder = new AchievementViewHolder(compoundAdView);
            }
        } else {
            AchievementCardView achievementCardView = new AchievementCardView(context);
            RecyclerView.LayoutParams layoutParams2 = new RecyclerView.LayoutParams(-1, -2);

            // Header card margins are 10dp on three sides and 5dp below.
            layoutParams2.setMargins(scaler.dp(10), scaler.dp(10), scaler.dp(10), scaler.dp(5));
            achievementCardView.setLayoutParams(layoutParams2);
            achievementViewHolder = new AchievementViewHolder(achievementCardView);
        }
        return achievementViewHolder;
    }

    public void onBindViewHolder(AchievementViewHolder achievementViewHolder, int i) {
        // The type is recomputed from position, so the cast of itemView below matches the view
        // made in onCreateViewHolder for that same type.
        int viewType = getItemViewType(i);
        if (viewType != 1) {
            if (viewType == 2) {
                // Position indexes tiles directly; in modes 0/1 index 0 is the header, so regular
                // tiles start at 1.
                Tile tile = this.tiles.get(i);
                CompoundAdView compoundAdView = (CompoundAdView) achievementViewHolder.itemView;
                compoundAdView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                compoundAdView.setImageTransitionName(tile.transitionName);
                compoundAdView.setImageStrokeColor(tile.resolveColor(this.context));
                String s = "";
                int kind = tile.kind;
                // Secondary line by tile kind: 2 gives a step count from sortKey, 4 a formatted
                // distance from sortKey, 5 a fixed string, any other kind an empty string.
                if (kind != 2) {
                    if (kind != 4) {
                        if (kind == 5) {
                            s = this.context.getString(R.string.special);
                        }
                    } else {
                        s = AppUtils.formatDistance(this.context, tile.sortKey, false, 0, true);
                    }
                } else {
                    s = this.context.getString(R.string.x_steps_lowercase, String.valueOf(tile.sortKey));
                }
                compoundAdView.setPrimaryText(tile.title);
                compoundAdView.setSecondaryText(s);
                // The callback greys out locked tiles when the bitmap arrives.
                RoundImageCallback callback = new RoundImageCallback(this, tile, compoundAdView);
                int size = this.scaler.dp(100);
                // Loads the tile's image into the view at 100dp square; the bitmap reaches
                // RoundImageCallback rather than being set here.
                MediaHelper.loadBitmapInto(this.context, compoundAdView, callback, tile.achievementId, size, size, true);
            }
            return;
        }
        // Only modes 0 and 1 produce type 1, so any other mode returns without binding.
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                return;
            }
            AchievementCardView achievementCardView = (AchievementCardView) achievementViewHolder.itemView;
            achievementCardView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
            achievementCardView.setImageTransitionName(this.headerTile.transitionName);
            achievementCardView.setAchievementType(this.headerTile);
            // A cached bitmap is set at once; only the first bind, or one before the callback has
            // fired, starts a load.
            Bitmap bitmap = this.largeImage;
            if (bitmap != null) {
                achievementCardView.setAchievementImage(bitmap);
                return;
            }
            int size = this.scaler.dp(100);
            BadgeBitmapCallback badgeBitmapCallback = new BadgeBitmapCallback(this, achievementCardView);
            // The callback rings the image with step progress, stores it in largeImage and shows
            // it.
            MediaHelper.loadBitmapInto(this.context, achievementCardView, badgeBitmapCallback, this.headerTile.achievementId, size, size, false);
        } else {
            AchievementCardView achievementCardView2 = (AchievementCardView) achievementViewHolder.itemView;
            achievementCardView2.setAchievementType(this.headerTile);
            achievementCardView2.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
            achievementCardView2.setImageTransitionName(this.headerTile.transitionName);
            Bitmap bitmap2 = this.smallImage;
            if (bitmap2 != null) {
                achievementCardView2.setAchievementImage(bitmap2);
                return;
            }
            int size2 = this.scaler.dp(100);
            AchievementBitmapCallback achievementBitmapCallback = new AchievementBitmapCallback(this, achievementCardView2);
            // The callback rings the image with ranking progress, stores it in smallImage and
            // shows it.
            MediaHelper.loadBitmapInto(this.context, achievementCardView2, achievementBitmapCallback, this.headerTile.achievementId, size2, size2, false);
        }
    }

    // Modes 0 and 1 put their header tile in front of the list
    public void setTiles(ArrayList<Tile> arrayList) {
        // Modes other than 0, 1 and 2 leave tiles unchanged.
        int i = mode;
        if (i != 0) {
            if (i == 1) {
                tiles = arrayList;
                headerTile = MediaHelper.achievements.getNextDailyAchievement();
                // Inserts into the caller's list itself, so the caller sees the header at index 0
                // too; each call adds one more header to whatever list it passes.
                tiles.add(0, headerTile);
            } else if (i == 2) {
                tiles = arrayList;
            }
        } else {
            tiles = arrayList;
            headerTile = MediaHelper.achievements.getNextRankingAchievement();
            tiles.add(0, headerTile);
        }
    }

    public class AchievementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AchievementViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        public void onClick(View view) {
            // Type 3 rows fall through both branches and do nothing on click.
            int viewType = AchievementViewHolder.this.getItemViewType();
            ImageView imageView;
            Activity activity;
            ArrayList arrayList;
            int position;
            if (viewType != 1) {
                if (viewType == 2) {
                    CompoundAdView compoundAdView = (CompoundAdView) view;

                    imageView = compoundAdView.getImageView();
                    activity = AppNavigator.getInstance().currentActivity;
                    arrayList = AchievementAdapter.this.tiles;
                    // The adapter position is also the index into tiles, header included, so the
                    // detail screen can open on the clicked badge.
                    position = AchievementViewHolder.this.getAdapterPosition();
                    AppNavigator.getInstance().openBadgeDetailWithTransition(activity, arrayList, position, imageView);
                }
                return;
            }
            AchievementCardView achievementCardView = (AchievementCardView) view;

            imageView = achievementCardView.getImageView();
            activity = AppNavigator.getInstance().currentActivity;
            arrayList = AchievementAdapter.this.tiles;
            position = AchievementViewHolder.this.getAdapterPosition();
            AppNavigator.getInstance().openBadgeDetailWithTransition(activity, arrayList, position, imageView);
        }
    }
}
