/*
 * Resolves a direct download link for a remote track by scripting a multi-step web conversion
 * flow. performRequest first loads a landing page and scans it byte by byte for a server number
 * and a form token, keeping its Set-Cookie headers. It then posts the track path through
 * processPhpRequest and reads the reply; checkIfThisItemIsCached either finds a ready link at once
 * or reports that a conversion is in progress. In that case the progress call's file names are
 * parsed and a conversion endpoint is polled until it reports 100, and the link is then built from
 * the server number and the last file name. Every stage shares the inherited client and the
 * requestWasForceAborted flag.
 */
package com.mp3.music.player.invenio.web.musicServers.yt;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.CustomHttpClient.CustomClientCookie;
import com.mp3.music.player.invenio.web.CustomHttpClient.NameValuePair;
import com.mp3.music.player.invenio.web.CustomHttpClient.RequestData;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

final class Ytmp3Helper extends YoutubeHelper {

	public static final int ID = 3;
	
	/**
	 * Result codes of checkIfThisItemIsCached: a link was found, a progress call was found, or the
	 * scan ran out of input.
	 */
	private final int ITEM_STATE_CACHED = 1;
	private final int ITEM_STATE_NEED_CACHING = 2;
	private final int ITEM_STATE_FAILED = 3;
	
	/**
	 * Starts at 7 and is replaced by the digits scraped from the landing page; it fills the
	 * placeholder in HELPER_REQUEST_URL for the form post, the polling URL and the final link.
	 */
	private int serverNumber;
	
	/**
	 * Each helper builds its own ServerConstants, so every encoded string is decoded once per
	 * construction.
	 */
	private ServerConstants privateConstants;
	
	Ytmp3Helper(YTS.ServerConstants sharedConstants) {
		super(sharedConstants, 7);
		
		serverNumber = 7;
		privateConstants = new ServerConstants();
	}
	
	@Override
	String performRequest(RemoteTrack selectedTrack, String encodedVideoId) {
		InputStream inputStream = null;
		String hashString = null;
		ArrayList<CustomClientCookie> cookieList;
		try {
			String url = privateConstants.YOUTUBE_MP3_HELPER3;
			// Request type 1 carries no form pairs, unlike the type 2 posts below.
			client.createRequest(new RequestData(1, url));
			client.addHeader(SecureConstants.getInstance().ACCEPT, sharedConstants.YOUTUBE_ACCEPT);
			client.addHeader(SecureConstants.getInstance().ACCEPT_LANGUAGE, sharedConstants.YOUTUBE_LANG);
			client.addHeader(SecureConstants.getInstance().CONNECTION, SecureConstants.getInstance().KEEP_ALIVE);
			client.addHeader(SecureConstants.getInstance().UPGRADE_INSECURE_REQUESTS, "1");
			client.addHeader(SecureConstants.getInstance().USER_AGENT, userAgent);
			try {
				// A failure is reported as FORCE_ABORT only if the abort flag is set; the flag is
				// cleared so the next call does not abort at once.
				client.execute();
			} catch (Exception e) {
				if (requestWasForceAborted) {
					requestWasForceAborted = false;
					return sharedConstants.FORCE_ABORT;
				} else {
					throw e;
				}
			}
			inputStream = client.getInputStream();
			// Set once the server number has been read, so later links on the page cannot
			// overwrite it.
			boolean s = false;
			int readChars = 0;
			int totalReadChars = 0;
			// Scan the landing page for the server number and the form token
			while (totalReadChars < 25000 && readChars >= 0) {
				// The counter rises once per loop pass, not per byte, so the nested matches read
				// more than 25000 bytes in all; the loop also stops at end of stream, when read
				// returns -1.
				totalReadChars++;
				if (requestWasForceAborted) {
					requestWasForceAborted = false;
					return sharedConstants.FORCE_ABORT;
				}
				readChars = inputStream.read();
				// After a partial match fails, readChars holds the mismatched byte, and the token
				// check below still tests it.
				if (!s && readChars == 'h') {
					if ((readChars = inputStream.read()) == 't') {
						if ((readChars = inputStream.read()) == 't') {
							if ((readChars = inputStream.read()) == 'p') {
								if ((readChars = inputStream.read()) == ':') {
									if ((readChars = inputStream.read()) == '/') {
										if ((readChars = inputStream.read()) == '/') {
											if ((readChars = inputStream.read()) == 's') {
												if ((readChars = inputStream.read()) == 'r') {
													if ((readChars = inputStream.read()) == 'v') {
														serverNumber = Integer.valueOf(parseStringFromCustomStream(inputStream, '.' , 4));
														s = true;
														// Skips the token check for this pass, since the
														// byte after the number has already been consumed.
														continue;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				if (readChars == 'e' && (readChars = inputStream.read()) == 'n' &&
						(readChars = inputStream.read()) == '"' &&
						(readChars = inputStream.read()) == ' ' &&
						(readChars = inputStream.read()) == 'v' &&
						(readChars = inputStream.read()) == 'a' &&
						(readChars = inputStream.read()) == 'l' &&
						(readChars = inputStream.read()) == 'u' &&
						(readChars = inputStream.read()) == 'e' &&
						(readChars = inputStream.read()) == '=' &&
						(readChars = inputStream.read()) == '"') {
					// The loop keeps scanning after a match, so a later value="..." preceded by
					// en" replaces an earlier token.
					hashString = parseStringFromCustomStream(inputStream, '"', 100);
				}
			}
			
			// Cookies must be taken from the headers before the finally block aborts this request;
			// they are sent with every polling request.
			cookieList = new ArrayList<CustomClientCookie>();
			for (NameValuePair pair : client.getHeaders()) {
				if (pair.first != null && pair.first.equals(SecureConstants.getInstance().SET_COOKIE)) {
					cookieList.add(CustomClientCookie.parseCookieFromHeader(pair.second));
				}
			}
		} catch (Exception e) {
			if (requestWasForceAborted) {
				requestWasForceAborted = false;
				return sharedConstants.FORCE_ABORT;
			} else {
				e.printStackTrace();
				// Any returned text other than FORCE_ABORT is an error message; the "  1" suffix
				// marks this first stage.
				if (e.getMessage() == null) {
					return e.toString();
				}
				return e.getMessage() + "  1";
			}
		} finally {
			try {
				// The stream is null if execute failed; the empty catch absorbs the resulting
				// NullPointerException, as it does for any close failure.
				inputStream.close();
			} catch (Exception e) {
			}
			try {
				client.abortRequest();
			} catch (Exception e) {
			}
		}
		
		try {
			try {
				// Inside this block, only a forced abort is turned into FORCE_ABORT; other
				// exceptions go to the outermost catch, which returns an encoded error.
				inputStream = processPhpRequest(client, selectedTrack, hashString);
			} catch (Exception e) {
				if (requestWasForceAborted) {
					requestWasForceAborted = false;
					return sharedConstants.FORCE_ABORT;
				} else {
					throw e;
				}
			}
			String errorMessage = null;
			int mo = 0;
			int totalMo = 0;
			try {
				// Stops as soon as checkIfThisItemIsCached has set directLink, at end of stream,
				// or after 26501 passes.
				while (totalMo < 26501 && mo >= 0 && selectedTrack.directLink == null) {
				    if (requestWasForceAborted) {
						requestWasForceAborted = false;
						return sharedConstants.FORCE_ABORT;
					}
					totalMo++;
					mo = inputStream.read();
					if (mo == '<'
							&& ((mo = inputStream.read()) == 'b')
							&& ((mo = inputStream.read()) == 'o')
							&& ((mo = inputStream.read()) == 'd')
							&& ((mo = inputStream.read()) == 'y')
							&& ((mo = inputStream.read()) == ' ')
							&& ((mo = inputStream.read()) == 'l')
							&& ((mo = inputStream.read()) == 't')
							&& ((mo = inputStream.read()) == 'r')
							&& (mo = inputStream.read()) == '>') {
						// The check reads on from the same stream, just past the matched body tag.
						int q = checkIfThisItemIsCached(inputStream, selectedTrack);
						if (q == ITEM_STATE_CACHED) {
							break;
						} else if (q == ITEM_STATE_NEED_CACHING){
							boolean converted = false;
							// Looks for the tag that closes with ess"> before the progress call
							// whose arguments hold the file names.
							while (totalMo < 25768 && mo >= 0 && !converted) {
								if (requestWasForceAborted) {
									requestWasForceAborted = false;
									return sharedConstants.FORCE_ABORT;
								}
								mo = inputStream.read();
								if (mo == 'e' && (mo = inputStream.read()) == 's' &&
										(mo = inputStream.read()) == 's' &&
										(mo = inputStream.read()) == '"' &&
										(mo = inputStream.read()) == '>') {
									String fileName = null;
									String lastFileName = null;
									while (totalMo < 25779 && mo >= 0) {
										if (requestWasForceAborted) {
											requestWasForceAborted = false;
											return sharedConstants.FORCE_ABORT;
										}
										totalMo++;
										mo = inputStream.read();
										if (mo == 'n' && (mo = inputStream.read()) == 'P' &&
												(mo = inputStream.read()) == 'r' &&
												(mo = inputStream.read()) == 'o' &&
												(mo = inputStream.read()) == 'g' &&
												(mo = inputStream.read()) == 'r' &&
												(mo = inputStream.read()) == 'e' &&
												(mo = inputStream.read()) == 's' &&
												(mo = inputStream.read()) == 's' &&
												(mo = inputStream.read()) == '(' &&
												(mo = inputStream.read()) == '"') {
											// The first quoted argument, at most 50 characters, is
											// the converted file name sent in each poll.
											fileName = parseStringFromCustomStream(inputStream, '"', 50);
											mo = inputStream.read();
											// These calls skip the arguments between the first
											// file name and the last one; their values are not
											// kept.
											parseStringFromCustomStream(inputStream, ',', 100);
											parseStringFromCustomStream(inputStream, ',', 100);
											parseStringFromCustomStream(inputStream, '"', 4);
											parseStringFromCustomStream(inputStream, '"', 5000);
											mo = inputStream.read();
											mo = inputStream.read();
											// One optional space is allowed before the opening
											// quote of the last argument.
											if (mo == ' ') {
												mo = inputStream.read();
											}
											// The last quoted argument, at most 150 characters, is
											// appended to the download URI once conversion is
											// complete.
											lastFileName = parseStringFromCustomStream(inputStream, '"', 150);
											break;
										}
									}
									
									try {
										// The reply stream is closed and its request aborted
										// before polling, because the polls reuse the same client.
										inputStream.close();
									} catch (Exception e) {
									}
									try {
										client.abortRequest();
									} catch (Exception e) {
									}
									
									if (fileName != null) {
										String url2 = String.format(privateConstants.HELPER_REQUEST_URL, serverNumber) + privateConstants.HELPER_FFMPEG_URI;
										String logLenght = "0";
										int attempt = 0;
										// Poll the conversion progress until it reaches 100
										while (attempt < 30) {
										    if (requestWasForceAborted) {
												requestWasForceAborted = false;
												return sharedConstants.FORCE_ABORT;
											}
											attempt++;
											try {
												ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>(4);
												pairList.clear();
												pairList.add(new NameValuePair(privateConstants.UNIQUE_ID, hashString));
												// Starts at "0" and is replaced by the first field
												// of each reply, so every poll echoes the value the
												// server returned last.
												pairList.add(new NameValuePair(privateConstants.LOG_LENGTH, logLenght));
												pairList.add(new NameValuePair(privateConstants.CONVERTED_FILE, fileName));
												pairList.add(new NameValuePair(privateConstants.TEMP_FILE_TYPE, privateConstants.FLV));
												client.createRequest(new RequestData(2, url2, pairList, Constants.getInstance().UTF_8));
												client.addCookies(cookieList);
												try {
													client.execute();
												} catch (Exception e) {
													if (requestWasForceAborted) {
														requestWasForceAborted = false;
														return sharedConstants.FORCE_ABORT;
													} else {
														throw e;
													}
												}
												// A reply such as "512|40" gives the log length 512
												// and progress 40. A reply without '|' throws
												// ArrayIndexOutOfBoundsException, and a non-numeric
												// progress throws NumberFormatException; both are
												// caught below and retried without waiting.
												String[] lenghts = client.getResponseAsString().split("\\|");
												logLenght = lenghts[0];
												String paren = lenghts[1];
												// The progress is shown only when the current
												// activity is the audio list; with any other
												// activity, or none, polling goes on silently.
												NeedPermissionActivity activity = RingtoneApplication.getApplicationInstance().getCurrentActivity();
												if (activity != null && activity instanceof AudioListActivity) {
													((AudioListActivity)activity).refreshWeblistProgress(selectedTrack, Integer.valueOf(paren));
												}
												if (paren.equals("100")) {
													if (lastFileName != null) {
														// The link is the server-specific base URL, then the
														// download URI, then the last file name parsed from
														// the progress call.
														selectedTrack.directLink = new StringBuilder().append(String.format(privateConstants.HELPER_REQUEST_URL, serverNumber)).append(privateConstants.HELPER_DOWNLOAD_URI).append(lastFileName).toString();
													} else {
														errorMessage = ERROR + ErrorReporter.getInstance().decodeString("+1AC5ZCJEU1UaN1RDBFAZ9EVOwEEclEDHcFADNAXF4wGe1gW");
													}
													// Setting converted ends the scan for the progress
													// call once this loop breaks.
													converted = true;
													break;
												} else {
													// wait needs this object's monitor. It pauses the
													// poll for up to 3 seconds, or less if another
													// thread calls notify on this helper.
													synchronized (this) {
														try {
															wait(3000);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
													continue;
												}
											} catch (Exception e) {
												// A failed attempt only aborts the request; the loop
												// goes straight on to the next attempt.
												try {
													client.abortRequest();
												} catch (Exception e1) {
												}
											}
										}
									} else {
										// Without a converted file name there is nothing to poll,
										// so the scan for the progress call ends here.
										errorMessage = ERROR + ErrorReporter.getInstance().decodeString("uslX8VSdG4FAJg1RDlVWUxEVaRERcl0XZ5AUDxVWYlVHLw1V");
										break;
									}
								}
							}
							
							try {
								inputStream.close();
							} catch (Exception e) {
							}
							try {
								client.abortRequest();
							} catch (Exception e) {
							}
						} else {
							// The body tag was found, but neither a link nor a progress call
							// followed within the check's limit.
							errorMessage = ERROR + ErrorReporter.getInstance().decodeString("8pFAucXJHEFUZd1QDtwUUxEVKARRclUDDkQXDVFWAg1SLc1B");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// "  5" marks errors thrown during the reply scan or the polling.
				errorMessage = e.getMessage() == null ? e.toString() : e.getMessage() + "  5";
			} finally {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
				try {
					client.abortRequest();
				} catch (Exception e) {
				}
				// Without a direct link the result is always reported as an error
				if (selectedTrack.directLink == null) {
					errorMessage = ERROR + ErrorReporter.getInstance().decodeString("r4QD0NXcSJAASJASDxQVOYBVPUBRcl0WY5AADxFVRtFGYhVU");
				}
				// Cleared on every exit, so an abort request that arrives late does not affect the
				// next request.
				requestWasForceAborted = false;
			}
			// Null here goes with a directLink set on the track.
			return errorMessage;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				inputStream.close();
			} catch (Exception e1) {
			}
			try {
				client.abortRequest();
			} catch (Exception e1) {
			}
			// Reached when processPhpRequest throws without a forced abort, or when anything else
			// fails outside the inner try.
			return ERROR + ErrorReporter.getInstance().decodeString("5lQC4JnIQZlVfdFQDp1VI8EVYVkFcl0WZZ1UDBFVHI1GU1QV");
		}
	}
	
	/**
	 * Submits the conversion form with the token scraped from the landing page and returns the
	 * open reply stream; the caller must close it and abort the request. Landing page cookies are
	 * not added to this post.
	 */
	private InputStream processPhpRequest(CustomHttpClient client, RemoteTrack selectedTrack, String unquieId) throws Exception {
		//Link aktar
		String url = String.format(privateConstants.HELPER_REQUEST_URL, serverNumber) + privateConstants.PROCESS_PHP;
		
		ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>(5);
		// The track path is URL-encoded here before being added as a form value.
		pairList.add(new NameValuePair(privateConstants.VIDEO_URL, URLEncoder.encode(selectedTrack.getPath(), Constants.getInstance().UTF_8)));
        pairList.add(new NameValuePair(privateConstants.FTYPE, "1"));
        pairList.add(new NameValuePair(privateConstants.SUBMIT_FORM, privateConstants.CONVERT));
        pairList.add(new NameValuePair(privateConstants.FORM_TOKEN, unquieId));
        pairList.add(new NameValuePair(privateConstants.VOLUME, ""));
		client.createRequest(new RequestData(2, url, pairList, Constants.getInstance().UTF_8));
		client.addHeader(SecureConstants.getInstance().ACCEPT, privateConstants.LOCAL_ACCEPT);
		client.addHeader(SecureConstants.getInstance().ACCEPT_LANGUAGE, sharedConstants.YOUTUBE_LANG);
		// The landing page is sent as both Referer and Origin, so the post appears to come from
		// the form page.
		client.addHeader(SecureConstants.getInstance().REFERER, privateConstants.YOUTUBE_MP3_HELPER3);
		client.addHeader(SecureConstants.getInstance().CONTENT_TYPE, SecureConstants.getInstance().URL_ENCODED);
		client.addHeader(SecureConstants.getInstance().USER_AGENT, userAgent);
		client.addHeader(privateConstants.ACCEPT_ENCODING, privateConstants.GZIP_DEFLATE);
		client.addHeader(SecureConstants.getInstance().CONNECTION, SecureConstants.getInstance().KEEP_ALIVE);
		client.addHeader(privateConstants.CACHE_CONTROL, privateConstants.MAX_AGE);
		client.addHeader(privateConstants.ORIGIN, privateConstants.YOUTUBE_MP3_HELPER3);
		client.execute();
		return client.getInputStream();
	}
	
	/**
	 * Reads the form reply from its current position and returns one of the three item states; it
	 * sets directLink only for ITEM_STATE_CACHED.
	 */
	private int checkIfThisItemIsCached(InputStream inputStream, RemoteTrack selectedTrack) throws Exception {
		int d = 0;
		int totalD = 0;
		// As in the landing page scan, the limit counts loop passes rather than bytes, and a
		// return of -1 ends the loop.
		while (totalD < 25039 && d >= 0) {
			totalD++;
			d = inputStream.read();
			// If this match fails partway, the else-if below tests the mismatched byte, which lets
			// it start the progress pattern.
			if (d == 'c' && (d = inputStream.read()) == 'k' &&
					(d = inputStream.read()) == '"' &&
					(d = inputStream.read()) == '>') {
				if ((d = inputStream.read()) == '<' &&
						(d = inputStream.read()) == 'a' &&
						(d = inputStream.read()) == ' ' &&
						(d = inputStream.read()) == 'h' &&
						(d = inputStream.read()) == 'r' &&
						(d = inputStream.read()) == 'e' &&
						(d = inputStream.read()) == 'f' &&
						(d = inputStream.read()) == '=' &&
						(d = inputStream.read()) == '"') {
					// The link runs to the next quote, at most 300 characters, and is trimmed of
					// surrounding whitespace.
					String cachedItemLink = parseStringFromCustomStream(inputStream, '"', 300).trim();
					// An anchor that does not start with the HTTP prefix is ignored and scanning
					// continues.
					if (cachedItemLink.startsWith(SecureConstants.getInstance().HTTP)) {
						selectedTrack.directLink = cachedItemLink;
						return ITEM_STATE_CACHED;
					}
				}
			} else if (d == 'd' && (d = inputStream.read()) == 'P' &&
					(d = inputStream.read()) == 'r' &&
					(d = inputStream.read()) == 'o' &&
					(d = inputStream.read()) == 'g' &&
					(d = inputStream.read()) == 'r' &&
					(d = inputStream.read()) == 'e' &&
					(d = inputStream.read()) == 's' &&
					(d = inputStream.read()) == 's') {
				// A progress call means the item is not ready; the caller then looks for its file
				// name arguments.
				return ITEM_STATE_NEED_CACHING;
			}
		}
		return ITEM_STATE_FAILED;
	}
	
	/**
	 * Holds the endpoint paths, form field names and header values used above, each decoded
	 * through ErrorReporter when the helper is constructed.
	 */
	private final class ServerConstants {
		/**
		 * Combined with the HTTP prefix, this address is used as the first GET target and as the
		 * Referer and Origin of the form post.
		 */
		private String YOUTUBE_MP3_HELPER3 = SecureConstants.getInstance().HTTP + ErrorReporter.getInstance().decodeString("5hlD/93cGcVUeZlFDhlVaZBVKIEEclECEsFADdAXXlQTfpwU");
		/**
		 * Has a format placeholder that takes serverNumber; every later URL starts from it.
		 */
		private String HELPER_REQUEST_URL = SecureConstants.getInstance().HTTP + ErrorReporter.getInstance().decodeString("+hVAvMyddNgUNAgQDx1BdxEVbZUEcl0XW1lUDxFVCwQTIYFA");
		private String HELPER_FFMPEG_URI = ErrorReporter.getInstance().decodeString("9pAX45XdBU1UZNwQDxVUaxEVNM0FclUWYllADJFDHswSJs1B");
		private String HELPER_DOWNLOAD_URI = ErrorReporter.getInstance().decodeString("61AX4NXITVVWOAVRDxlVb9EVIEhFclEXFkgVDNVWDklHapVV");
		private String PROCESS_PHP = ErrorReporter.getInstance().decodeString("+tVXqYSddVgUdZ1EDFFWIYBVbxUEclUWZpgAD1FCE8wHMwgU");
		private String TRANSFER_ENCODING = ErrorReporter.getInstance().decodeString("/9FXtQncV91BNQwRD9gUJwEVfRkRclEXQpAUDNFWUtwGJwlU");
		private String LOCAL_ACCEPT = ErrorReporter.getInstance().decodeString("5tFA1ZXISZlVZB1EDlVVO8EVZ1UEclECCwFADFFVX9QGcpQB");
		private String CACHE_CONTROL = ErrorReporter.getInstance().decodeString("vwFA8ViJEUFUfZVQDhFVPYBVKw0RclkWDkFADZQWYJlFU5QV");
		private String MAX_AGE = ErrorReporter.getInstance().decodeString("usVX/JXJVJFBcBAFDFFUdxEVPwUEclkWUxAUDBVVT5gGV5AA");
		private String ORIGIN = ErrorReporter.getInstance().decodeString("8pAX9JiJSB1UPUQQDBFBbdBVIAERcl0CQ5gUDdFDCIFSJoAU");
		private String UNIQUE_ID = ErrorReporter.getInstance().decodeString("okQX7ZHJVFVWZh1EDxABJ8EVZVETcl0VUxAVDZQCX51SPYlV");
		private String LOG_LENGTH = ErrorReporter.getInstance().decodeString("ztwWvI3ITZAUcVQEDh1AfxEVYFkRclEWTplADJFXEsFGLYFV");
		private String CONVERTED_FILE = ErrorReporter.getInstance().decodeString("65AXvEXdQd1AZJQSD1AVLYBVIEBRclUDDoFADFwDRJVHdpFV");
		private String TEMP_FILE_TYPE = ErrorReporter.getInstance().decodeString("+lVAqQyfWFFUYdlRDl1UcxEVPcEQcl0DF4QBDZAWS5VHdpgA");
		private String FLV = ErrorReporter.getInstance().decodeString("7pADpMifXRAUcJlEDxAAb9EVIwEEcl0XU5FXDJVCWtFGflgW");
		private String VIDEO_URL = ErrorReporter.getInstance().decodeString("ypVC89nJTRFUKcgED11VZdBVVJ0Rcl0WThVXDRQXHglGYtlB");
		private String FTYPE = ErrorReporter.getInstance().decodeString("4tAA/JXdTZVBYdwRDxFWMYBVeV0QclEWF0lUDBFXT5FTPYFU");
		private String SUBMIT_FORM = ErrorReporter.getInstance().decodeString("5dFC6F3IWFlUPcVFDpgUYZBVbxUEclUXCwVVDFFWCwlFL4lA");
		private String CONVERT = ErrorReporter.getInstance().decodeString("/xwCucXISRgVNIAQDFlUaZBVbREFclEDZxQUDZQXA4FSd1lW");
		private String FORM_TOKEN = ErrorReporter.getInstance().decodeString("4pVCuMnIDcVBdFVFDFlAfZBVKUxFclkXYlVXDRAVA4FTIkFA");
		private String VOLUME = ErrorReporter.getInstance().decodeString("p4FX0ZyfXRAVaNAFDFlUO8EVPIkRcl0VC41VDJFCYhwTd5VU");
		private String ACCEPT_ENCODING = ErrorReporter.getInstance().decodeString("y5VX/FyccNQBZJgEDxVVIwEVdRUEclEDEowVDNwDHIVGO81U");
		private String GZIP_DEFLATE = ErrorReporter.getInstance().decodeString("usgWpYyfGEwUPIASDp1VP8EVNc0FclUXYZlVDdwWAkAHM41U");
	}
}
