package com.mp3.music.player.invenio.tageditor.factory;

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

/**
 * Tag editor backed by jaudiotagger_26. Its int results are 1 when there is no write permission, 2
 * on failure and 3 on success. sb collects a short step trace for each call.
 */
class TagEditor_26 extends AbstractTagEditor {
    private final String LOG_TAG = getClass().getSimpleName();

    protected Tag songTag;

    @Override
    public int setSongPath(String songPath) {

        // The trace is reset here for each new song. The save path below appends to it without
        // resetting.
        sb = new StringBuilder();
        sb.append("ssp: 1 ").append("p: ").append(songPath).append(" ");

        File f = new File(songPath);
        AudioFile audioFile = null;
        try {
            audioFile = AudioFileIO.read(f);
            songTag = audioFile.getTag();
            if (songTag == null) {
                songTag = new ID3v24Tag();
            }
            sb.append("2 ");
        } catch (CannotReadException | IOException | ReadOnlyFileException | TagException | InvalidAudioFrameException e) {
            e.printStackTrace();
            // Even on a read failure songTag is left as an empty ID3v2.4 tag, so the getters find
            // a tag rather than null.
            songTag = new ID3v24Tag();
            sb.append("3 err: ").append(e.getMessage()).append(" ");
            return 2;
        }
        sb.append("4; ");
        return 3;
    }

    @Override
    public int setSongPathIgnoreExtension(String songPath) {

        sb = new StringBuilder();
        sb.append("sspignre: 1 ");

        // Paths given as file URIs are turned into plain file paths before being opened.
        final String filePrefix = "file://";
        if (songPath.startsWith(filePrefix)) {
            songPath = songPath.substring(filePrefix.length());
        }

        File f = new File(songPath);
        AudioFile audioFile = null;
        try {
            // Passing true reads the file without relying on its extension to choose the format.
            audioFile = AudioFileIO.readMagic(f);
            songTag = audioFile.getTag();
            if (songTag == null) {
                songTag = new ID3v24Tag();
            }
            sb.append("2 ");
        } catch (CannotReadException | IOException | ReadOnlyFileException | TagException | InvalidAudioFrameException e) {
            e.printStackTrace();
            sb.append("3 err:").append(e.getMessage());
            songTag = new ID3v24Tag();
            return 2;
        }
        sb.append("4; ");
        return 3;
    }

    /** A WAV's INFO texts keep the NUL that ends each of them in the file; a field holds the text alone. */
    private String text(FieldKey key) {
        return songTag.getFirst(key).replace("\u0000", "");
    }

    @Override
    public String getComposer() throws Exception {
        return text(FieldKey.COMPOSER);
    }

    @Override
    public String getGenre() throws Exception {
        return text(FieldKey.GENRE);
    }

    @Override
    public String getAlbumArtist() throws Exception {
        return text(FieldKey.ALBUM_ARTIST);
    }

    @Override
    public String getAlbum() throws Exception {
        return text(FieldKey.ALBUM);
    }

    @Override
    public String getTitle() throws Exception {
        return text(FieldKey.TITLE);
    }

    @Override
    public String getArtist() throws Exception {
        return text(FieldKey.ARTIST);
    }

    @Override
    public String getLyrics() throws Exception {
        return text(FieldKey.LYRICS);
    }

    @Override
    public Bitmap getArtwork(String songPath) throws Exception {

        Bitmap artworkFromTag = null;

        try {
            // Returns null when the tag has no artwork, or when decoding runs out of memory.
            Artwork artwork = songTag.getFirstArtwork();
            if (artwork != null) {
                byte[] rawArt = artwork.getBinaryData();
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                bfo.inPreferredConfig = BitmapCache.PREFERED_BITMAP_CONFIG;
                artworkFromTag = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }

        return artworkFromTag;
    }

    @Override
    public int saveNewTagsToMetaData(Track track, String album, String artist, String albumArtist, String title, String composer, String genre, String lyrics, Bitmap artwork) {
        String path = track.getPath();
        sb.append("snttmd: 1 ").append("p: ").append(path).append(" ");
        boolean pathIsWritable = Utils.pathIsWritable(path);
        sb.append("pathiswr: ").append(pathIsWritable).append(" ");
        // Tag fields are passed along as given. Empty or null values are skipped later, so they
        // leave existing tag values unchanged.
        int result = saveTags(path, album, artist, albumArtist, title, composer, genre, lyrics, artwork, pathIsWritable);
        // MediaStore is updated only after the file itself was saved, so it never shows tags that
        // did not reach the file.
        if (result == 3) {
            updateTrackInfoInMediaStore(track, album, artist, title);
        }
        if (result == 3 && sb.toString().contains("err")) {
        }
        return result;
    }

    private int saveTags(String songPath, String album, String artist, String albumArtist, String title, String composer, String genre, String lyrics, Bitmap artwork, boolean pathIsWritable) {

        sb.append("savetags: 1 ");
        boolean isPathWritable = pathIsWritable;
        // With neither a writable path nor a granted tree URI there is no way to write back, so
        // this returns 1 before copying anything.
        if (!isPathWritable && !ApplicationPrefrences.getInstance().isTreeUriGranted()) {
            sb.append("2 ");
            return 1;
        } else {
            sb.append("3; ");
            // Saving goes on when the path is directly writable or a tree URI has been granted,
            // since the write back can then use either a plain file stream or a DocumentFile.
            return continueSavingTagsIfPermissionAccess(songPath, album, artist, albumArtist, title, composer, genre, lyrics, artwork);
        }
    }

    /**
     * Tags are written into a private copy first. The original is overwritten only after the copy
     * has been committed, so a failed tag write leaves the original file untouched. Returns 2 when
     * the copy cannot be made.
     */
    private int continueSavingTagsIfPermissionAccess(String songPath, String album, String artist, String albumArtist, String title, String composer, String genre, String lyrics, Bitmap artwork) {

        String songCopyPath = null;
        songCopyPath = copyFileAndGetPath(songPath);
        sb.append("cst: 1 ").append(songCopyPath).append(" ");
        int result;
        if (songCopyPath != null) {
            result = saveTagsToTempPath(songCopyPath, album, artist, albumArtist, title, composer, genre, lyrics, artwork);
            sb.append("3 res: ").append(result).append("; ");
            if (result == 3) {
                result = copyFileToOriginalPlace(songCopyPath, songPath);
            }
        } else {
            sb.append("2 ");
            return 2;
        }
        return result;
    }

    private int saveTagsToTempPath(String songPath, String album, String artist, String albumArtist, String title, String composer, String genre, String lyrics, Bitmap artwork) {
        try {
            sb.append("savetotemp: 1 ");

            // The copy is read afresh, and songTag now refers to the copy's tag.
            AudioFile audioFile = AudioFileIO.read(new File(songPath));
            songTag = audioFile.getTag();
            if (songTag == null) {
                songTag = new ID3v24Tag();
            }

            // Only non-empty values are set. A null or empty argument keeps the value already in
            // the tag.
            if (isFieldIsNotEmpty(album)) songTag.setField(FieldKey.ALBUM, album);
            if (isFieldIsNotEmpty(artist)) songTag.setField(FieldKey.ARTIST, artist);
            if (isFieldIsNotEmpty(albumArtist)) songTag.setField(FieldKey.ALBUM_ARTIST, albumArtist);
            if (isFieldIsNotEmpty(title)) songTag.setField(FieldKey.TITLE, title);
            if (isFieldIsNotEmpty(composer)) songTag.setField(FieldKey.COMPOSER, composer);
            if (isFieldIsNotEmpty(genre)) songTag.setField(FieldKey.GENRE, genre);
            if (isFieldIsNotEmpty(lyrics)) songTag.setField(FieldKey.LYRICS, lyrics);

            sb.append("2 ");

            if (artwork != null) {
                File file = null;
                FileOutputStream stream = null;

                try {
                    // The resized artwork goes through a cache file because the artwork object is
                    // built from a file.
                    file = File.createTempFile("prefix", "extension", RingtoneApplication.getApplicationInstance().getCacheDir());
                    stream = new FileOutputStream(file);

                    // Artwork wider than 500px is scaled down to 500px width, keeping the aspect ratio
                    float imageWidthInPX = (float)artwork.getWidth();
                    // The height keeps the aspect ratio at a width of 500. For a 1000x800 image
                    // this gives 0.8 * 500 = 400, so the result is 500x400. It is only used when
                    // the width is over 500.
                    float newHeight = (artwork.getHeight() / imageWidthInPX) * 500;

                    // Images 500 px wide or narrower are compressed at their own size.
                    Bitmap bitmapResized = (artwork.getWidth() > 500)? Bitmap.createScaledBitmap(artwork, 500, (int)newHeight, false) : artwork;
                    bitmapResized.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    sb.append("3 ");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != stream) {
                        stream.close();
                    }
                }

                if (null != file) {
                    sb.append("4 ");

                    // FLAC and Vorbis tags ask the picture for its size, which AndroidArtwork
                    // doesn't read itself.
                    final AndroidArtwork jaudioCoverArt = new AndroidArtwork() {
                        @Override
                        public boolean setImageFromData() {
                            BitmapFactory.Options size = new BitmapFactory.Options();
                            size.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(getBinaryData(), 0, getBinaryData().length, size);
                            setWidth(size.outWidth);
                            setHeight(size.outHeight);
                            return size.outWidth > 0;
                        }
                    };
                    jaudioCoverArt.setFromFile(file);

                    try {
                        // Existing artwork is removed first so the new image replaces it rather
                        // than being added as another picture.
                        songTag.deleteArtworkField();
                        songTag.setField(jaudioCoverArt);
                        sb.append("5 ");
                    } catch (Exception e) {
                        e.printStackTrace();
                        sb.append("5.1 err: ").append(e.getMessage()).append(" ");
                        return 2;
                    }

                    // The cache file is only marked for deletion when the process exits.
                    file.deleteOnExit();
                }
            }

            // The commit writes to the temporary copy, not to the original path.
            audioFile.setTag(songTag);
            audioFile.commit();
            sb.append("6; ");
            return 3;
        } catch (IOException | ReadOnlyFileException | CannotReadException | CannotWriteException | TagException | InvalidAudioFrameException e) {
            e.printStackTrace();
            sb.append("6.1 err:").append(e.getMessage()).append("; ");
        }

        return 2;
    }

    private String copyFileAndGetPath(String songPath) {
        Exception e;
        sb.append("copyfileres: 1 ");
        try {
            final File tempFile = new File(songPath);
            final InputStream src = new FileInputStream(tempFile);
            long fileSize =  new File(songPath).length();
            String applicationRootPath1 = getApplicationRootDirectory();
            String path;
            if(applicationRootPath1 == null) {
                return null;
            } else {
                sb.append("2 ");
            }

            // Require the free space left after copying to be at least 10% of the file size
            if((new File(applicationRootPath1).getFreeSpace() - fileSize) < (fileSize * 0.10)) {
                return null;
            }

            try {
                sb.append("3 ");
                // The copy name is dataDir + "/tempfile" + current millis + "." + the text after
                // the last dot of the source path. The timestamp keeps successive copies from
                // sharing a name.
                path = applicationRootPath1 + "/tempfile" + System.currentTimeMillis() + "." + getExtensionOfFile(songPath);
                sb.append("path ").append(path).append(" ");
                OutputStream out = new FileOutputStream(path);
                final byte[] buffer = new byte[1024];
                int l;
                while ((l = src.read(buffer)) != -1)
                    out.write(buffer, 0, l);

                src.close();
                out.flush();
                out.close();
                sb.append("4 ;");
                return path;
            } catch (Exception e2) {
                e = e2;
            }
            sb.append("4.1 err:").append(e.getMessage()).append("; ");
            e.printStackTrace();
            return null;
        } catch (Exception e3) {
            e = e3;
        }
        sb.append("4.1 err:").append(e.getMessage()).append("; ");
        e.printStackTrace();
        return null;
    }

    private int copyFileToOriginalPlace(String copyPath, String originalPath){
        sb.append("copyfile: 1 ");

        try {
            File src = new File(copyPath);

            final InputStream src1 = new FileInputStream(src);

            OutputStream out;

            // A directly writable path gets a plain file stream. Any other path goes through the
            // granted document tree, and returns 2 if no DocumentFile matches it.
            if (Utils.pathIsWritable(originalPath)) {
                sb.append("2 ");
                out = new FileOutputStream(new File(originalPath));
            } else {
                sb.append("3 ");
                DocumentFile documentFile = Utils.getDocumentFileFromTree(originalPath);
                if (documentFile == null) {
                    sb.append("3.2 ");
                    return 2;
                } else {
                    sb.append("3.1 ");
                    out = RingtoneApplication.getApplicationInstance().getContentResolver().openOutputStream(documentFile.getUri(), "wt");
                }
            }

            final byte[] buffer = new byte[1024];
            int l;
            while ((l = src1.read(buffer)) != -1) {
                if(out != null) {
                    out.write(buffer, 0, l);
                }
            }

            src1.close();
            if(out != null) {
                out.flush();
                out.close();
            }

            // The temporary copy is removed once its bytes have been written back over the
            // original.
            src.delete();

            sb.append("4; ");
            return 3;
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("5 err: ").append(e.getMessage()).append("; ");
        }
        return 2;
    }

    private String getApplicationRootDirectory() {
        PackageManager packageService = RingtoneApplication.getApplicationInstance().getPackageManager();
        String packageName = RingtoneApplication.getApplicationInstance().getPackageName();
        String applicationRootDirectory = null;
        try {
            applicationRootDirectory = packageService.getPackageInfo(packageName, 0).applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationRootDirectory;
    }

    /**
     * True for any string with at least one character, including whitespace only.
     */
    protected boolean isFieldIsNotEmpty(String f) {
        return f != null && !f.isEmpty();
    }

    /**
     * The text after the last dot. For a path with no dot, the whole path is returned.
     */
    private String getExtensionOfFile(String path){
        String[] p = path.split("\\.");
        return p[p.length - 1];
    }
}
