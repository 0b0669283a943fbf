/*
 * Drives the audio converter end to end under Robolectric. setUp gives each test a fresh device
 * with the samples plus low_tone.wav, opens the library and binds ConverterService. Most tests
 * convert through the converter screen: a menu click starts it, the fields are filled in, and the
 * test waits on ConverterHelper's worked list until the first item is completed. The converter's
 * real ffmpeg writes the output, which the host's ffprobe then checks. Other tests use
 * ConverterHelper or the converter factory directly to check the queue, cancelling, background
 * completion and output names. tearDown stops any conversion and settles, so no worker carries
 * over into the next test.
 */
package com.mp3.music.player.invenio.audioconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.interfaces.MenuItemClickListener;
import com.mp3.music.player.invenio.musicplayer.models.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
    private AudioListActivity library;
    private File wav;

    @After
    public void tearDown() throws Exception {
        // hasInstance is checked first, so a test that never used the helper does not create one
        // here.
        if (ConverterHelper.hasInstance())
            ConverterHelper.getInstance().stopConversion();
        Host.settle();
    }

    @Before
    public void setUp() throws Exception {
        Host.register();
        Host.putSamples();
        wav = new File(Host.musicFolder(), "low_tone.wav");
        // Copied without REPLACE_EXISTING; this works because register has just emptied the
        // storage.
        Files.copy(new File("stubs/samples/low_tone.wav").toPath(), wav.toPath());
        library = Host.startLibrary();
        Host.bindable(ConverterService.class);
    }

    private AudioConverterActivity openConverter(Track track) throws Exception {
        // The format conversion menu entry starts the converter screen, which nextStarted then
        // takes off the library's queue.
        new MenuItemClickListener(library, track).onMenuItemClick(new RoboMenuItem(R.id.menu_format_conversion));
        AudioConverterActivity converter = Host.<AudioConverterActivity>launch(Host.nextStarted(library)).get();
        Host.settle();
        return converter;
    }

    private File convert(Track track, AudioFormat format, String name, boolean deleteOriginal) throws Exception {
        return convert(track, format, name, deleteOriginal, converter -> {
        });
    }

    /** Converts through the screen, after the format is chosen and the settings made. */
    private File convert(Track track, AudioFormat format, String name, boolean deleteOriginal,
                         java.util.function.Consumer<AudioConverterActivity> settings) throws Exception {
        AudioConverterActivity converter = openConverter(track);
        ((Spinner) converter.findViewById(R.id.format_spinner)).setSelection(format.ordinal());
        Host.settle();
        settings.accept(converter);
        ((EditText) converter.findViewById(R.id.et_output_file_name)).setText(name);
        ((CheckBox) converter.findViewById(R.id.chbx_delete_origin_file)).setChecked(deleteOriginal);
        String folder = ((EditText) converter.findViewById(R.id.et_output_folder)).getText().toString();
        converter.findViewById(R.id.btn_start_conversion).performClick();
        // AAC output gets the .m4a extension, and every other format uses its own format name.
        File output = new File(folder, name + "." + (format == AudioFormat.AAC ? "m4a" : format.getFormat()));
        // Waits up to 30 s for the first queued item to reach STATUS_COMPLETED or a later status.
        Host.idleUntil(() -> ConverterHelper.hasInstance()
                && !ConverterHelper.getInstance().getWorkedList().isEmpty()
                && ConverterHelper.getInstance().getWorkedList().get(0).status >= ConverterHelper.STATUS_COMPLETED, 30000);
        return output;
    }

    @Test
    public void aWavBecomesFlacMp3AndM4aFilesInTheChosenFolderAndInTheLibrary() throws Exception {
        // Each pair is an enum name and the format name ffprobe reports for its output.
        String[][] expected = {{"FLAC", "flac"}, {"MP3", "mp3"}, {"AAC", "mov,mp4,m4a,3gp,3g2,mj2"}};
        for (String[] format : expected) {
            // The suffix is the length of that format name, so each output gets its own name: flac
            // gives 4, mp3 gives 3, and the AAC list gives 23.
            File output = convert(Host.song(wav.getPath()), AudioFormat.valueOf(format[0]), "low_tone_" + format[1].length(), false);
            String[] probed = Host.probe(output);
            assertEquals(format[1], probed[0]);
            // low_tone.wav lasts about 4 s; each output must be within 0.2 s of that.
            assertEquals(4.0, Double.parseDouble(probed[1]), 0.2);
            Host.song(output.getPath());
            ConverterHelper.getInstance().stopConversion();
        }
        // deleteOriginal was false every time, so the source must remain.
        assertTrue(wav.exists());

        // Lame's quality slider: the range it shows is the MP3's bitrate, as opened, at its lowest and at its highest.
        File noise = new File(Host.musicFolder(), "pink_noise.wav");
        // Two 10 s mono pink noise sources with different seeds, merged into one stereo 44.1 kHz
        // file.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anoisesrc=d=10:r=44100:c=pink:s=1", "-f", "lavfi", "-i",
                "anoisesrc=d=10:r=44100:c=pink:s=2", "-filter_complex", "amerge=inputs=2", "-y", noise.getPath()).inheritIO().start().waitFor();
        // Delivers that result to the library; the wait below holds until the new file appears in
        // its song list.
        org.robolectric.Shadows.shadowOf(library).callOnActivityResult(55, android.app.Activity.RESULT_OK, null);
        Host.idleUntil(() -> RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList().stream()
                .anyMatch(track -> track.getPath().equals(noise.getPath())), 10000);
        // Position -1 leaves the slider where the screen opened it; 0 and 9 move it before
        // converting.
        for (int position : new int[]{-1, 0, 9}) {
            String[] shown = new String[1];
            File output = convert(Host.song(noise.getPath()), AudioFormat.MP3, "pink_noise_" + position, false, converter -> {
                ((Spinner) converter.findViewById(R.id.mp3_encoder_spinner)).setSelection(0);
                android.widget.SeekBar slider = converter.findViewById(R.id.quality_progress);
                if (position >= 0)
                    slider.setProgress(position);
                // The label's text is one of the app's hidden strings; its range is the encoder's.
                com.mp3.music.player.invenio.audioconverter.encoder.MP3Encoder lame = new com.mp3.music.player.invenio.audioconverter.encoder.MP3Encoder();
                lame.setLibrary(com.mp3.music.player.invenio.audioconverter.encoder.MP3Encoder.getLibrary(0));
                shown[0] = lame.getQualityValueByProgress(slider.getProgress());
            });
            java.util.regex.Matcher range = java.util.regex.Pattern.compile("(\\d+)-(\\d+)").matcher(shown[0]);
            assertTrue(shown[0], range.find());
            // ffprobe reports bits per second; dividing by 1000 gives kbps, so 192000 becomes 192.
            int kbps = Integer.parseInt(Host.probe(output, "format=bit_rate").get("bit_rate")) / 1000;
            // Both range ends count: the measured kbps must lie between the two numbers shown,
            // inclusive.
            assertTrue(shown[0] + ": " + kbps, kbps >= Integer.parseInt(range.group(1)) && kbps <= Integer.parseInt(range.group(2)));
            ConverterHelper.getInstance().stopConversion();
        }
    }

    @Test
    public void anMp3BecomesAWavAndTheOriginalIsDeletedWhenChosen() throws Exception {
        // city_rain.mp3 is one of the copied samples.
        File mp3 = new File(Host.musicFolder(), "city_rain.mp3");
        File output = convert(Host.song(mp3.getPath()), AudioFormat.WAV, "city_rain_pcm", true);
        assertEquals("wav", Host.probe(output)[0]);
        // The sample lasts about 8 s, so the WAV must be within 0.3 s of that.
        assertEquals(8.0, Double.parseDouble(Host.probe(output)[1]), 0.3);
        assertFalse(mp3.exists());
    }

    @Test
    public void theListShowsTheQueueAndRemovesAQueuedFileAndTheNotificationsCancelStopsTheRunningOne() throws Exception {
        File noise = new File(Host.musicFolder(), "long_noise.wav");
        // A 400 s stereo file, long enough that its conversion is still running during every check
        // below.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anoisesrc=d=400:r=48000", "-ac", "2",
                "-y", noise.getPath()).inheritIO().start().waitFor();
        ConverterService service = Host.bindable(ConverterService.class);
        // Two paths are queued; the first runs and the second waits behind it.
        ConverterHelper helper = ConverterHelper.getInstance().setPaths(noise.getPath(), wav.getPath());
        helper.setFormat(AudioFormat.MP3);
        helper.setOutputFolder(Host.musicFolder().getPath() + "/");
        helper.prepareToConvert(null);
        ConvertedItem item = helper.getWorkedList().get(0);
        Host.idleUntil(() -> item.status == ConverterHelper.STATUS_RUNNING, 20000);

        ConvertListActivity list = org.robolectric.Robolectric.buildActivity(ConvertListActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The rows exist only after layout; row 0 is the running file and row 1 the queued one.
        Host.layout(rows);
        assertEquals("long_noise.wav", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
        assertEquals("low_tone.wav", ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.file_name)).getText().toString());
        // Deleting the queued row leaves only the running item in the worked list.
        rows.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        assertEquals(1, helper.getWorkedList().size());

        // FLAG_NO_CREATE only finds a pending intent that already exists for the service under
        // that request code; its saved intent is what the notification sends.
        Intent cancel = org.robolectric.Shadows.shadowOf(PendingIntent.getService(service, 111,
                new Intent(service, ConverterService.class), PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
        // Delivered straight to onStartCommand, as the system would deliver the tapped action.
        service.onStartCommand(cancel, 0, 1);
        Host.idleUntil(() -> item.result != null, 10000);
        // A stopped conversion ends with a negative code.
        assertTrue(item.result.commandResult < 0);
        Host.settle();
        // Neither the stopped file nor the removed one left an MP3 in the folder.
        assertEquals(0, Host.musicFolder().list((dir, name) -> name.endsWith(".mp3") && (name.contains("long_noise") || name.contains("low_tone"))).length);
    }

    @Test
    public void aRowTappedAsABackgroundConversionEndsPlaysTheSongItShows() throws Exception {
        // The list on the library's tab 3, kept on screen while a conversion runs.
        androidx.recyclerview.widget.RecyclerView tracks = com.mp3.music.player.invenio.musicplayer.LibraryTabs.list(library, 3);
        ConverterHelper helper = ConverterHelper.getInstance().setPaths(wav.getPath()).setFormat(AudioFormat.MP3)
                .setOutputFilename("low_tone_converted").setOutputFolder(Host.musicFolder().getPath() + "/");
        helper.prepareToConvert(null);
        // Waits only until the conversion has started, so it ends later on its worker thread.
        Host.idleUntil(() -> helper.getWorkedList().get(0).status >= ConverterHelper.STATUS_STARTED, 10000);
        // The conversion ends on its worker while the list is on screen, and the last row is
        // tapped before the main thread has run again.
        long end = System.currentTimeMillis() + 30000;
        // Only sleeps, without idling the looper, so whatever the finished conversion posts to the
        // main thread stays queued.
        while (helper.getWorkedList().get(0).status < ConverterHelper.STATUS_COMPLETED && System.currentTimeMillis() < end)
            Thread.sleep(20);
        Thread.sleep(1000);
        android.view.View last = tracks.getChildAt(tracks.getChildCount() - 1);
        // The tap happens while those posts are still pending, against the rows as they were laid
        // out.
        last.performClick();
        // The song now playing must be the one the tapped row's title shows.
        assertEquals(com.mp3.music.player.invenio.musicplayer.LibraryTabs.title(last), com.mp3.music.player.invenio.RingtoneApplication.getApplicationInstance()
                .getMusicServiceHelper().getSong().getName());

        // Running the queued posts and laying the list out again must give five rows, each in
        // song-list order.
        Host.settle();
        Host.layout(tracks);
        com.mp3.music.player.invenio.musicplayer.utils.ListHolder<? extends Track> songs =
                com.mp3.music.player.invenio.RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList();
        assertEquals(5, tracks.getChildCount());
        for (int row = 0; row < tracks.getChildCount(); row++)
            assertEquals(songs.get(row).getName(), com.mp3.music.player.invenio.musicplayer.LibraryTabs.title(tracks.getChildAt(row)));
    }

    @Test
    public void theConverterScreenShowsTheFilesCodec() throws Exception {
        AudioConverterActivity converter = openConverter(Host.song(wav.getPath()));
        android.widget.TextView info = converter.findViewById(R.id.track_info);
        // The codec text fills in asynchronously; waits up to 10 s for it to be non-empty.
        Host.idleUntil(() -> info.getText().length() > 0, 10000);
        // low_tone.wav is sampled at 8000 Hz, and the text must say so.
        assertTrue(info.getText().toString(), info.getText().toString().contains("8000 Hz"));
    }

    @Test
    public void aFinishedDownloadIsConvertedToMp3ThroughTheFactory() throws Exception {
        File download = new File(Host.musicFolder(), "download.wav");
        Files.copy(wav.toPath(), download.toPath());
        AbstractAudioConverter converter = com.mp3.music.player.invenio.audioconverter.converterfactory.AudioConverterFactory.getInstance();
        int[] progress = {0};
        // Keeps the last progress value reported, cut to an int.
        converter.setFFmpegCallback((value, text) -> progress[0] = (int) value);
        converter.removeOriginalFileAfterConversion(true);
        converter.setFormat(AudioFormat.MP3).setMP3EncoderLib("libmp3lame")
                .setOutputFolder(Host.musicFolder().getPath() + "/").setOutputFilename("download.mp3");
        // convert runs on the test thread and returns only once the output is written.
        libffmpeg.CommandResult result = converter.convert(download);
        // On failure the assertion shows the native message.
        assertTrue(result.message, result.commandResult > 0);
        assertEquals("mp3", Host.probe(new File(Host.musicFolder(), "download.mp3"))[0]);
        // At least one progress report above zero must have arrived.
        assertTrue(progress[0] > 0);
        // removeOriginalFileAfterConversion(true) deletes the source.
        assertFalse(download.exists());
    }

    @Test
    public void aNameInUseGetsTheNextFreeNumberInFront() throws Exception {
        // Each round converts the same WAV to tone.mp3; a taken name gets "(n)" in front with the
        // next free n, so the third round gives (2)tone.mp3.
        for (String expected : new String[]{"tone.mp3", "(1)tone.mp3", "(2)tone.mp3"}) {
            AbstractAudioConverter converter = com.mp3.music.player.invenio.audioconverter.converterfactory.AudioConverterFactory.getInstance();
            converter.setFormat(AudioFormat.MP3).setOutputFolder(Host.musicFolder().getPath() + "/").setOutputFilename("tone.mp3");
            // The result's message is the output's full path.
            assertEquals(new File(Host.musicFolder(), expected).getPath(), converter.convert(wav).message);
        }
    }
}
