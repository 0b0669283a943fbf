/*
 * Converts a file with the native transcode routine to a path under outputFolder, choosing a free
 * "(n)"-prefixed name when the target is taken. When the destination path contains "emulated/0",
 * ffmpeg writes there directly. Otherwise it writes into the cache, and the result is copied
 * through a DocumentFile tree, falling back to the public Music directory. A failed transcode gets
 * a diagnostic string appended to its message, and a failed copy sets commandResult to -1 with
 * "PERMISSION DENIED". The copy helper streams bytes from a file to either a DocumentFile Uri or a
 * plain File.
 */
package com.mp3.music.player.invenio.audioconverter.converterfactory;

import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.AbstractAudioConverter;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import libffmpeg.CommandResult;
import libffmpeg.CpuArchHelper;

class AudioConverterNativeOld extends AbstractAudioConverter {


    @Override
    public void debugLog() {
        // Starts the native STDERRToLogcat call on a new background thread and returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                STDERRToLogcat(); // redirect stderr of ffmpeg process to logcat
            }
        }).start();

    }

    @Override
    protected CommandResult startConversion() {
        CommandResult result = new CommandResult();

        // outputFolder is joined to the name without a separator, so it is expected to end with
        // one.
        String destination = outputFolder + outputFilename;
        // A new name is chosen when the target would overwrite the source file or already exists.
        if (audioFile.getAbsolutePath().equals(destination) || new File(destination).exists()) {
            // Matches a leading "(digits)" prefix, such as "(3)" in "(3)song.mp3".
            String regex = "(^\\(\\d+\\))";
            Pattern r = Pattern.compile(regex);
            Matcher ma = r.matcher(outputFilename);
            int i = 1;
            if (ma.find()) {
                try {
                    String temp = ma.group(1);
                    int length = temp.length();
                    // For "(3)song.mp3", temp is "(3)" with length 3, so i becomes 4 and
                    // outputFilename becomes "song.mp3". A number too large for int throws
                    // instead, leaving i at 1 and the prefix in place.
                    i = Integer.parseInt(temp.substring(1, length - 1));
                    i++;
                    outputFilename = outputFilename.substring(length);
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                }
            }
            // Counts up from i until a free name exists, e.g. "(4)song.mp3" and then
            // "(5)song.mp3"; only destination carries the number, and outputFilename stays
            // unprefixed.
            File newFile = new File(outputFolder + "(" + i + ")" + outputFilename);
            while (newFile.exists()) {
                i++;
                newFile = new File(outputFolder + "(" + i + ")" + outputFilename);
            }
            destination = newFile.getPath();
        }

        String otherDestination;
        // Paths on primary storage are written directly by ffmpeg; any other location is staged in
        // the cache under the unprefixed outputFilename.
        if (destination.contains("emulated/0")) {
            otherDestination = destination;
        } else {
            otherDestination = context.getCacheDir() + "/" + outputFilename;
        }


        // logs
        long fileSize = audioFile.length();
        String stringa = "abi: " + new CpuArchHelper().getCpuArch() + ", original_path: " + audioFile.getPath() +
                ", destination_path: " + destination + ", encoder: " + encoder.getExtension() + ", quality: " + encoder.getQuality() +
                ", library: " + encoder.getLibrary() + ", filesize: " + fileSize;
        // Same size markers as the file path of AudioConverterNativeNew: exactly 10000000 bytes or
        // under 1024 bytes, with small files read as text into the diagnostic.
        if (fileSize == 10000000) {
            stringa += "   ?1?1?:" + audioFile.getPath();
        } else {
            if (fileSize < 1024) {
                stringa = stringa + "   ?2?2?:" + audioFile.getPath();
                try {
                    FileReader file = new FileReader(audioFile);
                    char[] list = new char[(int) fileSize];
                    file.read(list);
                    stringa = stringa + "\n" + new String(list);
                } catch (Exception ignored) {
                }
            }
        }
        // end logs

        String ffmpegResult = transcode(audioFile.getPath(), encoder.getQuality(),
                encoder.getLibrary(), encoder.getExtension(), otherDestination, -1);

        try {
            result.init(ffmpegResult);

            // Negative means failure; the diagnostic, which here also includes the chosen
            // destination, is appended to the message.
            if (result.commandResult < 0) {

                if (result.message == null) {
                    result.message = "";
                }
                result.message += ", " + stringa;
            } else {
                // A direct write needs no copy and keeps the message set by init; a staged cache
                // file reports progress 100 and is then copied out.
                if (!destination.contains("emulated/0")) {
                    setProgress(100, context.getCustomString(R.string.drtwroaosigae_gil_ps));
                    // Fallback target in the public Music directory, using the unprefixed name.
                    final String otherDestinationTrimmed = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + outputFilename;
                    DocumentFile df = Utils.getDocumentFileFromTree(destination);
                    int attempt = -1;
                    if (df != null) {
                        DocumentFile dfNew = null;
                        if (df.isDirectory()) {
                            String dfName = DataLoader.getFileNameFromPath(destination, null);
                            dfNew = df.createFile("audio/*", dfName);
                        }
                        try {
                            if (dfNew != null) {
                                // attempt stays -1 if the copy throws.
                                attempt = copy(new File(otherDestination), dfNew, null);
                            } else {
                                attempt = copy(new File(otherDestination), df, null);
                            }
                        } catch (Exception e) {
                            Utils.printStackTraceOnlyForDebug(e);
                        }

                        // Any result other than a positive copy, including an exception that left
                        // attempt at -1, tries the Music fallback next.
                        if (attempt > 0) {
                            result.message = destination;
                        } else {
                            if (copy(new File(otherDestination), null, new File(otherDestinationTrimmed)) > 0) {
                                result.message = otherDestinationTrimmed;
                            } else {
                                result.commandResult = -1;
                                result.message = "PERMISSION DENIED";
                            }
                        }
                    } else {
                        if (copy(new File(otherDestination), null, new File(otherDestinationTrimmed)) > 0) {
                            result.message = otherDestinationTrimmed;
                        } else {
                            result.commandResult = -1;
                            result.message = "PERMISSION DENIED";
                        }
                    }
                }

                // Runs for every transcode that did not fail, whatever the outcome of the copy
                // above.
                if (removeOriginalFileAfterConversion) {
                    audioFile.delete();
                }
                outputFilename = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Declared native, so the library providing it must be loaded before debugLog starts the
     * thread.
     */
    public native void STDERRToLogcat();

    /**
     * dstDocument takes priority when both destinations are given, and it is opened in "wt" mode,
     * which truncates earlier content; exceptions from opening or writing propagate to the caller.
     */
    public int copy(File src, DocumentFile dstDocument, File dstFile) throws IOException {
        //returns 1 if the file has been copied, -1 if there is no output stream to write to
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = null;
            if (dstDocument != null) {
                out = RingtoneApplication.getApplicationInstance().getContentResolver().openOutputStream(dstDocument.getUri(), "wt");
            } else {
                if (dstFile != null) {
                    out = new FileOutputStream(dstFile);
                }
            }
            // The input stream is still closed by the outer finally on this early return.
            if (out == null) {
                return -1;
            }
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return 1;
    }

}
