/*
 * Builds a modal dialog in code where the user types a display name, then saves or cancels it. The
 * constructor lays out a title, a text field pre-filled from the self entry of
 * MediaHelper.friendsStore, and Cancel and Save buttons. The Save button and the keyboard's Done
 * or Enter action both call the static saveName, which stores a changed name, updates session
 * state and dismisses the dialog. A text watcher keeps the Save button enabled only while the
 * field holds non-blank text. The keyboard is shown on open and hidden through hideKeyboard when
 * the dialog is cancelled or saved.
 */
package app.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.tutorial.setup.PersonalizePage;
import app.util.AppUtils;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SetupScreenActivity;

public class EditUserNameDialog extends Dialog
{
	/**
	 * saveName reads this field through the dialog reference, so it is assigned before any
	 * listener that can reach saveName is attached.
	 */
	public final EditText nameInput;
	public final TextView saveButton;
	/**
	 * Used for dp-to-pixel conversion and text sizing throughout the constructor and in
	 * createButton, so it is assigned before any view is built.
	 */
	public final DisplayHelper dimens;

	
	public EditUserNameDialog(final Context context, final boolean setupMode)
	{
		super(context);
		// Touching outside the dialog does not close it; the ways out are Cancel, Save, the editor
		// action or back.
		setCanceledOnTouchOutside(false); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		dimens = AppNavigator.getInstance().imageCache;

		// The same 5 dp radius goes to every corner, giving the window a white rounded card as its
		// background.
		final float radius = dimens.dpToPx(5);
		final RoundRectShape box = new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius, radius }, null, null);
		final ShapeDrawable bg = new ShapeDrawable(box);
		bg.getPaint().setColor(0xFFFFFFFF);

		getWindow().setBackgroundDrawable(bg);
		getWindow().getAttributes().windowAnimations = R.style.dialog_style;

		final RelativeLayout container = new RelativeLayout(getContext());
		// -1 is MATCH_PARENT here, and the later -2 values are WRAP_CONTENT.
		container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		setContentView(container);
		
		final TextView title = new TextView(getContext());
		title.setId(DeviceInfo.generateViewId());
		title.setTypeface(AppUtils.getRegularTypeface(getContext()));
		title.setText(getContext().getString(R.string.edit_user_name_title));
		title.setTextColor(0xFF32ACFC);
		title.setGravity(Gravity.CENTER);
		title.setEllipsize(TextUtils.TruncateAt.END);
		dimens.setTextSize(title, 18);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, -2);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.topMargin = dimens.dpToPx(15);
		title.setLayoutParams(rlp);
		container.addView(title);

		// Falls back to an empty string when there is no self entry, so later equals and length
		// calls never see null. The listeners capture this value and pass it to saveName as the
		// baseline for detecting a change.
		final String initialName = MediaHelper.friendsStore.getSelfFriend() == null ? "" : MediaHelper.friendsStore.getSelfFriend().name;

		nameInput = new EditText(getContext());
		nameInput.setId(DeviceInfo.generateViewId());
		nameInput.setTypeface(AppUtils.getRegularTypeface(getContext()));
		
		nameInput.setHint(getContext().getString(R.string.username_hint));
		
		// When the stored name equals Tile.USER_AGENT the field stays empty so the hint shows;
		// otherwise the current name is filled in and the cursor is placed at its end.
		if (!Tile.USER_AGENT.equals(initialName))
		{
			nameInput.setText(initialName);
			nameInput.setSelection(initialName.length());
		}
		
		nameInput.setTextColor(0xFF32ACFC);
		nameInput.setHintTextColor(0xFF717171);
		dimens.setTextSize(nameInput, 20);
		
		nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Accepts both a hardware Enter key event and the soft keyboard's Done action.
				// dismiss is called here whether or not saveName accepted the text, so Enter on a
				// blank field closes the dialog without saving. Returning true consumes every
				// editor action.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
				{
					saveName(EditUserNameDialog.this, initialName, context);
					dismiss();
				}

				return true;
			}
		});
		nameInput.requestFocus();

		// The watcher refers to saveButton, which is assigned further down. This works because the
		// callback only fires on edits made after construction, and the pre-fill above ran before
		// the watcher was attached.
		nameInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence nameText, int start, int before, int count)
			{
				// Whitespace-only text counts as empty: typing "  " disables the button and dims
				// it to 75% opacity.
				if (nameText.toString().trim().length() > 0)
				{
					saveButton.setEnabled(true);
					saveButton.setAlpha(1);
				} 
				else
				{
					saveButton.setEnabled(false);
					saveButton.setAlpha(0.75F);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		// The field is 220 dp wide, centred horizontally below the title.
		rlp = new RelativeLayout.LayoutParams(dimens.dpToPx(220), -2);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.addRule(RelativeLayout.BELOW, title.getId());
		rlp.topMargin = dimens.dpToPx(15);
		nameInput.setLayoutParams(rlp);
		container.addView(nameInput);

		// Grey rounded base with 3 dp corners, wrapped in the Cancel button's ripple.
		Drawable enabled = AppUtils.createRoundedDrawable(0xFF717171, dimens.dpToPx(3));
		
		final TextView cancelTab = createButton(getContext().getString(R.string.cancel));
		DisplayHelper.setBackground(cancelTab, AppUtils.createRippleDrawable(0xFF717171, 0xFFAAAAAA, enabled));
		
		rlp = new RelativeLayout.LayoutParams(-2, -2);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.BELOW, nameInput.getId());
		rlp.topMargin = dimens.dpToPx(15);
		rlp.leftMargin = dimens.dpToPx(30);
		cancelTab.setLayoutParams(rlp);
		container.addView(cancelTab);
		
		cancelTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel discards the typed text without touching any stored state.
				hideKeyboard();
				dismiss();
			}
		});
		
		Drawable saveBackground = AppUtils.createRoundedDrawable(0xFF1B88C1, dimens.dpToPx(3));
		
		saveButton = createButton(getContext().getString(R.string.save));
		DisplayHelper.setBackground(saveButton, AppUtils.createRippleDrawable(0xFF1B88C1, 0xFF1B70D8, saveBackground));
		
		rlp = new RelativeLayout.LayoutParams(-2, -2);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.BELOW, nameInput.getId());
		rlp.topMargin = dimens.dpToPx(15);
		rlp.rightMargin = dimens.dpToPx(30);
		saveButton.setLayoutParams(rlp);
		container.addView(saveButton);
		
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// No dismiss call here: saveName dismisses the dialog itself, and only when the
				// text is non-blank.
				saveName(EditUserNameDialog.this, initialName, context);
			}
		});
		
		// Posting defers the keyboard request until after the constructor has finished building
		// and attaching the field.
		nameInput.post(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
	}
	
	/**
	 * Trims the field text and returns at once if it is blank, leaving the dialog open. A name
	 * that differs from initialName is stored and the self entry is pushed through
	 * AppUtils.updateUser. An identical name skips that write, but the session's next segment
	 * status is still set to 3 and the dialog still closes. Example: with initialName "Ann", the
	 * input " Ann " trims to "Ann", so nothing is stored but the dialog is dismissed.
	 */
	public static void saveName(EditUserNameDialog dialog, String initialName, Context context)
	{
		final EditText nv = dialog.nameInput;
		
		if (nv != null)
		{
			final Editable eb = nv.getText();
			
			if (eb != null && eb.length() > 0 && eb.toString().trim().length() > 0)
			{
				String name = eb.toString().trim();
				
				if (!name.equals(initialName))
				{
					MediaHelper.friendsStore.setName(context, name);
					
					Tile u = MediaHelper.friendsStore.getSelfFriend();
					AppUtils.updateUser(u);
				}
				
				MediaHelper.session.setNextSegmentStatus(context, (byte) 3);
				
				// The setup screen's name label is updated only when the previous name was
				// Tile.USER_AGENT and the current activity is SetupScreenActivity. Each link in
				// that chain is null-checked, so a missing page or label is simply skipped.
				if (Tile.USER_AGENT.equals(initialName))
				{
					Activity activity = AppNavigator.getInstance().currentActivity;
					
					if (activity instanceof SetupScreenActivity)
					{
						SetupScreenActivity setActivity = (SetupScreenActivity) activity;
						
						if (setActivity != null)
						{
							PersonalizePage page = setActivity.personalizeView;
							
							if (page != null)
							{
								TextView nameText = page.nameView;
								
								if (nameText != null) nameText.setText(name);
							}
						}
					}
				}
				
				// The keyboard is hidden before dismissal because hideKeyboard uses nameInput's
				// window token.
				dialog.hideKeyboard();
				dialog.dismiss();
			}
		}
	}

	/**
	 * Returns an unattached single-line label with white text; callers set its background, layout
	 * params and click listener. With pad at 5 dp, the padding is 20 dp left and right and 5 dp
	 * top and bottom.
	 */
	public final TextView createButton(final String text)
	{
		final TextView view = new TextView(getContext());
		final int pad = dimens.dpToPx(5);

		dimens.setTextSize(view, 16);
		view.setTypeface(AppUtils.getRegularTypeface(getContext()));
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setSingleLine();
		view.setPadding(pad * 4, pad, pad * 4, pad);
		view.setTextColor(0xFFFFFFFF);

		return view;
	}

	/**
	 * Closes the soft keyboard using the window token of nameInput, the field that requested focus
	 * on open.
	 */
	public final void hideKeyboard()
	{
		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
	}

}
