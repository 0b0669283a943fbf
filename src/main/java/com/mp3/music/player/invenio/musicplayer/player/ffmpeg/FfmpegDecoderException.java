package com.mp3.music.player.invenio.musicplayer.player.ffmpeg;

import com.google.android.exoplayer2.audio.AudioDecoderException;

/**
 * Thrown when an error occurs decoding audio using the FFmpeg extension.
 */
public final class FfmpegDecoderException extends AudioDecoderException {

  /* package */ FfmpegDecoderException(String message) {
    super(message);
  }

  /* package */ FfmpegDecoderException(String message, Throwable cause) {
    super(message, cause);
  }
}
