/*
 * Runs the friend search on the Filter's worker thread. Terms of two or more characters are served
 * from the adapter cache or fetched from the server, and the resulting list is handed to the
 * adapter for display.
 */
package app.calendar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

import app.calendar.model.UserInfo;

public class AutoCompleteFilter extends Filter {
	
	public final AutoCompleteAdapter adapter;
	
	
	public AutoCompleteFilter(AutoCompleteAdapter _adapter) {
		adapter = _adapter;
	}
	
	
	@Override public FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		
		// Lowercasing with the default locale makes "Ann" and "ann" share one cache key. Terms
		// shorter than two characters leave values null, so publishResults passes null on and the
		// adapter clears the list.
		String filterStr = constraint == null ? "" : constraint.toString().toLowerCase(
				Locale.getDefault());
		if (filterStr.length() >= 2) {
			ArrayList<UserInfo> matches;
			adapter.messageHandler.sendEmptyMessage(1);
			try {
				// Whatever the fetch returns, including an empty list, is cached under the term.
				if (adapter.cache.containsKey(filterStr)) {
					matches = adapter.cache.get(filterStr);
				}
				else {
					matches = AutoCompleteAdapter.fetchAutocompleteResults(adapter, filterStr);
					adapter.cache.put(filterStr, matches);
				}
				adapter.messageHandler.sendEmptyMessage(2);
				results.values = matches;
				results.count = matches.size();
			}
			catch (Exception e) {
				boolean connected = false;
				try {
					connected = ((ConnectivityManager)adapter.context
							.getSystemService(Context.CONNECTIVITY_SERVICE))
							.getActiveNetworkInfo()
							.isConnectedOrConnecting();
				}
				catch (Exception e2) {}
				if (!connected) {
					adapter.messageHandler.sendEmptyMessage(3);
				}
				else {
					adapter.messageHandler.sendEmptyMessage(2);
				}
			}
		}
		return results;
	}
	
	@SuppressWarnings("unchecked")
	@Override public void publishResults(CharSequence constraint, FilterResults results) {
		adapter.updateResults((ArrayList<UserInfo>)results.values);
	}
	
}
