package app.widget.toggle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

/**
 * A switch without text that shows the given drawable as its button. The drawable gets the
 * checked state, so a ToggleDrawable inside it moves its thumb.
 */
public class ModernToggle extends CompoundButton {
	public ModernToggle(Context context, Drawable toggle, boolean checked) {
		super(context);
		setButtonDrawable(toggle);
		setChecked(checked);
		setClickable(true);
	}
}
