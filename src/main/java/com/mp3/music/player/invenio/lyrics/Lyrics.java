/*
 * Finds lyrics for a track and shows them in a dialog, or in the tag editor's own view when the
 * caller is a TagEditorActivity. Lookup first reads lyrics embedded in the song's tags, then a
 * private file named from a hash of the song path. When both are empty, the user edits artist and
 * title in a dialog, and a background thread queries the servers in array order until one returns
 * text. Found lyrics can then be saved back to the tags and the file. The singleton's abortRequest
 * flag and lyricsServer field are shared between the search thread and the progress dialog's
 * cancel callback.
 */
package com.mp3.music.player.invenio.lyrics;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.tageditor.AbstractTagEditor;
import com.mp3.music.player.invenio.tageditor.TagEditorActivity;
import com.mp3.music.player.invenio.tageditor.factory.TagEditorFactory;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

public class Lyrics {
    private static final Lyrics ourInstance = new Lyrics();
    /**
     * The mode picks the lyrics dialog's positive button: SAVE offers to store found lyrics,
     * REFRESH offers a new search for stored lyrics, and DO_NOTHING falls to the default case with
     * a null label.
     */
    private final int MODE_SAVE = 1;
    private final int MODE_REFRESH = 2;
    private final int MODE_DO_NOTHING = 3;
    /**
     * Servers are tried in this order, and the first non-empty result ends the search.
     */
    private final LyricsServer[] servers = new LyricsServer[]{new MusixMatch(), new Genius()};
    private LyricsServer lyricsServer;
    /**
     * Set by the progress dialog's cancel callback and read by the search thread between servers
     * and before it shows a result. Each getLyrics call resets it.
     */
    private boolean abortRequest = false;

    private Lyrics() {
    }

    public static Lyrics getInstance() {
        return ourInstance;
    }

    /**
     * Reads stored lyrics off the UI thread. Then, on the UI thread, it either shows them with a
     * new-search button or opens the search dialog when none are stored.
     */
    public void getLyrics(NeedPermissionActivity activity, final Track track) {
        if (track == null)
            return;

        abortRequest = false;
        new Thread(() -> {
            String parsedLyrics;

            try {
                // A failure while reading tags counts as no embedded lyrics, so the file fallback
                // still runs.
                AbstractTagEditor tagEditor = TagEditorFactory.getTagEditorInstance();
                tagEditor.setSongPath(track.getPath());
                parsedLyrics = tagEditor.getLyrics();
            } catch (Exception e) {
                e.printStackTrace();
                parsedLyrics = "";
            }

            if (parsedLyrics.isEmpty()) {
                File file = getLyricsFile(track.getPath());

                if (file.exists() && file.canRead()) {
                    BufferedReader bufferedReader = null;
                    try {
                        bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                        StringBuilder builder = new StringBuilder();
                        String line;

                        // readLine strips line ends, so each line gets a trailing newline, the
                        // last one included.
                        while ((line = bufferedReader.readLine()) != null)
                            builder.append(line).append("\n");

                        parsedLyrics = builder.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (bufferedReader != null)
                                bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The UI callback is skipped entirely when the activity is finishing.
            if (!activity.isFinishing()) {
                // Copied into an effectively final local, because the anonymous Runnable cannot
                // capture the reassigned parsedLyrics.
                String finalParsedLyrics = parsedLyrics;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        if (finalParsedLyrics.isEmpty())
                            prepareToSearchLyrics(activity, track);
                        else
                            showLyrics(activity, track, track.getName(), finalParsedLyrics,
                                    MODE_REFRESH);
                    }
                });
            }
        }).start();
        // The progress dialog is shown on the calling thread, and the worker dismisses it through
        // runOnUiThread when it is done.
        activity.showProgressDialog(activity.getCustomString(R.string.drtwroaosigae_gil_ps));
    }

    private void prepareToSearchLyrics(NeedPermissionActivity activity, Track track) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.lyrics_prepare_layout, null);

        EditText artistEditText = layout.findViewById(R.id.artist_holder);
        artistEditText.setHint(activity.getCustomString(R.string.loc_etriaahtrpslde));
        EditText titleEditText = layout.findViewById(R.id.title_holder);
        titleEditText.setHint(activity.getCustomString(R.string.lheiteclrapetd_lo));

        // The NO_NAME placeholder is shown as an empty field rather than offered as an artist.
        if (track.artist.equals(Entity.NO_NAME))
            artistEditText.setText("");
        else
            artistEditText.setText(track.artist);
        titleEditText.setText(track.getName());

        activity.showCustomDialog(new CustomDialog(activity)
                .setTitle(activity.getCustomString(R.string.nrsmcul_yie))
                .setContentView(layout)
                .setNegativeButton(activity.getCustomString(R.string.nuoe_ctbtalnc), null)
                .setPositiveButton(activity.getCustomString(R.string.otunt_bko), (dialog, which) -> {
                    // Returning before dismiss keeps the dialog open with an error until a
                    // non-blank title is entered; the artist may stay blank.
                    if (titleEditText.getText().toString().trim().isEmpty()) {
                        titleEditText.setError(activity.getCustomString(
                                R.string.e_d_treefoiil_ideequrdrr_irs));
                        return;
                    }
                    performSearch(activity, track, artistEditText.getText().toString(),
                            titleEditText.getText().toString());
                    dialog.dismiss();
                }));
    }

    /**
     * Queries the servers on a background thread while a cancellable progress dialog is shown; at
     * most one result dialog follows.
     */
    private void performSearch(NeedPermissionActivity activity, Track track, String artist, String title) {
        if (activity == null || activity.isFinishing())
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One-element arrays let the anonymous Runnable read values set in the loop.
                    // Their defaults, a not-found message with MODE_DO_NOTHING, are shown when
                    // every server returns null or empty.
                    final String[] lyrics = {activity.getCustomString(R.string.tyeacaarn_ibsoilvll_)};
                    final int[] mode = {MODE_DO_NOTHING};

                    for (LyricsServer lyricsServer : servers) {
                        if (abortRequest)
                            break;

                        // Kept in the field so the cancel callback can abort the request of the
                        // server that is running now.
                        Lyrics.this.lyricsServer = lyricsServer;

                        String result = Lyrics.this.lyricsServer.performSearch(title, artist);

                        if (result == null || result.isEmpty())
                            continue;

                        // An unknown-host result ends the loop with a no-connection message
                        // instead of trying the next server, and offers no save.
                        if (result.equals(LyricsServer.UNKNOWN_HOST_EX))
                            lyrics[0] = activity.getCustomString(R.string.nooonecn_cnti);
                        else {
                            lyrics[0] = result;
                            mode[0] = MODE_SAVE;
                        }
                        break;
                    }

                    // A cancel during the last request suppresses the dialog even if that server
                    // still returned lyrics.
                    if (!abortRequest && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLyrics(activity, track, title, lyrics[0], mode[0]);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when a server throws, so the progress dialog is dismissed on every
                    // path while the activity is alive.
                    if (!activity.isFinishing())
                        activity.dismissProgressDialog();
                }
            }
        }).start();

        activity.showProgressDialog(activity.getCustomString(R.string.drtwroaosigae_gil_ps),
                0, (dialog, id) -> {
                    // The flag is set before the running request is aborted, so the loop stops
                    // before the next server and no result is shown.
                    abortRequest = true;
                    if (lyricsServer != null)
                        lyricsServer.abortRequest();
                });
    }

    private void showLyrics(NeedPermissionActivity activity, Track track, String title,
                            String parsedLyrics, int mode) {
        // The tag editor shows lyrics in its own view, so mode and buttons play no part there.
        if (activity instanceof TagEditorActivity) {
            ((TagEditorActivity) activity).displayLyrics(parsedLyrics, true);
            return;
        }

        String positiveButton;
        switch (mode) {
            case MODE_SAVE:
                positiveButton = activity.getCustomString(R.string.tsebvtno_au);
                break;
            case MODE_REFRESH:
                positiveButton = activity.getCustomString(R.string.cdahrlmawesariu_f_e_l_rdartes);
                break;
            default:
                positiveButton = null;
                break;
        }

        activity.showCustomDialog(new CustomDialog(activity).setTitle(title)
                .setMessage(parsedLyrics)
                .setCancelable(true)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    // REFRESH dismisses this dialog and reopens the search dialog. SAVE keeps it
                    // open while saving in the background. DO_NOTHING has no case here.
                    switch (mode) {
                        case MODE_REFRESH:
                            dialog.dismiss();
                            prepareToSearchLyrics(activity, track);
                            break;
                        case MODE_SAVE:
                            // The flag sits in an array so the worker thread can set it for the UI
                            // callback.
                            final boolean[] saved = {false};
                            new Thread(() -> {
                                try {
                                    AbstractTagEditor tagEditor = TagEditorFactory.getTagEditorInstance();
                                    tagEditor.setSongPath(track.getPath());

                                    // When saveLyrics returns anything other than 3, the value of
                                    // MODE_DO_NOTHING, the lyrics are also written to the private
                                    // file.
                                    if (tagEditor.saveLyrics(track, parsedLyrics) != MODE_DO_NOTHING) {
                                        FileOutputStream fileOutputStream = null;

                                        try {
                                            File file = getLyricsFile(track.getPath());
                                            fileOutputStream = new FileOutputStream(file);
                                            // getBytes uses the platform default charset, the same
                                            // one the InputStreamReader in getLyrics decodes with.
                                            fileOutputStream.write(parsedLyrics.getBytes());
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            try {
                                                if (fileOutputStream != null)
                                                    fileOutputStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Set whenever saveLyrics did not throw, even if the file
                                    // write failed, because that failure is caught in the inner
                                    // block.
                                    saved[0] = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.dismissProgressDialog();
                                        if (saved[0])
                                            dialog.getButton(1).setVisibility(View.GONE);
                                    }
                                });
                            }).start();
                            activity.showProgressDialog(activity.getCustomString(
                                    R.string.drtwroaosigae_gil_ps), 0, null);
                            break;
                    }
                })
                .setNegativeButton(activity.getCustomString(R.string.nuoe_ctbtalnc), null)
        );
    }

    // Lyrics file name is derived from the song path
    private File getLyricsFile(String filePath) {
        // API 21 and later use the no-backup directory; older versions use the regular files
        // directory.
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            folder = RingtoneApplication.getApplicationInstance().getNoBackupFilesDir();
        else
            folder = RingtoneApplication.getApplicationInstance().getFilesDir();

        // nameUUIDFromBytes is deterministic, so the same path always maps to the same file name;
        // after a path change the file is found again only if renameSongLyricsFileIfNeeded moved
        // it.
        return new File(folder.getAbsolutePath() + "/" + UUID.nameUUIDFromBytes(filePath.getBytes()));
    }

    /**
     * Moves a track's lyrics file to the name derived from its new path, so lookups by the new
     * path find it. It does nothing when no readable file exists.
     */
    public void renameSongLyricsFileIfNeeded(String songOldPath, String songNewPath) {
        File file = getLyricsFile(songOldPath);

        if (file.exists() && file.canRead())
            file.renameTo(getLyricsFile(songNewPath));
    }

    /**
     * Runs on the calling thread and reads only tag lyrics, without the file fallback. The
     * tagEditor argument is replaced by a fresh instance. When a search is requested, the lyrics
     * just read are ignored and the search dialog opens instead.
     */
    public void getLyrics(final TagEditorActivity activity, final Track track,
                          AbstractTagEditor tagEditor, boolean isSearchingRequested) {
        abortRequest = false;

        if (track == null)
            return;

        String parsedLyrics;
        try {
            tagEditor = TagEditorFactory.getTagEditorInstance();

            // When Utils.isHigherThenQApi() is true, the song is addressed by the Uri from
            // Utils.getUri rather than by its path.
            if (Utils.isHigherThenQApi())
                tagEditor.setSongUri(Utils.getUri(track.getPath()));
            else
                tagEditor.setSongPath(track.getPath());
            parsedLyrics = tagEditor.getLyrics();
        } catch (Exception e) {
            e.printStackTrace();
            parsedLyrics = "";
        }

        if (isSearchingRequested)
            prepareToSearchLyrics(activity, track);
        else
            activity.displayLyrics(parsedLyrics, false);
    }
}
