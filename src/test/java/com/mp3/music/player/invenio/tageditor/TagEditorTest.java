package com.mp3.music.player.invenio.tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.interfaces.MenuItemClickListener;
import com.mp3.music.player.invenio.musicplayer.models.Track;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
    private AudioListActivity library;
    private Track track;

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    @Before
    public void setUp() throws Exception {
        Host.register();
        Host.putSamples();
        // The same song as FLAC and as Ogg, in its album under titles of their own, and a WAV.
        for (String format : new String[]{"flac", "ogg"}) {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", new File(Host.musicFolder(), "night_drive.mp3").getPath(),
                    "-metadata", "title=Night Drive " + format, new File(Host.musicFolder(), "night_drive." + format).getPath()).start();
            assertEquals(0, ffmpeg.waitFor());
        }
        // The WAV's INFO texts as ffmpeg writes them, each ended by a NUL.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-i", "stubs/samples/low_tone.wav", "-metadata", "genre=Folk",
                "-metadata", "date=2019", "-metadata", "track=3", "-c", "copy", new File(Host.musicFolder(), "low_tone.wav").getPath()).start().waitFor());
        library = Host.startLibrary();
        track = Host.song("Night Drive");
    }

    /** The editor as the song's menu opens it, once it has read the file. */
    private ActivityController<TagEditorActivity> openEditor() throws Exception {
        return openEditor(track);
    }

    private ActivityController<TagEditorActivity> openEditor(com.mp3.music.player.invenio.musicplayer.models.Track track) throws Exception {
        new MenuItemClickListener(library, track).onMenuItemClick(new RoboMenuItem(R.id.menu_tag_edit));
        ActivityController<TagEditorActivity> editor = Host.launch(Host.nextStarted(library));
        EditText title = editor.get().findViewById(R.id.tag_title);
        Host.idleUntil(() -> title.getText().length() > 0, 10000);
        return editor;
    }

    private Tag saveAndRead(TagEditorActivity editor) throws Exception {
        return saveAndRead(editor, track);
    }

    private static Tag saveAndRead(TagEditorActivity editor, com.mp3.music.player.invenio.musicplayer.models.Track track) throws Exception {
        editor.findViewById(R.id.save).performClick();
        Host.idleUntil(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK, 10000);
        return AudioFileIO.read(new File(track.getPath())).getTag();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void theEditorShowsTheTagsAndSavesAChangeIntoTheFileAndTheLibrary() throws Exception {
        TagEditorActivity editor = openEditor().get();
        assertEquals("Night Drive", ((EditText) editor.findViewById(R.id.tag_title)).getText().toString());
        assertEquals(track.getArtist(), ((EditText) editor.findViewById(R.id.tag_artist)).getText().toString());

        type(editor, R.id.tag_title, "Night Drive (Live)");
        type(editor, R.id.tag_artist, "The Late Shift");
        type(editor, R.id.tag_genre, "Synthwave");
        Tag tag = saveAndRead(editor);
        assertEquals("Night Drive (Live)", tag.getFirst(FieldKey.TITLE));
        assertEquals("The Late Shift", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Synthwave", tag.getFirst(FieldKey.GENRE));
        assertEquals("The Late Shift", track.getArtist());
        boolean listed = false;
        for (Object artist : RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getArtistList())
            listed |= ((com.mp3.music.player.invenio.musicplayer.models.Entity) artist).getName().equals("The Late Shift");
        assertTrue(listed);
    }

    @Test
    public void anEditKeptAcrossARotationIsSaved() throws Exception {
        ActivityController<TagEditorActivity> editor = openEditor();
        type(editor.get(), R.id.tag_album, "Rotated");
        editor.recreate();
        Host.settle();
        assertEquals("Rotated", ((EditText) editor.get().findViewById(R.id.tag_album)).getText().toString());
        assertEquals("Rotated", saveAndRead(editor.get()).getFirst(FieldKey.ALBUM));
    }

    @Test
    public void aPictureChosenFromTheDeviceBecomesTheEmbeddedCoverOfAnMp3FlacOrOggSong() throws Exception {
        for (String title : new String[]{"Night Drive", "Night Drive flac", "Night Drive ogg"}) {
            com.mp3.music.player.invenio.musicplayer.models.Track song = Host.song(title);
            TagEditorActivity editor = openEditor(song).get();
            Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            red.eraseColor(0xFFCC2222);
            File picture = new File(editor.getCacheDir(), "cover.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                red.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            android.widget.ImageView cover = editor.findViewById(R.id.im_toolbar_title);
            android.graphics.drawable.Drawable before = cover.getDrawable();
            editor.findViewById(R.id.upload_image_button_tageditor).performClick();
            Host.dialog(editor).findViewById(R.id.btn_positive).performClick();
            Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertNotNull(pick);
            editor.onActivityResult(147, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            Host.idleUntil(() -> cover.getDrawable() != before, 10000);

            Tag tag = saveAndRead(editor, song);
            assertNotNull(title, tag.getFirstArtwork());
            assertTrue(tag.getFirstArtwork().getBinaryData().length > 0);
            editor.finish();
        }
    }

    @Test
    public void aWavsAlbumAndGenreSavedAreReadBack() throws Exception {
        com.mp3.music.player.invenio.musicplayer.models.Track tone = Host.song("Low Tone");
        TagEditorActivity editor = openEditor(tone).get();
        assertEquals("Low Tone", ((EditText) editor.findViewById(R.id.tag_title)).getText().toString());
        assertEquals("Folk", ((EditText) editor.findViewById(R.id.tag_genre)).getText().toString());
        type(editor, R.id.tag_album, "Test Tones");
        type(editor, R.id.tag_genre, "Ambient");
        Tag tag = saveAndRead(editor, tone);
        editor.finish();
        // The fields left as they were keep their values, the title saved with no NUL.
        assertEquals("Low Tone", tag.getFirst(FieldKey.TITLE));
        java.util.Map<String, String> probed = Host.probe(new File(tone.getPath()), "format_tags=date,track");
        assertEquals("2019", probed.get("TAG:date"));
        assertEquals("3", probed.get("TAG:track"));

        TagEditorActivity again = openEditor(tone).get();
        Host.settle();
        assertEquals("Low Tone", ((EditText) again.findViewById(R.id.tag_title)).getText().toString());
        assertEquals("Test Tones", ((EditText) again.findViewById(R.id.tag_album)).getText().toString());
        assertEquals("Ambient", ((EditText) again.findViewById(R.id.tag_genre)).getText().toString());
    }

    private com.mp3.music.player.invenio.musicplayer.models.Entity album() {
        for (Object each : RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getAlbumList()) {
            com.mp3.music.player.invenio.musicplayer.models.Entity album = (com.mp3.music.player.invenio.musicplayer.models.Entity) each;
            if (album.getName().equals(track.getAlbum()))
                return album;
        }
        throw new AssertionError("no album " + track.getAlbum());
    }

    @Test
    public void aPictureChosenForAnAlbumIsWrittenIntoItsSongsAndCached() throws Exception {
        com.mp3.music.player.invenio.musicplayer.models.Entity album = album();
        new MenuItemClickListener(library, album).onMenuItemClick(new RoboMenuItem(R.id.menu_change_image));
        Host.dialog(library).findViewById(R.id.btn_negative).performClick();
        Intent pick = shadowOf(library).getNextStartedActivityForResult().intent;
        Bitmap blue = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF2244CC);
        File picture = new File(library.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(library).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The album's songs in MP3, FLAC and Ogg.
        Host.idleUntil(() -> {
            try {
                for (String format : new String[]{"mp3", "flac", "ogg"}) {
                    if (AudioFileIO.read(new File(Host.musicFolder(), "night_drive." + format)).getTag().getFirstArtwork() == null)
                        return false;
                }
                return true;
            } catch (Exception | InternalError e) {
                // A file that the app is rewriting just then can't be read (mapped, it faults).
                return false;
            }
        }, 10000);
        assertNotNull(com.mp3.music.player.invenio.imageloader.BitmapCache.getInstance().getBitmapFromMemoryCache(album, false));
    }

    @Test
    public void anAlbumWithNoCoverFoundOnlineSaysSo() throws Exception {
        new MenuItemClickListener(library, album()).onMenuItemClick(new RoboMenuItem(R.id.menu_change_image));
        Host.dialog(library).findViewById(R.id.btn_positive).performClick();
        Host.idleUntil(() -> Host.dialog(library) != null
                && Host.dialog(library).findViewById(R.id.album_image) == null, 20000);
        assertNotNull(Host.dialog(library).findViewById(R.id.btn_negative));
    }

    @Test
    public void lyricsTypedAndSavedAreInTheTagAndShownAgain() throws Exception {
        TagEditorActivity editor = openEditor().get();
        type(editor, R.id.lyrics_text, "Headlights on the empty road");
        assertEquals("Headlights on the empty road", saveAndRead(editor).getFirst(FieldKey.LYRICS));
        editor.finish();

        EditText lyrics = openEditor().get().findViewById(R.id.lyrics_text);
        Host.settle();
        assertEquals("Headlights on the empty road", lyrics.getText().toString());
    }

    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
            }
        }
        return false;
    }

    @Test
    public void theSongsMenuShowsTheLyricsInItsTag() throws Exception {
        org.jaudiotagger.audio.AudioFile file = AudioFileIO.read(new File(track.getPath()));
        file.getTag().setField(FieldKey.LYRICS, "Neon signs and falling rain");
        file.commit();
        new MenuItemClickListener(library, track).onMenuItemClick(new RoboMenuItem(R.id.menu_lyrics));
        Host.idleUntil(() -> Host.dialog(library) != null && shows(Host.dialog(library), "Neon signs and falling rain"), 10000);
    }
}
