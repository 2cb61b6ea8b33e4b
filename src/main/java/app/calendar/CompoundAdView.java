/*
 * Builds a card from an Options object: the constructor reads the options once and adds a round
 * image, then (when not centered) a 1x1 anchor view, then the primary and secondary texts, whose
 * RelativeLayout rules point at the ids of the views before them. After construction only the
 * setters change what is shown; editing options later does not rebuild the children. When a caller
 * has assigned an indicator, the card's visibility and alpha are passed on to it. IndicatorView
 * draws its badge from the size it gets in onSizeChanged.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.display.DisplayHelper;
import app.navigation.AppNavigator;
import app.util.AppUtils;

/**
 * Compound view: an avatar image and two text lines, the card used by the lists and the profile
 * screens. It is laid out like BadgeImageView, without the ad slot. With centered, the stack runs
 * image, primary, secondary from top to bottom. Otherwise the texts sit beside the image, above
 * and below a 1px anchor. An optional indicator (a small round badge) is added by the callers.
 */
public class CompoundAdView extends RelativeLayout {
    /**
     * Its id, compound_view_image, is what the anchor's and both texts' LEFT_OF, RIGHT_OF and
     * BELOW rules name, so changing the id breaks their placement.
     */
    public final RoundImageView imageView;
    /**
     * The primary text line. Callers replace its layout params to move it, for example to centre
     * it beside the image when there is no secondary line.
     */
    public final TextView textContainer;
    /**
     * It gets no id of its own. Nothing in this class refers to it in a rule.
     */
    public final TextView secondaryTextView;
    /**
     * Set before the constructor body runs, so the text sizes below can use it.
     */
    public DisplayHelper helper = AppNavigator.getInstance().imageCache;
    /**
     * Read only while the constructor runs. Changing its fields afterwards has no effect on the
     * built children.
     */
    public Options options;
    /**
     * Null unless a caller assigns it. setVisibility and onSetAlpha both check for null before
     * using it.
     */
    public IndicatorView indicator;

    public CompoundAdView(Context context, Options options) {
        super(context);
        this.options = options;

        this.imageView = new RoundImageView(context);
        imageView.setId(R.id.compound_view_image);
        // Each of these setters re-runs RoundImageView.updatePadding, so the final inset is
        // ceil(strokeWidth + strokePadding), or 0 when addPadding is false. For example, a stroke
        // of 2 with padding 1.5 gives a 4px inset on every side.
        imageView.setStrokeWidth(this.options.strokeWidth);
        imageView.setStrokeColor(this.options.strokeColor);
        imageView.setStrokePadding(this.options.strokePadding);
        imageView.setAddPaddingToDrawable(this.options.addPadding);

        // A null image leaves the view empty. roundImage selects setRoundImage, which shows the
        // bitmap as given; otherwise setImage masks it to a circle first.
        if (this.options.image != null) {
            if (this.options.roundImage) {
                imageView.setRoundImage(this.options.image);
            } else {
                imageView.setImage(this.options.image);
            }
        }

        // Square, in pixels. With the default size of 0 the image takes no space.
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(this.options.imageSize, this.options.imageSize);

        if (this.options.centered) {
            ivParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ivParams.bottomMargin = this.options.margin;
        } else {
            // imageOnRight only matters when the layout is not centered. The margin goes on the
            // side that faces the texts.
            ivParams.addRule(this.options.imageOnRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (this.options.imageOnRight) {
                ivParams.leftMargin = this.options.margin;
            } else {
                ivParams.rightMargin = this.options.margin;
            }
        }

        imageView.setLayoutParams(ivParams);
        addView(imageView);

        if (!this.options.centered) {
            // 1x1 anchor beside the image at its vertical centre; the texts sit above and below it
            View centerHack = new View(context);
            centerHack.setId(R.id.compound_view_center_hack);
            RelativeLayout.LayoutParams chParams = new RelativeLayout.LayoutParams(1, 1);

            // Puts the anchor on the text side of the image. Because it is vertically centred like
            // the image, it marks the image's middle.
            chParams.addRule(this.options.imageOnRight ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, R.id.compound_view_image);
            chParams.addRule(RelativeLayout.CENTER_VERTICAL);
            centerHack.setLayoutParams(chParams);
            addView(centerHack);
        }

        textContainer = new TextView(context);
        textContainer.setId(R.id.compound_view_primary_text);
        textContainer.setTextColor(this.options.primaryTextColor);
        helper.setTextSizeSp(textContainer, this.options.primaryTextSize);
        textContainer.setSingleLine(true);
        textContainer.setEllipsize(TextUtils.TruncateAt.END);
        // Dropping font padding lets the two lines sit closer to the anchor and to each other.
        if (this.options.compactFont)
            textContainer.setIncludeFontPadding(false);
        // Style 2 selects the light typeface and any other value the regular one. With the
        // defaults of 1 and 2, the primary line is regular and the secondary line is light.
        textContainer.setTypeface(this.options.primaryFontStyle == 2 ?
                AppUtils.getLightTypeface(context) : AppUtils.getRegularTypeface(context));
        RelativeLayout.LayoutParams ptParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (this.options.centered) {
            ptParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ptParams.addRule(RelativeLayout.BELOW, R.id.compound_view_image);
        } else {
            ptParams.addRule(this.options.imageOnRight ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, R.id.compound_view_image);
            // The primary line's bottom edge meets the image's vertical centre.
            ptParams.addRule(RelativeLayout.ABOVE, R.id.compound_view_center_hack);
        }
        // textMargin is in dp and is set as pixels on the left and right only. For example, 5dp at
        // density 2 gives 10px.
        ptParams.setMargins(helper.dp(this.options.textMargin), 0, helper.dp(this.options.textMargin), 0);
        textContainer.setLayoutParams(ptParams);
        addView(textContainer);

        secondaryTextView = new TextView(context);
        secondaryTextView.setTextColor(this.options.secondaryTextColor);
        helper.setTextSizeSp(secondaryTextView, this.options.secondaryTextSize);
        if (this.options.compactFont)
            secondaryTextView.setIncludeFontPadding(false);
        // When false, the secondary text may wrap over several lines and is not ellipsized.
        if (this.options.secondarySingleLine) {
            secondaryTextView.setSingleLine(true);
            secondaryTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        secondaryTextView.setTypeface(this.options.secondaryFontStyle == 2 ?
                AppUtils.getLightTypeface(context) : AppUtils.getRegularTypeface(context));
        RelativeLayout.LayoutParams stParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (this.options.centered) {
            stParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            stParams.addRule(RelativeLayout.BELOW, R.id.compound_view_primary_text);
        } else {
            stParams.addRule(this.options.imageOnRight ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, R.id.compound_view_image);
            // The secondary line's top edge meets the image's vertical centre, mirroring the
            // primary line.
            stParams.addRule(RelativeLayout.BELOW, R.id.compound_view_center_hack);
        }
        stParams.setMargins(helper.dp(this.options.textMargin), 0, helper.dp(this.options.textMargin), 0);
        secondaryTextView.setLayoutParams(stParams);
        addView(secondaryTextView);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (indicator != null) {
            // Any state other than VISIBLE, including INVISIBLE, becomes GONE on the indicator.
            indicator.setVisibility(visibility == VISIBLE ? VISIBLE : GONE);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public IndicatorView getIndicator() {
        return indicator;
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        // Copies the 0–255 alpha into the indicator's three paints, then lets the card handle its
        // own alpha.
        if (indicator != null)
            indicator.setAlpha(alpha);
        return super.onSetAlpha(alpha);
    }

    public void setImage(Bitmap image) {
        imageView.setImage(image);
    }

    public void setRoundImage(Bitmap image) {
        imageView.setRoundImage(image);
    }

    public void setImageStrokeColor(int color) {
        imageView.setStrokeColor(color);
    }

    public void setImageTransitionName(String name) {
        AppUtils.setViewTransitionName(imageView, name);
    }

    public void setPrimaryText(String text) {
        textContainer.setText(text);
    }

    public void setSecondaryText(String text) {
        secondaryTextView.setText(text);
    }

    /**
     * imageSize and margin are pixels, textMargin is dp, and text sizes are sp. imageSize defaults
     * to 0, so callers must set it. The indicator values (accentColor, dividerColor,
     * indicatorRadius, badgeSize, backgroundColor) are read by the callers that add one.
     */
    public static class Options {
        public float strokePadding = 0f;
        public float cornerRadius = 5f;
        public float indicatorRadius = 12.5f;
        public float strokeWidth = 0f;
        public Bitmap image = null;
        /**
         * 2 means light and any other value means regular; the same holds for secondaryFontStyle.
         */
        public byte primaryFontStyle = 1;
        public byte secondaryFontStyle = 2;
        public int imageSize = 0;
        public int strokeColor = Color.WHITE;
        public int margin = 0;
        public int primaryTextColor = Color.BLACK;
        public int primaryTextSize = 15;
        public int secondaryTextColor = Color.BLACK;
        public int secondaryTextSize = 15;
        public int textMargin = 5;
        public int accentColor = Color.RED;
        public int badgeSize = 20;
        public int backgroundColor = Color.WHITE;
        public int dividerColor = Color.WHITE;
        /**
         * When true, the image, primary text and secondary text stack vertically, and imageOnRight
         * is ignored.
         */
        public boolean centered = true;
        public boolean roundImage = false;
        public boolean imageOnRight = false;
        public boolean compactFont = false;
        public boolean addPadding = true;
        public boolean secondarySingleLine = true;

        public Options() {
        }
    }

    /**
     * A non-static inner class, because it reads the enclosing view's helper. It draws a filled
     * circle, then either the text or the icon, then a stroke ring on top.
     */
    public class IndicatorView extends View {
        /**
         * Fill for the disc, stroke for the ring and centred text, in drawing order under, over
         * and between them.
         */
        public Paint basePaint;
        public Paint strokePaint;
        public Paint textPaint;
        /**
         * Copied in onSizeChanged. Both stay 0 until the first layout, so a draw before then
         * yields zero-size shapes.
         */
        public float width;
        public float height;
        /**
         * Must not be null, because onDraw calls text.length() whenever there is no icon.
         */
        public String text = "";
        public Bitmap icon = null;
        public RectF bounds;

        public IndicatorView(Context context) {
            super(context);

            basePaint = new Paint();
            basePaint.setStyle(Paint.Style.FILL);
            basePaint.setAntiAlias(true);

            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(AppUtils.getRegularTypeface(context));
            textPaint.setTextAlign(Paint.Align.CENTER);

            this.bounds = new RectF();
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Every radius here comes from the width alone, so on a non-square view the circle
            // fits the width.
            canvas.drawCircle(width / 2f, height / 2f, width / 2f, basePaint);
            if (this.icon == null) {
                Rect tb = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), tb);
                // baseline that centres the text bounds vertically
                canvas.drawText(text, width / 2f, (height - tb.height()) / 2f + tb.height(), textPaint);
            } else {
                // A null source rectangle scales the whole bitmap into bounds, and a null paint
                // draws it unfiltered.
                canvas.drawBitmap(icon, null, this.bounds, null);
            }
            // The stroke is centred on the path, so its outer edge lands half a pixel past the
            // view's edge. For example, a width of 40 with a stroke of 4 gives a radius of 18.5,
            // painting from 16.5 to 20.5.
            canvas.drawCircle(width / 2f, height / 2f, (width - strokePaint.getStrokeWidth()) / 2f + .5f, strokePaint);
        }

        public void setAlpha(int alpha) {
            // Paint.setColor also sets alpha, so a colour set after this replaces the alpha with
            // the colour's own.
            basePaint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        public void setBaseColor(int color) {
            basePaint.setColor(color);
            // Only this setter and setIcon invalidate. Stroke, text colour and size changes show
            // at the next redraw.
            invalidate();
        }

        /**
         * Whenever an icon is set, onDraw uses it instead of the text.
         */
        public void setIcon(Bitmap bitmap) {
            // Passing null brings the text back.
            this.icon = bitmap;
            invalidate();
        }

        public void setStrokeColor(int color) {
            strokePaint.setColor(color);
        }

        public void setStrokeWidth(float width) {
            strokePaint.setStrokeWidth(width);
        }

        public void setTextColor(int color) {
            textPaint.setColor(color);
        }

        public void setTextSize(float textSize) {
            textPaint.setTextSize(textSize);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            this.width = w;
            this.height = h;

            // The icon fills the square inscribed in the circle, inset by 3dp more.
            float delta = (width - (float) (width / Math.sqrt(2))) / 2 + helper.dp(3);
            this.bounds.set(delta, delta, width - delta, height - delta);
        }
    }
}
