/*
 * Builds one shared set of decoded text values: protocol pieces, server addresses made by
 * concatenation, header names and values, matching patterns, event names and user-facing messages.
 * Nearly every value comes from StringDecoder.decode on an encoded literal. The exceptions are the
 * two CharSequence literals, the "/postdd" suffix and the fields that only join other fields.
 * getInstance creates the single instance on first use. Construction first runs the field
 * initializers top to bottom, then fills seventeen message fields with English, then replaces them
 * with the language set in ApplicationPrefrences, and finally rebuilds EULA. reset throws the
 * instance away and runs that whole sequence again, so later getInstance callers see the current
 * language.
 */
package com.mp3.music.player.invenio.web;

import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.strings.secure.codec.decoder.StringDecoder;

/**
 * Final with a private constructor, so the only instances come from getInstance and reset. Almost
 * every field is a public, non-final instance field, so any caller can reassign a value on the
 * shared instance. Such a change lasts until reset builds a new instance, and callers that kept
 * the old reference go on seeing it.
 */
public final class SecureConstants {
    /**
     * This is the only static value field. It is decoded once, when the class is initialized, and
     * reset does not recompute it. Every instance field initializer below runs again each time an
     * instance is built.
     */
    public static final String LOCATION = StringDecoder.getInstance().decode("/pFDvYXcVNVUZBgQD1AUbZBVddBTclkWYh1VDRFWUxATYpAA");
    /**
     * Final, so after construction this value cannot change for the instance. NO_MATCHES_FOUND and
     * CONTINUE further down are held the same way.
     */
    public final String EXTERNAL_LIB_KEY = StringDecoder.getInstance().decode("+lQA0NndAU1BNglEDhlVJcBVaZhQclEWX91BDdQXR5VHYlQA");
    public String ANR_DEBUG = StringDecoder.getInstance().decode("uwQCvYnID8FUPIVSD9lAIcBVOAhQclUDSpQADdACA0FTUtFU");
    /**
     * The initializers for HTTPS, MAIN_SERVER and _DEBUG_SERVER read HTTP. Java runs instance
     * initializers in declaration order, so HTTP must stay above them. Moved below them, it would
     * either fail to compile or be read while still null.
     */
    public String HTTP = StringDecoder.getInstance().decode("ylAAtYSIcNwVcllRD11UOYBVUZhFclkXRhVADRgXDs1Fa91W");
    /**
     * Built as the decoded HTTP text followed by a second decoded piece. Any change to HTTP
     * therefore also changes HTTPS and, through it, STATIC_FILES_SERVER and the rebuilt EULA.
     */
    public String HTTPS = HTTP + StringDecoder.getInstance().decode("+xFCqcHdGUFBKYFQDtQBfZBVdRUTcl0WYxVADZADRlQGOw1U");
    public String WWW = (StringDecoder.getInstance().decode("zxADo4ncXRwVTFFSD1wAIYBVcVhQcl0VUxlBDR1CUl1SMowV"));
    /**
     * Used as the second piece of both MAIN_SERVER and _DEBUG_SERVER, so it has to be initialized
     * above both of them.
     */
    public String PROTOCOL = StringDecoder.getInstance().decode("9xQAtIyfEQwAKMQFDxwBc9EVcZxEcl0WQxQXDdlDXhAHZ1QU");
    public String POST = StringDecoder.getInstance().decode("651C+5HdXd1VaJAQDtQVa9EVcFxFclkCY1lVDZACYllGf9lA");
    public String GET = StringDecoder.getInstance().decode("yxwWqUydDU1APUgED1AUPcBVJcBTcl0CEwVXDRAWSplFfpFV");
    public String OPTIONS = StringDecoder.getInstance().decode("oYlX+BncEUlVdhFSDtFVPcBVZREFclkXS1AADRwXX5gSZllU");
    public String PATH_DELIMITER = StringDecoder.getInstance().decode("ztwDvQydQBVBSJVFDtgVIcBVaB0Qcl0VXZlADNlWFkAGblVV");
    public String UTF8 = StringDecoder.getInstance().decode("rclWvQCdRJABPcQSDl1AdxEVeZEFclEWTl1VDRVVAsAHIYlB");
    /**
     * Gets exactly the same encoded argument as TEXT_HTML further down. A change to one literal
     * without the other makes the two fields differ.
     */
    public String MIME_HTML = StringDecoder.getInstance().decode("s0FX7JHcTNwVOkFSDFVWOYBVfdxQclEXRx1BDxVXFswTLkQV");
    public String MIME_JAVASCRIPT = StringDecoder.getInstance().decode("r4QX0NnfG4VWIEFRDhQUPcBVIAxRclUDVt1BDxlDWpFGa1QA");
    public String MIME_AUDIO = StringDecoder.getInstance().decode("7pVW69HdH4FVeRQSDh1VdxEVNERTclEDVxVUDZgWC4gFU9lA");
    public String MIME_VIDEO = StringDecoder.getInstance().decode("vkAC89nfWNQUdJFFD9wAMcBVYFRTclEDEklUD1VCZNFSP0gU");
    public String GOOGLE_ADS = StringDecoder.getInstance().decode("vsFX0JCJD81UelFSDF1BJ8EVfF0Rcl0DUZlBDNlWC01GP0gU");
    /**
     * The common host tail shared by MAIN_SERVER, _DEBUG_SERVER, STATISTIC_SERVER and
     * STATIC_FILES_SERVER. Changing this one literal moves all four addresses at once.
     */
    public String APPSPOT_COM = StringDecoder.getInstance().decode("9tVD+NSdSB1UIklRDtlAY9EVJUREclEXAogADVlDWhQTJ4wW");
    /**
     * Concatenated in this fixed order: HTTP, then PROTOCOL, then one decoded middle piece, then
     * APPSPOT_COM. Every operand is initialized above, so the result is complete when this line
     * runs. ___DYNAMIC and ABOUT both start from this value.
     */
    public String MAIN_SERVER = HTTP + PROTOCOL + StringDecoder.getInstance().decode("411D8ZSJQJ1VPMQEDhVVexEVPARQcl0WSllVDJFVUtVTbpwV") + APPSPOT_COM;
    /**
     * The only address here with a plain, undecoded suffix: "/postdd" appended directly to
     * MAIN_SERVER. It works only because MAIN_SERVER has already been assigned on the line above.
     */
    public String ___DYNAMIC = MAIN_SERVER + "/postdd";
    /**
     * MAIN_SERVER followed by one decoded piece. It shares its whole prefix with ___DYNAMIC, so a
     * change to MAIN_SERVER moves both.
     */
    public String ABOUT = MAIN_SERVER + StringDecoder.getInstance().decode("y5lDvMSdWFVVeVQFDpABdxEVIYkFclEDX1VUDVlWHglHchFV");
    public String CAPTCHA_CONFIRM = StringDecoder.getInstance().decode("u0VC9ZCdVFABaNFFDx1AYdBVPcBRclUXTZVXDJVVV5gFOwQB");
    /**
     * The constructor overwrites this decoded value after the language step. The value built there
     * from STATIC_FILES_SERVER and PRIVACY_FOLDER is the one callers of getInstance see.
     */
    public String EULA = StringDecoder.getInstance().decode("5xQC7JyID41ASVASDl1UYxEVZV0EclEWCsgADRVXXxATclFA");
    /**
     * Shares its first two pieces and APPSPOT_COM with MAIN_SERVER, but uses its own middle piece
     * and, unlike MAIN_SERVER, adds one more decoded piece after the host tail.
     */
    public String _DEBUG_SERVER = HTTP + PROTOCOL + StringDecoder.getInstance().decode("4tAX9JCcWFlAcRVSD91VVZBVNcxEclEXQx1VDFwXAkFGOswV") + APPSPOT_COM + StringDecoder.getInstance().decode("ukQDvMCJX5VBbRwQDhAWI8EVO0kFclUXZZVBDZgXUhwTaxgV");
    /**
     * Unlike MAIN_SERVER and _DEBUG_SERVER, this address does not begin with HTTP or PROTOCOL. It
     * is a decoded lead piece, then APPSPOT_COM, then a decoded trailing piece.
     */
    public String STATISTIC_SERVER = StringDecoder.getInstance().decode("yl1CoQnfVVAAdRQRDtVWVdBVaRERclkXDswUD1FVWlVGdxVU") + APPSPOT_COM + StringDecoder.getInstance().decode("o4QD7RCcQ5VVTdVSDtwAe9EVIEEEcl0WV1lBDRQCR1FTc51U");
    public String USER_AGENT = StringDecoder.getInstance().decode("45VXu8nIBUlAYNgQD9AAe9EVJc0Ecl0CQ5QUDNFVHsVHV1QB");
    public String SET_COOKIE = StringDecoder.getInstance().decode("rwwC+RncUJAVJU1RDF1VOYBVcNUEclkVT1FXDZgXQtlGf11B");
    public String X_REQUESTED_WITH = StringDecoder.getInstance().decode("6hFXpUScDUgVdBwRDhlUJwEVJI0FclUWQp1VDxlWS9lFY5FV");
    public String URL_ENCODED = StringDecoder.getInstance().decode("v4FA5ZicDY1APUQRDhFWLcBVPEhFclEXQplADVFXXJVTchFA");
    public String CONTENT_TYPE = StringDecoder.getInstance().decode("+hlX4FXISFlVbNARD5lAUZBVK00EclUXTxgVDBlDA8lHcxwB");
    public String ACCEPT = StringDecoder.getInstance().decode("u4gXpcncV9lVPY1QDBVWYxEVKIEQclEXQ9VUDZlXFIlHZtFA");
    public String CONTENT_LENGTH = StringDecoder.getInstance().decode("6ZVD+JSdTBlVcdwQDl1BdZBVYFxEclkCQpFXDFgDUJ1Fdp1W");
    public String ACCEPT_ENCODING = StringDecoder.getInstance().decode("y5VX/FyccNQBZJgEDxVVIwEVdRUEclEDEowVDNwDHIVGO81U");
    public String ACCEPT_LANGUAGE = StringDecoder.getInstance().decode("r81DvESIGQlATZ1RDhlUdZBVKIEEclkWZtlVD1FXEIFSelQU");
    public String REFERER = StringDecoder.getInstance().decode("85gW7FicSFgUdl1RDtAAOcBVYNEEclkWY91BDRFVDggGZ5VV");
    public String COOKIE = StringDecoder.getInstance().decode("95gX6VndAIABdF1RDpQWaxEVVZkQcl0CD0wUD1VVRtFSb9FV");
    public String CONNECTION = StringDecoder.getInstance().decode("6xAC8FicDYwVddgQDhAUe9EVaBBFclUDYdVBDdVVR1VTO0FA");
    public String UPGRADE_INSECURE_REQUESTS = StringDecoder.getInstance().decode("55FD4VXIHIAAaRQQDpAWfdBVOYxFclECD0FXDZlDEkFHMwlW");
    /**
     * KEEP_ALIVE_LC and KEEP_ALIVE on the next line come from different encoded literals, so they
     * are two independent values rather than one derived from the other.
     */
    public String KEEP_ALIVE_LC = StringDecoder.getInstance().decode("5Z1DvEyfcRFWdBVEDl1UZZBVfFkQcl0XV1gBDdwCXNFHUlFU");
    public String KEEP_ALIVE = StringDecoder.getInstance().decode("rklD1RHdUVQWYFVFDpFVV9EVUJ0RclkWCgVUDBACX11HUtQA");
    public String OCTET_STREAM = StringDecoder.getInstance().decode("okFCqMydWNFWTNgEDhVUc9EVUZ0FclkCT91UDBQWTJ1TapQB");
    /**
     * Gets the same encoded argument as MIME_HTML. Edit both literals together if the text must
     * stay equal.
     */
    public String TEXT_HTML = StringDecoder.getInstance().decode("s0FX7JHcTNwVOkFSDFVWOYBVfdxQclEXRx1BDxVXFswTLkQV");
    public String X_HTTP_REQUEST = StringDecoder.getInstance().decode("+ZFD/FidAQQVYNFRDtVVI8EVedhQclUDUpVVDBVVUxQHY1VV");
    /**
     * DEFLATE, GZIP and BROTLI are read by ACCEPT_ENCODING_VALUE and ACCEPT_ENCODING_NO_BROTLI
     * below. Keep these three declared above both of them.
     */
    public String DEFLATE = StringDecoder.getInstance().decode("4ZVD0VXdAA1AYNQQDl1BMYBVPUxRclkVTlQXD1FDUhATVpAV");
    public String GZIP =  StringDecoder.getInstance().decode("pkVA0ZXJG4FAahVEDhAAf9EVYBRTcl0CT1wUDRwDFsQTUtFV");
    public String BROTLI = StringDecoder.getInstance().decode("+tVD85HdWFVUZBQSDxwAYxEVcFxEclEXZ11UDV1XE4VHbxwB");
    public String CONTENT_ENCODING = StringDecoder.getInstance().decode("voVCpAnIWZVWSdFSDx1UP8EVVBkQclEDHkQVDRAWAwASLsgB");
    public String ACCEPT_RANGES = StringDecoder.getInstance().decode("r4VA0RyIdBFWbRFSDxlUcxEVcdERclkCQlVADZADAkAGOsFU");
    public String PRAGMA = StringDecoder.getInstance().decode("vclDqEXcHY1UbZFSDpAVO8EVOUhFclEDQpgUDd1WU91FLkgV");
    public String NO_CACHE = StringDecoder.getInstance().decode("+5wW09nfVNlUfFFQD51AIwEVfBBQclkVWtVBDZlDSxVTP81U");
    public String EMPTY = StringDecoder.getInstance().decode("zxQX59XIGYQUdNwRD9AWe9EVfx0RclUXSdVXDRwXTJlGI0lA");
    public String CORS = StringDecoder.getInstance().decode("5dVC7Z3fEQQWZdASDpgAOwEVaFhFclUWTxAUDRFWVtwFetVA");
    public String CACHE_CONTROL = StringDecoder.getInstance().decode("5dlD9RSdEUgUSBFSDpgUY9EVJY0Qcl0WZZVXDN1XQ5wGJglU");
    /**
     * SEC_FETCH_DEST, SEC_FETCH_MODE and SEC_FETCH_SITE are separate decodes. DOCUMENT, NAVIGATE,
     * NONE and SAME_OROGIN after them are likewise independent literals, and nothing here joins
     * them.
     */
    public String SEC_FETCH_DEST = StringDecoder.getInstance().decode("6twC/FXcBIwBaFFQDp1Vc9EVUBURclEWHkgUDZQWH8AHVl1W");
    public String SEC_FETCH_MODE = StringDecoder.getInstance().decode("poFCvUiIEUFASRgEDxwULYBVI00EclUWR1lADZ1DCw1HfxgU");
    public String SEC_FETCH_SITE = StringDecoder.getInstance().decode("vglDvE3ccFQWaFFFD9FBd9EVbZhFclkCRtwVDRgDFswHJglB");
    public String DOCUMENT =  StringDecoder.getInstance().decode("+91D4dnIc5VVZVQQDh1UVxEVJwkFclUDYhlBDNACFgQHOsQB");
    public String NAVIGATE = StringDecoder.getInstance().decode("4lgCuYXdBEFBTNQRDxQBPcBVcFBQcl0CWt1BDVlXC0FHZx1B");
    public String NONE =  StringDecoder.getInstance().decode("ylgDpAndQVgUcRwQDpwAIwEVI0kQclkCH0FUDZQWA4VTZxFU");
    public String SAME_OROGIN = StringDecoder.getInstance().decode("yxQD9FicEU1AIQARDlFWZ9EVOMUTcl0WTxQADBQXYlgSJ4FV");
    public String X_SPF_PREV = StringDecoder.getInstance().decode("s8VDqEXdSR1UfJwRD5VUI8EVPIBQcl0VHoVVDxFVH8lHchlB");
    public String X_SPF_PREFERER = StringDecoder.getInstance().decode("v0FD+5nJcVFWcdwEDhlUOwEVOExQclUXZtVADFQWDgASZpVB");
    public String LANGUAGE = StringDecoder.getInstance().decode("oYlCvE3cdVQUShVRD1QWZxEVK0UTclUXFolBD11WTh1TV1wW");
    public String PACKAGE = StringDecoder.getInstance().decode("rcVW/FyfAEQVPcQQDtFBP8EVZFkRclUXFwwVDx1DUt1TfdlU");
    public String VERSION = StringDecoder.getInstance().decode("69FX1RicUJ1UdVlFDxQUJcBVdV0Qcl0XSxFUDNQWQxAHcd1U");
    /**
     * The fields from CLIENT_REQUEST to RESPONSE_200 are single decodes with no concatenation.
     * Changing one affects only that field.
     */
    public String CLIENT_REQUEST = StringDecoder.getInstance().decode("vwVC+BnfXd1BThVFDpwUVxEVPchRcl0CUZFXDVlWVlVGa5gV");
    public String DYNAMIC_DATA_DIVIDER_OLD = StringDecoder.getInstance().decode("u41C593fVNQUfJQQDx1Va9EVdZUQclUDR5AVDBlWCwATM41U");
    public String DYNAMIC_DATA_DIVIDER = StringDecoder.getInstance().decode("4xVCtU3dDE1VdVASDB1AJYBVfxkFclUDWl1BD1FDDsFTMkAA");
    public String LOCALHOST = StringDecoder.getInstance().decode("z51D+5XcXJAAKMwQDhwBbZBVPIRQclkVD4lADRgWZh1GO0lV");
    public String RESPONSE_200 = StringDecoder.getInstance().decode("ooAAu4XJRVwVPEVSDBVUIwEVfZRTcl0WXlFADZVWD41FeZ1U");
    public final String NO_MATCHES_FOUND = StringDecoder.getInstance().decode("ukQWoQXIUN1BYhVED1AWcdBVdBhFcl0CVZFVDRFDC01HOwlW");
    /**
     * The following error-related fields are fixed per instance and are not part of the seventeen
     * language-dependent messages, so they keep the same text whatever app language is set.
     */
    public String ACTION_DOWNLOAD_COMPLETE = StringDecoder.getInstance().decode("6tFD1BXccNwUcdQRD5FWIYBVKIBEcl0DFgFADZwDS5lFbdVU");
    public String FAILED_TO_PLAYBACK = StringDecoder.getInstance().decode("6tFD1VCdGUFATVVRDpwBMwEVKQERclUWR5AXDB1XYtASM4lB");
    public String REQUEST_INTERRUPTED = StringDecoder.getInstance().decode("pc1D+JSIEYQUYllQDtFVf9EVKIhFcl0XA01UDdFDSlgFYt1U");
    public String TIME_OUT = StringDecoder.getInstance().decode("/tQA9BncVFQWeNARDtwBeZBVeVRRclUXHwVVDVlXYtAHU1AA");
    public String HTTP_STREAM_OPEN_FAILED = StringDecoder.getInstance().decode("4twW6BXJGEwASdFRDtlAV9EVZdREclEXStQBDZFDS1VGPolA");
    public String HTTP_READ_FAILED = StringDecoder.getInstance().decode("7hlC5FSIQNwBPIgRD91BLYBVPwkRcl0CX51UDdFXHsVTVxAU");
    public String OUTPUT_STREAM_FAILED = StringDecoder.getInstance().decode("uoQCpU3IEEVWcdVEDtlAZ9EVVVxFcl0VX91VDNFCDggHVx1V");
    public String OUTPUT_READ_FAILED = StringDecoder.getInstance().decode("p0gW0JidAMwUTF1QDhlAfZBVJIxQclEXFwwUDZQCDgFHcxFA");
    /**
     * PATTERN_FOR_LINKA_ZALUPYNKA and its _XML variant are separate literals. Neither is built
     * from the other, so editing one leaves the other unchanged.
     */
    public String PATTERN_FOR_LINKA_ZALUPYNKA = StringDecoder.getInstance().decode("ytwWvEyfXFQWPMQEDB1AIwEVNMEQclUWS51UDVlWFsgGLoAU");
    public String PATTERN_FOR_LINKA_ZALUPYNKA_XML = StringDecoder.getInstance().decode("ztQX8JnIAA1BfVVFD9VVd9EVYFxEclEDFwFUDBQVQ91SPslV");
    public String END_XML_TAG = StringDecoder.getInstance().decode("5lgWpMiJHEVUYZFQDhgUZxEVd10FclUWZ5VXDZQCXhwFbxwU");
    /**
     * Each host and path value from here down to URL_SIGNATURE_SUFFIX is decoded on its own; none
     * is concatenated with HTTP, PROTOCOL or another field.
     */
    public String YOUTUBE_HOST = StringDecoder.getInstance().decode("7pgC9JycWRwUSJARD9VUU9EVOIkRcl0VCklBDZwWR51GZ11B");
    public String YOUTUBE_WATCH_HOST = StringDecoder.getInstance().decode("owwC8JXJTBVUNIVRDt1UP8EVa1ETclUXWtAADZVXQJ1HexgU");
    public String YOUTUBE_MOBILE_WATCH_HOST = StringDecoder.getInstance().decode("r0FXpQndUFgAcRQRDhgUfZBVddRRclkXZpAUDRwCY5gHM0wV");
    public String YOUTUBE_SIGNIN_CHOOSER_HOST = StringDecoder.getInstance().decode("+5AA0JiJVRFUYVQFDF1VOcBVKUhFclEDRtgADFlDZhwTdxwW");
    public String YOUTUBE_SIGNIN_IDENTIFIER_HOST = StringDecoder.getInstance().decode("7xlW0NSJVZQWTZlEDBlVO8EVPckQclkCF8VXDV1WCoVTdlwW");
    public String YOUTUBE_SIGNIN_PASSWORD_HOST = StringDecoder.getInstance().decode("ok8LyFQIJIZOdAMAR00MTmWYqMmEapUOKk5KFSVVRxsNk94M");
    public String YOUTUBE_SERVICE_LOGIN_IDENTIFIER = StringDecoder.getInstance().decode("vwlW+BXcDYAVPUgRDxFBIwEVeBRQclkXCsQUDFAXCgVHUdlB");
    public String YT_SUFFIX = StringDecoder.getInstance().decode("zdlCqUiJHEwVeVAFD5VWOYBVfZEFclUWQ9VUDRgWQx1FPswV");
    public String YT_CTOKEN = StringDecoder.getInstance().decode("v0gX4ZSIRdVVYRAFD9AVUxEVUZURcl0XA0lADxVCU1VHf5VB");
    public String YT_CONTINUATION = StringDecoder.getInstance().decode("7ZlXvIndTFgVKc1RDlFBZdBVVdkQclkXDoQADxFVXtQHLwgU");
    public String YT_ITCT = StringDecoder.getInstance().decode("+51D9FifQJlVNIwEDpFALYBVVRkQcl0WR1FVDJ1CEkgFPsFU");
    public String URL_SIGNATURE_SUFFIX = StringDecoder.getInstance().decode("99FA5NyfDIwVcd1EDllVbZBVfJhRclkXHsVXDF1DQtgFdtAV");
    /**
     * XML_YT_PLAYER_CONFIG_JSON_START and XML_YT_PLAYER_CONFIG_JSON_END are two independent
     * decodes. Nothing here ties them together, so a change to one does not carry over to the
     * other.
     */
    public String XML_YT_PLAYER_CONFIG_JSON_START = StringDecoder.getInstance().decode("rsgCvUnIT5lVTJQQDxlAUxEVKckRclECUxAUDx1DWtVHMw1W");
    public String XML_YT_PLAYER_CONFIG_JSON_END = StringDecoder.getInstance().decode("4pFA+BHdBIAAeNlFDpFUexEVdREFclkWAoQADJ1XD0VGJw1U");
    public String PATTERN_PLAYER_PARENT_DIV = StringDecoder.getInstance().decode("owAA/93IHIQVTVwRD9AUbZBVNEEQclUWDowVDZFXQtAGcpgV");
    public String PATTERN_PLAYER_CHILD_DIV = StringDecoder.getInstance().decode("9plDvI3fHMQVcJ1RDlVUddBVOcUEcl0DAslADZVXVtwSdZlW");
    /**
     * A single decoded value, unlike the accept-encoding values just below, which are built from
     * other fields.
     */
    public String ACCEPT_HEADER_LOCAL_VALUE = StringDecoder.getInstance().decode("5tFA1ZXISZlVZB1EDlVVO8EVZ1UEclECCwFADFFVX9QGcpQB");
    /**
     * Joins five parts in order: GZIP, a separator, DEFLATE, the same separator, BROTLI. The
     * separator comes from one encoded literal that is decoded twice, so replacing it means
     * editing both copies.
     */
    public String ACCEPT_ENCODING_VALUE = GZIP + StringDecoder.getInstance().decode("5dlX0VXdU91Vfh1QD5lUaxEVfJRTcl0VYpQVDZ1DCkFGaxQB") + DEFLATE + StringDecoder.getInstance().decode("5dlX0VXdU91Vfh1QD5lUaxEVfJRTcl0VYpQVDZ1DCkFGaxQB") + BROTLI;
    public String IDENTITY = StringDecoder.getInstance().decode("swVWvU3IVJVUdBVSDtVVUdBVNwETcl0XYplADNAXFklFZlQB");
    /**
     * The first three parts of ACCEPT_ENCODING_VALUE (GZIP, separator, DEFLATE) with the second
     * separator and BROTLI left off. Edits to GZIP, DEFLATE or the separator literal change both
     * values together.
     */
    public String ACCEPT_ENCODING_NO_BROTLI = GZIP + StringDecoder.getInstance().decode("5dlX0VXdU91Vfh1QD5lUaxEVfJRTcl0VYpQVDZ1DCkFGaxQB") + DEFLATE;
    public String ACCEPT_LANGUAGE_VALUE = StringDecoder.getInstance().decode("uogWoYicBE1VZNFRDpwUbxEVNwEEclEWQd1UDdVCUNlFehFA");
    /**
     * A plain literal, not decoded, typed as CharSequence. Only CharSequence methods are available
     * on it without a cast, and like GOOGLE_ABUSE_PARAMETER below it is the same in every
     * instance.
     */
    public final CharSequence GOOGLE_COOKIE_CAPTCHA = "goojf";
    public final CharSequence GOOGLE_ABUSE_PARAMETER = "GOOGLE_ABUSE_EXEMPTION";
    /**
     * Final, so this value is fixed once the instance is built, like EXTERNAL_LIB_KEY and
     * NO_MATCHES_FOUND.
     */
    public final String CONTINUE = StringDecoder.getInstance().decode("7ZVA0JCcQB1UYFFRD51UddBVZBkRclkXWpVVDRVCEIFHM4AV");
    /**
     * These seventeen fields have no initializer. They are still null when the field initializers
     * finish and get values only inside the constructor, from EnglishStrings and then at most one
     * language class. Any new message added here must be assigned in EnglishStrings too, or it
     * stays null for every language that the switch does not match.
     */
    public String BROKEN_DOWNLOAD_LINK, FILE_DOWNLOADED_BUT_NOT_VISIBLE, MAXIMUM_PROCESSES, PARTIAL_LOADED_FILE,
            CANT_CHANGE_DN_FODER_WHILE_DN, YT, JM, DIALOG_CORRUPTED_FILE, DOWNLOAD_FOLDER, SEARCH_MORE, WEB_SEARCH,
            DOWNLOAD_TRACK, DOWNLOAD_COMPLETED, DOWNLOAD, DOWNLOADING, DOWNLOAD_PREPARE_ERROR, WAIT_WHILE_REQUEST_COMPLETED; // strings
    /**
     * Decoded in an initializer, not in a language class, so it keeps the same text whatever app
     * language is set.
     */
    public String YT_SOURCE_URL_ERROR = StringDecoder.getInstance().decode("8twD5JyfDAlAOQgEDtFBPYBVaVETclkWT9FUDNwWCklGJwwB");
    /**
     * The TRACK_ fields are independent decodes, fixed per instance. Only reset produces fresh
     * values, and those come from the same literals.
     */
    public String TRACK_YT_EVENTS_V = StringDecoder.getInstance().decode("zxgD6dnJSNlUeB1ED9FUMcBVfd0Fcl0CRxFUDRACDglSa5wV");
    public String TRACK_YT_EVENTS_DB = StringDecoder.getInstance().decode("s4wC5RScTBlAKcARDBlVaxEVbVERclkVEogBDFlWRJ1SflVA");
    public String TRACK_WEB_SEARCH_STATISTIC = StringDecoder.getInstance().decode("9plXpUSJGEQBdh1QDhwUedBVIchRclkXXhFXDdVWCoFHc5lW");
    public String TRACK_WEB_SEARCH_DB = StringDecoder.getInstance().decode("+llCtQHdEQ1BfNgQDtlVVdBVUBxFclkCVxwVDBwWRpFTOgVB");
    public String TRACK_DND_EVENTS_DB = StringDecoder.getInstance().decode("z9VXtEifTZVWSh1RD1AWJwEVYJhQclECZpFXDNwWUxgSP0VB");
    public String TRACK_BILLING_EVENTS = StringDecoder.getInstance().decode("55gX49nfHQ1AOcVRDFFUfZBVaFhFclkVXlQXDFVWCgFTbp1V");
    public String TRACK_BACKUP_EVENTS = StringDecoder.getInstance().decode("zlVD5VSccFQWIQFRD9QUV9EVUdRQcl0XFoAUDdFVHs1FPkwV");
    public String TRACK_ADVERTISER_STATISTIC = StringDecoder.getInstance().decode("75AA4NSdSVwAKcQQDxgVV9EVYBREcl0WUpFXDR1WUlASOogU");
    public String TRACK_PLAYER_PLAYBACK = StringDecoder.getInstance().decode("+xQW/ZncBIABZZFSD9gAI8EVZVxRclEXWt1UDZFWEgwGLwgU");
    public String TRACK_CHINA = StringDecoder.getInstance().decode("5t1WpY3cc9FWNYVFDplVZZBVZdRRclUXYdFUDFFCTp1GI4gB");
    /**
     * SEND_FILE, the two video fields and PRO_VERSION_ITEM_ID are also single decodes outside the
     * language step.
     */
    public String SEND_FILE = StringDecoder.getInstance().decode("rcFA6VSdDYVBTlVQDh1Uc9EVeJkRcl0DWp1BDV1XS11HOo1B");
    public String OFFICAIL_VIDEO = StringDecoder.getInstance().decode("poQX69ncAAVBfdQQDpAVUxEVJ00RclkCT5gADJ1CYhVTctFA");
    public String OFFICAL_MUSIC_VIDEO = StringDecoder.getInstance().decode("+tgC6FydRJFVPEVED1FVcxEVJcURclEWY11VDV1DSNVTexgU");
    public String PRO_VERSION_ITEM_ID = StringDecoder.getInstance().decode("4ZVWtICcTNFVTVQRDtVVVdBVcRETclEXE41VDJFXEIFSVpAV");
    /**
     * Private and read only by the constructor, to rebuild EULA. It is HTTPS, a decoded piece and
     * APPSPOT_COM, so it depends on HTTP, HTTPS and APPSPOT_COM all being initialized above.
     */
    private String STATIC_FILES_SERVER = HTTPS + StringDecoder.getInstance().decode("zpwC7VydXBVUfJASD9AWadBVOYBFclEXX51UDdVVUxATMoQA") + APPSPOT_COM;
    /**
     * Private and read only when the constructor rebuilds EULA. Changing it moves only that one
     * address.
     */
    private String PRIVACY_FOLDER = StringDecoder.getInstance().decode("vYFDqMiIEMAUdFlFDhFWfdBVKQ0Rcl0DYtFADBACZh1SI4FV");
    /**
     * The shared instance. It is null until the first getInstance call, set there once, and
     * replaced each time reset runs.
     */
    private static SecureConstants instance;

    /**
     * Java runs every field initializer before this body, so HTTP, HTTPS, APPSPOT_COM,
     * STATIC_FILES_SERVER and PRIVACY_FOLDER already hold their values when the language classes
     * and the EULA rebuild run. The inner classes write into this same object under construction
     * through their implicit outer reference.
     */
    private SecureConstants() {
        // English first so every string has a value, then the app language overrides it
        new EnglishStrings().generateStrings();

        // Picks at most one language class from the code returned by the preference. Each listed
        // class assigns all seventeen message fields, so the English values survive only on the
        // default path. For example, "de" first gets English, then GermanStrings overwrites all
        // seventeen. A null code would make this string switch throw NullPointerException, so the
        // preference must return a non-null value.
        switch (ApplicationPrefrences.getInstance().getAppLanguage()) {
            case "pt":
                new PortugueseStrings().generateStrings();
                break;
            case "it":
                new ItalianStrings().generateStrings();
                break;
            case "ru":
                new RussianStrings().generateStrings();
                break;
            case "es":
                new SpanishStrings().generateStrings();
                break;
            case "ar":
                new ArabicStrings().generateStrings();
                break;
            case "th":
                new ThaiStrings().generateStrings();
                break;
            case "de":
                new GermanStrings().generateStrings();
                break;
            case "fr":
                new FrenchStrings().generateStrings();
                break;
            // Two codes, "in" and "id", both lead to IndonesianStrings, so either one stored in
            // the preference gives the same texts.
            case "in":
            case "id":
                new IndonesianStrings().generateStrings();
                break;
            case "vi":
                new VietnameseStrings().generateStrings();
                break;
            // Both "ua" and "uk" select UkrainianStrings, so the two codes give identical texts.
            case "ua":
            case "uk":
                new UkrainianStrings().generateStrings();
                break;
            case "sw":
                new SwahiliStrings().generateStrings();
                break;
            // Any code not matched above, including an empty or unknown one, keeps the English
            // values set before the switch.
            default:
                break;
        }
        // Rebuilt after the language step, although the result does not depend on the language.
        // The order is STATIC_FILES_SERVER, then PRIVACY_FOLDER, then a decoded file piece. This
        // replaces the field's initializer value before the constructor returns, so getInstance
        // never hands out the earlier value.
        EULA = STATIC_FILES_SERVER + PRIVACY_FOLDER + StringDecoder.getInstance().decode("91lCpMCcA41UNQwEDB1VU9EVVd0EclkWXxQVDdwXTx1SLoAV");
    }

    /**
     * Lazy creation: the first call runs the constructor, which reads ApplicationPrefrences, so
     * that must be usable by then. Later calls return the same object even if the language
     * preference changes, until reset is called.
     */
    public static SecureConstants getInstance() {
        if (instance == null) instance = new SecureConstants();
        return instance;
    }

    /**
     * Builds a new instance at once rather than waiting for the next getInstance. It re-reads the
     * language preference and re-runs every instance initializer. References taken before the call
     * keep the old object and its values.
     */
    public static void reset() {
        instance = new SecureConstants();
    }

    /**
     * A non-static inner class, so its assignments land on the enclosing instance that created it.
     * It is package-private, like VietnameseStrings, while the other language classes are private.
     */
    final class EnglishStrings {
        /**
         * Assigns each of the seventeen message fields once. No assignment reads another field, so
         * their order does not matter; dropping a line would leave that field null for every
         * language that falls to the default branch.
         */
        void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("4tFAqMXcQRgUfJgRDlVBcxEVYNUEclEDEc1VDZwXEswFZtVA");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("89VW8BncXNAWSJlEDxgAJ8EVJcRRclkVW51UDZlWDslSLkwW");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("8lADtUSdVVgUKE1RDxAUIwEVZFhQclEWYxwVDVlDTNFSapwU");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("85QW5dXJXVgAOcFFD91AV9EVZdBRclEWWl1UDdgWQp1FaxgV");
            DOWNLOADING = StringDecoder.getInstance().decode("ooVW7ViIGAFVeRgEDhFUJ8EVfJRQcl0DR1lADFADDsVGIgFA");
            DOWNLOAD = StringDecoder.getInstance().decode("4x1CqYydVFlVcZ1QDxVVfdBVZFREclUXH0QUDRQCA8ASI4VB");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("zZVW0RXJDU1UOkVED1AVadBVJcREclEXC4QADZVCRlAHYxlV");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("6tQD/VnIHclANUVRD9FBJwEVNcEQcl0CTpgUDVFVHglSL8lV");
            SEARCH_MORE = StringDecoder.getInstance().decode("+tVX4NXIAY1AKMlRD5VBLYBVNI0FclEWQtQBDFlWQxASOoAA");
            WEB_SEARCH = StringDecoder.getInstance().decode("o4gX55ndDIVUIkFSD1VWdZBVcRkRcl0VDsAUDJ1CXpVTdp1V");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("vY1C6N3dUF1ASh1QD9FBPwEVJUETclECS9FXDBlXFolSchVA");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("zpQD4FycBIgAdh1QDhAUOcBVJARRclEXVZVXDRVVE4FSalVA");
            YT = StringDecoder.getInstance().decode("79lC4BXJTFAWOglQD1wBZdBVOwERclEXFsgBDdACE8lHb91V");
            JM = StringDecoder.getInstance().decode("81FA9NycE4FBKMgRD11Bc9EVfVUEclEWVtgVDBQXSpVGOsQA");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("8hVW1VScGAVWNUFRD1QWOwEVZB0FclEXRxVUDRQVHgFSc5QA");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("+lgX/RXdVZ1UTZVED5FUMcBVbdBRclkXCkVUDF1WR9VGM4gV");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("u4VDoInfVJwBNMwQD1wUcZBVJMEEclkVHclUDBADT1lHUd1U");

        }
    }

    /**
     * Selected for "ru" and assigns the same seventeen fields as EnglishStrings, so none of the
     * English values remain.
     */
    private final class RussianStrings {
        private void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("ocFAu43fcVlASdlEDBFVddBVZxURclEWYdVXDdwCZtATV1QA");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("p41W19HdcNAUTFFFDpgAdZBVVd0RclUXDclVDRlXS1FHclFV");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("81QDqcnfXN1VPMlQDtFWUZBVZVEQclEWA4lBDNgWThwGct1B");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("911Ct8HJd9FBPQgQDxAVf9EVYJETcl0WCYFADRFXWllFOkVA");
            DOWNLOADING = StringDecoder.getInstance().decode("9lFA5N3fBMlVeZVFDFlAexEVeFxEclkWR5gVDdwXVxgSMwQU");
            DOWNLOAD = StringDecoder.getInstance().decode("vwFX1ViJcNwVdVgQDFlUVxEVJQUEcl0DDogVDBQVFslGbxVU");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("v4VWuQSJHUwBTdVQDhAAe9EVPExFclkVDsAADx1WHsATPwlV");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("sogDuEncQR1VKI1QDtAAedBVJcURclUDVp1BDV1CF4FHflQA");
            SEARCH_MORE = StringDecoder.getInstance().decode("y1VX6N3fdVQVehlRDxVUcZBVKIkRclUWQZ1BDNwCU9VGIoVA");
            WEB_SEARCH = StringDecoder.getInstance().decode("8ZVX9JXddJQBYRlQDtwVMcBVOIEEclEWTlQADZFXD8wTctFA");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("vklCvAHcXR1BKMgQDtwBIYBVdVxFclEXE8lBDdlWQlwFdtAV");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("po1W+JnIdJFBdRQFDlFVL8EVOUhQcl0CU51VDFVVUlgHJclB");
            YT = StringDecoder.getInstance().decode("ztlC6VndQZgVJQFSDhlAPcBVJ00QclUWSZVUDNlXY9QTVxgB");
            JM = StringDecoder.getInstance().decode("8hVAoI3ISJQUddwEDtAWYxEVdZUTclUWEwgADZFCYllSP8lW");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("+9VDt43fdd1BOQgFD51AadBVcxUEcl0VY5QADRVCDklSP8VU");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("8tAXqUnfEAFWIUgFD5FBJcBVeZEQclkWCwVBDJFXDsATalQU");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("sY1W/ZidDYFWcJgED1QUIcBVNcBRcl0XX9FADFwXD8QHct1B");
        }
    }

    /**
     * Selected for "it". It covers all seventeen message fields, so any field it skipped would
     * silently keep its English text instead.
     */
    private final class ItalianStrings {
        private void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("swwW8RSIRZAVTVVFD1FUb9EVPARQclECA4gBDNADYxAHL01V");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("5tgWtMHcEIFBdhFQDxAUY9EVcd0FclEWWlgBDBVWUxFSJ0VV");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("8pgC0ZiJdRlAJQwEDB1BUxEVNYREclEWYZFUDFFXQ11HbxwV");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("s8lX5NSJDUVVdRlFDF1VY9EVJExQclEDUtAUDFFVXtwFc9FA");
            DOWNLOADING = StringDecoder.getInstance().decode("8hlWqMnIdFVWYJlFD9FVOwEVdRkQclEWVlAXDdAVRNlFbdlA");
            DOWNLOAD = StringDecoder.getInstance().decode("4x1CqYydVFlVcZ1QDxVVfdBVZFREclUXH0QUDRQCA8ASI4VB");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("7dlC5BXIGU1AchFFD9VBbZBVKIUTcl0VWhVADZADUhgFMsgA");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("8xwCvIHJDIAWKkFRDl1Ua9EVKM0RclUDYxVVDFVCV5QHc5gU");
            SEARCH_MORE = StringDecoder.getInstance().decode("pclC0JXJAUwVeRASD5FAeZBVJIxFclkWTpwUDRFDY5wHMsgB");
            WEB_SEARCH = StringDecoder.getInstance().decode("7lVC/5XISVABbRFRDtQVIwEVI0EEclkWA8FVDNFVRplSZ5VA");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("vowWv8nddRVWblFRDpgVbZBVJU0Fcl0VFkVADFFDY1FSIwVU");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("rk1W09ncQRQBTNQSD9VBfZBVUF0RclUDUlVVDF1DEsgFLwFV");
            YT = StringDecoder.getInstance().decode("/tQCoYiJcZ1UfFVRDtlVfZBVKIURclkVW1AXDxlWDMlHM0wB");
            JM = StringDecoder.getInstance().decode("9pwCtUicQ5VVeVgRDpABVZBVNcRTclkCEoQXDNQCZ9wHaZVA");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("yxFAuUSIBcVUKcASD1VVUZBVJ0UQcl0XWlgUDNFDCwwTblQA");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("volW7BHJDYFUPclED5lUPYBVfJRRclUWZtlADdFDXh1FbpQU");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("rslD+NHcEYFVYdFFDF1VUxEVd10Qcl0WYtgBD11DEM1HaxwB");
        }
    }

    /**
     * Chosen for "es"; like every other language class, it overwrites the full set of seventeen
     * messages.
     */
    private final class SpanishStrings {
        private void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("zpgCvUSccRlUJMQSD1AWPwEVJYBTclkCZ1wVDNwWC8wGadFV");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("ug1CqMHdSdFBeRQFDtQBUZBVaxURclEWZ51BDNwDRxwFIslV");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("uYVC05ncTRgUNkVED9QUd9EVVZUTclUWU5gADBlWH8lHf1QV");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("ypACoYXIBUFBJAQFDxFWL8EVbN0RclkVZ1gBDFAXEM1HJsAU");
            DOWNLOADING = StringDecoder.getInstance().decode("/pAX/VXJH4VWfVgQD9wBU9EVZdBTcl0XDg1VDRQCDgwGYtlU");
            DOWNLOAD = StringDecoder.getInstance().decode("/1wDtMSdSRwVZFFSDF1Vb9EVeF0FclUDS9VUDF1CRlgHf5gA");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("zllD4B3fd51VTRAQD1lUM8EVIABRcl0WS1gADRlWAgFTLkQV");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("/tQA8FicHM1BcdQFDFFWeZBVbZxRclUDEkAADdQXAs1GJoFV");
            SEARCH_MORE = StringDecoder.getInstance().decode("99VX95ndcFFBTZVSDpVUbxEVfVkFcl0XYtlADFFWZJ1HcplU");
            WEB_SEARCH = StringDecoder.getInstance().decode("4d1D8FifTFgVaBFQDxgUfZBVNEUQcl0DZ5VUDBQVU1VGatlB");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("u4wD1dHJAIlUZBwRD1FUZdBVIU0QclEWVlVBDZAXZ9gSbtlV");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("ydlX4JScAEgVPIlRDpAUMYBVYREEclEDAsQXD11CVJFHclVA");
            YT = StringDecoder.getInstance().decode("/pAXpQ3fd9lUPclFDhQUOYBVY1EFclUDRhlBDN1DY91SJklU");
            JM = StringDecoder.getInstance().decode("5xgWqYnfDMgUNMASDF1APwEVNEhFclUXSlgBDdFVY1VTY5wW");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("rwVDtY3dV5VWIQQQDlFWPwEVdREEcl0DW1lUDFAXCMlFf5gB");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("+lgW5d3IBQQUcdwRDhwBfZBVIUhQcl0VQZlVD1FDW5VHZlgU");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("u4VDoInfVJwBNMwQD1wUcZBVJMEEclkVHclUDBADT1lHUd1U");
        }
    }


    /**
     * Chosen for "ar". It writes each of the seventeen fields and touches no other state in the
     * enclosing instance.
     */
    private final class ArabicStrings {
        private void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("41QA/RHJVZQUdJVRD9lVYZBVPM0EclkVXlwBDJFCUtlFfd1B");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("zdVW/JXdBAFWedlQDpwAVdBVKEBTcl0XW1QADV1WWlwHOglV");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("791C8dnfEYFAKYlQDh1AOwEVexkRclkXW5lUDV1CStwFepAU");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("5hVC5JSdHMFWJYlRDxwBc9EVaJUTcl0WSlFXDd1WFgFGOwlB");
            DOWNLOADING = StringDecoder.getInstance().decode("7l1W9FnfEIgVOM1RDpQUdZBVbVxQclEXXpQUDNACUxVHb9FV");
            DOWNLOAD = StringDecoder.getInstance().decode("u41D/dHJdVAAPA1QD1AUexEVOcETcl0CCgVXDdVCY1lFUllW");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("uklW4NXIdVFBNUVEDpQUcxEVbRUEcl0VVpAVDZFWStgHe1AA");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("y9lXpEHcdZFVNM1ED1wUadBVJU0Qcl0WWlgADVFCX1VHd1wV");
            SEARCH_MORE = StringDecoder.getInstance().decode("rsAD0B3cQZAWalVQDB1UZZBVfJREclECZdVVDNgWT1lFZdFV");
            WEB_SEARCH = StringDecoder.getInstance().decode("p4QC8ZXJBAVBZBAQDFFWVZBVdBRRclUDX5lADN1WVhVGV91W");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("pwwC9RyIdVAUNIVEDtVUedBVOUhFclEWF8FXDV1WZpFTP4gV");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("411C5FScEQwBYJVRDx1AfxEVZx0FclEXA4gBDRQVR5lHaxgB");
            YT = StringDecoder.getInstance().decode("4tAX1VSdU9FBdJVEDBFVVZBVKAUTclkXTplUDdAXUJFHa1AU");
            JM = StringDecoder.getInstance().decode("r4wD+NXJd5FAcJwEDpABaZBVNcBEcl0XZ9lBDJVWHM1HexQU");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("6h1D1NnfBQFAKAFRD9wUd9EVOY0FclEXX9lADZVVRh1SJ4lA");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("osAA1JXIHc1VdllQD9FUIYBVYV0FclkVEsAUDNADY9wHJ4QB");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("psQX1FydcB1VadQQDhAAVxEVPcBQcl0WA0gVD1VVYJlFYhFV");
        }
    }

    /**
     * Used when the code is "th", and it replaces all seventeen English values.
     */
    private final class ThaiStrings {
        private void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("/pFCqMXdWVlAcBQFDh1BP8EVaJhFcl0WC4FADZ1XSxQHf5wB");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("69VAtYnIcNQUPQQSDtwAZdBVdRUTclkXS9FUDNwXUNlFIsFV");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("/5wWqISJXVwVJAVSDtlAb9EVYdBRclUWSZ1UDFQWTl1GaplW");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("6tgWp4XdU5VBKMQEDpFWaxEVURETclEDXZlADRVXCglFc1AV");
            DOWNLOADING = StringDecoder.getInstance().decode("yZ1CpQCdVZlVbNlQDlFWUxEVVRUQclkVU5FUD1lDS5gGJw1U");
            DOWNLOAD = StringDecoder.getInstance().decode("+xACvUHJBMQWYRVQD9ABe9EVOE0EclEWTlQBDx1WSlFHbxgV");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("ypVX+5XIVFABOEFSDFlULcBVZFhFclUDVtgUD1VVEsgHLkwV");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("soFA093cDc1UNclFD1QVJYBVOMETclUWH0QVDNQCW5ASbxwU");
            SEARCH_MORE = StringDecoder.getInstance().decode("6xwD853cQNABbJgRDpFAYdBVOckQclEDWtQVDRQVThQHIs1B");
            WEB_SEARCH = StringDecoder.getInstance().decode("zpQW1VnId5VUaVFSD1AULwEVeBBQcl0VW9lUDBAVVhgHI4lB");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("89VD7ZCcAQlASNgQD1QWJYBVcZUEclkCVtAXDFwDQNFSctQU");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("+pFX09HcVRABZRgQDxFBU9EVYVBFclkWY9VBDxVXFkFHatAU");
            YT = StringDecoder.getInstance().decode("ok1D1ZidAIFWNc1ED1gVM8EVKUUTcl0DA8lBDFgDHsVHYdlU");
            JM = StringDecoder.getInstance().decode("polD7B3IGUwAYVQSDplVP8EVUdxRclUDDwQXDNlDRtVGMk1V");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("7xlW9VycUd1Abl1QDpAUOwEVbZRRclUDXpVXDx1DQtQHLs1U");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("6tQWoMicGQQUIAVSDxAAJYBVJABQclUDDoQADd1CW9VTM4wB");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("8tlXuc3dRVAWYRgFDhABL8EVcBETclECCwgVDZQXTJ1Ge91U");
        }
    }

    /**
     * Runs for "pt". Each of its assignments replaces the value EnglishStrings gave the same field
     * a moment earlier.
     */
    private final class PortugueseStrings {
        private void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("skFC/RXdTVVBPcQFD91AcdBVUJEFclkXDo1UDJFVZhFHIc1B");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("ytQXuQidWVAWeRlQDhAVY9EVNAEQclkVEoVADZQVXNFTJcFU");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("8lADtUSdVVgUKE1RDxAUIwEVZFhQclEWYxwVDVlDTNFSapwU");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("4xgCuUScWFwUJQQSDhAUI8EVJE0FclECVxwVDN1XUhgGU1gV");
            DOWNLOADING = StringDecoder.getInstance().decode("6lVX6JnfTFAUYRFRD9FVPYBVZZUEcl0DQpFVDNwWD0VGYZlA");
            DOWNLOAD = StringDecoder.getInstance().decode("uYFXvUyfRRQUfNQFD9lAexEVYdRTclkWAwFXDNVWThwTc91W");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("pglW6NSJSFlAeVlFDtAVUZBVcN0Qcl0VS11VDZAXXJlHf5VB");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("6ZlDv8nfDYlVZdASD1lUdZBVJEEQclkVXlgBDdFVY9QTZlVA");
            SEARCH_MORE = StringDecoder.getInstance().decode("/tgW89nJRFQBNMQQDlVUL8EVeV0QclECF4FXDVVCW9VHatgA");
            WEB_SEARCH = StringDecoder.getInstance().decode("9xFD5JCJQJlVaRgRD51BaZBVYF0RclUDDgVBDZFXYhQTUtFA");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("7dlC/RSJWNVUNAQFDl1AUZBVZdUEclUXAoQADdACRx1TP4AV");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("45QWtESIVV1BKcgQD91UPYBVd10QclECTZlUDdVVT5QGV9lU");
            YT = StringDecoder.getInstance().decode("+hVAtEycAMFVdFlRD5lVedBVfdUTclkXYxlBDB1XHwAGddlA");
            JM = StringDecoder.getInstance().decode("rsVA9dnJdRFWYdVFDpVWJYBVfBERcl0WVtVVDNwCSlwGVh1U");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("uoQWvEHJV5FATRQFD1FAMcBVIU0FclEWSpQVDJFXHwgGV1QB");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("75QX8V3cdVwAPMlEDxFVLwEVcxUTclUDQlwBDZVWEglSV1gV");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("pwAC5RSdQN1UadVRDBFAedBVOIBTclUDCYFVDNVWF8VGf1QU");
        }
    }

    /**
     * Runs for "fr" and fills every message field in the same order as EnglishStrings.
     */
    private final class FrenchStrings {
        private void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("uoVD+F3IDcFAJcwQDtwBd9EVIU0RclEWFYFVDVVCHI1TY9lU");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("4plXvEXJSJwVfBlRD1AAU9EVdB0FclkWWZlUDFAXQhAGbdVU");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("zhVCtECdRZVUNQlED51BZdBVYNEEcl0XQ9FXDRlDF41SO0VV");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("zdFD9RncQJVWfN1EDFFAOwEVIYEQcl0WW5lVDVFCRllGbdFU");
            DOWNLOADING = StringDecoder.getInstance().decode("9xwCpMydcZ1VdVgQDllUZZBVOM0Fcl0CQdFVDZlDE4wFMglB");
            DOWNLOAD = StringDecoder.getInstance().decode("v4AD1FHcTR1VKQgFD91APwEVIQEEclEDXpFUDFVVThQTZZVU");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("z1lW8VCdcBFUfdQRDxwUbZBVZZhRclUWTtAUDZlXA4QGMolB");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("/hlW7VHJXZwUShVFDtlAe9EVaVxFclEDY1AUDBFVTl1TblQB");
            SEARCH_MORE = StringDecoder.getInstance().decode("rowDtY3fQRFVTdlFDxVBM8EVYJUEcl0DTpQVDZFDD8gGLclU");
            WEB_SEARCH = StringDecoder.getInstance().decode("9lwW8NiJQVFVdRgFDtwBbdBVYVREclEXUZlADR1WEkwHa1FV");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("/1lWvYycRVAASNFQDtlVddBVIw0EclUDZllBDZQWU51Td1wU");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("4pgC9VyIQ91BOYVRD1wUV9EVNI0QclEXA4QXDBlDQ9ATI0lV");
            YT = StringDecoder.getInstance().decode("okAD1FHcAQQVZJFRDhwUfxEVUJkQclUXWlFXDFAWHM1TJY1U");
            JM = StringDecoder.getInstance().decode("skVX+JXdUVlVIAgQDxVBV9EVeVBFclEXQtAUDdlWA8lHMsgB");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("6tQW7RHdGY1UahFRDBFAfZBVOUBTclEXXxFADZFXVhwSbd1U");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("rglD8F3IGUgUfRARDhQBcZBVZVBQcl0DAoVBDdFWHglHbtFU");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("4pVDoUyIQ5VVSVASDt1ULcBVYx0FclkVDkVBD1VXCI1FfZ1W");
        }
    }

    /**
     * Selected by "de". After it runs, all seventeen fields hold the values assigned here.
     */
    private final class GermanStrings {
        private void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("v01C4V3IVRAUch1EDpAWc9EVeF0EclkVThVXDRlWFwFTL4QB");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("soFDoIXJVVQVbJQQDF1AdxEVdFUEclkXT5lBDF1CR1VTc5AA");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("u8lC69nfdVABKk1QDlFBLYBVddhQclUXQ11VDVFWXN1GZdFA");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("uoACp8nIUFwUJkVEDhQVcdBVV1URclkVY91UDdVVS51HapgB");
            DOWNLOADING = StringDecoder.getInstance().decode("ylVAq43IcN1VdNVSDxQWcZBVIExEclkVEowBDFgDX9wFU9VU");
            DOWNLOAD = StringDecoder.getInstance().decode("4x1CqYydVFlVcZ1QDxVVfdBVZFREclUXH0QUDRQCA8ASI4VB");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("vkACvYCJGYFBcFVSDxlAY9EVaZRRcl0CYZ1VDZQWW9lFUplV");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("7dVD5JyfV5VWdZlEDFVBa9EVKYUTcl0WF4QVDZlXCoFHV11V");
            SEARCH_MORE = StringDecoder.getInstance().decode("ylVAvA3cBIAAeRARDBVWLwEVIEkFcl0XZpVBDFVWVlAGOkVU");
            WEB_SEARCH = StringDecoder.getInstance().decode("uoAC6FyIHIgVIQ1ED1FAYxEVa1UEclUDDkgUDZVXE41FL0FA");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("+1QDtEHJRZFWKYFSDtVUeZBVfZRQcl0WFsQBDdlWTxASMYVV");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("811CqUyIc9FAOMFQD9wAUxEVVVhQclUWFkQUD1lWSxAHLwlV");
            YT = StringDecoder.getInstance().decode("79lC4BXJTFAWOglQD1wBZdBVOwERclEXFsgBDdACE8lHb91V");
            JM = StringDecoder.getInstance().decode("roQXtI3ccJAAJgVEDF1ALYBVexEFclUWWlVBDBVXAgVTUh1U");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("zpQD0ZicHMQWNAFFDpAAY9EVfBEQclkXUpFVDZACHoFTVlFV");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("9xgC+NSdEE1AOYFFDh1Aa9EVPARTclkWTtVUDZAXW5QTa5wW");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("8tAD6FnIHIgUTJgQDhAVL8EVbdERclkCX5VUDNlDAwQTVpQV");
        }
    }

    /**
     * Reached from either "in" or "id". It writes the same seventeen message fields as the other
     * language classes.
     */
    private final class IndonesianStrings {
        private void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("/5VW9ZSdXNQBbJgRDhAVIwEVaJBFclUDQpQXDVFCZJlGUlFU");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("vs1Ct4HJDEVBeZlFD51ULwEVUFxRcl0DC8FVDxFWQ1lFf9lU");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("8pgDuEXdHAlASB1QDhwUfZBVIAURclUWZ11BDNQXRtgGOwQU");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("o4gW5B3dEQ1UaBVQD9lUU9EVUxEQclkWAkwBDVFCV9gGZtFU");
            DOWNLOADING = StringDecoder.getInstance().decode("85AD0F3fA8FBeFVSDxgVI8EVfdREclkVDkVXDN1XHslGfpFU");
            DOWNLOAD = StringDecoder.getInstance().decode("7tACocnIDEQUdJFSD1wBIYBVYZUQcl0VZZVXDFlXD4wHcZVB");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("zplCuIicGY1UbdQSDxlUVdBVdFBFcl0CY5QBDFQCSlAGL0gA");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("6lFA4RncAAlUIcgRDxwBb9EVbV0FclUDH8FADZVXHgwFLclU");
            SEARCH_MORE = StringDecoder.getInstance().decode("s8VA/ZXdEIQUSlFFDpQUddBVeNUTclEWUtFADVFWQtgSMogW");
            WEB_SEARCH = StringDecoder.getInstance().decode("+lQA7dnJU5lUKcFQDF1AadBVVRkRcl0VZxVADdwDYpFGIcFV");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("yx1C+ZSId5FBZlFSDF1UUxEVYNURcl0WCklUDBVVTxwSUh1B");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("5hFCuQnfUNABeNgQD9QBe9EVcxkQclECXl1BD1FDU1lGYxVB");
            YT = StringDecoder.getInstance().decode("ypgX9FXJUJVUSVVSDpFBLYBVNcBEclEDQZVAD11WYhVHJc1V");
            JM = StringDecoder.getInstance().decode("/9lDqIyfcNAASlFRD9wBO8EVNcxRclkXSlVUDBQVYt1FdpAU");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("oclC/ZXcAEFWTdFQDFlAZdBVdBUTclEWAcFADR1XSxFGZxQU");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("ooVDoMSdQZwVIYlQDhgAJwEVOEhQcl0XCkgVDRFXU5VHJslU");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("7hlW69nJDcVUKk1QDxwUZxEVbBBTclkWT1QVDxFVYxAHL0gV");
        }
    }

    /**
     * Package-private like EnglishStrings and reached only through the "vi" case. It assigns every
     * message field.
     */
    final class VietnameseStrings {
        void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("rwVAoUicXNAVPgFRDpgUVdBVJc0Qcl0VZpVBDF1DH8gHPkQA");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("4hFA/5ncD8FWcJFFDlVUZ9EVKcEQclEWQlwVDdgWQ9FSM4wW");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("85lW8BXIBIwVSdQEDFFUbxEVNABQcl0XZlVXDJ1CWt1GI0QU");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("7xADoc3IS5lUeJQFDp1BPwEVNU0QclkXYxAXDFwDC8VTV5lA");
            DOWNLOADING = StringDecoder.getInstance().decode("pklW7NXIGIABbNQED91VVxEVNcBFclUDAwFADdQCFslGJYVA");
            DOWNLOAD = StringDecoder.getInstance().decode("zZVA0ZicD81UeVARD9wAd9EVcdhFcl0VZt1UDNVXH4wFf51B");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("8h1W+5HddJFBYlFSDpQBeZBVZx0Qcl0WQ1QADdwWZl1TOwgA");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("6Z1C6ZXdRFQVfBARD9VBUZBVKEBEclEWWlAUDVVXVlwTf5VA");
            SEARCH_MORE = StringDecoder.getInstance().decode("vwVA/NicXdVBSNlEDhQVOcBVY1UEclUDS9VVDd1DEgVTbtlB");
            WEB_SEARCH = StringDecoder.getInstance().decode("4d1D+ZnJX9lASVVEDhQBfdBVPw0RclUWEsVVDNQXQNVGdxlB");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("sg1Dt43dHMVWPUlQD51VMcBVVJBTclUXUZFUDZACColScdVA");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("yZ1WuEidBQwVTdAFD5FVIwEVVVUTclECF8VADZgDFkVTLwFA");
            YT = StringDecoder.getInstance().decode("+1QX/VSIXNFAZdgRDtABcZBVZBkFcl0VCsgBDVFCWhlHI41U");
            JM = StringDecoder.getInstance().decode("poVC/Z3fTdlVcBVFD9FVdxEVexkRclEDSxFADFlWD0lHUdlB");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("v4lDtUHJSFFVfdlRDpAUaxEVeJBFclEDVxAUD1lXT5FTc1lW");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("ucVWvUXIcFgAYdgRDtFWbZBVZB0EclEXUhVUDJFVSpVHblgA");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("og1D0ZSdVFlUSBFQDhwVcZBVJEUEcl0WYdlVDNVCEolGfxgU");
        }
    }

    /**
     * Used for both "ua" and "uk". It replaces each of the seventeen English values.
     */
    private final class UkrainianStrings {
        private void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("9lQD0d3IdVlAbVlEDxVBd9EVI0ERcl0DAkwVDd1DDslGLw1B");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("oowW/93fGQlUPMQRDpwVcxEVUZhFclEXYpgBDxVCSlQTMY1U");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("71wC6RndBc1BTNQQDBFUU9EVcdRRclUWRtwUDJFCTxASflAV");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("8p1WtIndTRwBfFVRD9AUOcBVeNEEcl0VZdFVDdVWEglGZ5QB");
            DOWNLOADING = StringDecoder.getInstance().decode("z1wWv83cBYlUfJwEDhVWaZBVaN0FclkVAkVUDNFCV9FGP8lB");
            DOWNLOAD = StringDecoder.getInstance().decode("/5FA+FnfEEwVJQFQDpVBVxEVK00EclkVH0VVDNAVStgSb1VU");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("r4VA8RicEMgVcdQQD1wBPwEVKchQclEXFoFVDRFXFkgGflQV");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("45FX+BnIc5lVPk1RD5lVYdBVbBRRclEWD01UDRAXXtFSV51V");
            SEARCH_MORE = StringDecoder.getInstance().decode("z1gCqYSIUZgAKklRD9QWbZBVcJ0EclkWVt1BDZQWYtATf1gW");
            WEB_SEARCH = StringDecoder.getInstance().decode("+lQCvQidE81UJAwRDxFUJ8EVKQEEclkXDwgBDFgDHMVTflVA");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("v4ACp8XcT51ASBFFD1wUMwEVZZUTcl0VEglADdQWY91TUZ1W");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("/1lX5VXdXNFAbdwED51VexEVUdxEclkCHsFAD11DRN1TLkgA");
            YT = StringDecoder.getInstance().decode("rswCpECcEI1BcRlQDhVUJ8EVJcERcl0XQ5lVDRgXH8wTIwAU");
            JM = StringDecoder.getInstance().decode("85QCuIiIEAFAdNgRDxgVddBVVZxQclkCEoFADBFDAwFGJg1V");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("95FXp8XcGcFUKUVEDFFUJwEVUNUTclEXDglVDNFWDgFGdt1U");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("skFAocnJTNQVaBlFD9VVUxEVJEUEclkVH8FVDJ1XD41GMo1B");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("ogFC8RnIWJgVaBgEDhVWMYBVadhQclECY9lVDxVCAkwFUxlU");
        }
    }

    /**
     * Chosen for "sw". Like the other language classes, it assigns all seventeen message fields
     * and nothing else.
     */
    private final class SwahiliStrings {
        private void generateStrings() {
            WAIT_WHILE_REQUEST_COMPLETED = StringDecoder.getInstance().decode("rwVAoUicXNAVPgFRDpgUVdBVJc0Qcl0VZpVBDF1DH8gHPkQA");
            DIALOG_CORRUPTED_FILE = StringDecoder.getInstance().decode("4hFA/5ncD8FWcJFFDlVUZ9EVKcEQclEWQlwVDdgWQ9FSM4wW");
            MAXIMUM_PROCESSES = StringDecoder.getInstance().decode("85lW8BXIBIwVSdQEDFFUbxEVNABQcl0XZlVXDJ1CWt1GI0QU");
            DOWNLOAD_PREPARE_ERROR = StringDecoder.getInstance().decode("7xADoc3IS5lUeJQFDp1BPwEVNU0QclkXYxAXDFwDC8VTV5lA");
            DOWNLOADING = StringDecoder.getInstance().decode("pklW7NXIGIABbNQED91VVxEVNcBFclUDAwFADdQCFslGJYVA");
            DOWNLOAD = StringDecoder.getInstance().decode("zZVA0ZicD81UeVARD9wAd9EVcdhFcl0VZt1UDNVXH4wFf51B");
            DOWNLOAD_COMPLETED = StringDecoder.getInstance().decode("8h1W+5HddJFBYlFSDpQBeZBVZx0Qcl0WQ1QADdwWZl1TOwgA");
            DOWNLOAD_TRACK = StringDecoder.getInstance().decode("6Z1C6ZXdRFQVfBARD9VBUZBVKEBEclEWWlAUDVVXVlwTf5VA");

            SEARCH_MORE = StringDecoder.getInstance().decode("vwVA/NicXdVBSNlEDhQVOcBVY1UEclUDS9VVDd1DEgVTbtlB");
            WEB_SEARCH = StringDecoder.getInstance().decode("4d1D+ZnJX9lASVVEDhQBfdBVPw0RclUWEsVVDNQXQNVGdxlB");
            DOWNLOAD_FOLDER = StringDecoder.getInstance().decode("sg1Dt43dHMVWPUlQD51VMcBVVJBTclUXUZFUDZACColScdVA");
            CANT_CHANGE_DN_FODER_WHILE_DN = StringDecoder.getInstance().decode("yZ1WuEidBQwVTdAFD5FVIwEVVVUTclECF8VADZgDFkVTLwFA");
            YT = StringDecoder.getInstance().decode("+1QX/VSIXNFAZdgRDtABcZBVZBkFcl0VCsgBDVFCWhlHI41U");
            JM = StringDecoder.getInstance().decode("poVC/Z3fTdlVcBVFD9FVdxEVexkRclEDSxFADFlWD0lHUdlB");
            BROKEN_DOWNLOAD_LINK = StringDecoder.getInstance().decode("v4lDtUHJSFFVfdlRDpAUaxEVeJBFclEDVxAUD1lXT5FTc1lW");
            PARTIAL_LOADED_FILE = StringDecoder.getInstance().decode("ucVWvUXIcFgAYdgRDtFWbZBVZB0EclEXUhVUDJFVSpVHblgA");
            FILE_DOWNLOADED_BUT_NOT_VISIBLE = StringDecoder.getInstance().decode("og1D0ZSdVFlUSBFQDhwVcZBVJEUEcl0WYdlVDNVCEolGfxgU");
        }
    }
}
