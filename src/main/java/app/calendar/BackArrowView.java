/*
 * Builds a back-arrow image view with the id the caller passes, scaled down if needed but never
 * enlarged, and a state-dependent background built from the primary color passed in.
 */
package app.calendar;

import android.content.Context;
import android.widget.ImageView;

import app.util.AppUtils;
import app.display.DisplayHelper;

import com.drabevik.treadmill.R;

// 戻るボタンアイコン
public class BackArrowView extends ImageView
{
    public BackArrowView(Context context, int viewId, DisplayHelper displayHelper, int primaryColor)
    {
        super(context);
        setId(viewId);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setImageDrawable(displayHelper.getDrawable(R.drawable.arrow_back));
        DisplayHelper.setBackground(this, AppUtils.createStateDrawableWithStates(
            primaryColor, null, ENABLED_STATE_SET));
    }
}
