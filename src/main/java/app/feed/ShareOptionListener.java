/*
 * Handles a choice in the MORE dialog. It turns the badge title into a search term by cutting it
 * at the first opening parenthesis, then opens a search page (index 0) or an article page (index
 * 1) through the owning adapter's context with an ACTION_VIEW intent.
 */
package app.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.layout.LayoutHelper;

public class ShareOptionListener implements DialogInterface.OnClickListener {
    public final BadgePagerAdapter owner;
    public final String name;
    public final boolean animal;

    public ShareOptionListener(BadgePagerAdapter badgePagerAdapter, String title, boolean isAnimal) {
        owner = badgePagerAdapter;
        name = title;
        animal = isAnimal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = null;
        String searchTerm = this.name;
        // For example, "Lion (Gold)" becomes "Lion". A title that starts with "(" gives null, and
        // the method returns before building an intent or dismissing the dialog.
        if (searchTerm.contains("(")) {
            int open = searchTerm.indexOf("(");
            if (open > 0) {
                searchTerm = searchTerm.substring(0, open).trim();
            } else {
                searchTerm = null;
            }
        }
        if (searchTerm == null) return;
        switch (which) {
            case 0: {
                // When the flag is true, " animal" is appended to the search query.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LayoutHelper.builderOf("https://www.pinterest.com/search/pins/?q=", searchTerm)
                        .append((animal) ? " animal" : "")
                        .toString()));
            } break;
            case 1: {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org/wiki/" + searchTerm));
            } break;
        }
        // Any index other than 0 or 1 leaves intent null, so nothing is opened and the dialog is
        // only dismissed.
        if (intent != null)
            this.owner.context.startActivity(intent);
        dialog.dismiss();
    }
}
