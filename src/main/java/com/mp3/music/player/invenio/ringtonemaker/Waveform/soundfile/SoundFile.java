/*
 * Reads an MP3 or PCM WAV file once, chosen by its extension, and keeps one loudness value per
 * frame plus what is needed to find each frame's bytes later. For MP3 that is every frame's offset
 * and length; for WAV it is where the samples start, their length, the block size and a rebuilt
 * header. The length of the gains array is the frame count that all the seconds and frames
 * conversions use. writeFile reopens the source file and copies byte ranges from it, so that file
 * must still be present and unchanged when a cut is saved. calculateFrames records how many
 * preview frames it returned, and getSamplesPerFrameForPreview depends on that call having been
 * made first.
 */
package com.mp3.music.player.invenio.ringtonemaker.Waveform.soundfile;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.AbstractAudioConverter;
import com.mp3.music.player.invenio.audioconverter.AudioFormat;
import com.mp3.music.player.invenio.audioconverter.converterfactory.AudioConverterFactory;
import com.mp3.music.player.invenio.utils.LoadLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import libffmpeg.CommandResult;

/**
 * An audio file read as a run of frames, each with a loudness value for the waveform, that can
 * write a cut of whole frames to a new file of the same kind (WAV for the formats read through
 * WAV). MP3 frames are cut as they are (the loudness is each frame's global gain); WAV (PCM) is
 * cut by samples, in frames of 1024.
 */
public class SoundFile {
    /**
     * At 44100 Hz a WAV frame of 1024 samples lasts about 23.2 ms.
     */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;
    /**
     * Bitrates in kbit/s indexed by the header's bitrate field; row 0 is for MPEG-1 and row 1 for
     * the other versions. Indexes 0 and 15 are rejected before the table is read.
     */
    private static final int[][] MP3_BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
    /**
     * Indexed by the header's 2-bit version field and then its rate index. Row 1 is never read
     * because version 1 is rejected.
     */
    private static final int[][] MP3_SAMPLE_RATES = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private final File file;
    private final boolean mp3;
    private final int sampleRate;
    private final int samplesPerFrame;
    /**
     * One loudness value per frame; its length is the frame count.
     */
    private final int[] gains;
    /** MP3: each frame's byte offset and length. WAV: the header and where the samples start. */
    private final long[] frameOffsets;
    /**
     * Null for WAV, as the wav fields are null or 0 for MP3.
     */
    private final int[] frameLengths;
    private final byte[] wavHeader;
    private final long wavDataStart;
    private final long wavDataLength;
    private final int wavBlockAlign;
    /**
     * -1 until calculateFrames merges frames, and reset to -1 when it returns them unmerged.
     */
    private int previewFrames = -1;

    private SoundFile(File file, boolean mp3, int sampleRate, int samplesPerFrame, int[] gains,
                      long[] frameOffsets, int[] frameLengths, byte[] wavHeader, long wavDataStart,
                      long wavDataLength, int wavBlockAlign) {
        this.file = file;
        this.mp3 = mp3;
        this.sampleRate = sampleRate;
        this.samplesPerFrame = samplesPerFrame;
        this.gains = gains;
        this.frameOffsets = frameOffsets;
        this.frameLengths = frameLengths;
        this.wavHeader = wavHeader;
        this.wavDataStart = wavDataStart;
        this.wavDataLength = wavDataLength;
        this.wavBlockAlign = wavBlockAlign;
    }

    /**
     * Reads an MP3 or PCM WAV file as it is. A file of another audio format is first turned into
     * WAV by the app's transcode library, in the cache, and read (and cut) as WAV; one that it
     * can't turn raises WavFileException.
     */
    public static SoundFile create(File file) throws IOException, WavFileException {
        // The format is chosen by the lower-cased extension, so ".MP3" also counts as MP3; the
        // content is not checked first.
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".mp3"))
            return readMp3(file);
        if (name.endsWith(".wav"))
            return readWav(file);
        if (!LoadLibrary.getInstance().isLibAvailable("transcode"))
            throw new WavFileException("unsupported audio file: " + file.getName());
        AbstractAudioConverter converter = AudioConverterFactory.getInstance().setFormat(AudioFormat.WAV);
        File wav = new File(RingtoneApplication.getApplicationInstance().getCacheDir(), file.getName() + ".wav");
        CommandResult result = new CommandResult();
        result.init(converter.transcode(file.getPath(), 0, converter.getMP3EncoderLib(), converter.getExtension(), wav.getPath(), -1));
        // Only a command result of 1 counts as success; anything else raises the library's
        // message.
        if (result.commandResult != 1)
            throw new WavFileException("unsupported audio file: " + file.getName() + ", " + result.message);
        // The returned sound refers to the cached WAV, so cuts are read from it and getExtension
        // gives ".wav".
        return readWav(wav);
    }

    public String getExtension() {
        return mp3 ? ".mp3" : ".wav";
    }

    public int getNumFrames() {
        return gains.length;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /** Samples per frame of the preview, which shows the whole file in the frames it was given. */
    public int getSamplesPerFrameForPreview() {
        if (previewFrames <= 0)
            return samplesPerFrame;
        // Rounded up so the preview covers the whole file. For example, 10000 frames of 1152
        // samples merged into 500 give ceil(10000 * 1152 / 500) = 23040.
        return (int) Math.ceil((double) gains.length * samplesPerFrame / previewFrames);
    }

    /** Frames to seconds. */
    public double framesToSeconds(int frames) {
        // For example, 100 MP3 frames of 1152 samples at 44100 Hz last 100 * 1152 / 44100 ≈ 2.61
        // s.
        return (double) frames * samplesPerFrame / sampleRate;
    }

    public int secondsToFrames(double seconds) {
        // Rounded to the nearest frame, so 2.61 s at 44100 Hz with 1152 samples per frame gives
        // 99.9, which rounds to 100.
        return (int) Math.round(seconds * sampleRate / samplesPerFrame);
    }

    /**
     * The loudness of each frame. With newNumFrames above 0, the frames are merged into that many
     * (the loudest of each group) for a preview of the whole file.
     */
    public int[] calculateFrames(int newNumFrames, int numFramesCurrentPage, int screenWidthPx) {
        // A count of 0 or less, or one not below the real frame count, returns a copy of all
        // gains, so the caller cannot change the stored values.
        if (newNumFrames <= 0 || newNumFrames >= gains.length) {
            previewFrames = -1;
            return gains.clone();
        }
        previewFrames = newNumFrames;
        int[] merged = new int[newNumFrames];
        for (int i = 0; i < gains.length; i++) {
            // The long product avoids int overflow. For example, 10 frames into 4 send frames 0 to
            // 2 to slot 0, frames 3 and 4 to slot 1, frames 5 to 7 to slot 2, and frames 8 and 9
            // to slot 3.
            int target = (int) ((long) i * newNumFrames / gains.length);
            merged[target] = Math.max(merged[target], gains[i]);
        }
        return merged;
    }

    /** Writes numFrames frames from startFrame, clipped to the file, to out. */
    public void writeFile(File out, int startFrame, int numFrames) throws IOException {
        // Both ends are clamped to the frame count, so with 100 frames, start 95 and count 10
        // write frames 95 to 99.
        int start = Math.max(0, Math.min(startFrame, gains.length));
        int end = Math.max(start, Math.min(gains.length, startFrame + numFrames));
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream output = new FileOutputStream(out)) {
            if (mp3) {
                for (int i = start; i < end; i++)
                    copy(in, output, frameOffsets[i], frameLengths[i]);
            } else {
                // WAV frames are fixed blocks of samples. The last one may be short, so the end
                // byte is capped at the end of the data.
                long bytesPerFrame = (long) WAV_SAMPLES_PER_FRAME * wavBlockAlign;
                long dataEnd = wavDataStart + wavDataLength;
                long from = wavDataStart + start * bytesPerFrame;
                long to = Math.min(dataEnd, wavDataStart + end * bytesPerFrame);
                int length = (int) Math.max(0, to - from);
                // The stored template is cloned so its zero size fields stay untouched. The RIFF
                // size at offset 4 is header length - 8 + data, and the data chunk size is the
                // header's last 4 bytes. With a 16-byte fmt chunk the header is 44 bytes, so the
                // RIFF size is 36 + length.
                ByteBuffer header = ByteBuffer.wrap(wavHeader.clone()).order(ByteOrder.LITTLE_ENDIAN);
                header.putInt(4, wavHeader.length - 8 + length);
                header.putInt(wavHeader.length - 4, length);
                output.write(header.array());
                copy(in, output, from, length);
            }
        }
    }

    /**
     * Uses a buffer of at most 64 KiB and at least 1 byte. Copying stops early if the file ends
     * before length bytes have been read.
     */
    private static void copy(RandomAccessFile in, OutputStream out, long offset, int length) throws IOException {
        byte[] buffer = new byte[Math.min(Math.max(length, 1), 65536)];
        in.seek(offset);
        int left = length;
        while (left > 0) {
            int read = in.read(buffer, 0, Math.min(buffer.length, left));
            if (read < 0)
                break;
            out.write(buffer, 0, read);
            left -= read;
        }
    }

    private static SoundFile readWav(File file) throws IOException, WavFileException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] riff = new byte[12];
            in.readFully(riff);
            if (!new String(riff, 0, 4, "US-ASCII").equals("RIFF") || !new String(riff, 8, 4, "US-ASCII").equals("WAVE"))
                throw new WavFileException("not a WAV file: " + file.getName());
            int channels = 0, rate = 0, bits = 0, blockAlign = 0;
            byte[] format = null;
            // Walks the chunks, each with an 8-byte id and size header, until data is found.
            // Odd-sized chunks carry a pad byte, which is skipped.
            while (in.getFilePointer() + 8 <= in.length()) {
                byte[] chunkHeader = new byte[8];
                in.readFully(chunkHeader);
                String id = new String(chunkHeader, 0, 4, "US-ASCII");
                // The size is read as unsigned 32 bits through the mask.
                long size = ByteBuffer.wrap(chunkHeader, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if (id.equals("fmt ")) {
                    format = new byte[(int) size];
                    in.readFully(format);
                    ByteBuffer f = ByteBuffer.wrap(format).order(ByteOrder.LITTLE_ENDIAN);
                    // Format tag 1 is PCM. The fmt fields read are channels at 2, sample rate at
                    // 4, block align at 12 and bits per sample at 14.
                    if (f.getShort(0) != 1)
                        throw new WavFileException("not PCM: " + file.getName());
                    channels = f.getShort(2);
                    rate = f.getInt(4);
                    blockAlign = f.getShort(12);
                    bits = f.getShort(14);
                    if (size % 2 == 1)
                        in.skipBytes(1);
                } else if (id.equals("data")) {
                    // The data chunk must come after fmt, and only 8- or 16-bit samples are
                    // measured.
                    if (format == null || (bits != 8 && bits != 16))
                        throw new WavFileException("unsupported WAV format: " + file.getName());
                    long dataStart = in.getFilePointer();
                    // The length is capped to what the file actually holds after the data start.
                    long dataLength = Math.min(size, in.length() - dataStart);
                    // wavGains reads from the current file position, which is the first sample.
                    int[] gains = wavGains(in, dataLength, channels, bits, blockAlign);
                    // The rebuilt header is 12 bytes of RIFF and WAVE, 8 plus the fmt body, and 8
                    // for the data chunk header, hence 20 + format.length + 8. Its size fields are
                    // left 0 for writeFile to fill, and other chunks are not kept.
                    ByteBuffer header = ByteBuffer.allocate(20 + format.length + 8).order(ByteOrder.LITTLE_ENDIAN);
                    header.put("RIFF".getBytes("US-ASCII")).putInt(0).put("WAVE".getBytes("US-ASCII"))
                            .put("fmt ".getBytes("US-ASCII")).putInt(format.length).put(format)
                            .put("data".getBytes("US-ASCII")).putInt(0);
                    return new SoundFile(file, false, rate, WAV_SAMPLES_PER_FRAME, gains, null, null,
                            header.array(), dataStart, dataLength, blockAlign);
                } else {
                    in.seek(in.getFilePointer() + size + (size % 2));
                }
            }
            throw new WavFileException("no samples in " + file.getName());
        }
    }

    /** The root mean square of each frame's samples, channels mixed, on a 0 to 32767 scale. */
    private static int[] wavGains(RandomAccessFile in, long dataLength, int channels, int bits, int blockAlign) throws IOException {
        // Frames round up, so 2500 samples give 3 frames, the last holding 452 samples.
        long samples = dataLength / blockAlign;
        int frames = (int) ((samples + WAV_SAMPLES_PER_FRAME - 1) / WAV_SAMPLES_PER_FRAME);
        int[] gains = new int[frames];
        byte[] frame = new byte[WAV_SAMPLES_PER_FRAME * blockAlign];
        for (int f = 0; f < frames; f++) {
            // Reads on from the current position, and never past dataLength.
            int read = in.read(frame, 0, (int) Math.min(frame.length, dataLength - (long) f * frame.length));
            int count = Math.max(read, 0) / blockAlign;
            double sum = 0;
            for (int s = 0; s < count; s++) {
                double mixed = 0;
                for (int c = 0; c < channels; c++) {
                    int at = s * blockAlign + c * (bits / 8);
                    // 16-bit samples are signed little-endian. 8-bit samples are unsigned around
                    // 128 and scaled by 256 to the same range, so byte 0 becomes -32768 and byte
                    // 255 becomes 32512.
                    mixed += bits == 16 ? (short) ((frame[at] & 0xff) | (frame[at + 1] << 8)) : ((frame[at] & 0xff) - 128) * 256;
                }
                mixed /= channels;
                sum += mixed * mixed;
            }
            // The root mean square over the frame's samples; a frame with no samples gets 0.
            gains[f] = count == 0 ? 0 : (int) Math.sqrt(sum / count);
        }
        return gains;
    }

    private static SoundFile readMp3(File file) throws IOException, WavFileException {
        // The whole file is read into memory before scanning.
        byte[] data = new byte[(int) file.length()];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.readFully(data);
        }
        int position = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The ID3v2 size is four bytes of 7 bits each. For example, bytes 0, 0, 2, 1 give 2 <<
            // 7 | 1 = 257, so scanning starts at 10 + 257 = 267, plus 10 more when flag bit 0x10
            // marks a footer.
            int tagSize = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
            position = 10 + tagSize + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        List<long[]> frames = new ArrayList<>();
        int rate = 0, spf = 0;
        // Where no valid header is found the scan steps one byte and tries again, so stray bytes
        // between frames are skipped.
        while (position + 4 <= data.length) {
            int header = ((data[position] & 0xff) << 24) | ((data[position + 1] & 0xff) << 16)
                    | ((data[position + 2] & 0xff) << 8) | (data[position + 3] & 0xff);
            int version = (header >> 19) & 3, layer = (header >> 17) & 3;
            int bitrateIndex = (header >> 12) & 15, rateIndex = (header >> 10) & 3;
            // A valid header needs the 11 sync bits set, a version other than the reserved 1, a
            // layer field of 1 (Layer III), a usable bitrate index and a sample rate index other
            // than 3.
            if ((header & 0xffe00000) != 0xffe00000 || version == 1 || layer != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                position++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int frameRate = MP3_SAMPLE_RATES[version][rateIndex];
            int bitrate = MP3_BITRATES[mpeg1 ? 0 : 1][bitrateIndex] * 1000;
            int padding = (header >> 9) & 1;
            // Integer arithmetic. MPEG-1 at 128 kbit/s and 44100 Hz gives 144 * 128000 / 44100 =
            // 417, or 418 with padding.
            int length = (mpeg1 ? 144 : 72) * bitrate / frameRate + padding;
            // A frame that would run past the end of the file ends the scan instead of being
            // skipped.
            if (length < 4 || position + length > data.length)
                break;
            // Overwritten by each frame, so the values from the last frame read are the ones kept.
            rate = frameRate;
            spf = mpeg1 ? 1152 : 576;
            // Each entry holds the offset, the length and the gain in that order.
            frames.add(new long[]{position, length, globalGain(data, position, header, mpeg1)});
            position += length;
        }
        if (frames.isEmpty())
            throw new WavFileException("no MPEG audio frames in " + file.getName());
        long[] offsets = new long[frames.size()];
        int[] lengths = new int[frames.size()];
        int[] gains = new int[frames.size()];
        for (int i = 0; i < frames.size(); i++) {
            offsets[i] = frames.get(i)[0];
            lengths[i] = (int) frames.get(i)[1];
            gains[i] = (int) frames.get(i)[2];
        }
        return new SoundFile(file, true, rate, spf, gains, offsets, lengths, null, 0, 0, 0);
    }

    /** The largest global gain of the frame's granules and channels, read from its side info. */
    private static int globalGain(byte[] data, int frameStart, int header, boolean mpeg1) {
        // Channel mode 3 is mono; every other mode is read as two channels.
        boolean mono = ((header >> 6) & 3) == 3;
        int channels = mono ? 1 : 2;
        // Side info starts after the 4-byte header, and 2 bytes later when the protection bit is 0
        // and a CRC follows.
        int bit = (frameStart + 4 + (((header >> 16) & 1) == 0 ? 2 : 0)) * 8;
        // Skips the fields before the granule data: for MPEG-1, 9 bits, then 5 or 3 private bits,
        // then 4 scfsi bits per channel; for the other versions, 8 bits, then 1 or 2 private bits.
        bit += mpeg1 ? 9 + (mono ? 5 : 3) + 4 * channels : 8 + (mono ? 1 : 2);
        int granules = mpeg1 ? 2 : 1;
        int granuleBits = mpeg1 ? 59 : 63;
        int max = 0;
        for (int g = 0; g < granules; g++) {
            for (int c = 0; c < channels; c++) {
                // Each granule and channel block is 59 bits in MPEG-1 and 63 otherwise. The 8-bit
                // global gain starts 21 bits into it, after the 12-bit and 9-bit fields that come
                // first.
                int at = bit + (g * channels + c) * granuleBits + 21;
                max = Math.max(max, readBits(data, at, 8));
            }
        }
        return max;
    }

    /**
     * Reads most significant bit first. Bits past the end of the array count as 0, so a side-info
     * read near the end of the file stays in bounds.
     */
    private static int readBits(byte[] data, int bit, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int index = (bit + i) / 8;
            int b = index < data.length ? (data[index] >> (7 - (bit + i) % 8)) & 1 : 0;
            value = (value << 1) | b;
        }
        return value;
    }
}
