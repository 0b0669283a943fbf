/*
 * Fetches remotely served settings on a background thread when the current activity is an
 * AudioListActivity, then applies each section of the reply to user dialogs, ad settings, debug
 * tracing and external library info. DataGetter.run builds a GET URL from device and app details,
 * reads the consent and "china" response headers, and splits the body on "|||" into "name--data"
 * elements. Each element is routed by its name prefix. Dialogs and ad resolution are posted to the
 * UI thread through the activity captured by the constructor. Other parts of the app can read the
 * static DDR_IS_READY flag to tell when ad settings have been stored.
 */
package com.mp3.music.player.invenio.web.dd;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;
import android.webkit.WebView;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.a.AP;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.utils.NoFaviconWebViewClient;
import com.mp3.music.player.invenio.utils.UserMessageDialog;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.WebPreferences;
import com.mp3.music.player.invenio.web.debug.AnrWrapper;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * If the constructor finds no AudioListActivity, activity and sgc stay null and no thread is
 * started, so the instance does nothing.
 */
public class DDR {

	private AudioListActivity activity;
	/**
	 * Set to true only after a "dd_ad" element has been stored, just before resolveAds is posted;
	 * no code shown here resets it.
	 */
	public static boolean DDR_IS_READY = false;
	ApplicationPrefrences appPrefsInstance = ApplicationPrefrences.getInstance();

	public final static String VERSION = "_version";
	public final static String LOCALE = "_locale";
	public final static String COUNTRY = "country";
	public final static String API_VER = "api_v";
	public final static String PACKAGE = "_package";
	public final static String MODEL = "_model";
	private final String HEADER_CHINA_LOCAL = "china";
	/**
	 * The three ids are compared with the message id sent by the server: 555 and 666 bypass the
	 * shown-once check, and 777 is the only id shown to PRO users.
	 */
	public final static int ALWAYS_SHOW_MESSAGE = 555;
	public final static int SHOW_AND_DO_NOT_ALLOW_TO_CLOSE = 666;
	public final static int SHOW_EVEN_ON_PRO = 777;

	/**
	 * Sent as the country parameter when getIpCountry returns null.
	 */
	private final String UNKNOWN_COUNTRY = "XX";
	private RingtoneApplication inst;
	private SecureConstants sgc;

	private final String LOG_TAG = this.getClass().getSimpleName();

	private static final String DYNAMIC_DATA_GOT_IT_MESSAGE = "dd_gi";
	private static final String DYNAMIC_DATA_THIRD_PARTY_ADVERTISING_HEADER = "dd_ad";
	private static final String DYNAMIC_DATA_SERVERS_LOCATION_HEADER = "dd_sl";
	private static final String DYNAMIC_DATA_SEND_DEBUG_LOGS = "dd_sd";
	private static final String DYNAMIC_DATA_ABOUT_INFO = "dd_ai";
	private static final String DYNAMIC_DATA_YT_API_EXTERNAL_LIBS = "dd_ch";
	/**
	 * Set to true on the UI thread when the what's-new dialog is built.
	 */
	private boolean whatNewWasShown = false;

	public DDR() {
		RingtoneApplication ring = RingtoneApplication.getApplicationInstance();
		NeedPermissionActivity act = ring.getCurrentActivity();
		if (act != null) {
			if (act instanceof AudioListActivity) {
				activity = (AudioListActivity) act;
				sgc = SecureConstants.getInstance();
				// sgc must be assigned before the thread starts, because run reads sgc.___DYNAMIC
				// and sgc.CLIENT_REQUEST.
				new DataGetter("ZZTR").start();
			}
		}
	}

	private class DataGetter extends Thread {

		DataGetter(String name) {
			super(name);
			// Assigns the outer inst field that run relies on; it is set here, on the constructing
			// thread, before the thread starts.
			inst = RingtoneApplication.getApplicationInstance();
			// The handler only prints the trace, so an exception escaping run ends this thread
			// without affecting the app.
			setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					// No DebugInfoSender.sendDebugInfo in !!!!!!!!!!!!! this
					// place
					e.printStackTrace();
				}
			});
		}

		@Override
		public void run() {
			// With no connection nothing is requested, so DDR_IS_READY stays false and none of the
			// sections is applied.
			if (!inst.isOnline()) {
				return;
			}

			// Stays -1 in the URL if the package lookup fails.
			int packCode = -1;
			String locale = Locale.getDefault().getLanguage();

			try {
				PackageInfo pInfo = inst.getPackageManager().getPackageInfo(inst.getPackageName(), 0);
				packCode = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			boolean consent = false;
			String mURL = sgc.___DYNAMIC + "?";
			Constants constants = Constants.getInstance();
			try {
				
				// Values are URL-encoded, so a manufacturer "Acme" with model "X 1" is sent as
				// "_model=Acme_X+1". CLIENT_REQUEST is used as both the parameter name and its
				// value.
				mURL += PACKAGE 
						+ "=" + inst.getPackageName() 
						+ "&" + VERSION
						+ "=" + packCode 
						+ "&" + URLEncoder.encode(LOCALE, constants.UTF8) 
						+ "=" + URLEncoder.encode(locale, constants.UTF8) 
						+ "&" + sgc.CLIENT_REQUEST 
						+ "=" + sgc.CLIENT_REQUEST
						+ "&" + COUNTRY
						+ "=" + URLEncoder.encode((inst.getIpCountry() != null) ? inst.getIpCountry() : UNKNOWN_COUNTRY, constants.UTF8)
						+ "&" + API_VER 
						+ "=" + Build.VERSION.SDK_INT 
						+ "&" + MODEL
						+ "=" + URLEncoder.encode(Build.MANUFACTURER, constants.UTF8) 
						+ "_" + URLEncoder.encode(Build.MODEL, constants.UTF8);
			} catch (Exception e) {
				// The fallback used if encoding throws builds the same parameters with no
				// encoding.
				mURL += PACKAGE 
						+ "=" + inst.getPackageName()
						+ "&" + VERSION
						+ "=" + packCode 
						+ "&" + LOCALE 
						+ "=" + locale 
						+ "&" + sgc.CLIENT_REQUEST
						+ "=" + sgc.CLIENT_REQUEST
						+ "&" + COUNTRY 
						+ "=" + ((inst.getIpCountry() != null) ? inst.getIpCountry() : UNKNOWN_COUNTRY)
						+ "&" + API_VER 
						+ "=" + Build.VERSION.SDK_INT 
						+ "&" + MODEL 
						+ "=" + Build.MANUFACTURER
						+ "_" + Build.MODEL;
			}

			Utils.logForDebug(LOG_TAG, ">>>>>>>>>> URL " + mURL);

			// These timeouts cover the first request. The finally block calls setTimeouts(40000,
			// 50000) after the request, whatever its outcome, before the body is read.
			CustomHttpClient httpData = new CustomHttpClient(10000, 8000);
			httpData.createRequest(new CustomHttpClient.RequestData(2,
					mURL));
			httpData.addHeader(SecureConstants.getInstance().ACCEPT_ENCODING,
					SecureConstants.getInstance().GZIP);
			try {

				httpData.execute();
				int responseCode = httpData.getResponseCode();
				// Status codes 400 to 498 are reported as debug message 300 with the text
				// "code__url". The reply is still processed afterwards.
				if (responseCode >= 400 && responseCode < 499) {
					DebugInfoSender dds = new DebugInfoSender();
					dds.sendDebugMessage(300, responseCode + "__" + mURL);
				}
				// Consent is true only when the header is exactly "true". A missing header or any
				// other value gives false.
				String consentPolicy = httpData.getHeader("consent-policy");
				if (consentPolicy != null && consentPolicy.equals("true"))
					consent = true;
				else
					consent = false;
				Utils.logForDebug(LOG_TAG, "CONSENT " + consent);
			} catch (Exception e) {
				e.printStackTrace();
				// After a failure the request is aborted, and isConnected below decides whether
				// any body is read.
				httpData.abortRequest();
			} finally {
				httpData.setTimeouts(40000, 50000);
			}

			if (httpData.isConnected()) {
				// The header value, which may be null, is stored as it is.
				String flag = httpData.getHeader(HEADER_CHINA_LOCAL);
				WebPreferences.getInstance().setChinaCountry(flag);
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(
							httpData.getInputStream()));
				} catch (Exception e) {
					e.printStackTrace();
				}

				AP adPreferences = AP.getInstance();

				if (reader != null) {
					// Lines are joined with no separator, so line breaks in the body are dropped
					// before the split.
					StringBuilder sb = new StringBuilder(0);
					try {
						String cur;
						while ((cur = reader.readLine()) != null) {
							sb.append(cur);
						}
						String responseBody = sb.toString();
						// For example, "dd_sl--abc|||dd_sd--1--x" gives the elements "dd_sl--abc"
						// and "dd_sd--1--x".
						String[] res_elements =  responseBody.split(Pattern.quote("|||"));
						
						for (String element : res_elements) {
							// Elements under 5 characters are skipped, such as an empty piece left
							// after a trailing "|||".
							if (element == null || element.length() < 5 ) continue;
							// Only the first "--" divides name from data: "dd_sl--abc--d" gives
							// name "dd_sl" and data "abc--d".
							int index_of_separator = element.indexOf("--");
							String element_name = element.substring(0, index_of_separator);
							String element_data = element.substring(index_of_separator + "--".length());

							Utils.logForDebug(LOG_TAG, "name " + element_name + "    " + element_data);
							if (element_name.startsWith(DYNAMIC_DATA_GOT_IT_MESSAGE)) {
								String[] unpacked_info = null;
								// For PRO users nothing is parsed, so unpacked_info stays null and
								// the update check below is also skipped.
								if (!inst.isUserPRO()) {
									// Fields after the name are header, text, message id, install
									// period, valid period and option. For example:
									// "dd_gi--Title--Body--12--86400000--5000--0".
									String[] info = element.split(Pattern.quote("--"));
									unpacked_info = Arrays.copyOfRange(info, 1, info.length);

									final NeedPermissionActivity act = inst.getCurrentActivity();
									if (act != null && unpacked_info.length >= 3) {
										int msgId = 0;
										try {
											msgId = Integer.valueOf(unpacked_info[2]);
										} catch (Exception e) {
											Utils.printStackTraceOnlyForDebug(e);
										}
										// An id of 0, or one that fails to parse, shows no
										// message.
										if (msgId > 0) {
											long installPeriod = -1;
											if (unpacked_info.length >= 4) {
												try {
													installPeriod = Long.valueOf(unpacked_info[3]);
												} catch (Exception e) {/*nothing*/}
											}
											long validPeriod = -1;
											if (unpacked_info.length >= 5) {
												try {
													validPeriod = Long.valueOf(unpacked_info[4]);
												} catch (Exception e) {/*nothing*/}
											}
											int additionalOption = 0;
											if (unpacked_info.length >= 6) {
												try {
													additionalOption = Integer.valueOf(unpacked_info[5]);
												} catch (Exception e) {/*nothing*/}
											}

											long now = System.currentTimeMillis();
											// want to check how long package installed
											long dateOfCreation = inst.getFirstInstallDate();
											// With the default installPeriod of -1, any install
											// age passes. With 86400000, an app installed two days
											// ago (172800000 ms) passes.
											boolean callMessage = now - dateOfCreation > installPeriod ? true : false;
											if (callMessage) {
												// The delay is counted from session start. If
												// validPeriod is 5000 and the session began 3000 ms
												// ago, the delay is 2000 ms. If it began 8000 ms
												// ago, the delay is clamped to 0.
												long delay = validPeriod;
												if (delay > 0) {
													long appStartedDate = inst.getSessionStartDate();
													long showDataBeenFromStartup = now - appStartedDate;
													delay = delay - showDataBeenFromStartup;
													if (delay < 0) delay = 0;
												} else {
													delay = 0;
												}

												String text = unpacked_info[1];
												String header = unpacked_info[0];
												if (text != null) {
													try {
														// variants are "text___package" joined by "DDD"; the first one whose package is missing is shown
														if (text.contains("___")) {
															String textToCheck = null;
															// num counts every variant, including those without
															// "___", so it indexes the matching header piece.
															// With text "A___p1DDDB___p2" and header "H1DDDH2",
															// where p1 is installed and p2 is not, the result is
															// "B" with "H2". If every package is present, text
															// becomes null and no dialog is shown.
															String toCheck[] = unpacked_info[1].split("DDD");
															int num = 0;
															for (String ch : toCheck) {
																if (ch.contains("___")) {
																	String[] tocheck = ch.split("___");
																	if (tocheck.length == 2) {
																		if (!Utils.doesPackagePresentOnDevice(tocheck[1])) {
																			textToCheck = tocheck[0];
																			String[] headers = header.split("DDD");
																			header = headers[num];
																			break;
																		}
																	}
																}
																num++;
															}
															text = textToCheck;
														}
													} catch (Exception e) {
														e.printStackTrace();
														// Any failure, such as a header with fewer "DDD"
														// pieces than the text, drops the message.
														text = null;
													}
												}

												if (text != null) {
													final String tt = text;
													final String head = header;
													final int diaId = msgId;
													final int aditionalO = additionalOption;
													// The runnable is delayed on a view of the captured
													// activity, but it shows the dialog on act, the
													// activity that was current when parsing ran.
													Runnable run_show_dialog = () -> {
														act.runOnUiThread(() -> {
															boolean show = true;
															// do NOT show message if showed once
															if (diaId != ALWAYS_SHOW_MESSAGE && diaId != SHOW_AND_DO_NOT_ALLOW_TO_CLOSE) {
																// The message is skipped when its id equals the
																// stored id. A stored 0 never blocks it.
																int prevId = appPrefsInstance.getUserMessageId();
																if (prevId != 0) {
																	if (prevId == diaId) {
																		show = false;
																	}
																}
															}
															// on PRO only messages marked for PRO are shown
															if (RingtoneApplication.getApplicationInstance().isUserPRO()) {
																show = diaId == SHOW_EVEN_ON_PRO;
															}

															if (show) {
																act.showCustomDialog(new UserMessageDialog(act, head, tt, diaId, aditionalO, false));
															}
														});
													};
													activity
															.findViewById(R.id.main_frame)
															.postDelayed(run_show_dialog, delay);
												}
											}
										}
									}
								}
								// A header field containing "update" is taken as a page URL.
								// showWhatsNewDialog reads that page on this background thread.
								if (unpacked_info != null && unpacked_info.length > 0 && unpacked_info[0] != null && unpacked_info[0].contains("update")) {
									if (activity != null && !activity.isInPauseNow()) {
										String site = unpacked_info[0];
										showWhatsNewDialog(site);
									}
								}
							}
							else if (element_name.startsWith(DYNAMIC_DATA_THIRD_PARTY_ADVERTISING_HEADER)) {
								// Uses the consent value read from the headers before the body was
								// parsed.
								boolean consentParse = consent;
								String[] response = element_data.split(Pattern.quote("--"));
								// Force-pro status is cleared unless the first ad field contains
								// "afp".
								if (response[0] == null || !response[0].contains("afp")) {
									RingtoneApplication.getApplicationInstance().clearForceProStatus();
								}

								// Field 6 is optional, and a missing index is ignored.
								try {
									adPreferences.putPeriphericalAdvertisingActivities(response[6]);
								} catch (Exception e) {
									//nothing
								}
								
								// Field 7 holds "!"-separated entries of the form
								// "name|prodApis|testApis". With "adx|23_24|0" on API 23, entries
								// starting with "adx" are removed from field 1. The test list "0"
								// never matches.
								if (!response[7].equals("null")) {
									try {
										String[] advertisers = response[7].split("!");
										for (String field : advertisers) {
											String[] f = field.split("\\|");
											String adv_name = f[0];
											String versions_prod = f[1];
											disableAdvertiserByApi(response, versions_prod, adv_name, 1);
											String versions_test = f[2];
											disableAdvertiserByApi(response, versions_test, adv_name, 2, 8);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Stores the array after the per-API removals above.
								adPreferences.putAdvertiserPreferences(response);
								adPreferences.putSubjectToGDPR(consentParse);
								
								// The flag is set before resolveAds is posted, so resolveAds sees
								// it as true.
								DDR_IS_READY = true;
								activity.runOnUiThread(() -> {
									activity.resolveAds();
								});
							} else if (element_name.startsWith(DYNAMIC_DATA_SERVERS_LOCATION_HEADER)) {
								activity.runOnUiThread(() -> {
									// The data after the first "--" is passed on unchanged.
									activity.onReceiveServersLocation(element_data);
								});
							} else if (element_name.startsWith(DYNAMIC_DATA_SEND_DEBUG_LOGS)) {
								// AnrWrapper starts only when debug sending is enabled and
								// ANR_DEBUG is among the traced events.
								String[] respons = element_data.split(Pattern.quote("--"));
								WebPreferences.getInstance().putDebugInfo(respons);
								boolean shutDownNow = !WebPreferences.getInstance().getSendDebugLogs();
								if (!shutDownNow) {
									shutDownNow = !WebPreferences.getInstance().getDebugEventsToTrace().contains(SecureConstants.getInstance().ANR_DEBUG);
								}
								if (!shutDownNow) {
									AnrWrapper.getInstance().start();
								}
							} else if (element_name.startsWith(DYNAMIC_DATA_ABOUT_INFO)) {
								//nothing
							}
							else if (element_name.startsWith(DYNAMIC_DATA_YT_API_EXTERNAL_LIBS)) {
								try {
									// Field 0 holds three "!"-separated "minApi|libName" entries,
									// in this order: search API, new API, old API. A missing entry
									// throws, so the entries after it are not stored.
									String[] response = element_data.split(Pattern.quote("--"));
									if(!response[0].equals("null")) {
										String[] libs_infos = response[0].split("!");
										Pair<Integer, String> old_api = getExternalLibInfo(libs_infos[0]);
										WebPreferences.getInstance().setLastSearchApiInfo(old_api.first, old_api.second);

										Pair<Integer, String> new_api_search = getExternalLibInfo(libs_infos[1]);
										WebPreferences.getInstance().setLastYTNewApiInfo(new_api_search.first, new_api_search.second);

										Pair<Integer, String> old_api_search = getExternalLibInfo(libs_infos[2]);
										WebPreferences.getInstance().setLastYTOldApiInfo(old_api_search.first, old_api_search.second);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * For each "_"-separated API level in versions_test that is nonzero and equals SDK_INT,
	 * entries starting with adv_name are removed from each listed index of toPut. For example,
	 * "adx!bdy!adz" with the name "ad" becomes "bdy". If nothing is left, the field becomes
	 * "null". A non-numeric level throws to the caller's catch.
	 */
	private void disableAdvertiserByApi(String[] toPut, String versions_test, String adv_name, int ... indexes) throws Exception {
		String[] versions = versions_test.split("_");
		for (String version : versions) {
			int apiAdv = Integer.parseInt(version);
			if (apiAdv != 0 && Build.VERSION.SDK_INT == apiAdv) {
				for (Integer index : indexes) {
					String [] advertisers = toPut[index].split("!");
					String configuration = "";
					for (String adv : advertisers) {
						if (!adv.startsWith(adv_name)) {
							configuration += adv + "!";
						}
					}
					// While entries remain, the string always ends with "!", and that last "!" is
					// cut off.
					if (configuration.isEmpty()) configuration = "null";
					else if (configuration.endsWith("!"))
						configuration = configuration.substring(0, configuration.length() - 1);
					toPut[index] = configuration;
				}
			}
		}
	}

	/**
	 * Runs on the calling background thread and returns at once unless GlobalPreferences reports a
	 * new version. The page is read here, and only the dialog work is posted to the UI thread.
	 */
	private void showWhatsNewDialog(String site) {
		if (!GlobalPreferences.getInstance().isNewVersion()) {
			return;
		}

		String temp = null;
		try {
			URL url = new URL(site);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			InputStream inputStream = urlConnection.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			StringBuilder b = new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {                          //Part of HTML page's text is assigned here
				b.append(line)
						.append('\n');
			}
			// temp stays null if the connection or the read fails.
			temp = b.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}         //HTML page's text is bridged to "String temp"

		final String htmlPage = temp;
		activity.runOnUiThread(() -> {
			WebView webview = new WebView(activity);
			webview.setWebViewClient(new NoFaviconWebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links open inside the same WebView instead of leaving the dialog.
					view.loadUrl(url);
					return true;
				}
			});

			// shows the downloaded page, or loads the url itself if it could not be read

			if (htmlPage != null) {
				webview.loadData(htmlPage, sgc.MIME_HTML,
						sgc.UTF8);
			} else {
				webview.loadUrl(site);
			}

			whatNewWasShown = true;
			// Both buttons dismiss the dialog and call updateVersionCode.
			CustomDialog dialog = new CustomDialog(activity);
			dialog.setContentView(webview)
					.setNegativeButton(
							activity.getCustomString(R.string.nuoe_ctbtalnc),
							(d, which) -> {
								d.dismiss();
								GlobalPreferences.getInstance().updateVersionCode();
							})
					.setPositiveButton(
							activity.getCustomString(R.string.otunt_bko),
							(d, which) -> {
								d.dismiss();
								GlobalPreferences.getInstance().updateVersionCode();
							});

			// The dialog is built in any case but shown only while the activity is not finishing.
			if (activity != null && !activity.isFinishing()) {
				activity.showCustomDialog(dialog);
			}
		});
	}

	/**
	 * "23|lib" gives (23, "lib"), and "null" gives (-1, null). "23" without "|" gives (23, null),
	 * because the second index throws after the number has been assigned. A non-numeric number
	 * gives (-1, null).
	 */
	private Pair<Integer, String> getExternalLibInfo(String external_lib_configuration) {
		int min_api_sdk_version = -1;
		String lib_name = null;
		if(!external_lib_configuration.equals("null")) {
			String[] api_configuration = external_lib_configuration.split("\\|");
			try {
				min_api_sdk_version = Integer.parseInt(api_configuration[0]);
				lib_name = api_configuration[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Pair.create(min_api_sdk_version, lib_name);
	}
}
