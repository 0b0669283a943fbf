/*
 * Reads an audio file's tag with jaudiotagger into the shared songTag field and writes edited
 * fields back through a temporary copy. A setSongPath call must come first, since every getter
 * reads songTag and none checks it for null. Saving runs saveTags, then a copy into the app's data
 * directory, then the tag commit on that copy, then a copy back over the original, either as a
 * plain file or through a storage-tree DocumentFile. Results use 3 for success, 2 for failure and
 * 1 for missing tree permission.
 */
package com.mp3.music.player.invenio.tageditor.factory;

import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.BitmapCache;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.tageditor.AbstractTagEditor;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.images.Artwork;

class TagEditor_24 extends AbstractTagEditor {
    /**
     * Tag loaded by setSongPath or setSongPathIgnoreExtension and read by the getters;
     * saveTagsToTempPath replaces it with the tag of the temporary copy.
     */
    private Tag songTag;
    private final String LOG_TAG = getClass().getSimpleName();

    @Override // com.mp3.music.player.invenio.tageditor.AbstractTagEditor
    public int setSongPath(String songPath) {
        if (songPath.startsWith("file://")) {
            songPath = songPath.substring("file://".length());
        }
        File songFile = new File(songPath);
        int returnValue = 3;
        try {
            this.songTag = AudioFileIO.read(songFile).getTag();
            // A file with no tag still reports 3, but gets an empty ID3v2.4 tag so the getters
            // return values instead of failing on null.
            if (this.songTag == null) {
                this.songTag = new ID3v24Tag();
                returnValue = 3;
            }
        } catch (CannotReadException | IOException | ReadOnlyFileException | TagException | InvalidAudioFrameException e) {
            e.printStackTrace();
            // An unreadable file also gets an empty tag, so callers can still fill in fields, but
            // the result is 2.
            this.songTag = new ID3v24Tag();
            returnValue = 2;
        }
        return returnValue;
    }

    @Override // com.mp3.music.player.invenio.tageditor.AbstractTagEditor
    public int setSongPathIgnoreExtension(String songPath) {
        if (songPath.startsWith("file://")) {
            songPath = songPath.substring("file://".length());
        }
        File songFile = new File(songPath);
        int returnValue = 3;
        try {
            // readMagic chooses the reader from the file's contents rather than its extension,
            // unlike AudioFileIO.read in setSongPath.
            this.songTag = AudioFileIO.readMagic(songFile).getTag();
            if (this.songTag == null) {
                this.songTag = new ID3v24Tag();
                returnValue = 3;
            }
        } catch (CannotReadException | IOException | ReadOnlyFileException | TagException | InvalidAudioFrameException e) {
            e.printStackTrace();
            this.songTag = new ID3v24Tag();
            returnValue = 2;
        }
        return returnValue;
    }

    /**
     * getFirst returns only the first value stored for the field.
     */
    @Override // com.mp3.music.player.invenio.tageditor.AbstractTagEditor
    public String getComposer() throws Exception {
        return this.songTag.getFirst(FieldKey.COMPOSER);
    }

    @Override // com.mp3.music.player.invenio.tageditor.AbstractTagEditor
    public String getGenre() throws Exception {
        return this.songTag.getFirst(FieldKey.GENRE);
    }

    @Override // com.mp3.music.player.invenio.tageditor.AbstractTagEditor
    public String getAlbumArtist() throws Exception {
        return this.songTag.getFirst(FieldKey.ALBUM_ARTIST);
    }

    @Override // com.mp3.music.player.invenio.tageditor.AbstractTagEditor
    public String getAlbum() throws Exception {
        return this.songTag.getFirst(FieldKey.ALBUM);
    }

    @Override // com.mp3.music.player.invenio.tageditor.AbstractTagEditor
    public String getTitle() throws Exception {
        return this.songTag.getFirst(FieldKey.TITLE);
    }

    @Override // com.mp3.music.player.invenio.tageditor.AbstractTagEditor
    public String getArtist() throws Exception {
        return this.songTag.getFirst(FieldKey.ARTIST);
    }

    @Override // com.mp3.music.player.invenio.tageditor.AbstractTagEditor
    public String getLyrics() throws Exception {
        return this.songTag.getFirst(FieldKey.LYRICS);
    }

    @Override // com.mp3.music.player.invenio.tageditor.AbstractTagEditor
    public Bitmap getArtwork(String path) throws Exception {
        Bitmap artwork = null;
        try {
            // Only the first embedded picture is decoded, using the app's shared bitmap config.
            Artwork art = this.songTag.getFirstArtwork();
            if (art != null) {
                byte[] imageData = art.getBinaryData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = BitmapCache.PREFERED_BITMAP_CONFIG;
                artwork = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            // Runs even after an OutOfMemoryError, when artwork is still null and the method
            // returns null.
            if (artwork != null) {
                int width = RingtoneApplication.getApplicationInstance().getResources().getDisplayMetrics().widthPixels;
                if (artwork.getWidth() > width) {
                    // Scales down to screen width keeping the aspect ratio, e.g. 2000x1000 on a
                    // 1080-pixel screen gives 1080x(1000*1080/2000) = 1080x540; narrower images
                    // are returned unchanged.
                    artwork = Bitmap.createScaledBitmap(artwork, width, artwork.getHeight() * width / artwork.getWidth(), false);
                }
            }
        }
        return artwork;
    }

    @Override // com.mp3.music.player.invenio.tageditor.AbstractTagEditor
    public int saveNewTagsToMetaData(Track currentTrack, String album, String artist, String albumArtist, String title, String composer, String genre, String lyrics, Bitmap chosenArtwork) {
        // Passes whether the track path can be written directly, which decides whether tree
        // permission is needed.
        int result = saveTags(currentTrack.getPath(), album, artist, albumArtist, title, composer, genre, lyrics, chosenArtwork, Utils.pathIsWritable(currentTrack.getPath()));
        // Album, artist and title are passed to updateTrackInfoInMediaStore only after the file
        // was written back successfully.
        if (result == 3) {
            updateTrackInfoInMediaStore(currentTrack, album, artist, title);
        }
        return result;
    }

    /**
     * Returns 1 without touching the file when the path cannot be written directly and no document
     * tree has been granted.
     */
    private int saveTags(String filePath, String songAlbum, String songArtist, String songAlbumArtist, String songTitle, String songComposer, String songGenre, String songLyrics, Bitmap songArtwrok, boolean isExternalService) {
        if (!isExternalService && !ApplicationPrefrences.getInstance().isTreeUriGranted()) {
            return 1;
        }
        return continueSavingTagsIfPermissionAccess(filePath, songAlbum, songArtist, songAlbumArtist, songTitle, songComposer, songGenre, songLyrics, songArtwrok);
    }

    /**
     * Tags are never written to the original in place: a failed copy gives 2, and the temporary
     * file is copied back only when tagging it returned 3.
     */
    private int continueSavingTagsIfPermissionAccess(String filePath, String songAlbum, String songArtist, String songAlbumArtist, String songTitle, String songComposer, String songGenre, String songLyrics, Bitmap songArtwork) {
        String tempFilePath = copyFileAndGetPath(filePath);
        if (tempFilePath == null) {
            return 2;
        }
        int result = saveTagsToTempPath(tempFilePath, songAlbum, songArtist, songAlbumArtist, songTitle, songComposer, songGenre, songLyrics, songArtwork);
        if (result == 3) {
            return copyFileToOriginalPlace(tempFilePath, filePath);
        }
        return result;
    }

    /**
     * Re-reads the tag from the temporary copy, sets each non-empty field, optionally replaces the
     * artwork, and commits. Any read, write or tag error gives 2. A null or empty argument leaves
     * the existing value, so a field cannot be cleared this way.
     */
    private int saveTagsToTempPath(String tempFilePath, String songAlbum, String songArtist, String songAlbumArtist, String songTitle, String songComposer, String songGenre, String songLyrics, Bitmap songArtwork) {
        int returnValue = 3;
        try {
            // AudioFileIO.read picks the reader by extension, which is why copyFileAndGetPath
            // gives the copy the original's extension.
            AudioFile songFile = AudioFileIO.read(new File(tempFilePath));
            this.songTag = songFile.getTag();
            if (this.songTag == null) {
                this.songTag = new ID3v24Tag();
            }
            if (isFieldIsNotEmpty(songAlbum)) {
                this.songTag.setField(FieldKey.ALBUM, songAlbum);
            }
            if (isFieldIsNotEmpty(songArtist)) {
                this.songTag.setField(FieldKey.ARTIST, songArtist);
            }
            if (isFieldIsNotEmpty(songAlbumArtist)) {
                this.songTag.setField(FieldKey.ALBUM_ARTIST, songAlbumArtist);
            }
            if (isFieldIsNotEmpty(songTitle)) {
                this.songTag.setField(FieldKey.TITLE, songTitle);
            }
            if (isFieldIsNotEmpty(songComposer)) {
                this.songTag.setField(FieldKey.COMPOSER, songComposer);
            }
            if (isFieldIsNotEmpty(songGenre)) {
                this.songTag.setField(FieldKey.GENRE, songGenre);
            }
            if (isFieldIsNotEmpty(songLyrics)) {
                this.songTag.setField(FieldKey.LYRICS, songLyrics);
            }
            if (songArtwork != null) {
                FileOutputStream fos = null;
                File fileToDelete = null;
                try {
                    // The picture is stored through a JPEG file in the cache directory, because
                    // AndroidArtwork is built from a file.
                    fileToDelete = File.createTempFile("prefix", "extension", RingtoneApplication.getApplicationInstance().getCacheDir());
                    fos = new FileOutputStream(fileToDelete);
                    Bitmap bitmap = songArtwork;
                    float expectedThumbWidth = 500.0f;
                    // Height keeps the aspect ratio at a 500-pixel width, e.g. 1200x800 gives
                    // 800/1200*500 = 333.3, truncated to 333, so the picture becomes 500x333.
                    float expectedThumbHeight = ((float) bitmap.getHeight()) / ((float) bitmap.getWidth()) * expectedThumbWidth;
                    if (((float) bitmap.getWidth()) > expectedThumbWidth) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) expectedThumbWidth, (int) expectedThumbHeight, false);
                    }
                    // Quality 90 JPEG; images 500 pixels wide or less are compressed at their own
                    // size.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
                if (fileToDelete != null) {
                    AndroidArtwork scaledArtwork = AndroidArtwork.createArtworkFromFile(fileToDelete);
                    try {
                        // Removing existing artwork first leaves the new picture as the only one,
                        // which getFirstArtwork then returns.
                        this.songTag.deleteArtworkField();
                        this.songTag.setField(scaledArtwork);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    fileToDelete.deleteOnExit();
                }
            }
            // commit writes to the temporary copy, because songFile was read from tempFilePath.
            songFile.setTag(this.songTag);
            songFile.commit();
        } catch (IOException | ReadOnlyFileException | CannotReadException | CannotWriteException | TagException | InvalidAudioFrameException exception) {
            exception.printStackTrace();
            returnValue = 2;
        }
        return returnValue;
    }

    /**
     * Copies the track into the app's private data directory and returns the copy's path, or null
     * when the data directory is unknown, space is short or any stream step throws.
     */
    private String copyFileAndGetPath(String currentFilePath) {
        InputStream inputStream;
        OutputStream outputStream;
        String tempFilepath = null;
        long fileSize = 0;
        try {
            inputStream = new FileInputStream(new File(currentFilePath));
            fileSize = new File(currentFilePath).length();
            String packageDirectory = getApplicationRootDirectory();
            if (packageDirectory == null) {
                return null;
            }
            // Example: a 10 MB file with 10.5 MB free leaves 0.5 MB, under the required 1 MB, so
            // null is returned; 12 MB free leaves 2 MB and the copy goes ahead.
            double freeSpace = new File(packageDirectory).getFreeSpace();
            double d = fileSize;
            // Require at least 10% of the file size to remain free after copying
            if (freeSpace - d < d * 0.1d) {
                return null;
            }
            // The millisecond timestamp separates copies made at different times; the extension is
            // kept for the extension-based read that follows.
            tempFilepath = packageDirectory + "/tempfile" + System.currentTimeMillis() + "." + getExtensionOfFile(currentFilePath);
            outputStream = new FileOutputStream(tempFilepath);
            int length = 1024;
            byte[] buffer = new byte[length];
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            tempFilepath = null;
        }
        return tempFilepath;
    }

    /**
     * Returns the text after the last dot, e.g. "/music/song.mp3" gives "mp3".
     */
    private String getExtensionOfFile(String currentFilePath) {
        String[] file = currentFilePath.split("\\.");
        return file[file.length - 1];
    }

    /**
     * Writes the tagged copy over the original and deletes the copy only once the whole copy has
     * finished; a missing DocumentFile or any exception gives 2.
     */
    private int copyFileToOriginalPlace(String tempFilePath, String currentFilePath) {
        InputStream inputStream;
        OutputStream outputStream;
        int returnValue = 3;
        try {
            File f = new File(tempFilePath);
            inputStream = new FileInputStream(f);
            // Directly writable paths use a plain file stream; other paths must be reached through
            // the granted document tree.
            if (Utils.pathIsWritable(currentFilePath)) {
                outputStream = new FileOutputStream(new File(currentFilePath));
            } else {
                DocumentFile documentFile = Utils.getDocumentFileFromTree(currentFilePath);
                if (documentFile == null) {
                    return 2;
                }
                ContentResolver contentResolver = RingtoneApplication.getApplicationInstance().getContentResolver();
                // Mode "wt" truncates the target, so a shorter tagged file leaves none of the old
                // file's trailing bytes behind.
                outputStream = contentResolver.openOutputStream(documentFile.getUri(), "wt");
            }
            int length = 1024;
            byte[] buffer = new byte[length];
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                if (outputStream != null) {
                    outputStream.write(buffer, 0, len);
                }
            }
            inputStream.close();
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            f.delete();
        } catch (Exception exception) {
            exception.printStackTrace();
            returnValue = 2;
        }
        return returnValue;
    }

    /**
     * Gives the app's private data directory from its own PackageInfo, or null if the package
     * lookup fails, which makes copyFileAndGetPath return null.
     */
    private String getApplicationRootDirectory() {
        PackageManager packageManager = RingtoneApplication.getApplicationInstance().getPackageManager();
        String packageName = RingtoneApplication.getApplicationInstance().getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only for a non-null, non-empty string; whitespace alone counts as not empty.
     */
    private boolean isFieldIsNotEmpty(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            return false;
        }
        return true;
    }
}
