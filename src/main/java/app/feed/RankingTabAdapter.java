/*
 * Drives a three-tab spinner of ranking views. It renders the closed and dropdown rows as
 * TextViews with a red dot where isUserInRanking is false for the tab's ranking type. Selecting a
 * tab switches the history screen to that ranking type, then stores a per-type flag in the "prefs"
 * SharedPreferences. Tab position and ranking type are linked only through rankingTypeFor, so
 * reordering tabTitles means changing that mapping too.
 */
package app.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.display.DisplayHelper;
import app.common.Prefs;
import app.friends.HistoryScreen;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.util.AppUtils;

public class RankingTabAdapter extends ArrayAdapter<String> implements AdapterView.OnItemSelectedListener {
    public MainActivity activity;
    public static final int DEFAULT_TAB = 0;
    public String[] tabTitles;
    public DisplayHelper scaler;

    /**
     * ArrayAdapter is given no item list, so the count must come from tabTitles; it is always 3.
     */
    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        View view2;
        // A recycled view is only retitled, while the dot is reset below on every call so a reused
        // row never keeps a stale dot.
        if (view == null) {
            TextView textView = new TextView(getContext());
            view2 = textView;
            textView.setTextColor(-13787417);
            scaler.setTextSize((TextView) view2, 20);
            ((TextView) view2).setText(tabTitles[i]);
            ((TextView) view2).setPadding(scaler.dp(10), 0, 0, 0);
            ((TextView) view2).setGravity(16);
            // Each dropdown row is full width and 45dp high.
            view2.setLayoutParams(new AbsListView.LayoutParams(-1, scaler.dp(45)));
        } else {
            view2 = view;
            ((TextView) view2).setText(tabTitles[i]);
        }
        // Red dot marks a ranking tab the user has not opened yet
        if (!MediaHelper.session.isUserInRanking(getContext(), rankingTypeFor(i))) {
            Drawable drawable = scaler.getDrawable(R.drawable.circle_red);
            // Bounds must be set by hand because setCompoundDrawables, unlike the intrinsic-bounds
            // variant, draws using the drawable's own bounds.
            drawable.setBounds(0, 0, this.scaler.dp(10), this.scaler.dp(10));
            ((TextView) view2).setCompoundDrawablePadding(this.scaler.dp(5));
            ((TextView) view2).setCompoundDrawables(drawable, null, null, null);
        } else {
            ((TextView) view2).setCompoundDrawables(null, null, null, null);
        }
        return view2;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        // Each branch stores the ranking type, retitles the tabs and finally calls selectTab.
        HistoryScreen historyScreen = activity.screenController.timelineScreen;
        if (i == 0) {
            MediaHelper.session.setRankingType(historyScreen.activity, (byte) 3);
            historyScreen.updateTabTitles((byte) 3);
            historyScreen.showListView();
            historyScreen.selectTab();
        } else if (i != 1) {
            // The friends tab shows the placeholder (0 = VISIBLE) and hides the list and both
            // arrows (8 = GONE) instead of calling showListView.
            if (i == 2) {
                MediaHelper.session.setRankingType(historyScreen.activity, (byte) 1);
                historyScreen.updateTabTitles((byte) 1);
                historyScreen.placeholderView.setVisibility(0);
                historyScreen.listView.setVisibility(8);
                historyScreen.leftArrow.setVisibility(8);
                historyScreen.rightArrow.setVisibility(8);
                historyScreen.selectTab();
            }
        } else {
            MediaHelper.session.setRankingType(historyScreen.activity, (byte) 2);
            historyScreen.updateTabTitles((byte) 2);
            historyScreen.showListView();
            historyScreen.selectTab();
        }
        // Runs for every position, so a position outside 0..2 still marks ranking type 1 as
        // visited.
        Context context = historyScreen.activity;
        byte rankingType = rankingTypeFor(i);
        SharedPreferences.Editor edit = context.getSharedPreferences("prefs", 0).edit();
        // Key holds the ranking type, not the tab position: tab 1 writes "user_been_in_ranking_2".
        edit.putBoolean("user_been_in_ranking_" + ((int) rankingType), true);
        Prefs.save(edit, true);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    // Maps a tab position to its ranking type: 0 -> 3, 1 -> 2, otherwise 1
    public static byte rankingTypeFor(int i) {
        return i != 0 ? i != 1 ? (byte) 1 : (byte) 2 : (byte) 3;
    }

    public RankingTabAdapter(MainActivity mainActivity) {
        super(mainActivity, 0);
        activity = mainActivity;
        scaler = AppNavigator.getInstance().imageCache;
        // Title order must match rankingTypeFor: index 0 is type 3, 1 is type 2, 2 is type 1.
        String[] titles = new String[3];
        tabTitles = titles;
        titles[0] = getContext().getString(R.string.top25);
        tabTitles[1] = getContext().getString(R.string.nearby);
        tabTitles[2] = getContext().getString(R.string.friends);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        // Closed-spinner view: white medium-weight text at size 20, with the same dot rule as the
        // dropdown.
        if (view == null) {
            TextView textView = new TextView(getContext());
            view2 = textView;
            textView.setTypeface(AppUtils.getMediumTypeface(activity));
            ((TextView) view2).setTextColor(-1);
            ((TextView) view2).setTextSize(20.0f);
            ((TextView) view2).setText(tabTitles[i]);
        } else {
            view2 = view;
            ((TextView) view2).setText(tabTitles[i]);
        }
        if (!MediaHelper.session.isUserInRanking(getContext(), rankingTypeFor(i))) {
            Drawable drawable = scaler.getDrawable(R.drawable.circle_red);
            drawable.setBounds(0, 0, this.scaler.dp(10), this.scaler.dp(10));
            ((TextView) view2).setCompoundDrawablePadding(this.scaler.dp(5));
            ((TextView) view2).setCompoundDrawables(drawable, null, null, null);
        } else {
            ((TextView) view2).setCompoundDrawables(null, null, null, null);
        }
        return view2;
    }
}
