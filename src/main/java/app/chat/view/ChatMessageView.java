/*
 * Builds one chat row from child views created in code. bind lays out an optional avatar, the
 * message bubble and a hidden time label for an incoming or outgoing message. setIsSent then
 * colours the bubble, adds or removes a red resend label and, when showAvatar is set, attaches a
 * tail drawn by BubbleTailView. setIsSent reads the outgoing and showAvatar fields and finds the
 * bubble by id, so it must run after bind. addTimeSeparator builds a different kind of row: a
 * centred time label between two thin lines.
 */
package app.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.util.AppUtils;
import app.display.DisplayHelper;

@SuppressWarnings("deprecation")
public class ChatMessageView extends RelativeLayout {

	public TextView resendView, timeView;
	public static final int DEFAULT_VALUE = 0;

	public DisplayHelper dimens;
	
	public boolean outgoing, showAvatar;
	
	/**
	 * Set by DelayedFadeInListener when its animation starts and cleared by FadeOutListener when
	 * the fade ends.
	 */
	public boolean tailVisible = false;

	public ChatMessageView(Context context, DisplayHelper dimens) {
		super(context);
		this.dimens = dimens;

		int margin = this.dimens.dpToPx(1);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the parent's width, is as
		// tall as its children and has a 1dp margin on every side.
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(-1, -2);
		params.setMargins(margin, margin, margin, margin);
		setLayoutParams(params);
	}

	private View getLineView(){
		View view = new View(getContext());
		view.setBackgroundColor(0x4C979797);
		return view;
	}
	
	/**
	 * Passing true drops any resend label. Passing false replaces it with a new one placed below
	 * the bubble at the right edge. In both cases the bubble background is rebuilt, along with the
	 * tail when there is an avatar.
	 */
	@SuppressLint("RtlHardcoded")
	public void setIsSent(boolean isSent){
		if(isSent){
			if(resendView != null){
				removeView(resendView);
				resendView = null;
			}
		} else {
			if(resendView != null)
				removeView(resendView);
			final int paddingLarge = dimens.dpToPx(9);
			
			resendView = new TextView(getContext());
			resendView.setTextColor(Color.RED);
			resendView.setText(getContext().getString(R.string.chat_resend_text));
			resendView.setId(R.id.chat_resend_text);
			resendView.setSingleLine();
			resendView.setTypeface(AppUtils.getRegularTypeface(getContext()));
			resendView.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
			dimens.setTextSize(resendView, 10);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
			lp.addRule(RelativeLayout.BELOW, R.id.chat_message);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			resendView.setLayoutParams(lp);
			addView(resendView);
		}
		
		
		final TextView message = (TextView)findViewById(R.id.chat_message);
		
		// Sent and unsent outgoing messages get two different fills, and incoming ones are white.
		// The tail paint below makes the same choice, so the tail matches the bubble.
		final int color = outgoing ? isSent ? 0xFF32ACFC : 0xFFF6B6B6 : 0xFFFFFFFF;
		
		final int radius = dimens.dpToPx(5);
		// Radii come as x/y pairs for the top-left, top-right, bottom-right and bottom-left
		// corners. The avatar variants square the corner nearest the avatar (top-right when
		// outgoing, top-left when incoming), which is where the tail attaches.
		float[] out_avatar = {radius,radius, 0,0, radius,radius, radius,radius, radius};
		float[] out_plain = {radius,radius, radius,radius, radius,radius, radius,radius, radius};
		float[] in_avatar  = {0,0, radius,radius, radius,radius, radius,radius, radius};
		float[] in  = {radius,radius, radius,radius, radius,radius, radius,radius, radius};
		
		float[] corners = outgoing ? showAvatar ? out_avatar : out_plain : showAvatar ? in_avatar : in;
		
		ShapeDrawable backgroundDrawable = new ShapeDrawable(new RoundRectShape(corners, null, null));
		backgroundDrawable.getPaint().setColor(color);
		DisplayHelper.setBackground(message, backgroundDrawable);
		
		
		final boolean out = outgoing;
		if(showAvatar){
			final int arrow_width = dimens.dpToPx(22);
			final int arrow_height = dimens.dpToPx(14);
			
			// Triangle pointing from the bubble towards the avatar
			final Path path = new Path();
			
			// Outgoing traces (0,0), (0,h), (w,0): the right angle is at the top-left and the
			// point aims right, towards the avatar. Incoming traces (0,0), (w,0), (w,h): the right
			// angle is at the top-right and the point aims left. Here w is 22dp and h is 14dp.
			path.moveTo(0, 0);
			if(out)
				path.lineTo(0, arrow_height);
			else
				path.lineTo(arrow_width, 0);
			
			path.lineTo(arrow_width, out ? 0 : arrow_height);
			path.close();
			
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			paint.setColor(out ? isSent ? 0xFF32ACFC : 0xFFF6B6B6 : 0xFFFFFFFF);
			paint.setStyle(Paint.Style.FILL);
			
			View arrowView = new BubbleTailView(this, getContext(), path, paint);
			
			LayoutParams arrowLP = new RelativeLayout.LayoutParams(arrow_width, arrow_height);
			// The 5dp top margin matches the bubble's, so the tail's flat top lines up with the
			// squared corner. The negative 10dp side margin pulls the tail back over the bubble's
			// edge so the two shapes join.
			arrowLP.topMargin = dimens.dpToPx(5);
			if(out){
				arrowLP.addRule(RIGHT_OF, message.getId());
				arrowLP.leftMargin = -dimens.dpToPx(10);
			} else {
				arrowLP.addRule(LEFT_OF, message.getId());
				arrowLP.rightMargin = -dimens.dpToPx(10);
			}
			
			arrowView.setLayoutParams(arrowLP);
			addView(arrowView);
		}
	}
	
	/**
	 * Records outgoing and showAvatar for setIsSent, then adds new children. Nothing is removed,
	 * so a second call leaves two sets of views sharing the same ids.
	 */
	public void bind(boolean outgoing, boolean showAvatar){
		this.outgoing = outgoing;
		this.showAvatar = showAvatar;
		
		int paddingLarge = dimens.dpToPx(9);
		
		ImageView photoView = null;
		if(this.showAvatar){
			photoView = new ImageView(getContext());
			photoView.setId(R.id.chat_avatar);
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dimens.dpToPx(41), dimens.dpToPx(41));
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if(outgoing){
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.leftMargin = lp.rightMargin = dimens.dpToPx(10);
			} else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.rightMargin = lp.leftMargin = dimens.dpToPx(10);
			}
			
			photoView.setLayoutParams(lp);
			addView(photoView);
		}
		
		final TextView message = new TextView(getContext());
		message.setId(R.id.chat_message);
		message.setTextColor(outgoing ? 0xFFFBFDFE : 0xFF575757);
		message.setTypeface(AppUtils.getRegularTypeface(getContext()));
		message.setMaxWidth(dimens.dpToPx(280));
		dimens.setTextSize(message, 14);
		message.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
		
		LayoutParams messageLP = new RelativeLayout.LayoutParams(-2, -2);
		messageLP.topMargin = dimens.dpToPx(5);
		// With an avatar, the bubble sits beside it with a 10dp gap. Without one, the bubble is
		// pinned to its edge with a 71dp indent, which is 10 + 41 + 10 + 10 dp: the avatar's two
		// margins, its width and the gap. Rows with and without an avatar therefore line up.
		if(photoView != null){
			messageLP.addRule(outgoing ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, photoView.getId());
			
			int margin = dimens.dpToPx(10);
			if(!outgoing)
				messageLP.leftMargin = margin;
			else
				messageLP.rightMargin = margin;
			
		} else if(!outgoing) {
			messageLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			messageLP.leftMargin = dimens.dpToPx(71);
		} else {
			messageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			messageLP.rightMargin = dimens.dpToPx(71);
		}
		message.setLayoutParams(messageLP);
		addView(message);
		

		
		timeView = new TextView(getContext());
		timeView.setId(R.id.chat_msg_time);
		timeView.setTextColor(Color.GRAY);
		timeView.setTypeface(AppUtils.getRegularTypeface(getContext()));
		dimens.setTextSize(timeView, 10);
		
		RelativeLayout.LayoutParams timeViewLP = new RelativeLayout.LayoutParams(-2, -2);
		timeViewLP.addRule(RelativeLayout.BELOW, message.getId());
		timeViewLP.topMargin = dimens.dpToPx(5);
		if(outgoing){
			timeViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Uses the same 10dp or 71dp inset as the bubble edge, so the label sits under the
			// bubble.
			timeViewLP.rightMargin = dimens.dpToPx(showAvatar ? 10 : 71);
		} else {
			timeViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			timeViewLP.leftMargin = dimens.dpToPx(showAvatar ? 10 : 71);
		}
		
		timeView.setLayoutParams(timeViewLP);
		addView(timeView);
		timeView.setVisibility(View.GONE);
	}
	
	/**
	 * Sets no text on the label. It can be reached through its chat_separator_time id.
	 */
	@SuppressLint("RtlHardcoded")
	public void addTimeSeparator(){

		TextView timeSeparator = new TextView(getContext());
		timeSeparator.setId(R.id.chat_separator_time);
		timeSeparator.setTextColor(0x4C979797);
		timeSeparator.setTypeface(AppUtils.getRegularTypeface(getContext()));
		timeSeparator.setSingleLine();
		dimens.setTextSize(timeSeparator, 15);
		
		RelativeLayout.LayoutParams timeLP = new RelativeLayout.LayoutParams(-2, -2);
		timeLP.topMargin = timeLP.bottomMargin = dimens.dpToPx(5);
		timeLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		timeSeparator.setLayoutParams(timeLP);
		addView(timeSeparator);
		
		
		View leftLine = getLineView();
		
		// A match-parent width combined with LEFT_OF shrinks the line to the space between the
		// row's left edge and the label. This leaves 10dp at the outer end and 5dp next to the
		// text.
		RelativeLayout.LayoutParams lineLP = new RelativeLayout.LayoutParams(-1, dimens.dpToPx(1));
		lineLP.addRule(RelativeLayout.CENTER_VERTICAL);
		lineLP.addRule(RelativeLayout.LEFT_OF, timeSeparator.getId());
		lineLP.rightMargin = dimens.dpToPx(5);
		lineLP.leftMargin = dimens.dpToPx(10);
		
		leftLine.setLayoutParams(lineLP);
		addView(leftLine);
		
		View rightLine = getLineView();
		
		lineLP = new RelativeLayout.LayoutParams(-1, dimens.dpToPx(1));
		lineLP.addRule(RelativeLayout.CENTER_VERTICAL);
		lineLP.addRule(RelativeLayout.RIGHT_OF, timeSeparator.getId());
		lineLP.leftMargin = dimens.dpToPx(5);
		lineLP.rightMargin = dimens.dpToPx(10);
		
		rightLine.setLayoutParams(lineLP);
		addView(rightLine);
	}
}
