package com.mp3.music.player.invenio.musicplayer.player.ffmpeg;

import com.google.android.exoplayer2.decoder.DecoderException;

/**
 * Thrown when an error occurs decoding audio using the FFmpeg extension.
 */
public final class FfmpegDecoderException extends DecoderException {

  /* package */ FfmpegDecoderException(String message) {
    super(message);
  }

  /* package */ FfmpegDecoderException(String message, Throwable cause) {
    super(message, cause);
  }
}
