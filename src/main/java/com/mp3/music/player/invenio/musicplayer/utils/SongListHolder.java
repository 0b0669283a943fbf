package com.mp3.music.player.invenio.musicplayer.utils;

import com.mp3.music.player.invenio.musicplayer.models.Track;

/** use it to hold only tracks **/

@SuppressWarnings("serial")
public class SongListHolder <T extends Track> extends ListHolder<Track> {

}
