/*
 * A plain view that fills a fixed path with a fixed paint on every draw. ChatMessageView uses it
 * to draw the triangular tail beside a message bubble.
 */
package app.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class BubbleTailView extends View {
	public final Path tailPath;
	public final Paint tailPaint;
	
	public BubbleTailView(ChatMessageView messageView, Context context, Path tailPath, Paint tailPaint) {
		super(context);
		this.tailPath = tailPath;
		this.tailPaint = tailPaint;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(tailPath, tailPaint);
	}
}
