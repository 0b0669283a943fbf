package com.mp3.music.player.invenio.web.brotli;

/**
 * Unchecked exception used to indicate improper use of Brotli APIs.
 */
class BrotliRuntimeException extends RuntimeException {
  /**
   * Thrown for improper use of Brotli APIs.
   */
  BrotliRuntimeException(String message) {
    super(message);
  }

  BrotliRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
