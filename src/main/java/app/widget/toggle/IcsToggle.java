package app.widget.toggle;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The toggle chosen for API 14 to 16. It draws and toggles like ModernToggle.
 */
public class IcsToggle extends ModernToggle {
	public IcsToggle(Context context, Drawable toggle, boolean checked) {
		super(context, toggle, checked);
	}
}
