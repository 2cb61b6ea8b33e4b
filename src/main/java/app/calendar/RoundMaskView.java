/*
 * Rounds the native ad's media by building a circle path in onSizeChanged and clipping the
 * children to it in dispatchDraw, then drawing the ring unclipped on top.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.android.gms.ads.formats.MediaView;

/**
 * The native ad's media view, clipped to a circle like the avatars beside it, with a white stroke
 * ring of strokeWidth.
 */
public class RoundMaskView extends MediaView {
    public final Path clipPath = new Path();
    public final Paint strokePaint;
    public float strokeWidth = 0f;

    public RoundMaskView(Context context) {
        super(context);
        setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset first, or the circle for the old size would stay in the path beside the new one; a
        // 100x60 view gives centre (50,30) and radius 30.
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The save and restore keep the clip to the children, so the ring drawn afterwards is not
        // cut by it.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
        if (strokeWidth > 0) {
            // The ring's outer edge touches the shorter side: size 60 with width 4 gives radius
            // 28.
            float size = Math.min(getWidth(), getHeight());
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (size - strokeWidth) / 2f, strokePaint);
        }
    }
}
