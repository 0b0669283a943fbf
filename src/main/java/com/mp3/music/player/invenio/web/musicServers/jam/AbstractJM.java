/*
 * Supplies the search-mode configuration for the handlers in this package. Subclasses put a
 * ServerConstants instance in serverConstants, and the search methods read its arrays on each
 * call. A list adapter position goes through getSearchModeByAdapterPosition to a mode code, and
 * that code goes through getSearchModeTags to a tag array. Positions 1 to 3 reach the genre,
 * instrumental and mood arrays. Every other position, and the artist, album and track modes, reach
 * the single-entry default array. Calls that read serverConstants need the subclass to have
 * assigned it first, or they throw NullPointerException.
 */
package com.mp3.music.player.invenio.web.musicServers.jam;

import android.content.Context;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.web.musicServers.MSH;

/**
 * Shared base for the search handlers in this package: it maps search modes to tag lists from a
 * ServerConstants instance that subclasses assign, and turns off player seeking.
 */
public abstract class AbstractJM extends MSH {

    /**
     * getClass() gives the runtime class, so each subclass logs under its own simple name, not
     * AbstractJM. The field is per instance because getClass() needs an object.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * These three codes are static and are only used as case labels that fall through to the
     * default branch of getSearchModeTags, so they all give the same single-element array.
     */
    protected static final int SEARCH_ARTIST = 0, SEARCH_ALBUM = 1, SEARCH_TRACK = 2;
    /**
     * These fields are not static, but a final field with a literal initializer is still a
     * compile-time constant, so the switches below can use them as case labels. Code 3 is skipped.
     * No branch tests for 3, so a mode of 3 falls to the default array.
     */
    protected final int SEARCH_GENRE = 4, SEARCH_INSTRUMENTAL = 5, SEARCH_MOODS = 6;
    /**
     * It stays null until a subclass assigns it. Until then getSearchModeTags for codes 4 to 6 and
     * getSearchExtraModesTitleStringArray throw NullPointerException. The default branch of
     * getSearchModeTags does not read it.
     */
    protected ServerConstants serverConstants;

    @Override
    public void cancelRequest() {
        // client is inherited. The null check makes cancelling a no-op when there is no client, so
        // the method can be called at any time without a NullPointerException.
        if (client != null) {
            client.abortRequest();
        }
    }

    @Override
    public String[] getSearchModeTags(Context context, int mode) {
        // Only codes 4, 5 and 6 read serverConstants. For example, mode 5 (SEARCH_INSTRUMENTAL)
        // returns the 31-entry JAMENDO_INSTRUMENTS array. Any unlisted code, such as the 10001
        // that getSearchModeByAdapterPosition returns for unknown positions, goes to default.
        switch (mode) {
            // The three extra-mode branches read the array field at the moment of the call. The
            // arrays are package-private and not final, so a replacement assigned within the
            // package is what the next call returns.
            case SEARCH_INSTRUMENTAL:
                return serverConstants.JAMENDO_INSTRUMENTS;
            case SEARCH_GENRE:
                return serverConstants.JAMENDO_GENRES;
            case SEARCH_MOODS:
                return serverConstants.JAMENDO_MOODS;
            case SEARCH_TRACK:
            case SEARCH_ARTIST:
            case SEARCH_ALBUM:
            default:
                // A new array is built on each call, so callers may modify it. The extra-mode
                // branches above return the shared ServerConstants arrays themselves, and any change to
                // those is seen by every later caller.
                return new String[]{ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B")};
        }
    }

    @Override
    public String[] getSearchExtraModesTitleStringArray(Context context) {
        // The result is the final field's own array, with four entries. The reference is final but
        // its elements are not, so a caller that writes into the result changes it for every later
        // caller of this serverConstants.
        return serverConstants.SEARCH_EXTRA_MODES;
    }

    @Override
    public boolean supportPlayerSeek() {
        // It always returns false, so the player does not seek for any handler built on this class
        // unless a subclass overrides it.
        return false;
    }

    @Override
    public int getSearchModeByAdapterPosition(int position) {
        // This maps the shown list order to mode codes: position 1 becomes 4 (genre), 2 becomes 5
        // (instrumental) and 3 becomes 6 (moods). Position 0 has no case, so it falls to the
        // fallback below, as does any other value.
        switch (position) {
            case 1:
                return SEARCH_GENRE;
            case 2:
                return SEARCH_INSTRUMENTAL;
            case 3:
                return SEARCH_MOODS;
        }
        // 10001 matches no case in getSearchModeTags, so passing it on picks the default branch
        // there and gives the single-entry array. For example, position 0 gives 10001, which gives
        // that one-element array.
        return 10001;
    }

    /**
     * Holds the label and tag arrays as instance fields that are built when the object is created.
     * Each ServerConstants construction therefore runs every decode call again, and each instance gets its
     * own copies of the arrays.
     */
    public static class ServerConstants {

        /**
         * Reads localized labels from the application singleton. That singleton must exist before
         * a ServerConstants is created, or this initializer fails. This array is not referenced anywhere in
         * this class.
         */
        String[] SEARCH_MODES = new String[]{
                RingtoneApplication.getApplicationInstance().getCustomString(R.string.loc_etriaahtrpslde),
                RingtoneApplication.getApplicationInstance().getCustomString(R.string.lhelbmcurapead_lo),
                RingtoneApplication.getApplicationInstance().getCustomString(R.string.lheiteclrapetd_lo)
        };

        /**
         * It has four entries, and it is the only final array here.
         * getSearchExtraModesTitleStringArray returns it directly, without copying. Each entry is
         * the result of a decodeString call made when the ServerConstants object is created.
         */
        final String[] SEARCH_EXTRA_MODES = new String[]{
                ErrorReporter.getInstance().decodeString("ocFA1FycRRAVcBwQDlFVLYBVKYxQclEDRxAUDFgXVN1HOwQU"),
                ErrorReporter.getInstance().decodeString("yh1C6JSJUZAUahVFD5VWI8EVNEUTcl0CVtAUDJlWCkgFUh1V"),
                ErrorReporter.getInstance().decodeString("61QCpcHdGQFVaVAQDlVWO8EVdBERcl0CDwAADZwWY9AGJk1B"),
                ErrorReporter.getInstance().decodeString("8hFDpY3cGcFUfBVQDhQVM8EVYBxFclEDEkFUDRQXQNVTOw1V")
        };

        /**
         * It has 41 entries. getSearchModeTags returns this array for mode 6 (SEARCH_MOODS), which
         * getSearchModeByAdapterPosition gives for position 3. The array is returned by reference,
         * so changes to its elements persist for this instance.
         */
        String[] JAMENDO_MOODS = new String[]{
                ErrorReporter.getInstance().decodeString("usQW1NCdcNAWNMgFD9FAaZBVIIBTclUWTxQVDVFCTlQHMgFV"),
                ErrorReporter.getInstance().decodeString("u4QX/FHJEQABOY1QDhFBZ9EVfFBEclEWZ1wBDFAWAIFTIwlA"),
                ErrorReporter.getInstance().decodeString("z1QAuE3cH4FATFlRDllVLwEVUN0Ecl0XF4gUDZwCRx1HfdVV"),
                ErrorReporter.getInstance().decodeString("zxQA5ZnJBQ1VJEVSDFFAdxEVYZRQclkXVpFADJ1CC4ASbxFU"),
                ErrorReporter.getInstance().decodeString("4hVW5FCJHIQVJk1QD1QBd9EVcJhQclkVQZVUDFQWAglScxwB"),
                ErrorReporter.getInstance().decodeString("/5QX89XdVJQWbhFRDBlAP8EVaNUQclkVQ1gUDRAVCIFTY9VU"),
                ErrorReporter.getInstance().decodeString("9tVAvMnfWV1BZRwRDpVBUdBVNU0QclkVZ5wVDBFXQtQGJ0wW"),
                ErrorReporter.getInstance().decodeString("v8FD6RSIcB1BaRlRD11Ad9EVKcURclEWU9FADF1XHM1FPklB"),
                ErrorReporter.getInstance().decodeString("u0lXt43dDQ1BZN1EDB1AbxEVaVkFclECYlwBDFwDCg1GOolA"),
                ErrorReporter.getInstance().decodeString("poAD7JiISFVBYVQQDp1BPcBVPIURclEXA4lVDNlXSxVGfxwU"),
                ErrorReporter.getInstance().decodeString("41QD69XIRFQVOcFSDFFUJ8EVdVUTclEDEgVVDd1DXxVHV5lA"),
                ErrorReporter.getInstance().decodeString("/pAXqYncXNVBbZFSDpQVOcBVdZhFclkVEwQUDZwDU1VGV5QV"),
                ErrorReporter.getInstance().decodeString("5p1W6RXdVRlUchVFDtFWfZBVYVkRclkXRtVBDxlDXxATZ91U"),
                ErrorReporter.getInstance().decodeString("+plD7RnIHQVBIMAQDpgAPwEVcVBQclEDUt1BDNFCStwTLklW"),
                ErrorReporter.getInstance().decodeString("oswC6FHJdJwVPIQRD1lVOYBVVJkRcl0WV1lVDdQXVhQGUlgB"),
                ErrorReporter.getInstance().decodeString("sYVD15ndTZFUKAQQDlVVIwEVbdBEclEWF4wUDF1XF4QHMg1U"),
                ErrorReporter.getInstance().decodeString("+pVD5FHJXVFVPAVQDhAVe9EVeFxQcl0WWpFADdAVT1FTVdlB"),
                ErrorReporter.getInstance().decodeString("uk1W4B3fSd1USNgED11UU9EVKUUQclkCTlwBDFQCUhwHJsQV"),
                ErrorReporter.getInstance().decodeString("49VWoYnJQdVWSZFFD1FBe9EVJYBRcl0XY1lBDdQCRtQGbZFA"),
                ErrorReporter.getInstance().decodeString("4tFC8FCdXNgVYBFSDhwVdxEVKcETclEXZ1VBDxFCHslFddFU"),
                ErrorReporter.getInstance().decodeString("/tlCv8HdAUABZZFFDxAAYxEVJYxRclEWEoVUDdAVYxgHPkgU"),
                ErrorReporter.getInstance().decodeString("s0lW+ZSdEI1AfJ1QDF1UbdBVdBhQclUXTxAADNgWEkAHc11B"),
                ErrorReporter.getInstance().decodeString("6xlD0dHJQN1BZRFSD1VVJYBVVJUTcl0WUlgADdwCXtFGP41W"),
                ErrorReporter.getInstance().decodeString("sswCoUCJdFAVJYVEDt1VLwEVYZ0QclkVWZlVDFFDCsgGIsVV"),
                ErrorReporter.getInstance().decodeString("pkQCvEidcNVUcRlRDxAUZxEVIEkFclkXRxFVDdFCTplHMoAV"),
                ErrorReporter.getInstance().decodeString("zZ1W8VnJEc1UeRQSD1VVf9EVOA0Qcl0DVZ1BDVFDTh1TapwB"),
                ErrorReporter.getInstance().decodeString("8hFAqICJcdFWaJVFD1AAdxEVOwUQclkCA0VVDJlDTplHIwlW"),
                ErrorReporter.getInstance().decodeString("9plW8JiJEYwVdVlRDBFWVZBVY10FclUXR1lBDNVVShAHJklU"),
                ErrorReporter.getInstance().decodeString("ztAA5JifDQAWTRwEDBFWJYBVY10EclEXXZlBDRgDYxFGY9VV"),
                ErrorReporter.getInstance().decodeString("rYFD8B3dT9VUcVFFD1FWI8EVbVRQcl0CSlVVDVFVYN1TUtFV"),
                ErrorReporter.getInstance().decodeString("z5AAtYyfV9FBbdQQD9FVM8EVeVBTclkVHcFXDFwCTxAGfZVV"),
                ErrorReporter.getInstance().decodeString("zZVA+FidD8FAeNFSDFFAddBVdZ0QclUWV1FXDFVXWxlGPwgB"),
                ErrorReporter.getInstance().decodeString("zllDpEyIXJQBIUVEDpAUJ8EVZxETcl0VHsgVDJVVQtATctwB"),
                ErrorReporter.getInstance().decodeString("7tQXqMnJDIgUSJgFDxAWdZBVfRERcl0XEgVBDBVVEMlHMglW"),
                ErrorReporter.getInstance().decodeString("owADo83cGUFUcB1EDhwBddBVIw0EclEXD01BD1FVU9wFV5QB"),
                ErrorReporter.getInstance().decodeString("+pVAvYifd9FUYRQEDpVWPwEVIUEFcl0DQlVADx1CT51Gf5QU"),
                ErrorReporter.getInstance().decodeString("rgFD5NXJGYwVbRARD9QBcdBVKcBFclkVUhlBDJFXUlgGZlQB"),
                ErrorReporter.getInstance().decodeString("uclCpcXJHIgUTJlEDtFBadBVPEETclEXC0AVDNgWZhFHIw1B"),
                ErrorReporter.getInstance().decodeString("pgFD4ZXcWFwVfBgED9wUdZBVcZxFclEDHclBDdQXW1lSPowB"),
                ErrorReporter.getInstance().decodeString("/dFA4BXcHE1UOAARDpwVL8EVZVBRclEXHolUDdAVQJFHad1W"),
                ErrorReporter.getInstance().decodeString("u8lXucndU91BNIVQDhwULwEVVFRRclECE8FXDFFDY9QHI4gB")
        };

        /**
         * It has 31 entries. getSearchModeTags returns this array for mode 5
         * (SEARCH_INSTRUMENTAL), which comes from adapter position 2. Like the other tag arrays,
         * it is not final, so code in this package can assign a different array to it.
         */
        String[] JAMENDO_INSTRUMENTS = new String[]{
                ErrorReporter.getInstance().decodeString("7llD5NnIVBVBaFlQDxlAeZBVJIETclkCXhFXD1VVEI1Sdl1U"),
                ErrorReporter.getInstance().decodeString("/1gW6BXcDQwBfdwRDpABZdBVJMkFclkXZlVADBFDSp1HZ5AA"),
                ErrorReporter.getInstance().decodeString("91gX4VicBYFVIUlED1lAIwEVJEUEcl0XYl1VDBQCYtFHMw1V"),
                ErrorReporter.getInstance().decodeString("79VC+NCJGIABaF1QD9VVM8EVeFREclkXRlFXDxlWXN1FMswU"),
                ErrorReporter.getInstance().decodeString("9tlD4FSIVJQVIIVRD9QVexEVPcBEclkXXZFADRQCRp1FcdlU"),
                ErrorReporter.getInstance().decodeString("v8lWpYScdFQBIIgEDpFVaZBVYN0Ecl0CEsAVDFFCY9ATP4gU"),
                ErrorReporter.getInstance().decodeString("v01W1ZicA8FAfN1EDhgUPcBVOYRTcl0DZ1lUDRAWZ5gGIwQV"),
                ErrorReporter.getInstance().decodeString("51QW4VnIWN1AeB1EDFVUPcBVYd0QclUWCoFXDRVCX5wSd9lW"),
                ErrorReporter.getInstance().decodeString("yhFD7ZncDMwBPQwEDtFWbxEVdREEcl0VAogADVVCRtlFVx1U"),
                ErrorReporter.getInstance().decodeString("61wC7NXdU9FAJgVQDpQUaZBVfZEFclUWQllBDRAVVhFSc5gU"),
                ErrorReporter.getInstance().decodeString("r0VApEyISRVVcVASDpFAOYBVVF0Rcl0VCkQVDBADTlwSclgU"),
                ErrorReporter.getInstance().decodeString("8lVX6ZnJVZFWTRgFD1FWM8EVOURTcl0CDoVADdgDEwFSJslU"),
                ErrorReporter.getInstance().decodeString("y1wD6FiccZVUdlVED1gVd9EVV1kQclkCVpVADBwDAkwHUd1U"),
                ErrorReporter.getInstance().decodeString("/l1DtIXdAIAAPUlEDxFVOYBVIYBEcl0XRtVADRwXHsgGapwB"),
                ErrorReporter.getInstance().decodeString("+tgD4Z3cdJQWYZVEDhVWYdBVadxQcl0XEsgBDV1WRhVTVxgU"),
                ErrorReporter.getInstance().decodeString("6tAD/RSITF1AYBVRD11BL8EVaZxFcl0DZ5lVDdQXEswTYtwV"),
                ErrorReporter.getInstance().decodeString("zd1DpUndWFwAedFRD1QUbxEVUJ0EclUXY5FXDVVVEkVGLwgV"),
                ErrorReporter.getInstance().decodeString("/1wW9FCcWVgVfRVRD9FBU9EVbNETclkVQplUDBAVY5wGc91U"),
                ErrorReporter.getInstance().decodeString("7pgX7B3cc9VUZR1QD91BYZBVeVRRcl0VTpQXDBVCH4wGadlB"),
                ErrorReporter.getInstance().decodeString("65gC8RCJH8FVaZFFDl1BUdBVJERRclEWDkQVDNwDXJlGahVV"),
                ErrorReporter.getInstance().decodeString("p0AAoUndGEFAdNwED5VWeZBVUVEFcl0XX9VVDNFVVl1HM4lV"),
                ErrorReporter.getInstance().decodeString("vsQXoICcVZQUII1ED11Ae9EVKEBTclEDH8lADB1CRxlFV5VB"),
                ErrorReporter.getInstance().decodeString("+1wCpMSdcVVVKcgQDtwBc9EVZZ0Fcl0XTt1VDx1WZtQGb5lV"),
                ErrorReporter.getInstance().decodeString("85VA/RyIDYwUNkVSDxQUfdBVKIBEclkWZ11UDd1CEoFTP0VV"),
                ErrorReporter.getInstance().decodeString("81VW4RCJQJwBaNQSD9FVIYBVcdxEcl0XFgFVDdwWAslSZxQU"),
                ErrorReporter.getInstance().decodeString("vwVW8BHcDQQBOUgFDtlUMYBVIIkQclkVSlQVD1lXShgFLglA"),
                ErrorReporter.getInstance().decodeString("7ZFXoIncBEAVIAFQD1FUedBVUF0EclUXV5lADdlWS5AHddFA"),
                ErrorReporter.getInstance().decodeString("y9VW/V3dUZFVZVVFDFlVP8EVKA0Fcl0XX9VADJ1XDswFJsAU"),
                ErrorReporter.getInstance().decodeString("z1QD9JSdRVFBPcwEDtVVb9EVeJxEclEXHsgADN1WCgATelAU"),
                ErrorReporter.getInstance().decodeString("4pVAuECdHQQUNUVEDpVWaZBVK0URcl0WC4VVD1FXTl1SIk1U"),
                ErrorReporter.getInstance().decodeString("/5AXqYHddFFWSJQED1VVdZBVddRQclkVZ1FVDB1CQxgSIsAU")
        };

        /**
         * It has 40 entries. getSearchModeTags returns this array for mode 4 (SEARCH_GENRE), which
         * comes from adapter position 1. The returned reference is this field's own array, so a
         * caller that modifies it changes what later genre lookups on the same ServerConstants
         * get.
         */
        String[] JAMENDO_GENRES = new String[]{
                ErrorReporter.getInstance().decodeString("65wC9V3dEYwAfVQRDBFUcxEVVdRQcl0CVhFUDVVCDsFGI4wU"),
                ErrorReporter.getInstance().decodeString("9xQAoEndAUwUPAVEDh1UJYBVcFkQcl0DXlAVDFwCEkwGdlgV"),
                ErrorReporter.getInstance().decodeString("ytAD/ZndXN1UaVQQDB1AMwEVUZEQclUWZZVADB1XQhATLwwV"),
                ErrorReporter.getInstance().decodeString("v4FDuc3cRVFValVRDtABPcBVadxQclkCS5FADRwDWl1SVtgB"),
                ErrorReporter.getInstance().decodeString("7tVD9RnJTZFUNIgFDBFUaZBVaFBFclEWQ1wUDBVCQtlHVlFA"),
                ErrorReporter.getInstance().decodeString("91lD9JiJH4FVTlFQDhAULYBVNARTclUXUZlBDFFVVl1FcZFV"),
                ErrorReporter.getInstance().decodeString("rc1DqEicRZ1VOM1EDplAI8EVOIEFclkVHwVBDFVXY9gHOs1U"),
                ErrorReporter.getInstance().decodeString("/x1C9ZiIDMQWSNVRD1AWJwEVad0QclkWFsVBDFwCE4lFf5gW"),
                ErrorReporter.getInstance().decodeString("8lwDuQSJUJgVZBQSDhQUV9EVVdRQcl0CQ1lUDBQWTNVGMoVB"),
                ErrorReporter.getInstance().decodeString("+9lX+RidAIFWTlVQD5FBV9EVVdEEclkVV1FUDdAVA01GM4gB"),
                ErrorReporter.getInstance().decodeString("/lQDvYXcDQwUZdwQDp1BdZBVYBEQclEDTlVUDR1WU9FTZ9FV"),
                ErrorReporter.getInstance().decodeString("ooQWucXdAElUPYlQDF1AfxEVKcxRclkWA4lADJVXDsVGI0gU"),
                ErrorReporter.getInstance().decodeString("5h1C/ZXdTBlAZVFSD9VVZxEVbFETclUXRZFUDBVXD8wGI4AV"),
                ErrorReporter.getInstance().decodeString("usVW9VCcWNgUIYlFDhVVYZBVVJETcl0CWZFUDJFVCw1HaZlV"),
                ErrorReporter.getInstance().decodeString("4h1W+VnfRZVVTRVSDF1UadBVNcREclEDFY1UDxlXT91HU9VU"),
                ErrorReporter.getInstance().decodeString("7lVA7RXcQRVWYJVRD51BIcBVdxURcl0CQpVXDRFXWhVHV5wB"),
                ErrorReporter.getInstance().decodeString("rwAX793cSJAVPAgED1VWUZBVaBhRcl0CYlVADBlWX9wHJsFA"),
                ErrorReporter.getInstance().decodeString("711D5B3fDQFANAARDlVWcdBVcZxRclEWTlFXDBADFsAHbhVA"),
                ErrorReporter.getInstance().decodeString("5pFC1d3IWRVVbFlED1gUYdBVPwkRclUWAgFADRwDVh1GZtFU"),
                ErrorReporter.getInstance().decodeString("ok1CuYHcGUVVIU1EDtAVOYBVfBETclkXUllADNlDFIlFL0gV"),
                ErrorReporter.getInstance().decodeString("7twD5ZCdAE1VddVQDxVWZZBVNE0FclECWpgUDRlXTt1HehVU"),
                ErrorReporter.getInstance().decodeString("6pFCtMHdcRQWcJVEDh1AIYBVJYhFclEXF4lADdwDXtFSZpgA"),
                ErrorReporter.getInstance().decodeString("/llWoQ3dBMFUZZVRDBlAedBVdZRRclUWVtQVDRlDWpFTftQA"),
                ErrorReporter.getInstance().decodeString("7tVC0B3fBUVBcVgRDBFBddBVNIkRclECD0AXDZVVCgFTf1QB"),
                ErrorReporter.getInstance().decodeString("zxQWqInJEEAUJMAQDpFULwEVU1kQclUWHYVUDZAWHwVTfZlV"),
                ErrorReporter.getInstance().decodeString("55wD9F3IVdFANQgEDhVVOwEVPUkQcl0VTl1BDVFWFIlFVxVU"),
                ErrorReporter.getInstance().decodeString("91VWtIicVFVUdJQQD1VBIYBVKEEFclkXTpVVDFlDW9FTYxwV"),
                ErrorReporter.getInstance().decodeString("/xQD+dnIXZlUJkVQDFFBMcBVUJEEclEWWlwUDVlDStAHMwgA"),
                ErrorReporter.getInstance().decodeString("5dVW9JCdTBFUOcFFD5VBI8EVcZUQclEXEgVUDFAVZhFTV11U"),
                ErrorReporter.getInstance().decodeString("polCpQiISFQWTVVFDFVWaZBVOARTclUDD0wVDFAXWp1TV1QV"),
                ErrorReporter.getInstance().decodeString("z1QWpYCJQVFBYBFRD9gAaxEVeNkQclUWUpVXDJ1WV9ASPogA"),
                ErrorReporter.getInstance().decodeString("z5VWvIScBUwVSdFSD9wBJcBVbVEQclEXX1QUDJ1WUhlFapVB"),
                ErrorReporter.getInstance().decodeString("scFX0d3dEYwBalFFDhwBY9EVJMETclkCYxVADFAVUNFGPwwU"),
                ErrorReporter.getInstance().decodeString("rklW+5nfU51AJkFQDBFAaxEVIIEFclkWD4QBDRAVVhwSLklU"),
                ErrorReporter.getInstance().decodeString("uYVA85ncGUABJYVSDtVBUZBVJIxQclEXTlFUD11DStgHOoAU"),
                ErrorReporter.getInstance().decodeString("vY1W19XdQVVVaJFRDBVBI8EVd1UEcl0WV5gUDBQVW9lHV1FV"),
                ErrorReporter.getInstance().decodeString("v0AA/FndDYwUIkVQD1FUbZBVfFUQclUDCkAUDNlXZt1FLs1W"),
                ErrorReporter.getInstance().decodeString("9pVDuA3fAIAUeNFFD5FVP8EVV1EFclkWH01UDV1DAolFI0gW"),
                ErrorReporter.getInstance().decodeString("4lVXtIiITVVVYBVRDxAWdZBVdFhRcl0DSplUDFFCD0lGY1FU"),
                ErrorReporter.getInstance().decodeString("p4lX+dncGIwBNUVEDtwBIYBVeVEQclECRhlUDZADUhlHL8lU")
        };
    }
}
