/*
 * Puts a loaded friend list into the mutual friend screen. When a timestamp is given, it also
 * writes an active-since label with the date on a second line. It reaches the screen through the
 * owner callback and changes views, so it must run on the UI thread.
 */
package app.report.listeners;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.imaging.ImageMath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MutualFriendsUpdateRunnable
implements Runnable
{
	public final MutualFriendsCallback owner;
	public final ArrayList friends;
	public final long sinceTimestamp;

	public MutualFriendsUpdateRunnable(MutualFriendsCallback MutualFriendsCallback, ArrayList arrayList,
								long l) {
		owner = MutualFriendsCallback;
		friends = arrayList;
		sinceTimestamp = l;
	}

	@Override
	public void run() {
		owner.activity.friendsListView.setFriends(friends);
		// -1 means no timestamp: the list is still set, but the label keeps its old text.
		if (sinceTimestamp != -1) {
			// The timestamp's decimal text is parsed to milliseconds, then formatted as
			// day.month.year.
			long time = ImageMath.parseDateToMillis(String.valueOf(sinceTimestamp));
			String dateStr = new SimpleDateFormat("dd.MM.yyyy").format(time);
			TextView activeTextView = owner.activity.activeSinceView;
			StringBuilder text = new StringBuilder();
			text.append(owner.activity.getString(R.string.active_since));
			// startIndex marks where the newline and date begin, so both spans cover only that
			// part; for example, a 12-character label gives spans from 12 to the end.
			int startIndex = text.length();
			text.append('\n');
			text.append(dateStr);
			// Date line is smaller and black
			SpannableString str = new SpannableString(text.toString());
			str.setSpan(new RelativeSizeSpan(0.82f), startIndex, text.length(), 0);
			str.setSpan(new ForegroundColorSpan(0xFF000000), startIndex, text.length(), 0);
			activeTextView.setText(str);
		}
	}
}
