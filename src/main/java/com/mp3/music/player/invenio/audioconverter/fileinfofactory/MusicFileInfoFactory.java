package com.mp3.music.player.invenio.audioconverter.fileinfofactory;

import com.mp3.music.player.invenio.audioconverter.AbstractMusicFileInfo;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.utils.StorageHelper;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.AudioHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import libffmpeg.CommandResult;

/**
 * Reads an audio file's codec and duration from its header, and finds the audio files on the
 * device's storage.
 */
public class MusicFileInfoFactory {
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".flac", ".ogg", ".oga",
            ".opus", ".wav", ".wma", ".amr", ".3gp", ".mid", ".midi", ".aif", ".aiff", ".mka"};
    private static AbstractMusicFileInfo instance;

    public static synchronized AbstractMusicFileInfo getInstance() {
        if (instance == null)
            instance = new HeaderMusicFileInfo();
        return instance;
    }

    static class HeaderMusicFileInfo extends AbstractMusicFileInfo {

        @Override
        public long getDuration(String path) {
            try {
                return Math.round(header(path).getPreciseTrackLength() * 1000);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public CommandResult getFileCodec(String path) {
            CommandResult result = new CommandResult();
            try {
                AudioHeader header = header(path);
                result.message = header.getFormat() + ", " + header.getBitRate() + " kbps, "
                        + header.getSampleRate() + " Hz, " + header.getChannels();
                result.commandResult = 1;
            } catch (Exception e) {
                result.message = e.getMessage();
            }
            return result;
        }

        /** By the file's content first; formats that reader doesn't know (WAV) by the extension. */
        private static AudioHeader header(String path) throws Exception {
            try {
                return AudioFileIO.readMagic(new File(path)).getAudioHeader();
            } catch (CannotReadException e) {
                return AudioFileIO.read(new File(path)).getAudioHeader();
            }
        }

        @Override
        public String[] scanDeviceFileSystemToFindAudioFiles(DataLoaderProgress progress) {
            List<File> roots = new ArrayList<>();
            roots.add(new File(StorageHelper.getInstance().getInternalStorageDirectory()));
            if (StorageHelper.getInstance().isSDCardPresent())
                roots.add(new File(StorageHelper.getInstance().getExternalStorageDirectory()));
            progress.setMaxProgress(roots.size());
            List<String> found = new ArrayList<>();
            for (int i = 0; i < roots.size(); i++) {
                collect(roots.get(i), found);
                progress.updateProgress(i + 1, roots.get(i).getPath());
            }
            return found.toArray(new String[0]);
        }

        private static void collect(File dir, List<String> found) {
            File[] children = dir.listFiles();
            if (children == null)
                return;
            for (File child : children) {
                if (child.isDirectory()) {
                    collect(child, found);
                } else if (isAudio(child.getName())) {
                    found.add(child.getPath());
                }
            }
        }

        static boolean isAudio(String name) {
            String lower = name.toLowerCase(Locale.ROOT);
            for (String extension : AUDIO_EXTENSIONS) {
                if (lower.endsWith(extension))
                    return true;
            }
            return false;
        }
    }
}
