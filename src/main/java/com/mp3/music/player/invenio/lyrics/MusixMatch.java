/*
 * Fetches lyrics from musixmatch.com by scanning raw HTML one byte at a time. performSearch first
 * requests the search page for the artist and title and takes the path after the first '<a
 * href="/lyrics/' link. It then requests that lyrics page, sending the search response's cookies,
 * and joins the text of its lyrics content spans. The client field from LyricsServer is aborted
 * before a new search starts and again when it ends.
 */
package com.mp3.music.player.invenio.lyrics;

import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.web.CustomHttpClient;

import java.io.InputStream;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class MusixMatch extends LyricsServer {

    private final String BASE_URL = "https://www.musixmatch.com";
    private final String SEARCH_PARAMETER = "/search/";
    private final String HREF_LYRICS = "/lyrics/";

    /**
     * Returns the lyrics text. It returns an empty string when no link or span is found or a
     * non-host error occurs, and the marker "unhe" when the host cannot be resolved.
     */
    @Override
    String performSearch(String artistName, String title) {
        String lyrics = "";
        // A request left open on the shared client by an earlier call is aborted before the client
        // is replaced.
        if (client != null) {
            client.abortRequest();
        }
        try {
            client = CustomHttpClient.getInstance(40000, 50000);

            // Artist and title are joined with one space and URL-encoded, so "Queen" and "Bohemian
            // Rhapsody" become the segment Queen+Bohemian+Rhapsody under /search/.
            client.createRequest(new CustomHttpClient.RequestData(1, BASE_URL + SEARCH_PARAMETER + URLEncoder.encode(artistName + " " + title, Constants.getInstance().ENCODING)));
            client.execute();
            InputStream in = client.getInputStream();
            int inputByte = 0;
            int count;
            String albumURL = null;
            if (in != null) {
                byte[] buffer = new byte[1000];
                while (true) {
                    count = 0;
                    //Searching for the first lyrics link
                    inputByte = in.read();
                    if (inputByte == -1)
                        break;
                    if (inputByte == '<') {
                        // Each in.read() in the chain consumes a byte, and && stops at the first
                        // mismatch. The mismatching byte is therefore consumed and never tested as
                        // a new '<', and scanning resumes at the next byte.
                        if (in.read() == 'a' && in.read() == ' ' && in.read() == 'h' && in.read() == 'r' && in.read() == 'e' && in.read() == 'f' && in.read() == '=' && in.read() == '\"') {
                            // The /lyrics/ prefix is consumed here, so the buffer gets only the
                            // rest of the path, which is later appended to BASE_URL + HREF_LYRICS.
                            if (in.read() == '/' && in.read() == 'l' && in.read() == 'y' && in.read() == 'r' && in.read() == 'i' && in.read() == 'c' && in.read() == 's' && in.read() == '/') {
                                //read the url after href into a buffer
                                while (true) {
                                    int alBUrl = in.read();
                                    if (alBUrl == '\"' || alBUrl == -1)
                                        break;
                                    // A path longer than the 1000-byte buffer resets count to
                                    // zero, so no URL is built and the search ends without lyrics.
                                    if (count >= buffer.length) {
                                        count = 0;
                                        break;
                                    }
                                    buffer[count] = (byte) alBUrl;
                                    count++;
                                }
                                //if an url was found
                                if (count - 1 > 0) {
                                    // Reached only when at least two bytes were collected. The
                                    // copy trims the buffer to the bytes read before decoding.
                                    byte[] b = new byte[count];
                                    System.arraycopy(buffer, 0, b, 0, count);
                                    albumURL = new String(b, Constants.getInstance().ENCODING);
                                }
                                //dissolve connection try to close
                                try {
                                    in.close();
                                } catch (Exception ignore) {
                                    ignore.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                }
                //if an url was found, load the lyrics page
                if (albumURL != null) {
                    //save cookies for the next request
                    ArrayList<CustomHttpClient.CustomClientCookie> cookies = client.getCookies();

                    // The cookies are read before the abort ends the search request, and are then
                    // attached to the new lyrics request.
                    client.abortRequest();

                    client.createRequest(new CustomHttpClient.RequestData(1, BASE_URL + HREF_LYRICS + albumURL));
                    //send the saved cookies along with the lyrics request
                    client.addCookies(cookies);
                    client.execute();
                    in = client.getInputStream();
                    // Bytes past 50000 are read but dropped, so very long lyrics are cut off while
                    // the stream is still drained.
                    byte[] lyricsBuffer = new byte[50000];
                    //collect the text of every lyrics content span
                    if (in != null) {
                        count = 0;
                        while (true) {
                            int c = in.read();
                            if (c == -1) {
                                break;
                            }
                            //a lyrics span begins
                            if (c == 's' && in.read() == 'p' && in.read() == 'a' && in.read() == 'n'
                                    && in.read() == ' ' && in.read() == 'c' && in.read() == 'l' && in.read() == 'a' && in.read() == 's' && in.read() == 's'
                                    && in.read() == '=' && in.read() == '\"' && in.read() == 'l' && in.read() == 'y' && in.read() == 'r'
                                    && in.read() == 'i' && in.read() == 'c' && in.read() == 's' && in.read() == '_' && in.read() == '_'
                                    && in.read() == 'c' && in.read() == 'o' && in.read() == 'n' && in.read() == 't' && in.read() == 'e'
                                    && in.read() == 'n' && in.read() == 't' && in.read() == '_' && in.read() == '_') {
                                // After the lyrics__content__ prefix, the class suffix must be ok,
                                // warning or error, followed by the closing quote and '>'. Any
                                // other suffix skips the span.
                                int state = in.read();
                                if ((state == 'o' && in.read() == 'k' || state == 'w' && in.read() == 'a' && in.read() == 'r'
                                        && in.read() == 'n' && in.read() == 'i' && in.read() == 'n' && in.read() == 'g' || state == 'e' && in.read() == 'r' && in.read() == 'r' && in.read() == 'o' && in.read() == 'r') && in.read() == '\"' && in.read() == '>') {

                                    // Only text up to the next '<' is kept, so a tag inside a span
                                    // ends its capture. Text from every matching span is appended
                                    // with no separator, because count is not reset between spans.
                                    while (true) {
                                        c = in.read();
                                        if (c == '<' || c == -1)
                                            break;
                                        if (count < lyricsBuffer.length) {
                                            lyricsBuffer[count] = (byte) c;
                                            count++;
                                        }
                                    }
                                }
                            }
                        }
                        //if lyrics were found
                        if (count - 1 > 0) {
                            // As with the URL, at least two bytes are needed. They are decoded
                            // with the shared encoding constant.
                            byte[] b = new byte[count];
                            System.arraycopy(lyricsBuffer, 0, b, 0, count);
                            lyrics = new String(b, Constants.getInstance().ENCODING);
                        }
                    }
                }
            }
        } catch (UnknownHostException u) {
            // Returned in place of lyrics when the host cannot be resolved. Other exceptions are
            // printed and leave the empty string.
            lyrics = "unhe";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the exits where no link or no span was found.
            if (client != null) {
                client.abortRequest();
            }
        }
        return lyrics;
    }

}
