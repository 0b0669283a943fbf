/*
 * Finds a track's direct audio link by fetching its page, cutting out the JSON between the
 * configured start and end markers, and passing it to findAudioUrl. On success it sets
 * track.directLink and returns null. A page missing either marker, or with no usable stream,
 * returns the not-working marker, and an exception goes through failure. The request is aborted in
 * every case.
 */
package com.mp3.music.player.invenio.web.musicServers.yt;

import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.SecureConstants;

import org.json.JSONObject;

/**
 * Helper 1: reads the video's watch page, takes the player configuration that the page carries,
 * and picks the best audio stream from it. Its tracks are streamed through the local
 * StreamOverHttp server. A stream that needs its signature deciphered is left to the next helper.
 */
public class LocalhostYTConverter extends YoutubeHelper {
    public static final int ID = 1;

    public LocalhostYTConverter(YTS.ServerConstants sharedConstants) {
        super(sharedConstants, ID);
    }

    @Override
    String performRequest(RemoteTrack track, String query) {
        requestWasForceAborted = false;
        SecureConstants constants = SecureConstants.getInstance();
        try {
            client.createRequest(new CustomHttpClient.RequestData(1, track.getPath()));
            client.execute();
            String page = client.getResponseAsString();
            debugMessage.append(ID).append(sharedConstants.DEBUG_DELIMITER).append(client.getResponseCode());
            // The end marker is searched only after the start marker, so an end that appears
            // earlier in the page is skipped. A null page or a missing start gives -1 and falls to
            // the check below.
            int start = page == null ? -1 : page.indexOf(constants.XML_YT_PLAYER_CONFIG_JSON_START);
            int end = start < 0 ? -1 : page.indexOf(constants.XML_YT_PLAYER_CONFIG_JSON_END,
                    start + constants.XML_YT_PLAYER_CONFIG_JSON_START.length());
            if (end < 0)
                return sharedConstants.HELPER_IS_NOT_WORKING_TEMPORARILY;
            JSONObject playerResponse = new JSONObject(page.substring(
                    start + constants.XML_YT_PLAYER_CONFIG_JSON_START.length(), end));
            String link = findAudioUrl(playerResponse);
            if (link == null)
                return sharedConstants.HELPER_IS_NOT_WORKING_TEMPORARILY;
            track.directLink = link;
            return null;
        } catch (Exception e) {
            return failure(e);
        } finally {
            client.abortRequest();
        }
    }
}
