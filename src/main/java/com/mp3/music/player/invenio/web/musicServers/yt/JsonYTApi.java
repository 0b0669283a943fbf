/*
 * Finds a track's direct audio link by posting a JSON request to the player endpoint, carrying the
 * video id and the client name and version from YTS, then choosing a stream with findAudioUrl. On
 * success it sets track.directLink and returns null. Otherwise it returns a marker: unplayable
 * when the path has no v parameter, restricted when the playability status is not OK, not working
 * when no usable stream is found, or the failure marker when anything throws. The HTTP request is
 * always aborted on the way out.
 */
package com.mp3.music.player.invenio.web.musicServers.yt;

import android.net.Uri;

import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.SecureConstants;

import org.json.JSONObject;

/**
 * Helper 8: asks the site's JSON player API, as the web client that YTS identified, for the
 * video's streams, and picks the best audio stream that plays without deciphering.
 */
public class JsonYTApi extends YoutubeHelper {
    public static final int ID = 8;
    private static final String PLAYER_PATH = "/youtubei/v1/player";

    public JsonYTApi(YTS.ServerConstants sharedConstants) {
        super(sharedConstants, ID);
    }

    @Override
    String performRequest(RemoteTrack track, String query) {
        // Reset at the start, so a cancel from an earlier request does not turn this request's
        // errors into FORCE_ABORT.
        requestWasForceAborted = false;
        try {
            // The video id is the v query parameter of the track's path.
            String videoId = Uri.parse(track.getPath()).getQueryParameter("v");
            if (videoId == null)
                return sharedConstants.VIDEO_UNPLAYABLE;
            JSONObject request = new JSONObject()
                    .put("videoId", videoId)
                    .put("context", new JSONObject().put("client", new JSONObject()
                            .put("clientName", YTS.clientName)
                            .put("clientVersion", YTS.clientVersion)));
            client.createRequest(new CustomHttpClient.RequestData(SecureConstants.getInstance().YOUTUBE_HOST + PLAYER_PATH,
                    request.toString()));
            client.addHeader("Content-Type", "application/json");
            client.execute();
            // Appends this helper's id, the delimiter and the HTTP status, such as 8, the
            // delimiter, then 200.
            debugMessage.append(ID).append(sharedConstants.DEBUG_DELIMITER).append(client.getResponseCode());
            JSONObject response = new JSONObject(client.getResponseAsString());
            JSONObject status = response.optJSONObject("playabilityStatus");
            // A response without playabilityStatus is treated as playable.
            if (status != null && !"OK".equals(status.optString("status")))
                return sharedConstants.VIDEO_RESTRICTED;
            String link = findAudioUrl(response);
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
