/*
 * Edits the audio tags of a song reached through a content URI by copying its bytes into an app
 * cache file, letting jaudiotagger read and change that copy, then streaming the copy back over
 * the original document. setSongUri fills the shared cache file `src` and the inherited `songTag`.
 * saveNewTagsToMetaData reuses `src` while it is still set and otherwise copies again. It then
 * writes the fields and artwork, commits them to the cache copy, overwrites the document and
 * refreshes the Track from MediaStore. Return codes are 3 for success, 2 for general failure and 1
 * for a SecurityException, and step markers are appended to `sb` along the way.
 */
package com.mp3.music.player.invenio.tageditor.factory;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Track;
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
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.images.AndroidArtwork;

public class TagEditor_29 extends TagEditor_26 {
    /**
     * Cache copy shared by both public methods, where null means there is no usable copy; it is
     * cleared after a successful write-back so the next save makes a fresh copy.
     */
    File src = null;

    @Override
    public int setSongPathIgnoreExtension(String p) {
        // Path-based loading is not used by this editor, so it always answers 2, the same code
        // setSongUri gives on failure.
        return 2;
    }

    @Override
    public int setSongUri(Uri uri) {
        sb = new StringBuilder();
        sb.append("ssp: 1 ").append("p: " + uri).append(" ");

        // initSrcFile replaces `src` and leaves it null on any failure while opening or copying,
        // which the check below turns into an empty ID3v2.4 tag and code 2.
        initSrcFile(uri);
        if (src == null) {
            songTag = new ID3v24Tag();
            sb.append("3 err: no source ");
            return 2;
        }
        try {
            // readMagic is used instead of read, so the reader is chosen from the file's contents
            // rather than from the cache file's name.
            AudioFile f = AudioFileIO.readMagic(src);
            songTag = f.getTag();

            if (songTag == null) {
                songTag = new ID3v24Tag();
            }
            sb.append("2 ");
        } catch (CannotReadException | IOException | ReadOnlyFileException | TagException | InvalidAudioFrameException e) {
            e.printStackTrace();
            // An empty tag stands in after a failed read so later field access on `songTag` does
            // not meet null.
            songTag = new ID3v24Tag();
            sb.append("3 err: ").append(e.getMessage()).append(" ");
            return 2;
        }

        songTag.getFirst(FieldKey.LYRICS);
        sb.append("4; ");

        return 3;
    }

    // Copies the content behind the uri into a cache file so the tag library can work on a plain File
    private void initSrcFile(Uri uri) {
        Cursor returnCursor;
        // The millisecond prefix keeps repeated copies apart, so a document shown as song.mp3 is
        // cached as "cache" + millis + "song.mp3". If the display name column is null, string
        // concatenation appends the text null.
        String fileName = "cache" + System.currentTimeMillis();
        returnCursor =
                RingtoneApplication.getApplicationInstance().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (returnCursor != null && returnCursor.moveToFirst()) {
            String displayName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            if (displayName != null) {
                // Keeping only the last path element means the copy lands directly in the cache
                // directory even if the display name contains separators.
                displayName = new File(displayName).getName();
            }
            fileName = fileName + displayName;
            returnCursor.close();
        }
        InputStream in = null;
        OutputStream out = null;

        ParcelFileDescriptor pfd = null;
        // Reset first so that a failure below leaves null rather than an earlier song's copy.
        src = null;
        try {
            pfd = RingtoneApplication.getApplicationInstance().getContentResolver().openFileDescriptor((uri), "r");
            src = new File(RingtoneApplication.getApplicationInstance().getCacheDir().getPath(), fileName);

            in = new FileInputStream(pfd.getFileDescriptor());
            out = new FileOutputStream(src);

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            pfd.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written copy is deleted so a truncated file is never left as `src`.
            if (src != null) {
                src.delete();
            }
            src = null;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public int saveNewTagsToMetaData(Track song, String newAlbumName, String newArtist, String newAlbumArtist, String newTrackName, String newComposer,
                                     String newTrackGenre, String newLyrics, Bitmap albumArt) {
        OutputStream out = null;
        FileInputStream in = null;
        AudioFile f;
        Uri uri;
        try {
            // Turns the MediaStore item URI for the track id into its document URI, which becomes
            // the target of the final write-back.
            Uri uri1 = MediaStore.getDocumentUri(RingtoneApplication.getApplicationInstance(), Utils.getUri(song.getLongId()));
            uri = DocumentFile.fromSingleUri(RingtoneApplication.getApplicationInstance(), uri1).getUri();

            // `src` is still set only if setSongUri ran and no save has cleared it since;
            // otherwise the track's bytes are copied again here.
            if (src == null) {
                initSrcFile(Utils.getUri(song.getLongId()));
            }
            // Unlike readMagic, AudioFileIO.read chooses the reader from the file name, which here
            // ends with the document's display name.
            f = AudioFileIO.read(src);
            songTag = f.getTag();

            if (songTag == null) {
                songTag = new ID3v24Tag();
            }

            // Each field is written only when the inherited isFieldIsNotEmpty check passes, so
            // rejected values leave the existing tag value unchanged.
            if (isFieldIsNotEmpty(newAlbumName)) {
                songTag.setField(FieldKey.ALBUM, newAlbumName);
            }
            if (isFieldIsNotEmpty(newArtist)) {
                songTag.setField(FieldKey.ARTIST, newArtist);
            }
            if (isFieldIsNotEmpty(newAlbumArtist)) {
                songTag.setField(FieldKey.ALBUM_ARTIST, newAlbumArtist);
            }

            if (isFieldIsNotEmpty(newTrackName)) {
                songTag.setField(FieldKey.TITLE, newTrackName);
            }

            if (isFieldIsNotEmpty(newComposer)) {
                songTag.setField(FieldKey.COMPOSER, newComposer);
            }

            if (isFieldIsNotEmpty(newTrackGenre)) {
                songTag.setField(FieldKey.GENRE, newTrackGenre);
            }

            if (isFieldIsNotEmpty(newLyrics)) {
                songTag.setField(FieldKey.LYRICS, newLyrics);
            }
            sb.append("2 ");
        } catch (SecurityException se) {
            se.printStackTrace();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
        if (null != albumArt) {
            try {
                File tempArt = null;
                FileOutputStream fos = null;
                try {
                    tempArt = File.createTempFile("prefix", "extension", RingtoneApplication.getApplicationInstance().getCacheDir());
                    fos = new FileOutputStream(tempArt);
                    // Only wide images are scaled: a 1000x800 bitmap gives ratio 0.8 and becomes
                    // 500x400, while anything 500 pixels wide or narrower is compressed as is at
                    // JPEG quality 90.
                    float aspectRatio = albumArt.getHeight() / (float) albumArt.getWidth();
                    int width = 500;
                    int height = (int) (aspectRatio * width);
                    Bitmap thumbnail = albumArt.getWidth() > 500 ?
                            Bitmap.createScaledBitmap(albumArt, width, height, false) : albumArt;

                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    sb.append("3 ");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null)
                        fos.close();
                }

                // Artwork is attached whenever the temp file was created, and its contents are
                // read back through createArtworkFromFile.
                if (null != tempArt) {
                    sb.append("4 ");
                    AndroidArtwork artwork = AndroidArtwork.createArtworkFromFile(tempArt);
                    try {
                        // Existing artwork is removed first so the new image replaces it instead
                        // of being added beside it.
                        songTag.deleteArtworkField();
                        songTag.setField(artwork);
                        sb.append("5 ");
                    } catch (Exception e) {
                        e.printStackTrace();
                        sb.append("5.1 err: ").append(e.getMessage()).append(" ");
                    }

                    // deleteOnExit only schedules removal for when the VM exits, so the temp image
                    // stays in the cache until then.
                    tempArt.deleteOnExit();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
        }
        try {
            // commit writes to the cache copy only, and the user's document is unchanged until the
            // copy below.
            f.setTag(songTag);
            f.commit();
            sb.append("6; ");
        } catch (SecurityException se) {
            se.printStackTrace();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }

        try {
            // Write the edited cache file back to the original document
            try {

                // Mode "wt" truncates the document, so a shorter edited file does not leave old
                // trailing bytes behind.
                out = RingtoneApplication.getApplicationInstance().getContentResolver().openOutputStream(uri, "wt");
                in = new FileInputStream(src);

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (out != null) {
                        out.write(buffer, 0, read);
                    }
                }
                // Clearing `src` after a full copy forces the next save to read the document
                // afresh.
                src.delete();
                src = null;

            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            } finally {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }

            // Maps the document URI back to its MediaStore URI so the row can be re-read after the
            // rewrite.
            Utils.logForDebug(getClass().getSimpleName(), "URI " + MediaStore.getMediaUri(RingtoneApplication.getApplicationInstance(), Uri.parse(uri.toString())));
            Cursor cursor = RingtoneApplication.getApplicationInstance().getContentResolver().query(MediaStore.getMediaUri(RingtoneApplication.getApplicationInstance(),
                    Uri.parse(uri.toString())), null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                final int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                final int nameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                final int artistNameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                final int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                final int albumNameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                final int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                final int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                final int displayNameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                final long id = cursor.getLong(idIndex);
                // Missing columns fall back to NO_NAME for the display name, -1 for album and
                // artist ids, and 1 for the duration.
                final String displayName = !cursor.isNull(displayNameIndex) ? cursor.getString(displayNameIndex) : Entity.NO_NAME;
                final long albumId = !cursor.isNull(albumIdIndex) ? cursor.getLong(albumIdIndex) : -1;
                final long artistID = !cursor.isNull(artistIdIndex) ? cursor.getLong(artistIdIndex) : -1;
                final long duration = !cursor.isNull(durationIndex) ? cursor.getLong(durationIndex) : 1;
                song.setId(id, null);
                // Name, artist and album come from the edit arguments rather than the re-read row;
                // a null artist or album becomes NO_NAME, while the name is set exactly as passed.
                song.setName(newTrackName);
                song.artist = newArtist != null ? newArtist : Entity.NO_NAME;
                song.artistID = artistID;
                song.album = newAlbumName != null ? newAlbumName : Entity.NO_NAME;
                song.albumID = albumId;
                song.duration = duration;
                song.displayName = displayName != null ? displayName : Entity.NO_NAME;
                cursor.close();
            }
            // Reloads the full song list through the app's data loader.
            RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList();
            return 3;
        } catch (SecurityException se) {
            se.printStackTrace();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }
}
