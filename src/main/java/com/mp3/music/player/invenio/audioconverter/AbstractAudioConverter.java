/*
 * Base for converting an audio file with a swappable encoder. A caller configures it through
 * chainable setters for format, encoder library, output folder, output file name and callback,
 * then calls convert(File), which checks the input and hands off to the subclass's
 * startConversion. The current encoder supplies the extension, the quality range and the labels,
 * and it starts as MP3. Call order matters: setOutputFilename appends the extension of the encoder
 * set at that moment, and setFormat discards any library set earlier. Progress goes through
 * setProgress to the optional callback.
 */
package com.mp3.music.player.invenio.audioconverter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.encoder.AacEncoder;
import com.mp3.music.player.invenio.audioconverter.encoder.AbstractEncoder;
import com.mp3.music.player.invenio.audioconverter.encoder.FlacEncoder;
import com.mp3.music.player.invenio.audioconverter.encoder.MP3Encoder;
import com.mp3.music.player.invenio.audioconverter.encoder.WAVEncoder;
import com.mp3.music.player.invenio.audioconverter.encoder.WMAEncoder;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import libffmpeg.CommandResult;

public abstract class AbstractAudioConverter {
    protected File audioFile;
    protected Track track;
    protected String outputFilename;
    protected String outputFolder;
    protected ProgressCallback processCallback;
    protected boolean removeOriginalFileAfterConversion = false;
    protected RingtoneApplication context;
    protected AbstractEncoder encoder;

    /**
     * The encoder starts as MP3, so the extension and quality getters work before setFormat is
     * ever called.
     */
    public AbstractAudioConverter() {
        context = RingtoneApplication.getApplicationInstance();
        encoder = new MP3Encoder();
    }

    /**
     * These are native methods, so calling them needs the matching native library loaded first, or
     * the call throws UnsatisfiedLinkError.
     */
    public native String transcode(String path, int bitrate, String outputFilename, String outputFormat, String x265OrX264, int fps);
    public native void stop();
    protected abstract CommandResult startConversion();

    public void setProgress(int progress) {
        setProgress(progress, null);
    }

    /**
     * With no callback set, progress is dropped silently; the one-argument overload passes a null
     * message.
     */
    public void setProgress(int progress, String message) {
        if(processCallback != null) {
            processCallback.onProgress(progress, message);
        }
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public void removeOriginalFileAfterConversion(boolean value) {
        removeOriginalFileAfterConversion = value;
    }

    public AbstractAudioConverter setFFmpegCallback(ProgressCallback processCallback) {
        this.processCallback = processCallback;

        return this;
    }

    /**
     * Each call makes a fresh encoder, so a library set earlier through setMP3EncoderLib is lost;
     * a null format throws NullPointerException at the switch.
     */
    public AbstractAudioConverter setFormat(AudioFormat format) {
        switch (format) {

            case MP3:
                encoder =  new MP3Encoder();
                break;
            case FLAC:
                encoder =  new FlacEncoder();
                break;
            case WAV:
                encoder = new WAVEncoder();
                break;
            case AAC:
                encoder =  new AacEncoder();
                break;
            case WMA:
                encoder =  new WMAEncoder();
                break;
        }

        return this;
    }


    /**
     * Takes effect only while the current encoder is MP3, so call it after setFormat(MP3), not
     * before.
     */
    public AbstractAudioConverter setMP3EncoderLib(String library) {
        if(isMP3EncoderInit()) {
            encoder.setLibrary(library);
        }

        return this;
    }

    public AbstractAudioConverter setOutputFilename(String outputFilename) {
        // An empty name is ignored and the old value stays; a null name throws. With extension
        // "mp3", "song" becomes "song.mp3" and "song.mp3" is kept as is.
        if(!outputFilename.isEmpty()) {
            this.outputFilename = outputFilename.endsWith(getExtension()) ? outputFilename : outputFilename+"."+getExtension();
        }
        return this;
    }

    public AbstractAudioConverter setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;

        return this;
    }

    public String getMP3EncoderLib() {
        return encoder.getLibrary();
    }

    /**
     * True only when the current encoder's ID equals MP3Encoder's ID.
     */
    public boolean isMP3EncoderInit() {
        return encoder.ID ==  MP3Encoder.ID;
    }

    public int getMinQuality() {
        return encoder.getMinQuality();
    }

    public int getMaxQuality() {
        return encoder.getMaxQuality();
    }

    public int getRecommendQuality() {
        return encoder.getRecommendQuality();
    }

    public int getQualityStringId() {
        return encoder.getQualityLabelStringId();
    }

    /**
     * Never throws for bad input: a validation message or an exception's message is put into a new
     * CommandResult. Otherwise the subclass's result is returned unchanged.
     */
    public CommandResult convert(File file) {
        this.audioFile = file;
        CommandResult result = new CommandResult();

        String inputError = isValidInputData(audioFile);
        try {
            if (inputError == null) {
                result = startConversion();
            } else {
                result.message = inputError;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result.message = e.getMessage();
        }
        return result;
    }

    public CommandResult convert(Uri outputUri) {
        return null;

    }

    /**
     * Returns the message of the first failed check, in the order existence, readability, output
     * folder, output name, or null when all pass. The folder is only checked for being non-empty,
     * not for existing on disk.
     */
    private String isValidInputData(File file) {
        if (file == null || !file.exists()) {
            return "FILE DOESN'T EXISTS";
        } else if (!file.canRead()) {
            return "FILE IS NOT READABLE";
        } else if (outputFolder == null || outputFolder.isEmpty()) {
            return "WRONG OUTPUT FOLDER";
        } else if (outputFilename == null || outputFilename.isEmpty()) {
            return "WRONG OUTPUT FILE";
        }
        return null;
    }

    /**
     * Gives hour, minute, second, day, month and two-digit year joined by underscores, with a
     * trailing underscore so it can go in front of a name. Two calls in the same second give the
     * same prefix.
     */
    protected String getUniquePrefixForFileName() {
        return new SimpleDateFormat("HH_mm_ss_dd_MM_yy_", Locale.getDefault()).format(new Date());
    }

    /**
     * Joins the app's data directory with the given name, and returns null when that directory
     * can't be found.
     */
    private File getConvertedFile(String name) {
        String RootDir = getApplicationRootDirectory();
        if (RootDir == null) return null;
        String path = RootDir + "/" + name;
        return new File(path);
    }

    /**
     * Looks up this app's own package info to read its data directory; a NameNotFoundException
     * gives null.
     */
    private String getApplicationRootDirectory() {
        PackageManager m = context.getPackageManager();
        String s = context.getPackageName();
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;
            return s;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Walks the slash-separated segments from the saved tree URI, going down into each segment
     * found as a directory and returning the first one found as a file. A segment that isn't found
     * is skipped without going down. Any exception, or a path with no file in it, gives null.
     */
    private DocumentFile getDocumentFileFromTree(String path) {
        try {
            String[] tokens = path.split("/");
            String mTreeUri = ApplicationPrefrences.getInstance().getTreeUri();
            Uri treeUri = Uri.parse(mTreeUri);

            DocumentFile documentFolders = DocumentFile.fromTreeUri(context, treeUri);
            for (String token : tokens) {
                DocumentFile subDocumentFile = documentFolders.findFile(token);
                if (subDocumentFile != null) {
                    if (subDocumentFile.isDirectory()) {
                        documentFolders = subDocumentFile;
                    } else if (subDocumentFile.isFile()) {
                        return subDocumentFile;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getExtension() {
        return encoder.getExtension();
    }

    public String getQualityValue(int progress) {
        return encoder.getQualityValueByProgress(progress);
    }

    public void stopConversion() {
        this.stop();
    }

    /**
     * Copies configuration by reference, so both converters share one encoder and one callback;
     * audioFile and context are not copied.
     */
    public void clone(AbstractAudioConverter conv) {
        this.encoder = conv.encoder;
        this.processCallback = conv.processCallback;
        this.outputFilename = conv.outputFilename;
        this.outputFolder = conv.outputFolder;
        this.track = conv.track;
        this.removeOriginalFileAfterConversion = conv.removeOriginalFileAfterConversion;
    }

    public void debugLog() {

    }
}
