/*
 * Lets the user reorder and hide the main screen's tabs. Each tab becomes a {type, shown} pair
 * held in the tabs list; the list adapter edits those pairs in place and moves them. Save writes
 * the shown types back as digits. For example, a stored "30A" gives suffix "A" and the pairs
 * tracks and albums shown, then the other four hidden. Saving without changes writes "30A" again.
 * Saving is refused, with the screen left open, when no tab is shown.
 */
package com.mp3.music.player.invenio.preferences;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Reorders and hides the main screen's tabs. The order is stored as ApplicationPrefrences'
 * tab config: one digit per shown tab (0 albums, 1 folders, 2 artists, 3 tracks, 4 playlists,
 * 5 web), with the config's trailing "A" kept.
 */
public class TabOrganizerActivity extends HasAdvertisingActivity {
    static final int TAB_TYPES = 6;
    private final List<int[]> tabs = new ArrayList<>();
    /**
     * Remembers the stripped trailing "A" so save can append it again.
     */
    private String suffix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(RingtoneApplication.getApplicationInstance().getThemeNoActionBar_());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_organizer_layout);
        String config = ApplicationPrefrences.getInstance().getTabConfig();
        if (config.endsWith("A")) {
            suffix = "A";
            config = config.substring(0, config.length() - 1);
        }
        // The adapter below is given this same list, so its edits are what save reads.
        tabs.addAll(parse(config));
        ListView list = findViewById(R.id.listView);
        ArrayAdapter<int[]> adapter = new ArrayAdapter<int[]>(this, R.layout.tab_organizer_item, tabs) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null)
                    row = getLayoutInflater().inflate(R.layout.tab_organizer_item, parent, false);
                int[] tab = tabs.get(position);
                ((TextView) row.findViewById(R.id.tab_title)).setText(title(tab[0]));
                CheckBox shown = row.findViewById(R.id.tab_visible);
                // The old listener is cleared before setChecked, since a reused row's listener
                // would otherwise write the new state into the tab it was last bound to.
                shown.setOnCheckedChangeListener(null);
                shown.setChecked(tab[1] == 1);
                shown.setOnCheckedChangeListener((button, checked) -> tab[1] = checked ? 1 : 0);
                // The position is captured at bind time. notifyDataSetChanged after a move rebinds
                // every row, so the captured positions stay current.
                row.findViewById(R.id.tab_up).setOnClickListener(v -> move(position, position - 1));
                row.findViewById(R.id.tab_down).setOnClickListener(v -> move(position, position + 1));
                return row;
            }

            private void move(int from, int to) {
                // Moves past either end are ignored, so the top row's up and the bottom row's down
                // do nothing.
                if (to < 0 || to >= tabs.size())
                    return;
                // Removing and reinserting one step away swaps two neighbouring tabs.
                tabs.add(to, tabs.remove(from));
                notifyDataSetChanged();
            }
        };
        list.setAdapter(adapter);
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            String newConfig = toConfig(tabs);
            if (!newConfig.isEmpty()) {
                ApplicationPrefrences.getInstance().setTabConfig(newConfig + suffix);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /** The configured tabs in their order, shown, then the other tab types, hidden: {type, shown}. */
    static List<int[]> parse(String config) {
        List<int[]> result = new ArrayList<>();
        boolean[] seen = new boolean[TAB_TYPES];
        for (char c : config.toCharArray()) {
            // A character that is not 0 to 5 falls outside the range and is skipped, as is any
            // repeat of a type. For example, 'A' gives 17 and "331" gives tracks then folders.
            int type = c - '0';
            if (type >= 0 && type < TAB_TYPES && !seen[type]) {
                seen[type] = true;
                result.add(new int[]{type, 1});
            }
        }
        // Every type appears exactly once in the result, so the list always has TAB_TYPES rows.
        for (int type = 0; type < TAB_TYPES; type++) {
            if (!seen[type])
                result.add(new int[]{type, 0});
        }
        return result;
    }

    /** The digits of the shown tabs, in order. */
    static String toConfig(List<int[]> tabs) {
        StringBuilder config = new StringBuilder();
        for (int[] tab : tabs) {
            // Hidden tabs are left out, so their position is lost; parse places them at the end on
            // the next visit.
            if (tab[1] == 1)
                config.append(tab[0]);
        }
        return config.toString();
    }

    private String title(int type) {
        switch (type) {
            case 0:
                return getCustomString(R.string.bl_u_tsabietamlt);
            case 1:
                return getCustomString(R.string.litdes_rfbt_leoat);
            case 2:
                return getCustomString(R.string.litiss_tabt_terat);
            case 3:
                return getCustomString(R.string.bl_c_tstaietakrt);
            case 4:
                return getCustomString(R.string.eattip_y_ltbalitlss);
            default:
                // Any type not matched above, which parse limits to 5, gets the web search title.
                return SecureConstants.getInstance().WEB_SEARCH;
        }
    }
}
