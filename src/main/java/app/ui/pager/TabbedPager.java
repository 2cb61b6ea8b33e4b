package app.ui.pager;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import app.navigation.AppNavigator;
import com.drabevik.treadmill.screens.main.MainActivity;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager that builds a tab strip in its constructor and adds it as a child.
 */
public class TabbedPager extends LockablePager {

    public final PagerTabStrip tabStrip;


    // constructors
    public TabbedPager (MainActivity host) {
        super(host);

        ColorStateList colorStateList = new ColorStateList(
            new int[][] {
                new int[] { android.R.attr.state_selected },     // when is tab selected mode
                StateSet.WILD_CARD                              // any other state
            },
            new int[] {
                    Color.GREEN,
                    Color.RED
            }
        );

        tabStrip = new PagerTabStrip(host);
        tabStrip.setTextColor(0xFF448AFF);
        tabStrip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        tabStrip.setDrawFullUnderline(true);
        tabStrip.setTabIndicatorColor(0xFF448AFF);
        tabStrip.setBackgroundColor(Color.WHITE);
        // The same 20sp size is applied to the three title views so all three match.
        tabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // decor layout params keep the strip docked at the top of the pager
        ViewPager.LayoutParams stripParams = new ViewPager.LayoutParams();
        // 50dp converted for the current density, e.g. 100px at density 2.
        stripParams.height = AppNavigator.getInstance().imageCache.dpToPx(50);
        stripParams.gravity = Gravity.TOP;
        stripParams.isDecor = true;

        // Params are set before addView because addView(View) keeps the params a view already
        // carries.
        tabStrip.setLayoutParams(stripParams);

        addView(tabStrip);
    }


    // getter methods
    public PagerTabStrip getTabStrip () {
        return tabStrip;
    }
}
