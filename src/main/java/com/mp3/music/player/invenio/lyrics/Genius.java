/*
 * Fetches lyrics from the Genius web service in two requests: a JSON search that picks the first
 * hit whose full title contains the requested title and whose lyrics state is complete, then a
 * download of that hit's page, whose text inside the lyrics div is copied out byte by byte. Both
 * requests reuse the inherited client, which is aborted before, between and after them, so a
 * cancel from Lyrics reaches whichever request is running. The result is the lyrics, an empty
 * string when nothing is found or any other exception occurs, or UNKNOWN_HOST_EX when the host
 * cannot be resolved.
 */
package com.mp3.music.player.invenio.lyrics;

import com.mp3.music.player.invenio.web.CustomHttpClient;

import java.io.InputStream;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

class Genius extends LyricsServer {
    private final String API_BASE_URL = "https://api.genius.com";
    private final String TOKEN_URL = "&access_token=YOUR_GENIUS_ACCESS_TOKEN";
    private final String QUERY_URL = "/search?q=";
    private final String JSON_RESPONSE = "response";
    private final String JSON_HITS = "hits";
    private final String JSON_RESULT = "result";
    private final String JSON_FULL_TITLE = "full_title";
    private final String JSON_LYRICS_STATE = "lyrics_state";
    private final String STATE_COMPLETE = "complete";
    private final String JSON_URL = "url";

    @Override
    String performSearch(String title, String artist) {
        String result = "";
        String lyricsUrl = null;

        // Stops any request left over from an earlier search before the shared client field is
        // replaced.
        if (client != null)
            client.abortRequest();

        try {
            client = CustomHttpClient.getInstance(40000, 50000);
            // Title and artist are joined with a space and URL-encoded as one query string, and
            // the access token is appended as a further query parameter.
            client.createRequest(new CustomHttpClient.RequestData(1,
                    API_BASE_URL + QUERY_URL + URLEncoder.encode(title + " " + artist) + TOKEN_URL));

            client.execute();
            String response = client.getResponseAsString();
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                // getJSONObject and getJSONArray throw JSONException when a key is missing; the
                // generic catch takes it and the method returns an empty string.
                JSONArray hitArray = jsonObject.getJSONObject(JSON_RESPONSE)
                        .getJSONArray(JSON_HITS);
                int length = hitArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject hitArrayJSONObject = hitArray.getJSONObject(i);
                    JSONObject hitJSONObject = hitArrayJSONObject.getJSONObject(JSON_RESULT);

                    // Only the title is matched, case-insensitively and as a substring, so a hit
                    // titled "Song by Artist" matches the title "song"; the artist only feeds the
                    // query. Hits whose lyrics are not complete are skipped.
                    if (hitJSONObject.getString(JSON_FULL_TITLE)
                            .toLowerCase().contains(title.toLowerCase()) &&
                            hitJSONObject.getString(JSON_LYRICS_STATE).equals(STATE_COMPLETE)) {
                        lyricsUrl = hitJSONObject.getString(JSON_URL);
                        break;
                    }
                }
            }

            if (lyricsUrl != null) {
                // Clears the finished search request before the client is reused for the page
                // download.
                client.abortRequest();
                client.createRequest(new CustomHttpClient.RequestData(1, lyricsUrl));

                client.execute();
                InputStream in = client.getInputStream();

                if (in != null) {
                    int c;
                    int counter = 0;
                    // Raw bytes are collected and decoded as UTF-8 only at the end, so multi-byte
                    // characters survive the byte-wise copy.
                    byte[] buffer = new byte[50000];

                    // Collect the text inside <div class="lyrics">, turning <br> tags into line breaks
                    while ((c = in.read()) != -1) {
                        // Every comparison consumes a byte, so on a mismatch the bytes already
                        // read are dropped and scanning resumes after them, not at the next '<'.
                        if (c == '<' && in.read() == 'd' && in.read() == 'i' && in.read() == 'v' &&
                                in.read() == ' ' && in.read() == 'c' && in.read() == 'l' &&
                                in.read() == 'a' && in.read() == 's' && in.read() == 's' &&
                                in.read() == '=' && in.read() == '"' && in.read() == 'l' &&
                                in.read() == 'y' && in.read() == 'r' && in.read() == 'i' &&
                                in.read() == 'c' && in.read() == 's' && in.read() == '"' &&
                                in.read() == '>') {
                            // When this inner loop breaks, the outer loop keeps scanning, so text
                            // from any later lyrics div is appended to the same buffer.
                            while ((c = in.read()) != -1) {
                                if (c == '<') {
                                    int letter = in.read();

                                    if (letter == 'b') {
                                        // Consumes the two bytes after "<b", which match the "r>"
                                        // of "<br>", and records a newline in their place.
                                        in.read();
                                        in.read();

                                        buffer[counter++] = '\n';
                                        continue;
                                    } else if (letter == '/') {
                                        letter = in.read();

                                        // A closing "</p" or "</d" tag ends this lyrics block; any
                                        // other closing tag is skipped up to its '>'.
                                        if (letter == 'p' || letter == 'd') {
                                            break;
                                        } else {
                                            while (letter != '>' && letter != -1)
                                                letter = in.read();
                                            continue;
                                        }
                                    } else {
                                        // Any other opening tag is skipped up to its '>'; this
                                        // loop also stops when the stream ends inside the tag.
                                        while (letter != '>' && letter != -1)
                                            letter = in.read();
                                        continue;
                                    }
                                }
                                buffer[counter++] = (byte) c;
                            }
                        }
                    }

                    // At least two collected bytes are needed: a counter of 1 gives an empty
                    // string, and a counter of 2 gives a two-byte string.
                    result = counter - 1 > 0 ? new String(buffer, 0, counter, "UTF-8") : "";
                }
            }
        } catch (UnknownHostException he) {
            // This sentinel lets Lyrics show a no-connection message instead of trying the next
            // server.
            result = UNKNOWN_HOST_EX;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, so the client's request is aborted even when parsing threw.
            if (client != null)
                client.abortRequest();
        }

        return result;
    }
}
