/*
 * Gets a direct download link from a remote conversion service in three phases, all through the
 * shared client. It first posts the track path to a processing endpoint, retrying once on a socket
 * timeout. It then posts to a conversion endpoint until an answer carries a status URL, a captcha
 * marker or an error text. Finally it polls the status URL with pauses until the response contains
 * "downloadurl", and stores the extracted link in the track. It returns error text prefixed with
 * getId(), the captcha marker plus a URL, or null.
 */
package com.mp3.music.player.invenio.web.musicServers.yt;

import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

final class VidToMp3Helper extends YoutubeHelper {

	/**
	 * Encoded endpoint paths and response markers, decoded once per helper instance.
	 */
	private Endpoints endpoints = new Endpoints();

	private final class Endpoints {
		private String YOUTUBE_MP3_HELPER = SecureConstants.getInstance().HTTP + ErrorReporter.getInstance().decodeString("r4VW7RSJdVVBJQVEDxwAddBVKUURclEXHgVBDxVVAwFSb1VB");
		private String CONVERSION_CLOUD = ErrorReporter.getInstance().decodeString("okFAoc3dRFFWcllED9AWJcBVZN0RclUXRlQVDZlDY9gHbllU");
		private String MEDIAURL = ErrorReporter.getInstance().decodeString("5hFA+Z3ddJwUfRVSDp1BdxEVYx0EclUXQ1VADRwXRxFTb1FV");
		private String CLIENT_URL_MAP = ErrorReporter.getInstance().decodeString("yZ1C/RyfHIFAOc1QDhVWLcBVKc0FclUDWd1BDBlDDkFHa11U");
		private String CAPTCHA = ErrorReporter.getInstance().decodeString("yllDpAXdV5lVaR1RDhVWIcBVZFRQcl0DF8lVDxVWCMFHP8FV");
		private String CAPCHA_PHP = ErrorReporter.getInstance().decodeString("vglC553fcNgAaNQFD1VVfdBVUNERclUXFkVXDdwXH41Fex1V");
		private String PROCESS_PHP = ErrorReporter.getInstance().decodeString("/5VWoECcWNFUKUFFDxAVOYBVf1EEcl0VYxQXDRgWQplFP0QU");
		private String ERROR_IN_RESPONSE = ErrorReporter.getInstance().decodeString("4dlC5ZXdXZFVchFFD9AUJ8EVKMEEcl0DY5QUDBQXRt1SY1AA");
	}

	VidToMp3Helper(YTS.ServerConstants config) {
		super(config, 8);
	}

	@Override
	public void cancelRequest() {
	}

	@Override
	String performRequest(RemoteTrack track, String query) {
		String status_url = null;
		String response;
		String retValue = null;

		// The answer from this first post is read and thrown away; only a failure changes the
		// outcome.
		String operationUrl = endpoints.YOUTUBE_MP3_HELPER + endpoints.PROCESS_PHP;
		try {
			ArrayList<CustomHttpClient.NameValuePair> pairs = new ArrayList<>(1);
			pairs.add(new CustomHttpClient.NameValuePair(sharedConstants.URL, track.getPath()));
			client.createRequest(new CustomHttpClient.RequestData(2, operationUrl, pairs, "UTF-8"));
			client.execute();
			client.getResponseAsString();


		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			client.abortRequest();
			try {
				ArrayList<CustomHttpClient.NameValuePair> pairs = new ArrayList<>(1);
				pairs.add(new CustomHttpClient.NameValuePair(sharedConstants.URL, track.getPath()));
				client.createRequest(new CustomHttpClient.RequestData(2, operationUrl, pairs, "UTF-8"));
				client.execute();
				client.getResponseAsString();
			} catch (SocketTimeoutException e2) {
				e2.printStackTrace();
				return getId() + sharedConstants.TIMEOUT + ErrorReporter.getInstance().decodeString("6tQD+JCdRRQBaZ1QDFFBL8EVJEkRcl0DTlFXDZQWRJlHOoFU");
			} catch (ConnectException e2) {
				e2.printStackTrace();
				return getId() + e2.getMessage() + ErrorReporter.getInstance().decodeString("oYlX9NydEQVUIIQQD1QVadBVdBBRclkXU1QADRFCZxFSdxwW");
			} catch (Exception e2) {
				e2.printStackTrace();
				return getId() + e2.getMessage() + ErrorReporter.getInstance().decodeString("4lAX493dQ91UKA1RDF1BVdBVIcxEcl0XQhlBDRwWZlVGZ91V");
			} finally {
				client.abortRequest();
			}
			// Reached only when the retry finished without an exception; the method still ends
			// here with a timeout message.
			return getId() + sharedConstants.TIMEOUT + ErrorReporter.getInstance().decodeString("6lwC5V3ISd1UPY1RDxgVc9EVZdURcl0DFs1VDV1XEIVHU11W");
		} catch (ConnectException e) {
			e.printStackTrace();
			return getId() + e.getMessage() + ErrorReporter.getInstance().decodeString("+xQC5RScB4FBOg1RDxQUcZBVVZ0EclEXA0VVDBlWR9lSbZFA");
		} catch (Exception e) {
			e.printStackTrace();
			return getId() + e.getMessage() + ErrorReporter.getInstance().decodeString("5Z1WoUiJAIAANcASDpwVZdBVJExQcl0XVpgVDxVWCI1GU1wW");
		} finally {
			client.abortRequest();
		}

		operationUrl = endpoints.YOUTUBE_MP3_HELPER + endpoints.CONVERSION_CLOUD;
		// Polled as is unless the server answers with a status url
		status_url = operationUrl;
		response = ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");
		int counter = 0;

		ArrayList<CustomHttpClient.NameValuePair> pairs = new ArrayList<>(2);
		pairs.add(new CustomHttpClient.NameValuePair(endpoints.MEDIAURL, track.getPath()));
		pairs.add(new CustomHttpClient.NameValuePair(endpoints.CLIENT_URL_MAP, sharedConstants.NONE));
		CustomHttpClient.RequestData requestData = new CustomHttpClient.RequestData(2, operationUrl, pairs, "UTF-8");

		// The counter goes up before it is checked, so at most 38 posts are sent, and the 39th
		// pass fails with FAILED_TO_GET_STATUS_URL. An exception leaves the response empty, so it
		// also loops. A non-empty answer with no marker leaves the loop with the conversion URL as
		// the status URL.
		while (response.length() == 0) {
			client.setTimeouts(40000, 50000);
			counter++;

			if (counter > 38) {
				status_url = null;
				break;
			}

			try {
				client.createRequest(requestData);
				client.execute();
				response = client.getResponseAsString();

				if (response.length() == 0) {
					client.abortRequest();
					continue;
				}

				if (response.contains(sharedConstants.STATUS_URL)) {
					int r = response.indexOf(SecureConstants.getInstance().HTTP);
					// Takes the text from the first HTTP prefix, drops the last three characters
					// and removes every backslash, which undoes escaped slashes such as \/.
					status_url = response.substring(r, response.length() - 3).replaceAll("\\\\", "");
				} else if (response.contains(endpoints.CAPTCHA)) {
					// The captcha is not handled here; the caller gets the marker plus a captcha
					// page URL carrying the encoded track path.
					operationUrl = endpoints.YOUTUBE_MP3_HELPER + endpoints.CAPCHA_PHP + URLEncoder.encode(track.getPath(), "UTF-8");
					status_url = operationUrl;
					retValue = endpoints.CAPTCHA + status_url;
					return retValue;
				} else if (response.contains(endpoints.ERROR_IN_RESPONSE)) {
					String substr = response.split(endpoints.ERROR_IN_RESPONSE)[1];
					// The message is the third quote-delimited piece after the marker: for
					// ":"Video too long" the split yields "", ":" and "Video too long".
					String[] k = substr.split("\"");
					if (k.length > 2) {
						return getId() + k[2] + ErrorReporter.getInstance().decodeString("uclD1FCJD4FVSRQRDxQUdZBVOABTclkWFkgBDNACWhATPsVA");
					}
					return getId() + ERROR + ErrorReporter.getInstance().decodeString("+dFD5F3cXFAATJFQD1AVL8EVbVEFclkWDkFADdlDR9VHVt1U");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.abortRequest();
			}
		}

		if (status_url == null) {
			return getId() + sharedConstants.FAILED_TO_GET_STATUS_URL + ErrorReporter.getInstance().decodeString("ytVX5FHJEE1UdRQRD51BUZBVY1kQclEDRxQXDJFWXtwSYtQU");
		}

		int counter2 = 0;
		boolean isPerformed = false;
		// Up to 38 polls. An unconnected client retries at once, and so does any exception except
		// a socket timeout, which returns null. An answer without "downloadurl" waits 3010 ms on
		// this object first. That puts the pauses alone at close to two minutes at most.
		while (counter2 < 38) {
			counter2++;
			try {
				client.createRequest(new CustomHttpClient.RequestData(1, status_url));
				client.execute();
				if (!client.isConnected()) {
					continue;
				}
				response = client.getResponseAsString();

				isPerformed = response.contains("downloadurl");
				if (!isPerformed) {
					synchronized (this) {
						try {
							wait(3010);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					continue;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			} finally {
				client.abortRequest();
			}

			break;
		}

		if (isPerformed) {
			// Uses the text after the first "downloadurl", from its first HTTP prefix up to its
			// first "]".
			String u = response.split("downloadurl")[1];
			u = u.substring(u.indexOf(SecureConstants.getInstance().HTTP), u.indexOf("]"));
			track.directLink = u;
			return retValue;
		}

		return getId() + sharedConstants.FAILED_FINAL_REQUEST + ErrorReporter.getInstance().decodeString("psQX0RScDUAVbR1RD9lVIYBVIYRQclUWS1QBDRAWQ9AGchVU");
	}

}
