package com.mp3.music.player.invenio.audioconverter.fileinfofactory;

import com.mp3.music.player.invenio.audioconverter.AbstractMusicFileInfo;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.StorageHelper;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import libffmpeg.CommandResult;

/**
 * Reads an audio file's codec and duration from its header, and finds the audio files on the
 * device's storage, leaving out the folders that the settings' scanner boxes skip.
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

        private static AudioHeader header(String path) throws Exception {
            return audioFile(path).getAudioHeader();
        }

        /** By the file's content first; formats that reader doesn't know (WAV) by the extension. */
        private static AudioFile audioFile(String path) throws Exception {
            try {
                return AudioFileIO.readMagic(new File(path));
            } catch (CannotReadException e) {
                return AudioFileIO.read(new File(path));
            }
        }

        /**
         * The records that LocalTrack(String) reads, one for each audio file found: its path,
         * title, artist, album and duration in ms, joined by "__,__". The walk fills the first half
         * of the progress, whose maximum the loader has set to 100; the local store's sync fills
         * the second half.
         */
        @Override
        public String[] scanDeviceFileSystemToFindAudioFiles(DataLoaderProgress progress) {
            List<File> roots = new ArrayList<>();
            roots.add(new File(StorageHelper.getInstance().getInternalStorageDirectory()));
            if (StorageHelper.getInstance().isSDCardPresent())
                roots.add(new File(StorageHelper.getInstance().getExternalStorageDirectory()));
            List<String> found = new ArrayList<>();
            String skippedFolders = GlobalPreferences.getInstance().getScannerParams();
            for (File root : roots)
                collect(root, true, skippedFolders, found);
            String[] records = new String[found.size()];
            for (int i = 0; i < records.length; i++) {
                records[i] = record(found.get(i));
                if (progress != null)
                    progress.updateProgress(i * 50 / records.length, found.get(i));
            }
            return records;
        }

        /** A file whose tags can't be read keeps its name without the extension, and no duration. */
        private static String record(String path) {
            String name = new File(path).getName();
            String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
            String artist = "", album = "";
            long duration = 0;
            try {
                AudioFile audio = audioFile(path);
                Tag tag = audio.getTag();
                if (tag != null) {
                    if (!text(tag, FieldKey.TITLE).isEmpty())
                        title = text(tag, FieldKey.TITLE);
                    artist = text(tag, FieldKey.ARTIST);
                    album = text(tag, FieldKey.ALBUM);
                }
                duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            } catch (Exception e) {
                // listed by its name
            }
            return path + "__,__" + title + "__,__" + artist + "__,__" + album + "__,__" + duration;
        }

        /** A WAV file's INFO texts end in a NUL, which the tag reader keeps. */
        private static String text(Tag tag, FieldKey key) {
            return tag.getFirst(key).replace("\u0000", "");
        }

        private static void collect(File dir, boolean atRoot, String skippedFolders, List<String> found) {
            File[] children = dir.listFiles();
            if (children == null)
                return;
            for (File child : children) {
                if (child.isDirectory()) {
                    if (!isSkipped(child, atRoot, skippedFolders))
                        collect(child, false, skippedFolders, found);
                } else if (isAudio(child.getName())) {
                    found.add(child.getPath());
                }
            }
        }

        /**
         * The folders that the settings' scanner boxes skip, each box by its index in the stored
         * flags: 0 the Android folder at a storage's root, 1 hidden folders, 2 temporary folders.
         */
        static boolean isSkipped(File folder, boolean atRoot, String skippedFolders) {
            String name = folder.getName();
            return skippedFolders.contains("0") && atRoot && name.equals("Android")
                    || skippedFolders.contains("1") && name.startsWith(".")
                    || skippedFolders.contains("2") && (name.equalsIgnoreCase("temp") || name.equalsIgnoreCase("tmp"));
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
