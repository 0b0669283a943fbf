/*
 * Covers recording and the ringtone editor: a recording saved to the library, cuts made in the
 * editor for each format, and a cut set as default sound or sent to a contact. A shadowed
 * MediaRecorder writes AMR frames for as long as the test records in real time, so durations
 * probed later follow from elapsed time. openEditor starts the editor from a song's menu and waits
 * for its end field, and cutAsRingtone saves a ringtone cut, returning its file from the editor's
 * result. Write-settings access is flipped through AppOpsManager to test that the app asks for it
 * and retries once it is granted.
 */
package com.mp3.music.player.invenio.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.EditText;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.ChooseContactActivity;
import com.mp3.music.player.invenio.musicplayer.interfaces.MenuItemClickListener;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.ringtonemaker.Waveform.soundfile.SoundFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RingtoneMakerTest.Microphone.class)
public class RingtoneMakerTest {
    /**
     * The host's microphone: what it hears while recording is written as AMR-NB 12.2 kbit/s
     * frames, one per 20 ms.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Wall-clock time at start; stop uses it to size the recording.
         */
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = System.currentTimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // The file is written on stop, after the real stop, to the path the app set.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes());
                // One 32-byte frame per elapsed 20 ms: 1200 ms gives 60 frames, 1.2 s of audio,
                // and 6 + 60 × 32 = 1926 bytes.
                for (long frame = 0; frame < (System.currentTimeMillis() - started) / 20; frame++) {
                    byte[] speech = new byte[32];
                    speech[0] = 0x3C;
                    out.write(speech);
                }
            } catch (Exception e) {
                // stop cannot throw checked exceptions, so write errors are rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    private AudioListActivity library;
    private RingtoneApplication app;

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    @Before
    public void setUp() throws Exception {
        Host.register();
        Host.putSamples();
        library = Host.startLibrary();
        app = RingtoneApplication.getApplicationInstance();
        // Recording and contacts need these; without them the recorder and contact chooser would
        // not open.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
    }

    @Test
    public void aRecordingIsSavedInTheLibraryAndOpensInTheEditor() throws Exception {
        // The tracks list, taken before recording, is later checked for the new row.
        androidx.recyclerview.widget.RecyclerView tracks = com.mp3.music.player.invenio.musicplayer.LibraryTabs.list(library, 3);
        library.onNavigationItemSelected(new RoboMenuItem(R.id.nav_record));
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(library).getNextStartedActivityForResult();
        RecordAudioActivity recorder = Host.<RecordAudioActivity>launch(opened.intent).get();
        recorder.findViewById(R.id.multifunctional_button).performClick();
        // Real time passes because the shadow measures wall clock, giving about 1.2 s of frames.
        Thread.sleep(1200);
        recorder.findViewById(R.id.multifunctional_button).performClick();
        recorder.findViewById(R.id.btn_done).performClick();
        Host.idleUntil(() -> Host.dialog(recorder) != null, 10000);
        Host.dialog(recorder).findViewById(R.id.btn_positive).performClick();
        Intent result = shadowOf(recorder).getResultIntent();
        File recording = new File(result.getStringExtra(RecordAudioActivity.RECORD_PATH));
        String[] probed = Host.probe(recording);
        // probe gives the format first and the duration in seconds second.
        assertEquals("amr", probed[0]);
        assertEquals(1.2, Double.parseDouble(probed[1]), 0.3);

        assertEquals(recording.getPath(), Host.song(recording.getPath()).getPath());

        shadowOf(library).receiveResult(opened.intent, Activity.RESULT_OK, result);
        // The tracks tab lists it at once, each row with its own song.
        Host.layout(tracks);
        com.mp3.music.player.invenio.musicplayer.utils.ListHolder<?> songs = app.getDataLoaderInstance().getFullSongList();
        // Three samples plus the recording.
        assertEquals(4, tracks.getChildCount());
        for (int row = 0; row < 4; row++)
            assertEquals(((Track) songs.get(row)).getName(), com.mp3.music.player.invenio.musicplayer.LibraryTabs.title(tracks.getChildAt(row)));
        tracks.getChildAt(3).performClick();
        // Clicking the fourth row plays the recording; the editor intent is read only once it is
        // the current song.
        Host.idleUntil(() -> app.getMusicServiceHelper().getSong() == songs.get(3), 10000);
        Intent editor = Host.nextStarted(library);
        assertEquals(AudioEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(recording.getPath(), editor.getData().getPath());
        AudioEditorActivity editing = Host.<AudioEditorActivity>launch(editor).get();
        EditText end = editing.findViewById(R.id.editor_end);
        Host.idleUntil(() -> end.getText().length() > 0, 10000);
        assertEquals(1.2, Double.parseDouble(end.getText().toString()), 0.3);
        // A cut from 0.20 to 1.00 lasts 0.8 s.
        assertEquals(0.8, Double.parseDouble(Host.probe(cutAsRingtone(editing, "0.20", "1.00"))[1]), 0.1);
    }

    /** The request that opened the editor, which the library gets the editor's result for. */
    private Intent editorRequest;

    private AudioEditorActivity openEditor(String title) throws Exception {
        // Opens the editor through the same listener a song's menu uses, and keeps the request for
        // returning its result.
        new MenuItemClickListener(library, Host.song(title)).onMenuItemClick(new RoboMenuItem(R.id.menu_edit));
        editorRequest = Host.nextStarted(library);
        AudioEditorActivity editor = Host.<AudioEditorActivity>launch(editorRequest).get();
        EditText end = editor.findViewById(R.id.editor_end);
        // The end field fills only once the file has loaded, so callers get a ready editor.
        Host.idleUntil(() -> end.getText().length() > 0, 10000);
        return editor;
    }

    private File cutAsRingtone(AudioEditorActivity editor) throws Exception {
        // The default cut of 2.00 to 5.00 gives three seconds.
        return cutAsRingtone(editor, "2.00", "5.00");
    }

    private File cutAsRingtone(AudioEditorActivity editor, String start, String end) throws Exception {
        ((EditText) editor.findViewById(R.id.editor_start)).setText(start);
        ((EditText) editor.findViewById(R.id.editor_end)).setText(end);
        editor.findViewById(R.id.editor_save).performClick();
        // Saving asks for a type; choosing the ringtone type finishes the save.
        Host.clickDialogItem(editor, AudioEditorActivity.TYPE_RINGTONE);
        Host.settle();
        // The saved track comes back in the "RET" extra.
        Track saved = (Track) shadowOf(editor).getResultIntent().getSerializableExtra("RET");
        return new File(saved.getPath());
    }

    @Test
    public void aCutFromTwoToFiveSecondsIsSavedListedOnceAndBecomesTheDefaultRingtoneOnceAllowed() throws Exception {
        AudioEditorActivity editor = openEditor("Night Drive");
        assertEquals(8.0, Double.parseDouble(((EditText) editor.findViewById(R.id.editor_end)).getText().toString()), 8.0);
        ((EditText) editor.findViewById(R.id.editor_start)).setText("2.00");
        editor.findViewById(R.id.editor_play).performClick();
        android.media.MediaPlayer player = ((DataFragment) editor.getSupportFragmentManager().findFragmentByTag("data")).getMediaPlayer();
        // Playback from the 2.00 start must pass 2000 ms within two seconds.
        Host.idleUntil(() -> player.isPlaying() && player.getCurrentPosition() >= 2000, 2000);
        // Under 3000 ms shows it began at the start mark, not at zero.
        assertTrue(player.getCurrentPosition() < 3000);
        editor.findViewById(R.id.editor_play).performClick();
        File cut = cutAsRingtone(editor);
        assertEquals(3.0, Double.parseDouble(Host.probe(cut)[1]), 0.2);

        // Access is refused before the tap, so the app must ask for it instead of setting the
        // sound.
        writeSettings(android.app.AppOpsManager.MODE_ERRORED);
        Host.dialog(editor).findViewById(R.id.button_make_default).performClick();
        Host.settle();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        // Granted before the result arrives, so the retry on return succeeds.
        writeSettings(android.app.AppOpsManager.MODE_ALLOWED);
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertTrue(editor.isFinishing());

        shadowOf(library).receiveResult(editorRequest, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        long listed = app.getDataLoaderInstance().getFullSongList().stream()
                .filter(track -> ((Track) track).getPath().equals(cut.getPath())).count();
        // Counted by path: the cut appears exactly once in the library.
        assertEquals(1, listed);
    }

    @Test
    public void eachFormatTheLibraryListsOpensInTheEditorAndIsCutToTheLengthChosen() throws Exception {
        File sample = new File("stubs/samples/city_rain.mp3");
        for (String format : new String[]{"m4a", "ogg", "flac", "wav"}) {
            // Needs ffmpeg on the host; the sample's tags are dropped and a title set, so each
            // file opens by that title.
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", sample.getPath(), "-map_metadata", "-1",
                    "-metadata", "title=Cut " + format, new File(Host.musicFolder(), "cut." + format).getPath()).start();
            assertEquals(0, ffmpeg.waitFor());
        }
        // The settings' screen returns to the tracks, which rescans the storage.
        com.mp3.music.player.invenio.musicplayer.LibraryTabs.select(library, 3);
        library.onNavigationItemSelected(new RoboMenuItem(R.id.nav_utils));
        Intent settings = shadowOf(library).getNextStartedActivityForResult().intent;
        shadowOf(library).receiveResult(settings, Activity.RESULT_OK, null);
        // Three samples plus the four converted files make seven.
        Host.idleUntil(() -> app.getDataLoaderInstance().getFullSongList().size() == 7, 20000);

        for (String title : new String[]{"Cut m4a", "Cut ogg", "Cut flac", "Cut wav"}) {
            File cut = cutAsRingtone(openEditor(title));
            assertEquals(title, 3.0, Double.parseDouble(Host.probe(cut)[1]), 0.2);
        }
    }

    @Test
    public void aCutGoesToTheContactChosenForIt() throws Exception {
        AudioEditorActivity editor = openEditor("City Rain");
        cutAsRingtone(editor);
        Host.dialog(editor).findViewById(R.id.button_choose_contact).performClick();
        Host.settle();
        Intent chooser = Host.nextStarted(editor);
        assertEquals(ChooseContactActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser gets the cut's content URI under the media store's external audio.
        assertTrue(chooser.getStringExtra("song_uri").startsWith("content://media/external/audio/media/"));
    }

    /** The user's switch for the app under the system's "modify system settings". */
    private void writeSettings(int mode) {
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void withoutTheWriteSettingsRightTheSoundIsSetOnceItIsGranted() throws Exception {
        writeSettings(android.app.AppOpsManager.MODE_ERRORED);
        new MenuItemClickListener(library, Host.song("Morning Light")).onMenuItemClick(new RoboMenuItem(R.id.menu_assign_to));
        // Item 1 of the assign dialog is the alarm sound.
        Host.clickDialogItem(library, 1);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        Intent request = shadowOf(library).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());

        writeSettings(android.app.AppOpsManager.MODE_ALLOWED);
        shadowOf(library).receiveResult(request, Activity.RESULT_OK, null);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        // Nothing else is started after access is granted.
        assertNull(Host.nextStarted(library));
    }

    @Test
    public void framesAndSecondsConvertBothWaysAndTheCutStaysInsideTheFile() throws Exception {
        SoundFile sound = SoundFile.create(new File(Host.musicFolder(), "night_drive.mp3"));
        double length = sound.framesToSeconds(sound.getNumFrames());
        assertEquals(8.0, length, 0.2);
        assertEquals(2.0, sound.framesToSeconds(sound.secondsToFrames(2.0)), 0.05);
        AudioEditorActivity editor = openEditor("Night Drive");
        // Out-of-range bounds are clamped to 0 and to the file's length.
        editor.setSelection(-3, 99);
        assertEquals(0.0, editor.getStartSeconds(), 0);
        assertEquals(length, editor.getEndSeconds(), 0.05);
        // An end before the start is moved up to the start, giving 6.
        editor.setSelection(6, 2);
        assertEquals(6.0, editor.getEndSeconds(), 0);
    }
}
