package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import app.imaging.util.MediaHelper;

/**
 * Round image with an optional stroke ring around it. setImage masks the bitmap to a circle
 * first; setRoundImage takes a bitmap that is round already (badges, icons) and shows it as given.
 * With addPaddingToDrawable (the default) the image is inset by the stroke width plus the stroke
 * padding, so the ring does not cover it.
 */
public class RoundImageView extends ImageView {
    public Paint strokePaint;
    public float strokeWidth = 0f;
    public float strokePadding = 0f;
    public boolean addPaddingToDrawable = true;

    public RoundImageView(Context context) {
        super(context);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * A null bitmap clears the image.
     */
    public void setImage(Bitmap image) {
        setImageBitmap(image == null ? null : MediaHelper.toCircle(image));
    }

    public void setRoundImage(Bitmap image) {
        setImageBitmap(image);
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        updatePadding();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokePadding(float padding) {
        this.strokePadding = padding;
        updatePadding();
    }

    public void setAddPaddingToDrawable(boolean add) {
        this.addPaddingToDrawable = add;
        updatePadding();
    }

    public void updatePadding() {
        int inset = addPaddingToDrawable ? (int) Math.ceil(strokeWidth + strokePadding) : 0;
        setPadding(inset, inset, inset, inset);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokeWidth > 0) {
            // The ring's outer edge touches the view's shorter side.
            float size = Math.min(getWidth(), getHeight());
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (size - strokeWidth) / 2f, strokePaint);
        }
    }
}
