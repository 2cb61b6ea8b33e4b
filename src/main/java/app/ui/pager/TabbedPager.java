package app.ui.pager;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import app.navigation.AppNavigator;
import com.drabevik.treadmill.screens.main.MainActivity;

import f.z.a.f_2;

/**
 * Pager that builds a tab strip in its constructor and adds it as a child.
 */
public class TabbedPager extends LockablePager {

    public final f.z.a.d_2 tabStrip;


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

        tabStrip = new f.z.a.d_2(host);
        tabStrip.setTextColor(0xFF448AFF);
        tabStrip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        tabStrip.setDrawFullUnderline(true);
        tabStrip.setTabIndicatorColor(0xFF448AFF);
        tabStrip.setBackgroundColor(Color.WHITE);
        // The same 20sp size is applied to d, e and f_4 so all three match.
        tabStrip.d.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tabStrip.e.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tabStrip.f_4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // decor layout params keep the strip docked at the top of the pager
        f_2.f_3 stripParams = new f_2.f_3();
        // 50dp converted for the current density, e.g. 100px at density 2.
        stripParams.height = AppNavigator.getInstance().displayHelper.dpToPx(50);
        stripParams.b = Gravity.TOP;
        stripParams.a = true;

        // Params are set before addView because addView(View) keeps the params a view already
        // carries.
        tabStrip.setLayoutParams(stripParams);

        addView(tabStrip);
    }


    // getter methods
    public f.z.a.d_2 getTabStrip () {
        return tabStrip;
    }
}
