package app.widget.toggle;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The toggle chosen for API 11 to 13. It draws and toggles like ModernToggle.
 */
public class HoneycombToggle extends ModernToggle {
	public HoneycombToggle(Context context, Drawable toggle, boolean checked) {
		super(context, toggle, checked);
	}
}
