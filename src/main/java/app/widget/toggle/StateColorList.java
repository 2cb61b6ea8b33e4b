package app.widget.toggle;

import android.util.StateSet;

import java.util.ArrayList;

/**
 * Colours chosen by drawable state. States are tried in the order they were added, so a
 * StateSet.WILD_CARD entry belongs last.
 */
public class StateColorList {
	public final ArrayList<int[]> stateSets = new ArrayList<int[]>();
	public final ArrayList<int[]> colorSets = new ArrayList<int[]>();

	public void addState(int[] stateSet, int[] colors) {
		stateSets.add(stateSet);
		colorSets.add(colors);
	}

	/**
	 * Returns the first colour of the first state set that matches, or 0 (transparent) if none
	 * does.
	 */
	public int getColor(int[] state) {
		for (int i = 0; i < stateSets.size(); i++) {
			if (StateSet.stateSetMatches(stateSets.get(i), state)) {
				return colorSets.get(i)[0];
			}
		}
		return 0;
	}
}
