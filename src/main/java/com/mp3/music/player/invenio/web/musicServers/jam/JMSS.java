package com.mp3.music.player.invenio.web.musicServers.jam;

/**
 * The name that MusicServers gives the search server of the JM kind; the searching is done by JMS.
 */
public class JMSS {
}
