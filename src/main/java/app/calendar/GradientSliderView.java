/*
 * Draws a pill-shaped bar filled with a left-to-right color gradient and a white circular thumb on
 * top; setValue moves the thumb and requests a redraw.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

public class GradientSliderView extends View {
    public Paint gradientPaint;
    public float position;
    public Paint thumbPaint;

    public GradientSliderView(Context context) {
        super(context);
        this.thumbPaint = new Paint();
        this.thumbPaint.setColor(-1);
        this.thumbPaint.setAntiAlias(true);
        this.thumbPaint.setFilterBitmap(true);
        this.thumbPaint.setDither(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient spans the width the view has at its first draw and is reused afterwards.
        if (this.gradientPaint == null) {
            Shader shader = new LinearGradient(0.0f, 0.0f, getWidth(), 0.0f, new int[]{-1703936, -256, -16719557}, null, Shader.TileMode.CLAMP);
            this.gradientPaint = new Paint();
            this.gradientPaint.setDither(true);
            this.gradientPaint.setShader(shader);
        }
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight()), getHeight() / 2.0f, getHeight() / 2.0f, this.gradientPaint);
        int radius = (int) (getHeight() / 2.0f);
        // Keeps the thumb inside the bar: at or below 0 its center sits one radius from the left
        // edge, at or above 1 one radius from the right.
        float cx = this.position <= 0.0f ? radius : this.position >= 1.0f ? getWidth() - radius : this.position * getWidth();
        canvas.drawCircle(cx, getHeight() / 2.0f, radius, this.thumbPaint);
    }

    public void setValue(int value) {
        // Steps of 0.2 per value: 0 gives -0.1, clamped to the left end; 3 gives 0.5, the middle;
        // 5 gives 0.9.
        this.position = (0.2f * value) - 0.1f;
        invalidate();
    }
}
