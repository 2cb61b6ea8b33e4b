/*
 * Shows a centered explanation of why fine location access is needed, with a tappable
 * IconLabelView below it inside a 300 x 56 dp holder. Tapping it asks the hosting MainActivity for
 * the permission, using request code 100. The label's icon shows whether the permission had
 * already been granted when the view was built.
 */
package app.calendar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.display.DisplayHelper;
import app.util.AppUtils;

public class LocationPermissionPrompt extends FrameLayout implements View.OnClickListener {

    public LocationPermissionPrompt(Context context, DisplayHelper displayHelper) {
        super(context);

        // -1 is MATCH_PARENT in RecyclerView's params type, so the prompt fills its parent in both
        // directions when placed in a RecyclerView.
        setLayoutParams(new RecyclerView.LayoutParams(-1, -1));

        LinearLayout wrap = new LinearLayout(getContext());
        wrap.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams cl = new FrameLayout.LayoutParams(-2, -2);
        cl.gravity = Gravity.CENTER;
        wrap.setLayoutParams(cl);
        addView(wrap);

        TextView hint = new TextView(getContext());
        hint.setPadding(displayHelper.dp(25), 0, displayHelper.dp(25), 0);
        hint.setTextColor(0xFF32ACFC);
        hint.setTypeface(AppUtils.getRegularTypeface(getContext()));
        hint.setText(getContext().getString(R.string.permission_explanation_nearby_location));
        hint.setGravity(Gravity.CENTER_HORIZONTAL);

        Drawable ic = displayHelper.getDrawable(R.drawable.err_location);
        // setCompoundDrawables uses the drawable's current bounds, so they are set before it, here
        // to a 45 dp square.
        ic.setBounds(0, 0, displayHelper.dp(45), displayHelper.dp(45));
        hint.setCompoundDrawables(null, ic, null, null);
        hint.setCompoundDrawablePadding(displayHelper.dp(10));
        displayHelper.setTextSize(hint, 18);

        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(-2, -2);
        rl.gravity = Gravity.CENTER_HORIZONTAL;
        hint.setLayoutParams(rl);
        wrap.addView(hint);

        FrameLayout buttonHolder = new FrameLayout(getContext());
        rl = new LinearLayout.LayoutParams(displayHelper.dp(300), displayHelper.dp(56));
        rl.gravity = Gravity.CENTER_HORIZONTAL;
        buttonHolder.setLayoutParams(rl);
        wrap.addView(buttonHolder);

        // The permission is read only once, here, so the icon does not change after a grant unless
        // the view is created again.
        boolean allOk = ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        IconLabelView infoView = new IconLabelView(
                getContext(),
                displayHelper,
                allOk ? R.drawable.icon_access_ok : R.drawable.icon_access_unknown,
                getContext().getString(R.string.tutorial_permission_location),
                displayHelper.getDrawable(R.drawable.button_tutorial_fill),
                displayHelper.getDrawable(R.drawable.button_tutorial_pressed),
                0xFF448AFF,
                16,
                35, 3, 0, true);
        infoView.setOnClickListener(this);
        // The label has a fixed width of 235 dp and sits centered inside the 300 dp holder.
        cl = new FrameLayout.LayoutParams(displayHelper.dp(235), -2);
        cl.gravity = Gravity.CENTER;
        infoView.setLayoutParams(cl);
        buttonHolder.addView(infoView);
    }

    /**
     * This works only when the view's context is MainActivity, since the cast fails otherwise. The
     * user's answer comes back to that activity under request code 100.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity) getContext()).requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 100);
    }
}
