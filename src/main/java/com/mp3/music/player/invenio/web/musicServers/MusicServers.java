/*
 * Integer codes and class names for music sources. Several codes share a value (YT and
 * MP3_YT_DOWNLOAD are 4, JM and SFN_HELPER 3, JMS and ONLINE_VIDEO_CONVERTER 2, VID2MP3 and
 * JYT_HELPER 8), so a switch on the number cannot tell them apart.
 */
package com.mp3.music.player.invenio.web.musicServers;

import com.mp3.music.player.invenio.web.musicServers.jam.JMS;
import com.mp3.music.player.invenio.web.musicServers.jam.JMSS;
import com.mp3.music.player.invenio.web.musicServers.yt.YTS;

public class MusicServers
{
    public static final int LYT_HELPER=1;
    public static final int ONLINE_VIDEO_CONVERTER=2;
    public static final int JM=3;
    public static final int MP3_YT_DOWNLOAD=4;
    public static final int YT=4;
    public static final int VID2MP3=8;
    public static final int YT_C2MP3_HELPER=7;
    public static final int JYT_HELPER=8;
    public static final int KVP=5;
    public static final int JMS=2;
    public static final int SFN_HELPER=3;
    public static final int SERVER_KIND_ADVERTISING=50;
    public static final String YT_NAME= YTS.class.getName();
    public static final String JM_NAME= JMS.class.getName();
    public static final String JMS_NAME= JMSS.class.getName();
}
