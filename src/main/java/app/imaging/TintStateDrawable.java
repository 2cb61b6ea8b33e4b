/*
 * State list that shows one drawable in every state and instead tints it, multiplying by
 * pressedColor while pressed or focused and by normalColor otherwise.
 */
package app.imaging;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class TintStateDrawable extends StateListDrawable {
	public final int normalColor;
	public final int pressedColor;

	public TintStateDrawable(Drawable drawable, int normalColor, int pressedColor) {
		this.normalColor = normalColor;
		this.pressedColor = pressedColor;

		addState(new int[]{android.R.attr.state_pressed}, drawable);
		addState(new int[]{android.R.attr.state_focused}, drawable);
		addState(StateSet.WILD_CARD, drawable);
	}

	@Override
	public boolean onStateChange(int[] states) {
		boolean isPressed = false;
		// Pressed and focused are treated alike; either one selects pressedColor.
		for (int state : states) {
			if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
				isPressed = true;
			}
		}
		// The tint is set on every state change, before the parent picks the state entry.
		setColorFilter(isPressed ? pressedColor : normalColor, PorterDuff.Mode.MULTIPLY);
		return super.onStateChange(states);
	}
}
