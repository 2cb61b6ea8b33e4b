package app.widget.toggle;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The toggle chosen for API levels below 11. It draws and toggles like ModernToggle.
 */
public class LegacyToggle extends ModernToggle {
	public LegacyToggle(Context context, Drawable toggle, boolean checked) {
		super(context, toggle, checked);
	}
}
