package com.mp3.music.player.invenio.web.brotli;

import java.nio.ByteBuffer;

/**
 * Dictionary data.
 */
final class Dictionary {
  private DictionaryData dictionaryData = new DictionaryData(this);

  void destruct() {
    DictionaryData dd = dictionaryData;
    if (dd != null) {
      dd.destruct();
    }
  }

  /**
   * Set raw dictionary data buffer.
   *
   * Buffer must be direct and read-only.
   */
  public void setData(ByteBuffer data) {
    // Rejects heap or writable buffers before storing.
    if (!data.isDirect() || !data.isReadOnly()) {
      throw new BrotliRuntimeException(Utils.BROTLI_EX + "data must be a direct read-only byte buffer");
    }
    this.data = data;
  }

  /**
   * Return current dictionary data.
   */
  public ByteBuffer getData() {
    // Reads the volatile field once so the check and return use the same value.
    ByteBuffer data = this.data;
    if (data != null) {
      return data;
    }
    return data;
  }

  /**
   * Volatile so a buffer set on one thread is visible to readers on others.
   */
  private volatile ByteBuffer data;
}
