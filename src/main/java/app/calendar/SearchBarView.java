/*
 * Builds the search header: a rounded filled box holding a one-line text field, with a small
 * indeterminate progress bar at its right. Each text change goes to SearchLayout.search, and the
 * Done action hides the keyboard through the same layout. The progress bar starts hidden, and
 * other code changes searchField and progressBar directly through their public fields.
 */
package app.calendar;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.util.AppUtils;

public class SearchBarView extends RelativeLayout {
	
	public EditText searchField;
	public ProgressBar progressBar;
	
	public SearchBarView(final SearchLayout layout) {
		super(layout.getContext());
		
		setId(DeviceInfo.generateViewId());
		DisplayHelper resources = layout.getRes();
		
		// Every corner uses the same 5 dp radius. The null inner arguments make the shape a solid
		// filled rectangle.
		float radius = resources.dp(5);
		float[] round = new float[9];
		for(int i = 0; i < round.length; i++) {
			round[i] = radius;
		}
		
		ShapeDrawable border = new ShapeDrawable(new RoundRectShape(round, null, null));
		border.getPaint().setColor(0xFFFFFFFF);
		DisplayHelper.setBackground(this, border);
		
		searchField = new EditText(getContext());
		searchField.setTypeface(AppUtils.getRegularTypeface(getContext()));
		searchField.setId(DeviceInfo.generateViewId());
		searchField.setLines(1);
		searchField.setBackgroundColor(Color.TRANSPARENT);
		searchField.setTextColor(0xFF222222);
		searchField.setHint(getContext().getString(R.string.auto_complete_hint));
		searchField.setHintTextColor(0x88222222);
		// Turns suggestions off and makes Done the action key, without a fullscreen editor.
		searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchField.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		// The 10 dp side and 18 dp vertical padding set the bar's height. The search icon is drawn
		// at the start, 3 dp from the text.
		searchField.setPadding(resources.dp(10), resources.dp(18), resources.dp(10), resources
				.dp(18));
		searchField.setCompoundDrawablesWithIntrinsicBounds(resources.
				getDrawable(R.drawable.search), null, null, null);
		searchField.setCompoundDrawablePadding(resources.dp(3));
		resources.setTextSize(searchField,15);
		
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override public void afterTextChanged(Editable s) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			// search gets the trimmed text plus the untrimmed length, so "  ab " arrives as "ab"
			// with length 5.
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				String value = s.toString().trim();
				layout.search(value, s.length());
			}
		});
		
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override public boolean onEditorAction(TextView aTextView, int aActionId, KeyEvent aKeyEvent) {
				// Consumes only the Done action; other actions return false so default handling
				// still runs.
				if(aActionId == EditorInfo.IME_ACTION_DONE) {
					layout.hideKeyboard();
					return true;
				}
				return false;
			}
		});
		
		// The field fills the whole width, so the progress bar added below draws over its right
		// end.
		LayoutParams searchFieldParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		searchFieldParams.addRule(ALIGN_PARENT_LEFT);
		searchField.setLayoutParams(searchFieldParams);
		addView(searchField);
		
		progressBar = new ProgressBar(getContext());
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		progressBar.setIndeterminate(true);
		
		// A 30 dp square, vertically centred and 10 dp from the right edge; these params replace
		// the plain ones set just above.
		LayoutParams progressBarParams = new LayoutParams(resources.dp(30), resources.dp(30));
		progressBarParams.addRule(ALIGN_PARENT_RIGHT);
		progressBarParams.addRule(CENTER_VERTICAL);
		progressBarParams.rightMargin = resources.dp(10);	
		progressBar.setLayoutParams(progressBarParams);
		addView(progressBar);
		
		// INVISIBLE keeps the bar's space in the layout. AutoCompleteAdapter's message 1 makes it
		// visible during a lookup.
		progressBar.setVisibility(View.INVISIBLE);
	}
}
