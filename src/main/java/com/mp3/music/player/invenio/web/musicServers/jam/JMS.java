/*
 * Searches a remote music catalogue through an intermediate server and turns the JSON reply into
 * RemoteTrack entries for source id 3. setSearchTags first builds urlString from the search mode
 * and tag, or moves the paging offset forward. getTrackList then calls openHttpConnection, which
 * makes two requests. The first fetches a numeric server value that is treated as a millisecond
 * timestamp. The second posts a gzip-compressed form holding the Base64 target URL and several
 * XOR-and-Base64 values derived from that timestamp, the local clock and the device language. The
 * gzip JSON reply goes to fillTrackList. Failures are recorded in errorMessage and the debugger
 * trace instead of being thrown, and the streaming helpers can copy a reduced form of a larger
 * JSON reply.
 */
package com.mp3.music.player.invenio.web.musicServers.jam;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.RequestManager;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search client that loads track lists through an intermediate server.
 */
public class JMS extends AbstractJM {

    /**
     * Holds decoded server strings for this client. The getters return the real value only when
     * the variant is positive and otherwise return fallback, so a non-positive variant sends every
     * gated request and pattern to the same fallback string.
     */
    public static class ServerConstants extends AbstractJM.ServerConstants {

        /**
         * Starts at -1 but is always overwritten by the constructor, which runs after all field
         * initialisers.
         */
        int variant = -1;

        /**
         * Every string field is decoded through ErrorReporter when the instance is built, so each
         * new ServerConstants repeats all of these decodes.
         */
        private String JAM_INTERMEDIATE_SERVER_KEY = ErrorReporter.getInstance().decodeString("pglCvIydTRQWeJFRDpFBeZBVOUETcl0CS11VDNwXDwQGOs1B");
        private String JAM_INTERMEDIATE_SERVER_KEYFOR_HASH = ErrorReporter.getInstance().decodeString("8pVW9ZicSJQBcdASDlFBIYBVJEBRclECS11VDZAVY1lHbplV");
        private String JAM_INTERMEDIATE_SERVER = ErrorReporter.getInstance().decodeString("6Z1C4RXdVVQBJUwED9FWcxEVOIREclEXE8lBDRFVA8wGbl1V");
        private String JAM_DIRECT_LINK_PATTERN = ErrorReporter.getInstance().decodeString("v0AD7BXIGUwAfJVEDtgALcBVNUhQclEXU1VADdADFglFPgVB");
        private String JAM_URL_ALBUMTRACK_PREFFIX = ErrorReporter.getInstance().decodeString("p0AX4B3dSNAAPIQRDF1BedBVUxEFcl0CU5gBDRwWEwAGLoAA");
        private String JAM_URL_NEW_HASH = ErrorReporter.getInstance().decodeString("4xgD5dXdcVgVOQFFD9AWdxEVZNEFclkVXlVBDV1WDwgHbd1V");
        private String JAM_URL_BASE_ = ErrorReporter.getInstance().decodeString("4h1CpMiIEM1BehVQDtwAcZBVJERRcl0XVdVUDBlWS1FSIglW");


        private String TAG_DELIMITER = ErrorReporter.getInstance().decodeString("6llXoUiJAc1VPcQSD1VWVxEVe10FclEWTllBDB1XT11HPkVU");
        public static int URL_IMAGE_SIZE_BIG_VALUE = 600;
        public static int URL_IMAGE_SIZE_SMALL_VALUE = 150;
        /**
         * Page size step: each follow-up call to setSearchTags with null tags adds this to the
         * offset, giving 20, 40, 60 and so on.
         */
        private int URL_LIMIT_VALUE = 20;
        /**
         * Token in the direct-link pattern that fillTrackList replaces with a relative download
         * link.
         */
        private String DOWNLOAD_LINK_PLACEHOLDER = ErrorReporter.getInstance().decodeString("4hlW+RCJdNVUdBlEDhFVZ9EVZVBTcl0DZ1FAD1lXEk1HclwW");
        private String ID_PLACEHOLDER = ErrorReporter.getInstance().decodeString("5twC/ZyIHUAWYFVFDxlVP8EVbBEFclUDS1wUD1FXFMlFIwgU");
        /**
         * Field initialisers run in textual order, so ID_PLACEHOLDER must stay declared above this
         * line or it would still be null here and be concatenated as the text "null".
         */
        private String SIMPLE_JAM_URL = ErrorReporter.getInstance().decodeString("55QA5FidWJwVfdFFDBFBe9EVe1UQclkVUxgUDZVCD4wTIoAA") + ID_PLACEHOLDER
                + ErrorReporter.getInstance().decodeString("8hVD/NCcdRVWfBwRDpgVZxEVaxEEcl0XQ5AADZVVXtAGI01V");
        private String URL_FUZZY_TAGS = ErrorReporter.getInstance().decodeString("vkVWu4XJAIFUIYVQDlVUIYBVUVxQclUWAwVVDdlWQp1Sfd1B");
        private String URL_NAME_SEARCH = ErrorReporter.getInstance().decodeString("z5wD7RnJW51VdB1QDhFBf9EVeR0FclkCUtlADFgXQ11FZlVV");
        private String URL_ORDER = ErrorReporter.getInstance().decodeString("9dlW7ZicAMFBcRQFDt1AMYBVPMUEclkWRpQXDxlXCwlHU9lW");
        private String URL_ORDER_VALUE_POPULARITY = ErrorReporter.getInstance().decodeString("/9FD/BHdddFAaRgQDt1BJcBVPcxQcl0CTtgUDBAWVJFSPsAV");
        private String URL_OFFSET = ErrorReporter.getInstance().decodeString("+ZlXuUnIWZlUfBlRDxFUadBVZFxRclECAglVDVVXSNlHM0lU");
        private String URL_TRACK_NAME = ErrorReporter.getInstance().decodeString("+pFA+93fQZlUJA1RDBlVO8EVVZkQclkCAsVBDRACUtFSLklV");
        private String URL_ALBUM_NAME = ErrorReporter.getInstance().decodeString("55lDqQifDElUYVQQDxlUPcBVdBURclkXW5QBDNVWTtlGMkVU");
        private String URL_ARTIST_NAME = ErrorReporter.getInstance().decodeString("yxwDuI3IXFFBdJ1RDhVVdZBVY1UEcl0CXdVUDFwWQlAGLYFA");
        private String JSON_ID  = ErrorReporter.getInstance().decodeString("sc1W8FnJQBlUbhFSDhVUfxEVdVREclkVZ1FVDFlWWhATddVA");
        private String JSON_NAME  = ErrorReporter.getInstance().decodeString("75wC6RndWVgVOUQQDx1AMcBVYFRRclUDDsFADRAWXNFTV1AV");
        private String JSON_ARTIST  = ErrorReporter.getInstance().decodeString("ylVX4FifDEFUcdAFDB1UUxEVUNEQcl0WZtAXDZgDY5lHPclU");
        private String JSON_IMAGE  = ErrorReporter.getInstance().decodeString("7t1D0ZidGAVWYJVEDhgAY9EVfJURclkXD4AUDdQXCoVTYl1W");
        private String JSON_DURATION  = ErrorReporter.getInstance().decodeString("u4QC1dnITZ1Vch1RDFVVZxEVZ1ERcl0WWtAVDRFVR9QGa11W");
        private String JSON_AUDIO_LINK  = ErrorReporter.getInstance().decodeString("7llD+BHccF1UOgVSDplAcxEVUVxQcl0XH81BDx1DU11HOwwU");
        /**
         * Key of the array that getTrackList reads from the reply; if it is missing, getJSONArray
         * throws JSONException.
         */
        private String JSON_RESULT  = ErrorReporter.getInstance().decodeString("7xlCvMCdH4VWaFVQDB1AYdBVIcRQclEWUxVADBADRhQHZ1wV");
        /**
         * Separator written between the seed-multiplied numbers in the language and fixed-value
         * parameters of openHttpConnection.
         */
        private String ENCODED_DIVIDER = ErrorReporter.getInstance().decodeString("911CtQSIBMgUdRgRDhVBc9EVJAkRclEWStVUDZwDE8lSbxFU");
        private String fallback = ErrorReporter.getInstance().decodeString("/tQC0RiJVRlAYBARDpVBbdBVdRERclkVC41VDBFVU9AHO4VU");


        /**
         * The parameter becomes the variant; only values above zero unlock the gated getters.
         */
        public ServerConstants(int p) {
            variant = p;
        }

        public int getZ() {
            return variant;
        }

        /**
         * Gated by variant like every getter below. JMS builds its constants with 1, so it always
         * gets the real values.
         */
        public String getJAM_INTERMEDIATE_SERVER_KEY() {
            return (variant > 0) ? JAM_INTERMEDIATE_SERVER_KEY : fallback;
        }

        public String getJAM_INTERMEDIATE_SERVER_KEYFOR_HASH() {
            return (variant > 0) ? JAM_INTERMEDIATE_SERVER_KEYFOR_HASH : fallback;
        }

        public String getJAM_INTERMEDIATE_SERVER() {
            return (variant > 0) ? JAM_INTERMEDIATE_SERVER : fallback;
        }

        public String getJAM_DIRECT_LINK_PATTERN() {
            return (variant > 0) ?JAM_DIRECT_LINK_PATTERN : fallback;
        }

        public String getID_PLACEHOLDER() {
            return (variant > 0) ?ID_PLACEHOLDER : fallback;
        }

        public String getSIMPLE_JAM_URL() {
            return (variant > 0) ?SIMPLE_JAM_URL : fallback;
        }

        public String getENCODED_DIVIDER() {
            return (variant > 0) ?ENCODED_DIVIDER : fallback;
        }

    }


    /**
     * Built before the constructor body runs, so it is non-null when it is handed to the
     * superclass field. This field hides the inherited one, and both must refer to the same
     * object.
     */
    private ServerConstants serverConstants = new ServerConstants(1);

    /**
     * Copies this subclass's constants into the parent's field so that code in AbstractJM reads
     * the same values.
     */
    public JMS() {
        super.serverConstants = serverConstants;
    }

    @Override
    public ListHolder<RemoteTrack> getTrackList(final RequestManager requestManager) throws IOException {
        // The trace is rebuilt on every call. It starts with the mode and tag, then gets a marker
        // for each step reached, so the last marker shows where a search stopped.
        debugger = new StringBuilder();
        debugger.append(lastSearchMode).append("_").append(lastSearchTag).append(":");

        InputStream stream = null;
        // Any exception from the connection, including a parse failure of the server value, is
        // caught here and only logged. The stream then stays null.
        try {
            stream = openHttpConnection();
            debugger.append(" 1 ");
        } catch (Exception e1) {
            e1.printStackTrace();
            debugger.append(" 1.1 " + e1.getMessage());
        }

        ListHolder<RemoteTrack> trackList = new ListHolder<>();

        try {
            debugger.append(" 2 ");
            // A null stream is turned into a JSONException, so a failed connection and a bad reply
            // both end in the same generic error message.
            if (stream == null) {
                throw new JSONException("empty response");
            }
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader rd = new BufferedReader(new InputStreamReader(stream, Constants.getInstance().UTF_8));
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            // The reader and stream are closed here on success. The finally block closes the
            // stream again, which covers the paths that throw before reaching this point.
            rd.close();
            stream.close();

            String result = sb.toString();
            JSONObject mainArray = new JSONObject(result);
            JSONArray partArray = mainArray.getJSONArray(serverConstants.JSON_RESULT);
            debugger.append(" 3- ").append(partArray.length());
            // An empty array is not an error: the empty list is returned with errorMessage set to
            // the no-matches text.
            if (partArray.length() == 0) {
                errorMessage = SecureConstants.getInstance().NO_MATCHES_FOUND;
            } else {
                fillTrackList(partArray, trackList);
            }
        } catch (JSONException e) {
            debugger.append(" 3.1 ").append(e.getMessage());
            e.printStackTrace();
            RingtoneApplication applicationInstance = RingtoneApplication.getApplicationInstance();
            applicationInstance.getCurrentActivity();
            // The user-facing error is a resource string followed by a decoded suffix.
            // errorMessage is the only signal the caller gets, because the list itself is still
            // returned.
            errorMessage = applicationInstance.getCustomString(R.string.rrero) + ErrorReporter
                    .getInstance().decodeString("uwlWvQifUZlUIQVFDlVVYZBVNYBFclUWFsVBDZAVEwVTIglA");
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Always returns a list and never throws for reply problems. If parsing stops partway, the
        // tracks added so far stay in the list, and errorMessage is set.
        return trackList;
    }

    /**
     * Reads every field as required. A missing key or a non-integer duration throws JSONException,
     * which stops the loop and leaves earlier tracks in trackList for getTrackList to return.
     */
    private void fillTrackList(JSONArray joTracks, ListHolder<RemoteTrack> trackList) throws JSONException {
        JSONObject joRecord;//json obj for single track
        RemoteTrack track;
        for (int i = 0; i < joTracks.length(); i++) {
            joRecord = joTracks.getJSONObject(i);
            String id = joRecord.getString(serverConstants.JSON_ID);
            String name = joRecord.getString(serverConstants.JSON_NAME);
            String artist = joRecord.getString(serverConstants.JSON_ARTIST);
            String imageUrl = joRecord.getString(serverConstants.JSON_IMAGE);
            int duration = joRecord.getInt(serverConstants.JSON_DURATION);
            // Backslashes are stripped so escaped slashes in the link become plain path
            // separators.
            String downloadLink = joRecord.getString(serverConstants.JSON_AUDIO_LINK).replace("\\", "");

            // Source id 3 matches getId, which ties each track to this client.
            track = new RemoteTrack(3, id, name, downloadLink);

            // Links that already start with the HTTP prefix are used as they are. Any other value
            // is inserted into the direct-link pattern in place of the placeholder; for example, a
            // link "abc" replaces the placeholder text inside the pattern.
            if (downloadLink.startsWith(SecureConstants.getInstance().HTTP)) {
                track.directLink = downloadLink;
            } else {
                track.directLink = serverConstants.getJAM_DIRECT_LINK_PATTERN().replace(serverConstants.DOWNLOAD_LINK_PLACEHOLDER, downloadLink);
            }
            track.downloadStatus = 5;
            track.artist = artist;
            track.imageUrl = imageUrl;
            // The reply gives seconds and RemoteTrack stores milliseconds, so 215 becomes 215000.
            track.duration = duration * 1000;
            trackList.add(track);
        }
    }

    /**
     * Must stay equal to the source id passed to RemoteTrack in fillTrackList.
     */
    @Override
    public int getId() {
        return 3;
    }

    @Override
    public boolean hasSearchProperties() {
        return true;
    }

    /**
     * Ignores the context and returns the mode titles inherited from the parent constants class.
     */
    @Override
    public String[] getSearchModesTitleStringArray(Context context) {
        return serverConstants.SEARCH_MODES;
    }

    /**
     * opening http connection to specific URL and receiving answer in JSON format
     *
     * @return input stream with JSON data
     */
    private InputStream openHttpConnection() throws Exception {
        InputStream responseStream = null;
        // Stays -1 if fetching or decoding the server value fails. With -1 the later substring(8)
        // throws, and because that try only catches socket errors, the exception reaches
        // getTrackList and ends up as a null stream.
        long intelHashTime = -1;

        // The same client instance is reused for both requests, which is why the first request is
        // aborted before the second is created.
        CustomHttpClient client = CustomHttpClient.getInstance(100000, 80000);
        client.createRequest(new CustomHttpClient.RequestData(2,
                serverConstants.getJAM_INTERMEDIATE_SERVER() + serverConstants.JAM_URL_NEW_HASH));
        try {
            client.execute();
            // The whole reply body is read as UTF-8 text before Base64 decoding.
            String stringHash = convertStreamToString(client.getInputStream());

            byte[] data = Base64.decode(stringHash, Base64.DEFAULT);
            byte[] key = serverConstants.getJAM_INTERMEDIATE_SERVER_KEY().getBytes();
            byte[] decrypted = new byte[data.length];

            // The key is applied cyclically: with a 5-byte key, byte 7 is XORed with key[2].
            for (int i = 0; i < data.length; i++) {
                decrypted[i] = (byte) (data[i] ^ key[i % key.length]);
            }

            // The decoded bytes must be decimal digits. The parsed number is divided by 33, so
            // "3300" gives 100. A non-numeric reply throws NumberFormatException, which is caught
            // below.
            intelHashTime = Long.parseLong(new String(decrypted)) / 33;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the first request is always released before the
            // client is reused.
            client.abortRequest();
        }

        long sysTime = System.currentTimeMillis();
        // Shifts the clock to local wall time using the zone offset at that instant; in a UTC+2
        // zone this adds 7,200,000 ms.
        sysTime = sysTime + TimeZone.getDefault().getOffset(sysTime);
        // Absolute difference in hours, rounded; for example, 5,400,000 ms is 1.5 hours and rounds
        // to 2. The division happens in float, so very large differences lose precision.
        long intelHourIndex = Math.round(Math.abs(intelHashTime - sysTime) / (1000.0f * 60 * 60));
        long gts = sysTime * 47;

        byte[] data = String.valueOf(gts).getBytes();
        byte[] key = serverConstants.getJAM_INTERMEDIATE_SERVER_KEY().getBytes();
        byte[] encrypted = new byte[data.length];

        // Same cyclic XOR as above, applied to the decimal digits of gts. Base64.DEFAULT adds a
        // trailing newline, which URLEncoder later turns into %0A.
        for (int i = 0; i < data.length; i++) {
            encrypted[i] = (byte) (data[i] ^ key[i % key.length]);
        }

        String gtsS = new String(Base64.encode(encrypted, Base64.DEFAULT));

        // The hour difference is encoded with the same key and scheme as gts.
        data = String.valueOf(intelHourIndex).getBytes();
        key = serverConstants.getJAM_INTERMEDIATE_SERVER_KEY().getBytes();
        encrypted = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            encrypted[i] = (byte) (data[i] ^ key[i % key.length]);
        }

        String iskaS = new String(Base64.encode(encrypted, Base64.DEFAULT));

        try {
            // Seed is every digit after the eighth. For 1700000000123, substring(8) is "00123",
            // giving 123. Fewer than nine characters throws StringIndexOutOfBoundsException, and
            // too many digits throw NumberFormatException; neither is caught here.
            int seed = Integer.valueOf(String.valueOf(intelHashTime).substring(8));

            StringBuilder baS = new StringBuilder();
            byte[] lBA = Locale.getDefault().getLanguage().getBytes();
            int splittersToWrite = lBA.length;
            // Each language byte becomes two numbers, the byte times seed and a random 0..252
            // times seed. A divider goes between all numbers except after the last. With "en" and
            // seed 2 the result is 202, r1, 220, r2.
            for (byte b : lBA) {
                splittersToWrite--;
                baS.append(((int) b) * seed);
                baS.append(serverConstants.getENCODED_DIVIDER());
                baS.append(new Random().nextInt(253) * seed);
                if (splittersToWrite != 0) {
                    baS.append(serverConstants.getENCODED_DIVIDER());
                }
            }

            String aniuS = Base64.encodeToString(baS.toString().getBytes(), Base64.DEFAULT);

            // The builder is reused. It now gets four seed multiples: two random, one fixed at 114
            // times seed in third place, then one more random.
            baS.setLength(0);
            baS.append(new Random().nextInt(253) * seed).append(serverConstants.getENCODED_DIVIDER());
            baS.append(new Random().nextInt(253) * seed).append(serverConstants.getENCODED_DIVIDER());
            baS.append(114 * seed).append(serverConstants.getENCODED_DIVIDER());
            baS.append(new Random().nextInt(253) * seed);

            String ianS = Base64.encodeToString(baS.toString().getBytes(), Base64.DEFAULT);

            // The server value's digits are encoded with the second key, not the one used for gts
            // and the hour index.
            data = String.valueOf(intelHashTime).getBytes();
            key = serverConstants.getJAM_INTERMEDIATE_SERVER_KEYFOR_HASH().getBytes();
            encrypted = new byte[data.length];

            for (int i = 0; i < data.length; i++) {
                encrypted[i] = (byte) (data[i] ^ key[i % key.length]);
            }

            String pdhsS = new String(Base64.encode(encrypted, Base64.DEFAULT));

            Utils.logForDebug(LOG_TAG, "URL " + this.urlString);
            // The target URL is sent as URL-safe Base64 without padding or line breaks, then
            // form-encoded.
            String urlEnc = URLEncoder.encode(Base64.encodeToString(urlString.getBytes(),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    SecureConstants.getInstance().UTF8);

            // Parameter names are random on every call, so only the order of the seven values is
            // stable. The fourth value is an MD5 of the key, both encoded strings and the decimal
            // server value, and it is not URL-encoded because it is plain hex.
            String postData = getRandomString() + "=" + urlEnc
                    + "&" + getRandomString() + "=" + URLEncoder.encode(gtsS, SecureConstants.getInstance().UTF8)
                    + "&" + getRandomString() + "=" + URLEncoder.encode(iskaS, SecureConstants.getInstance().UTF8)
                    + "&" + getRandomString() + "=" + getMd5(serverConstants.getJAM_INTERMEDIATE_SERVER_KEY() + gtsS + iskaS + intelHashTime)
                    + "&" + getRandomString() + "=" + URLEncoder.encode(pdhsS, SecureConstants.getInstance().UTF8)
                    + "&" + getRandomString() + "=" + URLEncoder.encode(ianS, SecureConstants.getInstance().UTF8)
                    + "&" + getRandomString() + "=" + URLEncoder.encode(aniuS, SecureConstants.getInstance().UTF8);

            // The second request goes to the search endpoint on the same intermediate server.
            client.createRequest(new CustomHttpClient.RequestData(2,
                    serverConstants.getJAM_INTERMEDIATE_SERVER() + serverConstants.JAM_URL_BASE_));
            ByteArrayOutputStream bs = new ByteArrayOutputStream(postData.length());
            GZIPOutputStream gzipOut = new GZIPOutputStream(bs);
            gzipOut.write(postData.getBytes());
            // Closing the gzip stream writes its trailer; it must happen before toByteArray or the
            // body would be cut short.
            gzipOut.close();

            byte[] zippedBytes = bs.toByteArray();
            bs.close();

            client.execute(zippedBytes);
        } catch (SocketTimeoutException | SocketException | UnknownHostException e) {
            errorMessage = SecureConstants.getInstance().TIME_OUT;
        }

        // Read on every path that gets this far. Any code other than 200 returns null, which
        // getTrackList turns into its generic error.
        int rc = client.getResponseCode();
        debugger.append("HH: " + rc);
        Utils.logForDebug(LOG_TAG, "LENGTH " + client.getHeader(SecureConstants.getInstance().CONTENT_LENGTH) + "   " + rc);
        if (rc == HttpURLConnection.HTTP_OK) {
            // The reply is expected to be gzip. The GZIPInputStream constructor reads the header
            // and throws IOException if the reply is not gzip.
            responseStream = new GZIPInputStream(client.getInputStream());
        }

        return responseStream;
    }

    private void readStreamToEndOfJsonItem(InputStream in, StringBuffer out, boolean writeData) throws IOException {

    }

    /**
     * Skips one JSON value by counting brace and bracket depth, ignoring brackets between quote
     * characters. It returns on the closing brace or bracket that brings both depths back to zero;
     * for [{}], the inner } leaves the bracket depth at 1 and only the final ] returns.
     */
    private void readStreamToEndOfJsonObject(InputStream in) throws IOException {
        int curr = 0;
        boolean brecksInString = false;
        int breckes = 0;
        int sbreckes = 0;
        while (true) {
            curr = in.read();
            if (curr == '"') {
                brecksInString = !brecksInString;
            }
            if (!brecksInString) {

                switch (curr) {

                    case '{':
                        breckes++;
                        break;
                    case '}':
                        breckes--;
                        break;
                    case '[':
                        sbreckes++;
                        break;
                    case ']':
                        sbreckes--;
                        break;
                }

                if ((curr == '}' || curr == ']') && sbreckes == 0 && breckes == 0) {
                    return;
                }
            }
        }
    }


    /**
     * Streams a top-level JSON object to out, keeping only the results and headers keys under
     * short names. Inside results objects it keeps id, name, duration, image, audiodownload and
     * artist_name; inside an object value it keeps only error_message. When letsSpoil is set, ids
     * are shuffled by spoilId.
     */
    private void getCropJsonResult(InputStream stream, OutputStream out, boolean letsSpoil) throws IOException {
        int p = stream.read();
        // Writes nothing at all if the first byte is not an opening brace.
        if (p == '{') {
            out.write(p);
            Utils.logForDebug(LOG_TAG, ">>>>> 1");

            boolean readingObj = true;
            boolean isUseless = false;
            while (true) {
                p = stream.read();
                Utils.logForDebug(LOG_TAG, ">>>>> 2 " + p);
                if (p == '}') {
                    out.write(p);
                    return;
                }
                // A comma is copied, and the next byte is read so that p holds the opening quote
                // of the following key.
                if (p == ',') {
                    out.write(",".getBytes("UTF-8"));
                    p = stream.read();
                }

                if (readingObj) {
                    // getHead expects the opening quote to be consumed already. Anything other
                    // than a quote where a key is expected ends the copy.
                    if (p == '"') {
                        String head = getHead(stream);
                        Utils.logForDebug(LOG_TAG, "HEAD " + head);
                        if (head.equals("\"results\"") || head.equals("\"headers\"")) {
                            out.write(getCropHead(head).getBytes("UTF-8"));
                            isUseless = false;
                        } else {
                            isUseless = true;
                        }
                        readingObj = false;
                        continue;
                    } else {
                        return;
                    }
                }

                if (p == ':') {
                    // A dropped key's value is skipped by depth counting, so whole nested values
                    // disappear from the output.
                    if (isUseless) {
                        readStreamToEndOfJsonObject(stream);
                        readingObj = true;
                        continue;
                    } else {
                        out.write(":".getBytes("UTF-8"));
                        p = stream.read();
                    }
                } else {
                    return;
                }


                // Array value: each element object is filtered field by field.
                if (p == '[') {
                    out.write(p);
                    while (true) {
                        p = stream.read();
                        out.write(p);
                        if (p == ']') {

                            break;
                        }
                        if (p == '{') {
                            String head = "";
                            boolean dival = false;
                            readingObj = true;
                            Pair<String, String> track = null;
                            while (true) {
                                p = stream.read();
                                if (p == '}') {
                                    out.write(p);
                                    break;
                                }
                                // Consumes the opening quote of the next key, and marks that a
                                // comma is owed before the next kept field.
                                if (p == ',') {
                                    stream.read();
                                    dival = true;
                                }
                                if (readingObj) {
                                    head = getHead(stream);
                                    readingObj = false;
                                    switch (head) {
                                        case "\"id\"":
                                        case "\"name\"":
                                        case "\"duration\"":
                                        case "\"image\"":
                                        case "\"audiodownload\"":
                                        case "\"artist_name\"":
                                            // The owed comma is written only in front of a kept
                                            // field, so dropped fields leave no stray commas.
                                            if (dival) {
                                                out.write(",".getBytes("UTF-8"));
                                                dival = false;
                                            }
                                            out.write(getCropHead(head).getBytes("UTF-8"));
                                            if (head.equals("\"duration\"")) {
                                                // A numeric value is read up to and including its
                                                // comma, so no comma byte follows it; the comma owed
                                                // after duration is therefore recorded here.
                                                dival = true;
                                            }
                                            isUseless = false;
                                            break;
                                        default:
                                            isUseless = true;
                                            break;
                                    }
                                } else {
                                    if (isUseless) {
                                        readStreamToEndOfJsonItem(stream, null);
                                    } else {
                                        out.write(":".getBytes("UTF-8"));
                                        // The id value is written in its possibly shuffled form. A
                                        // later audiodownload in the same object is replaced by
                                        // that same written id, and track is cleared so that only
                                        // the first audiodownload gets it.
                                        if (head.equals("\"id\"")) {
                                            track = readTrackIdFromStream(stream, letsSpoil);
                                            out.write(("\"" + track.second + "\"").getBytes("UTF-8"));
                                        } else if (track != null && head.equals("\"audiodownload\"")) {
                                            out.write(("\"" + track.second + "\"").getBytes("UTF-8"));
                                            track = null;
                                        } else {
                                            readStreamToEndOfJsonItem(stream, out);
                                        }
                                        head = ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");
                                    }
                                    readingObj = true;
                                }
                            }
                        }
                    }
                } else if (p == '{') {
                    // Object value, such as headers: only error_message is kept and everything
                    // else is skipped.
                    out.write(p);
                    readingObj = true;
                    while (true) {
                        p = stream.read();
                        if (p == '}') {
                            out.write(p);
                            break;
                        }
                        if (p == ',') {
                            stream.read();
                        }
                        if (readingObj) {
                            String head = getHead(stream);
                            readingObj = false;
                            switch (head) {
                                case "\"error_message\"":
                                    out.write(getCropHead(head).getBytes("UTF-8"));
                                    isUseless = false;
                                    break;
                                default:
                                    isUseless = true;
                                    break;
                            }
                        } else {
                            if (isUseless) {
                                readStreamToEndOfJsonItem(stream, null);
                            } else {
                                out.write(":".getBytes("UTF-8"));
                                readStreamToEndOfJsonItem(stream, out);
                                ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");
                            }
                            readingObj = true;
                        }

                    }
                }


            }
        }

    }

    /**
     * Returns a quoted key. The leading quote is added here because the caller has already
     * consumed it, and bytes are read up to and including the closing quote; for the input name":
     * this returns "name".
     */
    private String getHead(InputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        char c;
        sb.append('"');
        while (true) {
            c = (char) stream.read();
            sb.append(c);
            if (c == '\"') {
                return sb.toString();
            }
        }
    }

    /**
     * Maps long reply keys to short output keys. id keeps its name, and any key not listed becomes
     * an empty quoted key.
     */
    private String getCropHead(String head) {
        switch (head) {
            case "\"id\"":
                return head;
            case "\"name\"":
                return "\"n\"";
            case "\"duration\"":
                return "\"d\"";
            case "\"image\"":
                return "\"i\"";
            case "\"audiodownload\"":
                return "\"a\"";
            case "\"artist_name\"":
                return "\"an\"";
            case "\"results\"":
                return "\"r\"";
            case "\"headers\"":
                return "\"h\"";
            case "\"error_message\"":
                return "\"em\"";
            default:
                return "\"\"";
        }

    }

    /**
     * Returns the original id and the id to write. Without letsSpoil they are equal. If the value
     * does not start with a quote, that byte is still consumed and the pair "111","111" is
     * returned.
     */
    private Pair<String, String> readTrackIdFromStream(InputStream stream, boolean letsSpoil) throws IOException {
        StringBuilder id = new StringBuilder();
        if (stream.read() == '\"') {

            while (true) {
                int p = stream.read();
                if (p == '\"') {
                    String p0id = id.toString();
                    if (letsSpoil) {
                        p0id = spoilId(id.toString());
                    }
                    return new Pair<String, String>(id.toString(), p0id);
                } else {
                    id.append((char) p);
                }
            }

        }
        return new Pair("111","111");
    }

    /**
     * Randomly permutes the characters, then adds one digit from 1 to 9. The digit is placed in
     * front when the permutation starts with '0' and appended otherwise, so the result is one
     * character longer and never starts with '0'; for example "120" shuffled to "012" becomes
     * "5012".
     */
    private String spoilId(String toString) {
        List<Character> chars = new ArrayList();
        for (char aTS : toString.toCharArray()) {
            chars.add(aTS);
        }
        StringBuilder builder = new StringBuilder(toString.length());

        while (chars.size() != 0) {
            int charAt = (int) (Math.random() * chars.size());
            builder.append(chars.remove(charAt));
        }
        int zero = new Random().nextInt(9) + 1;
        if (builder.toString().startsWith("0")) {
            builder.insert(0, zero);
        } else {
            builder.append(zero);
        }
        return builder.toString();
    }

    /**
     * Copies a single value to out, or skips it when out is null. A string value is copied with
     * its quotes. A number starting with a digit is read up to the next comma, which is consumed
     * but not copied. For any other first byte, only that byte is consumed.
     */
    private void readStreamToEndOfJsonItem(InputStream in, OutputStream out) throws IOException {
        int curr = in.read();
        if (curr == '"') {//String value
            if (out != null) {
                out.write(curr);
            }
            boolean isStringEscaped = false;
            while (true) {
                curr = in.read();
                if (out != null) {
                    out.write(curr);
                }
                if (curr == '"' && !isStringEscaped) {
                    return;
                }

                if (curr == '\\') {
                    curr = in.read();
                    if (out != null) {
                        out.write(curr);
                    }
                    if (curr == '"') {
                        isStringEscaped = !isStringEscaped;
                    }
                }
            }
        } else if (curr >= '0' && curr <= '9') {//numeric
            if (out != null) {
                out.write(curr);
            }
            while (true) {
                curr = in.read();
                if (curr == ',') {
                    return;
                }
                if (out != null) {
                    out.write(curr);
                }
            }
        }
    }

    /**
     * The bytes are collected first and decoded as UTF-8 once, so multibyte characters are never
     * split across reads.
     */
    private String convertStreamToString(InputStream is) throws Exception {
        BufferedInputStream i = new BufferedInputStream(is);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int current = i.read();
        while (current != -1) {
            o.write((byte) current);
            current = i.read();
        }
        return o.toString(SecureConstants.getInstance().UTF8);
    }

    private Random random = new Random();

    /**
     * nextFloat is in [0, 1), so multiplying by 26 gives 0..25 and the characters run from 'a' to
     * 'z'.
     */
    private String getRandomString() {
        StringBuilder builder = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            builder.append((char) ('a' + (int) (random.nextFloat() * 26)));
        }
        return builder.toString();
    }

    /**
     * Returns the MD5 as lowercase hex. BigInteger drops leading zero digits, so the loop prepends
     * a decoded prefix until the text is at least 32 characters long. The input bytes use the
     * platform default charset.
     */
    public String getMd5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);

            while (md5.length() < 32)
                md5 = ErrorReporter.getInstance().decodeString("rsAD6B3fcFAWNcAFD5FBb9EVKEBQcl0WFoVXDFVVRhlSOkAA") + md5;
            return md5;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Paging offset for the current search. It is reset by a new search and increased by
     * URL_LIMIT_VALUE for each follow-up page.
     */
    private int ___offset = 0;

    /**
     * formating of URL string for specific mode of searching and storing it in
     * field
     *
     * @param tags
     * @param mode
     */
    @Override
    public void setSearchTags(String tags, int mode) {
        // Non-null tags start a new search at offset 0. Null tags reuse the last mode and tag for
        // the next page, so one search followed by two null calls requests offsets 20 and then 40.
        if (tags != null) {
            tags = convertTags(tags);
            lastSearchMode = mode;
            lastSearchTag = tags;
            ___offset = 0;
        } else {
            ___offset += serverConstants.URL_LIMIT_VALUE;
        }

        ApplicationPrefrences.getInstance();
        // Mode 10001 ignores the tag and asks for the popularity ordering instead.
        if (lastSearchMode == 10001) {
            urlString = serverConstants.getSIMPLE_JAM_URL()
                    + serverConstants.URL_ORDER + serverConstants.URL_ORDER_VALUE_POPULARITY;
        } else {
            String searchTypeUrl =
                    getSearchModeString(lastSearchMode);
            String tag = lastSearchTag;
            try {
                // If encoding fails, the unencoded tag is used.
                tag = URLEncoder.encode(lastSearchTag, SecureConstants.getInstance().UTF8);
            } catch (Exception e) {
            }
            urlString = serverConstants.getSIMPLE_JAM_URL()
                    + searchTypeUrl + tag + serverConstants.JAM_URL_ALBUMTRACK_PREFFIX;
        }
        // The offset is only appended for follow-up pages; the first page carries none.
        if (tags == null) {
            urlString = urlString + serverConstants.URL_OFFSET + ___offset;
        }
    }

    /**
     * Modes 0, 1 and 2 search by artist, album and track name, 4 to 6 use fuzzy tags, and every
     * other mode falls back to a name search.
     */
    private String getSearchModeString(int mode) {
        switch (mode) {
            case 0:
                return serverConstants.URL_ARTIST_NAME;
            case 1:
                return serverConstants.URL_ALBUM_NAME;
            case 2:
                return serverConstants.URL_TRACK_NAME;
            case 4:
            case 5:
            case 6:
                return serverConstants.URL_FUZZY_TAGS;
            default:
                return serverConstants.URL_NAME_SEARCH;
        }
    }

    @Override
    protected String convertTags(String tags) {
        // Spaces are replaced by the delimiter, and a single trailing '+' is dropped, so "rock+"
        // becomes "rock"; only one '+' is removed.
        String ncs = tags.replaceAll(" ", serverConstants.TAG_DELIMITER);
        if (ncs.endsWith("+")) {
            return ncs.substring(0, ncs.length() - 1);
        }
        return ncs;
    }

}
