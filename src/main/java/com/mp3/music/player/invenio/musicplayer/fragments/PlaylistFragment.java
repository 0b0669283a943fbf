/*
 * Builds the playlist tab. It supplies a PlaylistAdapter over the shared positions array, and when
 * its view is built it wires the activity's floating add button to a dialog that asks for a
 * playlist name. On OK the activity creates the playlist. A non-null result makes the
 * application's data loader reload playlists, and then the activity's playlist callback gets the
 * new playlist.
 */
package com.mp3.music.player.invenio.musicplayer.fragments;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.HasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.MyAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.PlaylistAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.ViewPagerAdapter;
import com.mp3.music.player.invenio.musicplayer.models.Playlist;
import com.mp3.music.player.invenio.view.CustomDialog;

public class PlaylistFragment extends MyFragment {

    public PlaylistFragment(AbstractAudioListActivity context, ViewPagerAdapter adapter, SparseIntArray positionsArray) {
        // The parent receives the shared fragment layout and the number 4 unchanged, where the
        // tracks tab passes 3.
        super(context, adapter, 4, R.layout.fragment, positionsArray);
    }

    /**
     * Each call builds a new adapter, which shares the fragment's positions array.
     */
    public MyAdapter getAdapter() {
        MyAdapter playlistAdapter = new PlaylistAdapter(context, positionsArray);
        return playlistAdapter;
    }

    protected  View createView(int suggestedViewId) {

        View rootView = super.createView(suggestedViewId);
        // The button is looked up in the activity's layout, not in rootView, so it is null when
        // the activity lacks it, and then no listener is set.
        FloatingActionButton fab = getActivity().findViewById(R.id.add_palylist_floating_button);
        if (fab!=null) fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateDialogPlaylist(getActivity());
            }
        });
        return rootView;
    }

    private void showCreateDialogPlaylist(final HasMenuItemActivity context) {
        CustomDialog alert = new CustomDialog(context);
        alert.setTitle(context.getCustomString(R.string.ot__tadni__tleaisalgwperyetlecli));
        final EditText input = new EditText(context);
        input.setHint(context.getCustomString(R.string.ti_l_htn_elangeeplwy_rs_fneodit_eomaa));
        input.setFocusable(true);
        alert.setContentView(input);
        alert.setPositiveButton(context.getCustomString(R.string.otunt_bko), (dialog, whichButton) -> {
            // The text is taken as typed, empty included; createPlaylist decides what such a name
            // yields.
            String value = input.getText().toString();
            Playlist playlist = context.createPlaylist(value);
            dialog.dismiss();
            // As the song menu's new playlist does, the tab is handed the playlist made.
            if (playlist != null) {
                // The reload runs before the callback, so the loader is refreshed by the time the
                // activity handles the new playlist.
                RingtoneApplication.getApplicationInstance().getDataLoaderInstance().reloadPlaylists();
                context.addPlaylistCallback(playlist);
            }
        });
        alert.setNegativeButton(context.getCustomString(R.string.nuoe_ctbtalnc), (dialog, whichButton) -> {
            dialog.dismiss();
        });

        // The dialog is shown through the activity, not by calling a show method on the dialog
        // itself.
        context.showCustomDialog(alert);
    }
}
