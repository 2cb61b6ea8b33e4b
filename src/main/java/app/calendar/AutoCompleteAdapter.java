/*
 * Backs the friend search result list. A Filter from getFilter runs the lookup,
 * fetchAutocompleteResults posts the term to the server and parses the JSON reply into UserInfo
 * entries, and updateResults swaps them into results and notifies the RecyclerView. Lookups are
 * cached per term in the shared cache map. Progress and no-internet states arrive as messages 1, 2
 * and 3 through messageHandler, and handleMessage turns them into progress bar changes or an alert
 * dialog. Each row is a no-results view or a friend card, chosen by getItemViewType, and every
 * bound row plays a short grow-in animation.
 */
package app.calendar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.imaging.util.MediaHelper;
import app.push.HttpRequest;
import app.sync.ServerSync;
import app.calendar.model.UserInfo;
import app.base.MessageHandler;
import app.util.AppUtils;

public class AutoCompleteAdapter extends RecyclerView.Adapter<AutoCompleteAdapter.AutoCompleteViewHolder> implements Filterable, MessageHandler.Callback {
	
	/** Holds autocomplete entries. */
	public Map<String, ArrayList<UserInfo>> cache;
	/** AutoComplete values to the displayed view. */
	public ArrayList<UserInfo> results;
	/** Context needed to create UI components. */
	public final Context context;
	/** Used to display progress status and error messages. */
	public MessageHandler messageHandler = new MessageHandler(this);
	/** Flag used to prevent multiple alert dialogs on top of each other if there is no internet
	 * connection. */
	public boolean dialogShowing = false;
	/** Search layout hosting the results. */
	public SearchLayout host;
	
	
	public AutoCompleteAdapter(Context _context, SearchLayout _view) {
		context = _context;
		host = _view;
		// The filter reads and writes this map from its worker thread, which is why the map is
		// wrapped as synchronized.
		cache = Collections.synchronizedMap(new HashMap<String, ArrayList<UserInfo>>());
		results = new ArrayList<UserInfo>();
	}
	
	/** 
	 * Shows search progress or the no-internet dialog, depending on the message.
	 */
	@Override public void handleMessage(Message msg, int aMessageWhat) {
		// Switches on msg.what. Message 1 shows the header progress bar, 2 posts a ProgressHider
		// on the header 300 ms later, and 3 shows the no-internet alert.
		switch (msg.what) {
			case 1:
				if (host.header != null && host.header.progressBar != null) {
					host.header.progressBar.setVisibility(View.VISIBLE);
				}
				break;
				
			case 2:
				if (host.header != null) {
					host.header.postDelayed(new ProgressHider(host.header), 300);
				}
				break;
				
			case 3:
				// dialogShowing keeps repeated failures from stacking dialogs and is cleared only
				// on dismiss, which also hides the keyboard. No dialog appears while
				// host.searchEnabled is false.
				if (!dialogShowing && host.searchEnabled) {
					dialogShowing = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(context.getString(R.string.error));
					builder.setMessage(context.getString(R.string.you_must_have_internet));
					builder.setCancelable(false);
					builder.setPositiveButton("OK", null);
					AlertDialog dialog = builder.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override public void onDismiss(DialogInterface aDialog) {
							dialogShowing = false;
							host.hideKeyboard();
						}
					});
					// Centres the alert's message text when the dialog exposes a view with the
					// platform message id.
					TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
					if (messageText != null) {
						messageText.setGravity(Gravity.CENTER);
					}
				}
				break;
		}
	}
	
	
	@Override public AutoCompleteViewHolder onCreateViewHolder(ViewGroup aParentView, int aViewType) {
		// getItemViewType returns view type 1 for an empty list or for an entry with no positive
		// device id.
		if (aViewType == 1) {
			return new AutoCompleteViewHolder(new NoResultsView(host));
		}
		else {
			return new AutoCompleteViewHolder(new FriendCardView(host));
		}
	}
	
	@Override public void onBindViewHolder(AutoCompleteViewHolder aViewHolder, int aPosition) {
		View view = null;
		// A holder whose view has no auto_complete_button child is only animated. Otherwise the
		// button's parent is the FriendCardView, and it is bound to the entry at this position.
		if (aViewHolder.button == null) {
			view = aViewHolder.itemView;
		}
		else {
			view = (View)aViewHolder.button.getParent();
			((FriendCardView)view).bindEntry(results.get(aPosition));
		}
		
		// Animate view when it becomes visible
		AnimatorSet animation = new AnimatorSet();
		// Each bind grows the row from zero scale and 0.3 alpha to full size and opacity over 250
		// ms, slowing toward the end.
		animation.setDuration(250);
		animation.setInterpolator(new DecelerateInterpolator(1.0f));
		animation.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f),
				ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f), ObjectAnimator.ofFloat(
						view, "scaleY", 0f, 1f));
		animation.start();
	}
	
	@Override public int getItemCount() {
		// A null list counts as zero rows.
		return results == null ? 0 : results.size();
	}
	
	@Override public int getItemViewType(int aPosition) {
		// Returns 1 when the list is empty or the entry at this position has a deviceId of zero or
		// less; any other entry gets 0.
		if (results.size() <= 0
				|| (results.isEmpty() == false && aPosition < results.size() && results
						.get(aPosition).deviceId <= 0)) {
			return 1;
		}
		return 0;
	}
	
	@Override public Filter getFilter() {
		return new AutoCompleteFilter(this);
	}
	
	public void updateResults(ArrayList<UserInfo> aValues) {
		// The old count is read before clearing, so the removal notice covers every row that was
		// shown.
		int previouslyDisplayedResultsAmount = results.size();
		
		results.clear();
		notifyItemRangeRemoved(0, previouslyDisplayedResultsAmount);
		
		// Null or empty input leaves the list empty, and no insert is announced.
		if (aValues != null && aValues.size() > 0) {
			results.addAll(aValues);
			int currentlyDisplayedResultsAmount = results.size();
			
			notifyItemRangeInserted(0, currentlyDisplayedResultsAmount);
		}
	}
	
	/** Returns autocomplete data. */
	public static ArrayList<UserInfo> fetchAutocompleteResults(AutoCompleteAdapter adapter, String searchTerm)
			throws MalformedURLException, JSONException {
		// Returns an empty list when the response is null, empty, one of the no_token, no_internet
		// or redirect markers, or carries a non-zero ec code. JSON parse errors propagate to the
		// caller.
		ArrayList<UserInfo> foundData = new ArrayList<UserInfo>();
		URL url = new URL(ServerSync.apiUrl + "/" + "autocomplete" + "/" + "searchdata");
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("ft", searchTerm);
		// ft carries the search term, at carries the session user token, and l carries the host's
		// maxColumns value.
		parameters.put("at", MediaHelper.session.userToken);
		parameters.put("l", String.valueOf(adapter.host.maxColumns));
		
		Context context = adapter.context;
		String response = AppUtils.postRemoteRequest(context, new HttpRequest(MediaHelper.serverSync
				.deviceIdProvider.getToken(context), MediaHelper.serverSync.deviceIdProvider.getInterval(adapter.context),
				1, 5, url,
				parameters));
		// The no_internet marker also raises the alert through message 3, and the parse check
		// below then skips it.
		if ("no_internet".equals(response)) {
			adapter.messageHandler.sendEmptyMessage(3);
		}
		if (response != null && response.length() > 0 && !"no_token".equals(response) && !"no_internet".equals(response)
				&& !"redirect".equals(response)) {
			JSONObject json = new JSONObject(response);
			if (json.getInt("ec") == 0) {
				JSONArray resultsArray = json.getJSONArray("r");
				// Each element of r maps cu, did, al, ap and rs to the username, device id, device
				// colour, avatar id and friend status passed to the UserInfo constructor.
				for (int i = 0; i < resultsArray.length(); i++) {
					JSONObject resultObject = resultsArray.getJSONObject(i);
					String username = resultObject.getString("cu");
					long deviceId = resultObject.getLong("did");
					int deviceColor = resultObject.getInt("al");
					String avatarId = resultObject.getString("ap");
					int friendStatus = resultObject.getInt("rs");
					UserInfo fli = new UserInfo(username, deviceId, deviceColor, avatarId,
							friendStatus);
					foundData.add(fli);
				}
				// A successful reply with no matches still yields one entry, so the list shows a
				// single no-results row instead of nothing.
				if (foundData.size() == 0) {
					// Placeholder entry shown as the "no results" row
					foundData.add(new UserInfo());
				}
			}
		}
		return foundData;
	}
	
	/**
	 * Updates only the first result whose deviceId matches and redraws that row. Each flag is true
	 * only for its own action: "frs" sets requestSent, "friend_accepted_you" sets acceptedYou and
	 * "friend_deleted_you" sets deletedYou, while the other two are cleared. A null or unknown
	 * action clears all three.
	 */
	public void updateFriendStatus(long deviceId, String action) {
		if (results != null && !results.isEmpty()) {
			UserInfo fli;
			for (int i = 0; i < results.size(); i++) {
				fli = results.get(i);
				if (fli.deviceId == deviceId) {
					fli.requestSent = action != null ? "frs".equals(action) : false;
					fli.acceptedYou = action != null ? "friend_accepted_you".equals(action) : false;
					fli.deletedYou = action != null ? "friend_deleted_you".equals(action) : false;
					notifyItemChanged(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Holds a row's view. The View constructor looks up button by id, while the TextView
	 * constructor leaves it null, and onBindViewHolder checks that to tell the rows apart.
	 */
	public class AutoCompleteViewHolder extends RecyclerView.ViewHolder {
		public TextView button;
		
		public AutoCompleteViewHolder(View _view) {
			super(_view);
			button = (TextView)_view.findViewById(R.id.auto_complete_button);
		}
		
		public AutoCompleteViewHolder(TextView _view) {
			super(_view);
		}
	}
}
