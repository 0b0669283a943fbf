/*
 * Converts audio with the native transcode routine into the app cache, then copies the result into
 * the media store. convert records the Uri and delegates to startConversion, which takes one of
 * two paths. When the inherited audioFile is set, it transcodes that file path. Otherwise it opens
 * the stored Uri through the content resolver and hands the descriptor to ffmpeg as a pipe input,
 * together with the duration read from MediaStore. Exceptions are caught and printed along the
 * way, so callers receive a CommandResult rather than an exception.
 */
package com.mp3.music.player.invenio.audioconverter.converterfactory;

import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.AbstractAudioConverter;
import com.mp3.music.player.invenio.utils.MediaStoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

import libffmpeg.CommandResult;
import libffmpeg.CpuArchHelper;

public class AudioConverterNativeNew extends AbstractAudioConverter {

    /**
     * Set by convert and read only on the Uri path of startConversion, which runs when audioFile
     * is null.
     */
    private Uri uri = null;

    /**
     * Starts from an empty CommandResult, so if startConversion throws, the exception message is
     * still returned in result.message.
     */
    @Override
    public CommandResult convert(Uri uri) {
        this.uri = uri;
        CommandResult result = new CommandResult();
        try {
            result = startConversion();
        } catch (Exception e) {
            e.printStackTrace();
            result.message = e.getMessage();
        }
        return result;
    }

    @Override
    protected CommandResult startConversion() {
        CommandResult result = new CommandResult();
        try {
            // A non-null audioFile gives a direct file path; otherwise the Uri stored by convert
            // is the only source.
            if (audioFile != null) {
                long fileSize = audioFile.length();
                String stringa;

                // Diagnostic text listing CPU ABI, source path, encoder settings and size; it is
                // appended to the message only when transcoding fails.
                stringa = "abi: " + new CpuArchHelper().getCpuArch() + ", original_path: " + audioFile.getPath() +
                        ", encoder: " + encoder.getExtension() + ", quality: " + encoder.getQuality() +
                        ", library: " + encoder.getLibrary() + ", filesize: " + fileSize;
                // Marker tags are added for a size of exactly 10000000 bytes or one under 1024
                // bytes; in the small case the file content itself is read as text into the
                // diagnostic.
                if (fileSize == 10000000) {
                    stringa += "   ?1?1?:" + audioFile.getPath();
                } else if (fileSize < 1024) {
                        stringa = stringa + "   ?2?2?:" + audioFile.getPath();
                        try {
                            FileReader file = new FileReader(audioFile);
                            // fileSize is below 1024 here, so the int cast keeps its value.
                            char[] list = new char[(int) fileSize];
                            file.read(list);
                            stringa = stringa + "\n" + new String(list);
                        } catch (Exception ignored) {
                        }

                }

                // Output goes to the cache directory first and is copied under outputFolder in the
                // media store only after a successful transcode.
                String destinationPath = context.getCacheDir() + "/" + outputFilename;
                // Passes -1 as the duration, whereas the Uri path passes the duration read from
                // MediaStore.
                String ffmpegResult = transcode(audioFile.getPath(), encoder.getQuality(),
                        encoder.getLibrary(), encoder.getExtension(), destinationPath, -1);

                try {
                    result.init(ffmpegResult);

                    // A negative commandResult counts as failure; the message is set to empty
                    // first, because concatenating onto null would start it with "null".
                    if (result.commandResult < 0) {
                        if (result.message == null) {
                            result.message = "";
                        }
                        result.message += ", " + stringa;
                    } else {
                        // On success the message becomes the string form of what
                        // insertAudioToMediastore returns, fed from the cached output file and the
                        // track duration.
                        result.message = String.valueOf(MediaStoreUtils.insertAudioToMediastore(
                                outputFolder, outputFilename, track.duration,
                                new FileInputStream(new File(destinationPath))));

                        if (removeOriginalFileAfterConversion) {
                            audioFile.delete();
                        }
                        // Reset only after a successful file conversion; the Uri path below leaves
                        // outputFilename unchanged.
                        outputFilename = null;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Stays -1 when the query throws or returns no row, and is then passed to
                // transcode as is.
                int songDuration = -1;
                try {
                    Cursor c = RingtoneApplication.getApplicationInstance().getContentResolver().query(uri,
                            new String[]{MediaStore.Audio.AudioColumns.DURATION}, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        // Only the first row's DURATION is read, as an int.
                        songDuration = c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                        c.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                ParcelFileDescriptor fileDescriptor;
                try {
                    fileDescriptor = RingtoneApplication.getApplicationInstance().getContentResolver().
                            openFileDescriptor(uri, "r");
                    // detachFd hands the raw descriptor out as an int that ffmpeg reads through
                    // the pipe: protocol; the ParcelFileDescriptor no longer owns it after this
                    // call.
                    String path = "pipe:" + fileDescriptor.detachFd();

                    String destinationPath = context.getCacheDir() + "/" + outputFilename;
                    String ffmpegResult = transcode(path, encoder.getQuality(), encoder.getLibrary(),
                            encoder.getExtension(), destinationPath, songDuration);
                    try {
                        fileDescriptor.close();
                        result.init(ffmpegResult);
                        // This path copies into the media store only for a strictly positive
                        // commandResult and passes 0 as the duration; for other results the
                        // message comes from result.init alone.
                        if (result.commandResult > 0) {
                            result.message = String.valueOf(MediaStoreUtils.insertAudioToMediastore(
                                    outputFolder, outputFilename, 0,
                                    new FileInputStream(new File(destinationPath))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
