/*
 * Turns a selection of library entities into a launch of AudioConverterActivity. When
 * isHigherThenQApi is true the selection is passed as track ids, otherwise as file paths. Entities
 * that are not single tracks are expanded into their tracks through the data loader. The launch
 * happens only when the transcode native library is available; otherwise a dialog is shown.
 */
package com.mp3.music.player.invenio.audioconverter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.LoadLibrary;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class ConverterItemWrapper {

    /**
     * Ids are collected in selection order with no de-duplication, so a track chosen on its own
     * and also inside a chosen group is queued twice.
     */
    public void callAudioConverterActivity(NeedPermissionActivity activity, ListHolder<Entity> entities) {

        if (com.mp3.music.player.invenio.utils.Utils.isHigherThenQApi()) {
            List<Long> ids = new ArrayList<>();
            for (Entity entity : entities) {
                // kind 3 is a single track, anything else is expanded into its tracks
                if (entity.KIND == 3) {
                    ids.add(entity.getLongId());
                } else {
                    List<Track> list = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getCurrentSongListLocal(entity);
                    for (Track t : list) {
                        ids.add(t.getLongId());
                    }
                }
            }
            // The boxed ids are copied into a primitive array so they can travel as a long[]
            // extra.
            long[] array = new long[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                array[i] = ids.get(i);
            }
            callAudioConverterActivity(activity, null, array, null);

        } else {
            ArrayList<String> paths = new ArrayList<>();
            for (Entity entity : entities) {
                if (entity.KIND == 3) {
                    paths.add(entity.getPath());
                } else {
                    List<Track> list = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getCurrentSongListLocal(entity);
                    for (Track t : list) {
                        paths.add(t.getPath());
                    }
                }
            }
            callAudioConverterActivity(activity, paths, null, null);
        }
    }

    /**
     * Exactly one extra is set, picked in the order paths, ids, uris; if all three are null the
     * activity starts with none. Request code 66 lets the caller recognise the result, and any
     * launch exception is only logged in debug builds.
     */
    public void callAudioConverterActivity(NeedPermissionActivity activity, ArrayList<String> paths, long[] ids, ArrayList<Uri> uris) {
        if (LoadLibrary.getInstance().isLibAvailable("transcode")) {
            try {
                Intent i = new Intent(activity, AudioConverterActivity.class);
                if (paths != null) {
                    i.putExtra("paths", paths);
                } else if (ids != null) {
                    i.putExtra("ids", ids);
                } else if (uris != null) {
                    i.putExtra("_uris_", uris);
                }
                activity.startActivityForResult(i, 66);
            } catch (Exception e) {
                com.mp3.music.player.invenio.utils.Utils.printStackTraceOnlyForDebug(e);
            }
        } else {
            // The message includes the device model name.
            activity.showCustomDialog(new CustomDialog(activity)
                    .setTitle(activity.getCustomString(R.string.rrero))
                    .setMessage(activity.getCustomString(R.string.eamigooaylledrgdrn_s_vra_rr_tibl_, Build.MODEL))
                    .setPositiveButton(activity.getCustomString(R.string.nuoe_ctbtalnc), null));
        }
    }

    /**
     * Stores a single path string under the same "paths" key that the launcher uses for a list.
     */
    public void initResultIntent(Intent i, String path) {
        i.putExtra("paths", path);
    }
}
