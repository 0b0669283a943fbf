/*
 * Builds ExoPlayer's renderers around a DefaultAudioSink whose processor chain comes from
 * buildAudioProcessors. ExoPlayer then runs decoded PCM through those processors before output.
 * This class supplies none, so a subclass overrides buildAudioProcessors to insert its own.
 */
package com.mp3.music.player.invenio.musicplayer.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;

/**
 * ExoPlayer's renderers, with the audio processors of buildAudioProcessors in the audio sink, so
 * that the PCM goes through them (MyExoPlayer's per-channel volume, for the balance).
 */
public class CustomDefaultRenderersFactory extends DefaultRenderersFactory {

    public CustomDefaultRenderersFactory(Context context) {
        super(context);
    }

    /**
     * The default is an empty array, which leaves the chain with no custom processors. Overriding
     * this one method changes the audio path without touching buildAudioSink.
     */
    protected AudioProcessor[] buildAudioProcessors() {
        return new AudioProcessor[0];
    }

    @Override
    protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
                                       boolean enableAudioTrackPlaybackParams, boolean enableOffload) {
        // When offload is asked for, the sink uses the gapless-required offload mode; otherwise
        // offload is disabled. Float output and playback params are passed through as ExoPlayer
        // requested them.
        return new DefaultAudioSink(AudioCapabilities.getCapabilities(context),
                new DefaultAudioSink.DefaultAudioProcessorChain(buildAudioProcessors()),
                enableFloatOutput, enableAudioTrackPlaybackParams,
                enableOffload ? DefaultAudioSink.OFFLOAD_MODE_ENABLED_GAPLESS_REQUIRED
                        : DefaultAudioSink.OFFLOAD_MODE_DISABLED);
    }
}
