/*
 * Shows a centered explanation that location is off, with an icon above the text and a rounded
 * Enable button below it. Tapping the button opens the system location settings screen. Only the
 * button has a click handler.
 */
package app.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;

import app.display.DisplayHelper;
import app.util.AppUtils;

public class LocationEnablePrompt extends FrameLayout implements View.OnClickListener {

    public LocationEnablePrompt(Context context, DisplayHelper displayHelper) {
        super(context);
        // -1 is MATCH_PARENT, and the params are RecyclerView's type, so the prompt fills its
        // parent in both directions when it is a RecyclerView child.
        setLayoutParams(new RecyclerView.LayoutParams(-1, -1));

        LinearLayout wrap = new LinearLayout(getContext());
        wrap.setOrientation(LinearLayout.VERTICAL);
        // -2 is WRAP_CONTENT, so the column takes the size of its contents and sits centered in
        // the frame.
        FrameLayout.LayoutParams cl = new FrameLayout.LayoutParams(-2, -2);
        cl.gravity = Gravity.CENTER;
        wrap.setLayoutParams(cl);
        addView(wrap);

        TextView hint = new TextView(getContext());
        hint.setPadding(displayHelper.dp(25), 0, displayHelper.dp(25), 0);
        hint.setTextColor(0xFF32ACFC);
        hint.setTypeface(AppUtils.getRegularTypeface(getContext()));
        hint.setText(getContext().getString(R.string.enable_location_explanation));
        hint.setGravity(Gravity.CENTER_HORIZONTAL);

        Drawable ic = displayHelper.getDrawable(R.drawable.err_location);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // first; here they are a 45 dp square.
        ic.setBounds(0, 0, displayHelper.dp(45), displayHelper.dp(45));
        hint.setCompoundDrawables(null, ic, null, null);
        hint.setCompoundDrawablePadding(displayHelper.dp(10));
        displayHelper.setTextSize(hint, 18);

        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(-2, -2);
        rl.gravity = Gravity.CENTER_HORIZONTAL;
        hint.setLayoutParams(rl);
        wrap.addView(hint);

        int padding = displayHelper.dp(20);

        TextView btn = new TextView(getContext());
        btn.setText(getContext().getString(R.string.enable));
        btn.setTypeface(AppUtils.getRegularTypeface(getContext()));
        // Vertical padding is a third of the horizontal padding, in integer math: if dp(20) is 60
        // px, the button gets 20 px above and below.
        btn.setPadding(padding, padding / 3, padding, padding / 3);
        displayHelper.setTextSize(btn, 22);
        btn.setGravity(Gravity.CENTER);
        btn.setOnClickListener(this);
        btn.setTextColor(0xFFFFFFFF);
        DisplayHelper.setBackground(btn, displayHelper.getDrawable(R.drawable.round_button_background));

        rl = new LinearLayout.LayoutParams(-2, -2);
        rl.gravity = Gravity.CENTER_HORIZONTAL;
        rl.topMargin = displayHelper.dp(10);
        btn.setLayoutParams(rl);
        wrap.addView(btn);
    }

    @Override
    public void onClick(View v) {
        // This is the action string held by Settings.ACTION_LOCATION_SOURCE_SETTINGS, the system
        // screen for turning location on.
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        getContext().startActivity(intent);
    }
}
