package com.mp3.music.player.invenio.musicplayer.player;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.BaseAudioProcessor;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Scales 16-bit PCM per channel: channel 0 by the first volume, every other channel by the second.
 */
public class CustomAudioProcessor extends BaseAudioProcessor {

    private int[] outputChannels;
    private final String TAG = "PROCESSOR";

    private float[] channelVolume = new float[]{1f, 1f};

    @Override
    public AudioFormat onConfigure(AudioFormat inputAudioFormat)
            throws UnhandledAudioFormatException {
        // Map every input channel to the output channel with the same index.
        outputChannels = new int[inputAudioFormat.channelCount];
        for (int channel = 0; channel < outputChannels.length; ++channel) {
            outputChannels[channel] = channel;
        }

        return new AudioFormat(inputAudioFormat.sampleRate, outputChannels.length,
                inputAudioFormat.encoding);
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        // Read the input as interleaved 16-bit frames.
        int startPosition = inputBuffer.position();

        int limit = inputBuffer.limit();

        // Any bytes after the last whole frame are skipped for output but still marked consumed.
        int frameCount = (limit - startPosition) / inputAudioFormat.bytesPerFrame;
        int outputSize = frameCount * outputAudioFormat.bytesPerFrame;

        // Create a new buffer to read/write our output (
        // Audio format for output channel is also PCM
        // ).
        ByteBuffer outputBuffer = replaceOutputBuffer(outputSize);
        int sampleRate = inputAudioFormat.sampleRate;
        for (int i = startPosition; i < limit; i += inputAudioFormat.bytesPerFrame) {
            for (int channel : outputChannels) {
                // Scale the sample by the channel volume: channel 0 uses the first
                // volume, every other channel uses the second one.
                short sample = (short) (inputBuffer.getShort(i + channel * 2) * (channel == 0 ? (channelVolume[0]) : channelVolume[1]));
                outputBuffer.putShort(sample);
            }
        }

        // Mark the input as fully consumed and make the output readable.
        ((Buffer) inputBuffer).position(limit);
        ((Buffer) outputBuffer).flip();
    }

    @Override
    protected void onReset() {
        outputChannels = null;
    }

    /**
     * The array is kept as given, not copied, and must hold at least two entries.
     */
    public void setChannelVolume(float[] volumes) {
        channelVolume = volumes;
    }

}
