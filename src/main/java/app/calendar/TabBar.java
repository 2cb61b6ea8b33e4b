/*
 * Builds a horizontally scrollable tab strip: one equally weighted text tab per title, an optional
 * trailing icon tab, and a white indicator bar underneath that slides or jumps to the selected
 * tab. Selection requests are posted to the view's message queue so tab positions and widths are
 * read after layout. selectTab animates and selectTabInstant does not; both update selectedIndex
 * and call the listener only when fromUser is true. The inner indicator draws from its own settled
 * and target fields, redrawing itself each frame until its 500 ms animation finishes.
 */
package app.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.navigation.AppNavigator;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;

import com.drabevik.treadmill.R;

// タブバー
public class TabBar extends HorizontalScrollView
{
    /**
     * Vertical container holding the row of tabs above the indicator; it is the scroll view's only
     * child.
     */
    public LinearLayout tabContainer;
    public TabIndicator indicator;
    /**
     * One slot per title plus one extra for the icon tab; the extra slot stays null when the bar
     * is built without a pager, so index tabTitles.length is only usable with hasPager.
     */
    public View[] tabViews;
    public String[] tabTitles;
    /**
     * Pixel width of the widest title plus 20, used only for the row's minimum width.
     */
    public int tabWidth;
    /**
     * Index into tabViews of the selected view, or a negative value for none.
     */
    public int selectedIndex;
    public OnTabSelectedListener tabListener;
    public DisplayHelper ui;

    public interface OnTabSelectedListener
    {
        void onTabSelected(int index);
    }

    public TabBar(Context context, String[] tabs, boolean hasPager)
    {
        super(context);
        // Shared display helper; the inner indicator also reads it for its height.
        ui = AppNavigator.getInstance().imageCache;
        tabTitles = tabs;
        tabViews = new View[tabTitles.length + 1];
        // Starts at -1 even though tab 0 is marked selected below; the first non-negative
        // selection clears tab 0 before marking its target.
        selectedIndex = -1;
        tabWidth = 0;

        DisplayHelper.setBackground(this, new ColorDrawable(0xFF448AFF));
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);

        TextView measureText = new TextView(getContext());
        ui.applyTextSize(measureText, 14);
        Paint tp = measureText.getPaint();

        // タブ幅更新
        float w, mx = 0;
        for(String title : tabTitles)
        {
            w = tp.measureText(title);
            if(w > mx)
                mx = w;
        }
        // Rounds the widest measured title and adds 20 px; for example a widest title of 57.6 px
        // gives 58 + 20 = 78.
        tabWidth = (int)(mx + 0.5f) + 20;

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.VERTICAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // タブ部分
        LinearLayout tabRow = new LinearLayout(getContext());
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives the row room for every text tab at tabWidth; when the viewport is narrower the row
        // is wider than the bar and scrolls, and when it is wider fillViewport stretches it and
        // the weights share the extra space.
        tabRow.setMinimumWidth(tabTitles.length * tabWidth);
        tabRow.setLayoutParams(rp);

        for(int i = 0; i < tabTitles.length; i++)
        {
            TextView tab = new TextView(getContext());
            tabViews[i] = tab;
            tab.setText(tabTitles[i]);
            // Selected tab text is white and the others use the lighter blue, switched by
            // setSelected.
            tab.setTextColor(new ColorStateList(
                new int[][]
                {
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
                },
                new int[]{ 0xFFFFFFFF, 0xFFC2E6FE }
            ));
            tab.setId(DeviceInfo.generateViewId());
            tab.setTextSize(14);
            tab.setGravity(Gravity.CENTER);
            // Only visual; selectedIndex stays -1 until selectTab or selectTabInstant runs.
            if(i == 0)
                tab.setSelected(true);

            // Zero width with weight 1 splits the row's leftover space equally among the text
            // tabs.
            LinearLayout.LayoutParams tp2 = new LinearLayout.LayoutParams(0, ui.dpToPx(46));
            tp2.weight = 1.f;
            tab.setLayoutParams(tp2);

            tab.setOnClickListener(new TabClickListener(this, i));
            tabRow.addView(tab);
        }

        // The icon tab sits after the text tabs at half opacity; the selection code raises it to
        // full opacity, which is how an ImageView shows as selected since it has no text color.
        if(hasPager)
        {
            ImageView br = new ImageView(getContext());
            tabViews[tabTitles.length] = br;
            br.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.date_range));
            br.setAlpha(0.5f);
            br.setScaleType(ImageView.ScaleType.CENTER);
            br.setPadding(ui.dpToPx(15), 0, ui.dpToPx(15), 0);
            br.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ui.dpToPx(46)));
            br.setOnClickListener(new PagerClickListener(this));
            tabRow.addView(br);
        }

        tabContainer.addView(tabRow);

        indicator = new TabIndicator(getContext());
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, ui.dpToPx(3));
        indicator.setLayoutParams(ip);
        tabContainer.addView(indicator);

        addView(tabContainer);
    }

    public void selectTab(final int position, final boolean fromUser)
    {
        // Posted so that getX and getWidth are read after pending layout; selectedIndex therefore
        // changes later, not when this call returns.
        post(new Runnable() {
            @Override
            public void run()
            {
                // A negative position clears the current selection and collapses the indicator to
                // zero width; the listener is not called in this case.
                if(position < 0)
                {
                    if(selectedIndex >= 0)
                    {
                        View p1 = tabViews[selectedIndex];
                        p1.setSelected(false);
                        if(p1 instanceof ImageView)
                            p1.setAlpha(0.5f);
                    }
                    selectedIndex = position;
                    indicator.setPosition(0, 0);
                }
                else
                {
                    if(selectedIndex >= 0)
                    {
                        // Re-selecting the current tab changes nothing here but still reaches the
                        // listener call below when fromUser is true.
                        if(selectedIndex != position)
                        {
                            View p1 = tabViews[selectedIndex];
                            p1.setSelected(false);
                            if(p1 instanceof ImageView)
                                p1.setAlpha(0.5f);

                            selectedIndex = position;
                            View p2 = tabViews[selectedIndex];
                            p2.setSelected(true);
                            if(p2 instanceof ImageView)
                                p2.setAlpha(1.f);

                            // Slides from the indicator's last settled position to the new tab.
                            indicator.startMoveSlide(
                                (int)tabViews[position].getX(),
                                tabViews[position].getWidth()
                            );
                        }
                    }
                    else
                    {
                        // First selection: clears the initial visual mark on tab 0, then grows the
                        // indicator outward from the target's centre.
                        tabViews[0].setSelected(false);
                        selectedIndex = position;
                        View p1 = tabViews[selectedIndex];
                        p1.setSelected(true);
                        if(p1 instanceof ImageView)
                            p1.setAlpha(1.f);

                        indicator.startSlideFromCenter(
                            (int)tabViews[position].getX(),
                            tabViews[position].getWidth()
                        );
                    }
                    if(fromUser && tabListener != null)
                        tabListener.onTabSelected(position);
                }
            }
        });
    }

    /**
     * Same selection rules as selectTab, but the indicator moves without animation.
     */
    public void selectTabInstant(final int position, final boolean fromUser)
    {
        post(new Runnable() {
            @Override
            public void run()
            {
                if(position < 0)
                {
                    if(selectedIndex >= 0)
                    {
                        View p1 = tabViews[selectedIndex];
                        p1.setSelected(false);
                        if(p1 instanceof ImageView)
                            p1.setAlpha(0.5f);
                    }
                    selectedIndex = position;
                    indicator.setPosition(0, 0);
                    // Returning here skips the listener, matching the negative case of selectTab.
                    return;
                }

                if(selectedIndex >= 0)
                {
                    if(selectedIndex != position)
                    {
                        View p1 = tabViews[selectedIndex];
                        p1.setSelected(false);
                        if(p1 instanceof ImageView)
                            p1.setAlpha(0.5f);

                        selectedIndex = position;
                        View p2 = tabViews[selectedIndex];
                        p2.setSelected(true);
                        if(p2 instanceof ImageView)
                            p2.setAlpha(1.f);

                        indicator.jumpTo(
                            (int)tabViews[position].getX(),
                            tabViews[position].getWidth()
                        );
                    }
                }
                else
                {
                    tabViews[0].setSelected(false);
                    selectedIndex = position;
                    View p2 = tabViews[selectedIndex];
                    p2.setSelected(true);
                    if(p2 instanceof ImageView)
                        p2.setAlpha(1.f);

                    indicator.jumpTo(
                        (int)tabViews[position].getX(),
                        tabViews[position].getWidth()
                    );
                }

                if(fromUser && tabListener != null)
                    tabListener.onTabSelected(position);
            }
        });
    }

    public int getSelectedPosition()
    {
        return selectedIndex;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Posted so the selected tab's new position and width are read after layout.
        post(new Runnable() {
            @Override
            public void run()
            {
                if(selectedIndex >= 0)
                    indicator.setPosition(
                        (int)tabViews[selectedIndex].getX(),
                        tabViews[selectedIndex].getWidth()
                    );
                else
                    indicator.setPosition(0, 0);
            }
        });
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener)
    {
        tabListener = listener;
    }

    // インジケータView
    public class TabIndicator extends View
    {
        public Paint paint;
        /**
         * Settled rectangle; changed only by setPosition, jumpTo and at the end of an animation,
         * never mid-animation.
         */
        public int currentX = 0;
        public int currentWidth = 0;
        public byte animMode;
        private static final byte MODE_CENTER = 2;
        private static final byte MODE_SLIDE = 1;
        private static final long DURATION = 500;

        /**
         * startX and width hold the animation target; in slide mode deltaX and deltaWidth are the
         * distances from the settled rectangle to it.
         */
        public int deltaX, deltaWidth, startX, width;
        public boolean animating = false;
        public DecelerateInterpolator interpolator;

        public long animStartTime;
        public int indicatorHeight = 0;

        public TabIndicator(Context context)
        {
            super(context);
            paint = new Paint();
            paint.setColor(0xffffffff);
            paint.setStyle(Paint.Style.FILL);
            interpolator = new DecelerateInterpolator();
            // Drawn height in pixels; TabBar lays the view out 3 dp tall.
            indicatorHeight = ui.dpToPx(10);
        }

        /**
         * Sets only the settled rectangle; the target fields are left as they are.
         */
        public void setPosition(int x, int w)
        {
            currentX = x;
            currentWidth = w;
            invalidate();
        }

        // 目標位置と現在位置を同時に設定（アニメーションなし）
        public void jumpTo(int x, int w)
        {
            // Also sets the target so that, if an animation is running, the end-of-animation copy
            // in onDraw lands on this same position.
            startX = x;
            width = w;
            currentX = x;
            currentWidth = w;
            invalidate();
        }

        // タブ選択解除→選択の移動アニメーション
        public void startMoveSlide(int tx, int w)
        {
            startX = tx;
            width = w;
            // Measured from currentX, which is only updated when an animation ends, so a slide
            // started mid-animation begins where the previous one started, not where it was last
            // drawn.
            deltaX = startX - currentX;
            deltaWidth = width - currentWidth;
            animMode = MODE_SLIDE;
            animating = true;
            animStartTime = System.currentTimeMillis();
            invalidate();
        }

        // 初期選択時のアニメーション
        public void startSlideFromCenter(int tx, int w)
        {
            // Ignores the current rectangle; the bar grows symmetrically from the target's centre.
            startX = tx;
            width = w;
            animMode = MODE_CENTER;
            animating = true;
            animStartTime = System.currentTimeMillis();
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas)
        {
            // Idle: draw the settled rectangle and stop; no further frame is requested.
            if(!animating)
            {
                canvas.drawRect(currentX, 0, currentX + currentWidth, indicatorHeight, paint);
                return;
            }

            long elapsed = System.currentTimeMillis() - animStartTime;
            if(elapsed < DURATION)
            {
                float progress = elapsed / (float)DURATION;
                // DecelerateInterpolator with its default factor gives 1 - (1 - p)^2; at 250 ms, p
                // = 0.5 and t = 0.75.
                float t = interpolator.getInterpolation(progress);
                float rx, rw;

                if(animMode == MODE_SLIDE)
                {
                    // Example: from x 0, width 78 to x 78, width 78, deltaX is 78, so at t = 0.75
                    // the bar starts at 58.5.
                    rx = currentX + deltaX * t;
                    rw = currentWidth + deltaWidth * t;
                }
                else // MODE_CENTER
                {
                    // width / 2 is integer division; with startX 100, width 80 and t 0.5 this
                    // gives rx 120 and rw 40, a bar centred on 140, the middle of the target.
                    rx = startX + width / 2 - width * t / 2;
                    rw = width * t;
                }

                canvas.drawRect(rx, 0, rx + rw, indicatorHeight, paint);
            }
            else
            {
                // Animation done: commit the target as the settled rectangle and leave animation
                // mode.
                currentX = startX;
                currentWidth = width;
                canvas.drawRect(currentX, 0, currentX + currentWidth, indicatorHeight, paint);
                animating = false;
            }
            // Requests the next frame; after the final frame this causes one more draw, which
            // takes the idle path.
            invalidate();
        }
    }
}
