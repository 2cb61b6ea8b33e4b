/*
 * Shows a strip of badge ids as CompoundAdView cells, each one third of the screen wide. Binding
 * is handed to TileRowView.bindTile with the id. A click resolves every id to a Tile and opens the
 * badge detail on the clicked one.
 */
package app.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.CompoundAdView;
import app.calendar.TileRowView;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;
import app.imaging.util.MediaHelper;
import app.model.workout.Tile;
import app.navigation.AppNavigator;

import java.util.ArrayList;

public class ImageStripAdapter extends RecyclerView.Adapter<ImageStripAdapter.ImageStripViewHolder> {
    public Context context;
    public TileRowView binder;
    public int[] ids;
    public DisplayHelper scaler;

    public ImageStripAdapter(Context context, TileRowView tileRowView, int[] ids) {
        this.context = context;
        this.binder = tileRowView;
        this.ids = ids;
        scaler = AppNavigator.getInstance().imageCache;
    }

    /**
     * A null id array yields an empty strip rather than an exception.
     */
    public int getItemCount() {
        if (ids != null) {
            return ids.length;
        }
        return 0;
    }

    public ImageStripViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        CompoundAdView.Options options = new CompoundAdView.Options();

        options.centered = true;
        options.roundImage = true;
        options.imageSize = scaler.dp(68);
        options.primaryTextColor = -12566464;
        options.primaryTextSize = 12;
        options.secondaryTextColor = -12566464;
        options.secondaryTextSize = 11;
        options.textMargin = 5;
        // Stroke is 3dp plus one pixel.
        options.strokeWidth = scaler.dp(3) + 1;

        CompoundAdView compoundAdView = new CompoundAdView(context, options);
        compoundAdView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
        // Each cell takes a third of the screen width, e.g. 1080 px gives (int) 359.64 = 359 px,
        // so about three cells fit across.
        compoundAdView.setLayoutParams(new RecyclerView.LayoutParams((int) (ScreenMetrics.screenWidth * 0.333f), -1));
        return new ImageStripViewHolder(compoundAdView);
    }

    public void onBindViewHolder(ImageStripViewHolder imageStripViewHolder, int i) {
        // The view made in onCreateViewHolder is always a CompoundAdView, so the cast holds for
        // every position.
        binder.bindTile((CompoundAdView) imageStripViewHolder.itemView, ids[i]);
    }

    public class ImageStripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageStripViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        public void onClick(View view) {
            // Ids with no matching achievement are dropped, so listPosition counts only found
            // tiles before the clicked one. E.g. ids [5,7,9] with 7 missing and position 2 clicked
            // gives list [5,9] and listPosition 1.
            ArrayList<Tile> list = new ArrayList<>();
            int adapterPosition = ImageStripViewHolder.this.getAdapterPosition();
            int listPosition = 0;
            int i = 0;
            while (true) {
                if (i >= ids.length) {
                    break;
                }
                Tile tile = MediaHelper.achievements.findAchievement(ids[i]);
                if (tile != null) {
                    if (i < adapterPosition) {
                        listPosition++;
                    }
                    list.add(tile);
                }
                i++;
            }
            if (list.size() > 0) {
                // If the clicked id and all after it are missing, listPosition equals list size.
                // E.g. ids [5,7] with 7 missing and position 1 clicked gives 1, clamped here to 0.
                int position = Math.min(listPosition, list.size() - 1);
                AppNavigator.getInstance().openBadgeDetail(ImageStripAdapter.this.context, list, position);
            }
        }
    }
}
