/*
 * Contract for audio file information: a file's duration, its codec as a CommandResult, and a
 * device scan that returns audio file paths while reporting progress.
 */
package com.mp3.music.player.invenio.audioconverter;

import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;

import libffmpeg.CommandResult;

public abstract class AbstractMusicFileInfo {
    public abstract long getDuration(String path);

    public abstract CommandResult getFileCodec(String title);

    public abstract String[] scanDeviceFileSystemToFindAudioFiles(DataLoaderProgress progress);
}
