package com.mp3.music.player.invenio.audioconverter;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicLong;

import libffmpeg.CommandResult;

/**
 * A file in the conversion queue: its source, the converter that handles it, its state
 * (ConverterHelper.STATUS_*) and, once done, the result.
 */
public class ConvertedItem {
    private static final AtomicLong NEXT_ID = new AtomicLong();

    public final long ID = NEXT_ID.incrementAndGet();
    public String path;
    public Uri uri;
    public AbstractAudioConverter converter;
    public CommandResult result;
    public int status = ConverterHelper.STATUS_NEED_CONVERT;
    /** The last progress reported, 0 to 100. */
    public int progress;

    public ConvertedItem(String path, AbstractAudioConverter converter) {
        this.path = path;
        this.converter = converter;
    }

    public ConvertedItem(Uri uri, AbstractAudioConverter converter) {
        this.uri = uri;
        this.converter = converter;
    }
}
