/*
 * Test helpers that move the library's pager to a tab given by id and hand back that tab's list
 * with its rows laid out, plus a reader for a row's shown title; list runs select first, so the
 * tab's page is current before its view is looked up.
 */
package com.mp3.music.player.invenio.musicplayer;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;

/** The library screen's tabs, found by their id (0 albums ... 3 tracks, 5 web) wherever they stand. */
public final class LibraryTabs {
    private LibraryTabs() {
    }

    /** Swipes to the tab. */
    public static void select(AudioListActivity library, int id) {
        // No break: if several positions match, the last one wins, and if none does the pager
        // stays where it was.
        for (int position = 0; position < library.adapter.getCount(); position++) {
            if (library.adapter.compare(position, id))
                library.viewPager.setCurrentItem(position);
        }
    }

    /** Swipes to the tab and lays out its list. */
    public static RecyclerView list(AudioListActivity library, int id) {
        select(library, id);
        RecyclerView list = library.adapter.getItemById(id).getView(library.adapter).findViewById(R.id.listView);
        // Layout here gives the list child rows, which callers read with getChildAt straight away.
        Host.layout(list);
        return list;
    }

    /** The title that a row of a tab's list shows. */
    public static String title(android.view.View row) {
        return ((android.widget.TextView) row.findViewById(R.id.upper_text)).getText().toString();
    }
}
