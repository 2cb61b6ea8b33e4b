/*
 * Lays out a compound cell inside a RelativeLayout: a round image, the initially invisible
 * nativeAdView container holding mediaView and a badge image, and primary and secondary text
 * lines, all configured by an Options object the constructor reads. With Options.centered, the
 * image, primary text and secondary text stack vertically. Otherwise the image sits at the left or
 * right edge and the two texts sit beside it, split above and below a 1x1 anchor view. setNativeAd
 * and setMediaContent switch between the plain cell and the media presentation, changing text line
 * limits and the secondary text's height. The indicator field, when set from outside, follows the
 * cell's visibility and alpha.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.navigation.AppNavigator;
import app.util.AppUtils;
import app.display.DisplayHelper;
import d.f.b.c.a.t.l;
import d.f.b.c.a.t.m;
import d.f.b.c.h.a.c5;
import d.f.b.c.h.a.xi2;

/**
 * Children are added in the order image, nativeAdView, anchor, primary text, secondary text. Later
 * children draw over earlier ones, so a visible nativeAdView covers the image where the two
 * overlap.
 */
public class BadgeImageView extends RelativeLayout {
    public final RoundImageView imageView;
    public final ImageView adBadge;
    public final m nativeAdView;
    public final RoundMaskView mediaView;
    public final TextView primaryText;
    public final TextView secondaryText;
    /**
     * The field initialiser runs before the constructor body, so displayHelper is ready for the dp
     * and text size calls below.
     */
    public DisplayHelper displayHelper = AppNavigator.getInstance().imageCache;
    public Options options;
    /**
     * Nothing in this class assigns indicator; it stays null unless set from outside, and each
     * method that touches it checks for null first.
     */
    public Indicator indicator;

    public BadgeImageView(Context context, Options options) {
        super(context);
        this.options = options;

        this.imageView = new RoundImageView(context);
        imageView.setId(R.id.compound_view_image);
        imageView.setStrokeWidth(this.options.strokeWidth);
        imageView.setStrokeColor(this.options.strokeColor);
        imageView.setStrokePadding(this.options.strokePadding);
        imageView.setAddPaddingToDrawable(this.options.addPadding);

        // A null image leaves the image view empty. roundImage chooses setRoundImage over
        // setImage.
        if (this.options.image != null) {
            if (this.options.roundImage) {
                imageView.setRoundImage(this.options.image);
            } else {
                imageView.setImage(this.options.image);
            }
        }

        // imageSize is used directly as pixels. Its Options default is 0, so the image has no size
        // unless the caller sets it.
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(this.options.imageSize, this.options.imageSize);

        // In centered mode the image sits at the top centre with the margin below it. In side mode
        // it is vertically centred at one edge, with the margin on the side that faces the text.
        if (this.options.centered) {
            ivParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ivParams.bottomMargin = this.options.margin;
        } else {
            ivParams.addRule(this.options.alignRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (this.options.alignRight) {
                ivParams.leftMargin = this.options.margin;
            } else {
                ivParams.rightMargin = this.options.margin;
            }
        }

        imageView.setLayoutParams(ivParams);
        addView(imageView);

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(this.options.imageSize, this.options.imageSize);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // offsetParent is half the spare width between outerWidth and imageSize. For example,
        // outerWidth 120 and imageSize 80 give 20, so the left margin is 16 and the right margin
        // is 15. A smaller outerWidth makes both margins negative.
        int offsetParent = (this.options.outerWidth - this.options.imageSize) / 2;
        adParams.setMargins(offsetParent - 4, 0, offsetParent - 5, this.options.margin);

        mediaView = new RoundMaskView(context);
        mediaView.setId(R.id.compound_view_media);
        mediaView.setStrokeWidth(this.options.strokeWidth);
        mediaView.setLayoutParams(adParams);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The badge is decoded at target density 480 only to measure its pixel width and height,
        // which size its layout below; adBadge then loads the resource itself.
        opts.inTargetDensity = 480;
        Bitmap indicatorImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ad_badge, opts);
        int indicatorWidth = indicatorImage.getWidth();
        int indicatorHeight = indicatorImage.getHeight();

        LayoutParams adBadgeLayoutParams = new LayoutParams(this.options.imageSize, this.options.imageSize);
        adBadgeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        adBadgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The margins are computed from imageSize, and then the explicit width and height replace
        // the imageSize-square size given at construction. For example, imageSize 80, a 30x20
        // badge and outerWidth 120 give a top margin of 60, a right margin of 50 and a bottom
        // margin of 40.
        adBadgeLayoutParams.setMargins(0, this.options.imageSize - indicatorHeight, this.options.imageSize - indicatorWidth, this.options.outerWidth - this.options.imageSize);
        adBadgeLayoutParams.width = indicatorWidth;
        adBadgeLayoutParams.height = indicatorHeight;

        adBadge = new ImageView(context);
        adBadge.setId(R.id.compound_view_adbadge);
        adBadge.setLayoutParams(adBadgeLayoutParams);
        adBadge.setImageResource(R.drawable.ad_badge);

        nativeAdView = new m(context);
        nativeAdView.setId(R.id.compound_view_ads);
        // mediaView received this same adParams object, so the width and height that setNativeAd
        // writes through nativeAdView's params resize both views.
        nativeAdView.setLayoutParams(adParams);
        nativeAdView.addView(mediaView);
        nativeAdView.addView(adBadge);
        nativeAdView.setMediaView(mediaView);
        // INVISIBLE, not GONE, so the container still takes layout space; setMediaContent makes it
        // visible when content arrives.
        nativeAdView.setVisibility(View.INVISIBLE);
        addView(nativeAdView);

        // The anchor exists only in side mode, and only the side-mode text rules refer to it.
        if (!this.options.centered) {
            // 1x1 anchor beside the image at its vertical centre; the texts sit above and below it
            View centerHack = new View(context);
            centerHack.setId(R.id.compound_view_center_hack);
            RelativeLayout.LayoutParams chParams = new RelativeLayout.LayoutParams(1, 1);

            chParams.addRule(RelativeLayout.RIGHT_OF, R.id.compound_view_image);
            chParams.addRule(RelativeLayout.CENTER_VERTICAL);
            chParams.topMargin = 0;
            centerHack.setLayoutParams(chParams);
            addView(centerHack);
        }

        primaryText = new TextView(context);
        primaryText.setId(R.id.compound_view_primary_text);
        primaryText.setTextColor(this.options.primaryTextColor);
        displayHelper.setTextSizeSp(primaryText, this.options.primaryTextSize);
        primaryText.setSingleLine(true);
        primaryText.setEllipsize(TextUtils.TruncateAt.END);
        // compactFont drops the font's extra top and bottom padding, giving tighter lines.
        if (this.options.compactFont)
            primaryText.setIncludeFontPadding(false);

        // Style 2 takes the light typeface and every other value the regular one. The defaults are 1 for
        // primary and 2 for secondary.
        primaryText.setTypeface(
                this.options.primaryFontStyle == 2 ?
                        AppUtils.getLightTypeface(context) :
                        AppUtils.getRegularTypeface(context)
        );
        RelativeLayout.LayoutParams ptParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (this.options.centered) {
            ptParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ptParams.addRule(RelativeLayout.BELOW, R.id.compound_view_image);
        } else {
            if (this.options.alignRight) {
                ptParams.addRule(RelativeLayout.LEFT_OF, R.id.compound_view_image);
            } else {
                ptParams.addRule(RelativeLayout.RIGHT_OF, R.id.compound_view_image);
            }
            // Placing the primary text above the anchor puts its bottom at the image's vertical
            // centre, and the secondary text starts just below that point.
            ptParams.addRule(RelativeLayout.ABOVE, R.id.compound_view_center_hack);
        }
        // textMargin is converted from dp here, unlike margin, imageSize and outerWidth, which are
        // used as pixels.
        ptParams.setMargins(displayHelper.dp(this.options.textMargin), 0, displayHelper.dp(this.options.textMargin), 0);
        primaryText.setLayoutParams(ptParams);
        addView(primaryText);

        secondaryText = new TextView(context);
        secondaryText.setTextColor(this.options.secondaryTextColor);
        displayHelper.setTextSizeSp(secondaryText, this.options.secondaryTextSize);
        if (this.options.compactFont)
            secondaryText.setIncludeFontPadding(false);
        // With secondarySingleLine off, the secondary text may wrap to several lines.
        if (this.options.secondarySingleLine) {
            secondaryText.setSingleLine(true);
            secondaryText.setEllipsize(TextUtils.TruncateAt.END);
        }

        secondaryText.setTypeface(
                this.options.secondaryFontStyle == 2 ?
                        AppUtils.getLightTypeface(context) :
                        AppUtils.getRegularTypeface(context)
        );
        RelativeLayout.LayoutParams stParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (this.options.centered) {
            stParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            stParams.addRule(RelativeLayout.BELOW, R.id.compound_view_primary_text);
        } else {
            if (this.options.alignRight) {
                stParams.addRule(RelativeLayout.LEFT_OF, R.id.compound_view_image);
            } else {
                stParams.addRule(RelativeLayout.RIGHT_OF, R.id.compound_view_image);
            }
            stParams.addRule(RelativeLayout.BELOW, R.id.compound_view_center_hack);
        }
        stParams.setMargins(displayHelper.dp(this.options.textMargin), 0, displayHelper.dp(this.options.textMargin), 0);
        secondaryText.setLayoutParams(stParams);
        addView(secondaryText);
    }

    /**
     * A null ad only resets the media content; the text and the container size stay as they were.
     * Otherwise the container becomes an outerWidth square, the value read into headline becomes
     * the primary text, and media content is wrapped when present. The argument must be a c5, or
     * the cast throws ClassCastException. Each RemoteException is passed to d.f.b.c.d.i.I2 and the
     * value is then treated as missing, so a failed read leaves null text or hides the container.
     */
    public void setNativeAd(l nativeAd) {
        xi2 mediaContent = null;
        if (nativeAd == null) {
            setMediaContent(null);
        } else {
            nativeAdView.getLayoutParams().width = options.outerWidth;
            nativeAdView.getLayoutParams().height = options.outerWidth;

            c5 ad = (c5) nativeAd;
            String headline;
            try {
                headline = ad.a.d();
            } catch (RemoteException e) {
                d.f.b.c.d.i.I2("", e);
                headline = null;
            }
            setPrimaryText(headline);

            try {
                if (ad.a.V1() != null) {
                    mediaContent = new xi2(ad.a.V1());
                }
            } catch (RemoteException e) {
                d.f.b.c.d.i.I2("", e);
            }
            setMediaContent(mediaContent);

            nativeAdView.setNativeAd(nativeAd);
        }
    }

    /**
     * VISIBLE shows the indicator. INVISIBLE and GONE both hide it with GONE, so a hidden cell's
     * indicator also gives up its layout space.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (indicator != null) {
            if (visibility == VISIBLE) {
                if (indicator != null)
                    indicator.setVisibility(VISIBLE);
            } else {
                hideIndicator();
            }
        }
    }

    /**
     * Shows the cell, with its indicator when it has one.
     */
    public void showBadge() {
        setVisibility(VISIBLE);
    }

    public void hideIndicator() {
        if (indicator != null)
            indicator.setVisibility(GONE);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    /**
     * The alpha goes to the indicator's paints before the default handling, so the indicator fades
     * together with the cell. The super return value still decides whether the framework applies
     * alpha itself.
     */
    @Override
    public boolean onSetAlpha(int alpha) {
        if (indicator != null)
            indicator.setAlpha(alpha);
        return super.onSetAlpha(alpha);
    }

    public void setImage(Bitmap image) {
        imageView.setImage(image);
    }

    public void setImageStrokeColor(int color) {
        imageView.setStrokeColor(color);
    }

    public void setImageTransitionName(String name) {
        AppUtils.setViewTransitionName(imageView, name);
    }

    /**
     * Null restores the plain cell: the container is invisible, the primary text is limited to one
     * line, and the secondary text is set to 53 pixels high. Content shows the container, lets the
     * primary text wrap to two lines and collapses the secondary text to height 0. Both branches
     * centre the primary text.
     */
    public void setMediaContent(d.f.b.c.a.m content) {
        if (content == null) {
            nativeAdView.setVisibility(View.INVISIBLE);
            primaryText.setSingleLine(true);
            primaryText.setMaxLines(1);
            primaryText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            secondaryText.setHeight(53);
        } else {
            nativeAdView.setVisibility(View.VISIBLE);
            mediaView.setMediaContent(content);
            primaryText.setSingleLine(false);
            primaryText.setMaxLines(2);
            primaryText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            secondaryText.setHeight(0);
        }
    }

    public void setPrimaryText(String text) {
        primaryText.setText(text);
    }

    public void setRoundImage(Bitmap bitmapImage) {
        imageView.setRoundImage(bitmapImage);
    }

    public void setSecondaryText(String text) {
        secondaryText.setText(text);
    }

    /**
     * The constructor reads these values once, so changing them afterwards does not rebuild an
     * existing view. The exception is outerWidth, which setNativeAd reads again.
     */
    public static class Options {
        public float strokePadding = 0f;
        public float cornerRadius = 5f;
        public float indicatorRadius = 12.5f;
        public float strokeWidth = 0f;
        public Bitmap image = null;
        public byte primaryFontStyle = 1;
        public byte secondaryFontStyle = 2;
        /**
         * outerWidth and imageSize are pixel sizes with a default of 0. When outerWidth is smaller
         * than imageSize, the media margins and the badge's bottom margin come out negative.
         */
        public int outerWidth = 0;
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
        public boolean centered = true;
        public boolean roundImage = false;
        public boolean alignRight = false;
        public boolean compactFont = false;
        public boolean addPadding = true;
        public boolean secondarySingleLine = true;

        public Options() {
        }
    }

    /**
     * An inner class, so it can use the outer displayHelper. width and height stay 0 until
     * onSizeChanged runs, so a draw before the first layout produces a zero-size circle.
     */
    public class Indicator extends View {
        public Paint basePaint;
        public Paint strokePaint;
        public Paint textPaint;
        public float width;
        public float height;
        public String text = "";
        public Bitmap icon = null;
        public RectF bounds;

        public Indicator(Context context) {
            super(context);

            basePaint = new Paint();
            basePaint.setStyle(Paint.Style.FILL);
            basePaint.setAntiAlias(true);

            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);

            textPaint = new Paint();
            textPaint.setTypeface(AppUtils.getRegularTypeface(context));
            textPaint.setTextAlign(Paint.Align.CENTER);

            this.bounds = new RectF();
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The fill is drawn first, then the icon or text, and the stroke last, so the ring
            // always sits on top.
            canvas.drawCircle(width / 2f, height / 2f, width / 2f, basePaint);
            if (this.icon == null) {
                Rect tb = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), tb);

                // This baseline centres the text's bounding box, assuming the glyphs sit on the
                // baseline. For height 40 and text bounds 10 high, (40 - 10) / 2 + 10 gives 25.
                float tt = height - tb.height();
                tt = tt / 2;
                tt = tt + tb.height();
                canvas.drawText(text, width / 2f, tt, textPaint);
            } else {
                canvas.drawBitmap(icon, null, this.bounds, null);
            }
            // For width 40 and stroke 2, the radius is (40 - 2) / 2 + 0.5 = 19.5. The ring's
            // centre line sits half a stroke inside the edge, shifted outward by 0.5.
            canvas.drawCircle(width / 2f, height / 2f, (width - strokePaint.getStrokeWidth()) / 2f + .5f, strokePaint);
        }

        /**
         * Only the paints change. The icon bitmap is drawn with a null paint, so it keeps full
         * opacity.
         */
        public void setAlpha(int alpha) {
            basePaint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        public void setBaseColor(int color) {
            basePaint.setColor(color);
        }

        /**
         * Like setText, this invalidates, so the icon appears on the next frame.
         * Whenever an icon is set, onDraw uses it instead of the text.
         */
        public void setIcon(Bitmap bitmap) {
            this.icon = bitmap;
            invalidate();
        }

        public void setStrokeColor(int color) {
            strokePaint.setColor(color);
        }

        public void setStrokeWidth(float width) {
            strokePaint.setStrokeWidth(width);
        }

        public void setText(String text) {
            this.text = text;
            // Clearing the icon is what makes onDraw switch back to drawing the text.
            this.icon = null;
            invalidate();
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

            // onDraw reads these fields. The icon rectangle in bounds is recalculated on every
            // size change.
            this.width = w;
            this.height = h;

            // inset of the icon rectangle inside the circle, plus 3dp
            float r = ((float) width / 2) * 2;
            float extraInset = displayHelper.dp(3);
            // r equals width. sin(45°) ≈ 0.707; for width 40 that
            // gives (40 - 28.28)/2 ≈ 5.86, plus dp(3). The same inset is applied on both axes.
            float delta = ((float) width - (float) (r * Math.sin(Math.toRadians(45.0)))) / 2 + extraInset;

            this.bounds.set(delta, delta, width - delta, height - delta);
        }
    }
}
