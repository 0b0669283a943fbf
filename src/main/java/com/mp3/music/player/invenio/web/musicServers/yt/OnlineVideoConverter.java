package com.mp3.music.player.invenio.web.musicServers.yt;

import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.utils.Connectivity;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.WebPreferences;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

final class OnlineVideoConverter extends YoutubeHelper {
    private String lastResponseDebug = ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");
    private SecureConstants secureConst = SecureConstants.getInstance();
    private ServerConstants privateConstants = new ServerConstants();
    private String userAgent;

    private final class ServerConstants
    {
        private String ORIGIN_HEADER_NAME = ErrorReporter.getInstance().decodeString("8pAX9JiJSB1UPUQQDBFBbdBVIAERcl0CQ5gUDdFDCIFSJoAU");
        private String ORIGIN_HEADER_VALUE = secureConst.HTTPS + secureConst.PROTOCOL + secureConst.WWW + ErrorReporter.getInstance().decodeString("/dVAtUXJEQlAJQgQDpFWMcBVVJhFcl0VS5QUDBAWD81TIgVV");
        private String YOUTUBE_MP3_HELPER4 = secureConst.HTTPS + secureConst.PROTOCOL + secureConst.WWW + ErrorReporter.getInstance().decodeString("ugVA9dHcR91UKUQFD9AVdxEVddERclUDUllBDFVCS9lGZtwU") + ErrorReporter.getInstance().decodeString("ukAAqMCdAQFUNYFSDxlUedBVJIhFcl0VFwAUDRADAw1SU1gA" );
        private String ACCEPT_JSON_AND_JS = ErrorReporter.getInstance().decodeString("7pgXqMncUFVBcJQSDpwUcdBVOAhRclkWVp1VDF1CVx1SLglV");
        private String CONTENT_TYPE_HEADER_VALUE = ErrorReporter.getInstance().decodeString("v4FA5ZicDY1APUQRDhFWLcBVPEhFclEXQplADVFXXJVTchFA");
        private String REFERE_HEADER_VALUE = ORIGIN_HEADER_VALUE + ErrorReporter.getInstance().decodeString("5h1C5B3dcJlAJkVRDpFVM8EVeN0QclUDCsAXDN1WX9lHIclB");
        private String ACCEPT_ENCODING_HEADER_VALUE = ErrorReporter.getInstance().decodeString("usgWpYyfGEwUPIASDp1VP8EVNc0FclUXYZlVDdwWAkAHM41U");
        private String ACCEPT_LANGUAGE_HEADER_VALUE = ErrorReporter.getInstance().decodeString("powWpQncW5lAdNlRDtQVI8EVJcBTclEXTlVADBVWCw1HIwAA");
        private String SUCCESS_URL = ORIGIN_HEADER_VALUE + ErrorReporter.getInstance().decodeString("5xFC9RicTZAVOIlRD1QUbZBVbZERcl0CA8VXDZVVDwFSYtVU");
        private String ACCEPT_HEADER_VALUE2 = ErrorReporter.getInstance().decodeString("8pFCvYndWRFVcNlFD11UaxEVZJEFclEDUtQBDBVVCIFSIo1U");
        private String ARG1_NAME = ErrorReporter.getInstance().decodeString("+twWvEifHYQWNU1QDxQVIcBVZZRTclEDXdlVDRVCDI1SUxlA");
        private String ARG1_VALUE = ErrorReporter.getInstance().decodeString("911C+dnfQd1AOY1QDtVUfZBVeNEFcl0WUtVXDBgXA4VHUdVV");
        private String ARG2_NAME = ErrorReporter.getInstance().decodeString("vklD0d3dHMFUYBlEDtAWMwEVa1ETclkWUllBDdACQllHdl1W");
        private String ARG2_VALUE = ErrorReporter.getInstance().decodeString("yd1W+93IUNAWaVARD5FVMcBVddETcl0CC0wUDdgXEsFGP0QV");
        private String ARG3_NAME = ErrorReporter.getInstance().decodeString("ssVA/BXcQF1VcJAQDx1Ac9EVYxkQclEDWxgBDFlXSpVHO8VA");
        private String ARG3_VALUE = ErrorReporter.getInstance().decodeString("rsAD6B3fcFAWNcAFD5FBb9EVKEBQcl0WFoVXDFVVRhlSOkAA");
        private String ARG4_NAME = ErrorReporter.getInstance().decodeString("s0FAvE3IHIQBTdwEDhgUPwEVYJREclUXEwwBDBACQxgHd5VB");
        private String ARG4_VALUE = ErrorReporter.getInstance().decodeString("rsAD6B3fcFAWNcAFD5FBb9EVKEBQcl0WFoVXDFVVRhlSOkAA");
        private String ARG5_NAME = ErrorReporter.getInstance().decodeString("s4wC0JScSNwBadwEDxwUUxEVfFUTclUXVlQBDBAVRlwFe9FU");
        private String ARG5_VALUE = ErrorReporter.getInstance().decodeString("5lQDqUnIVdVUehFSDhFVLYBVdNURclUXSlgBDBAWUx1GYd1V");
        private String ARG6_NAME = ErrorReporter.getInstance().decodeString("u0AA1JCJdNwAaJFSDtQUOYBVOQkRcl0CW5lADBAWUhFTdhFU");
        private String ARG6_VALUE = ErrorReporter.getInstance().decodeString("yd1W+93IUNAWaVARD5FVMcBVddETcl0CC0wUDdgXEsFGP0QV");
        private String ARG7_NAME = ErrorReporter.getInstance().decodeString("+xAD193dEEAAKIASD9FVfdBVOMUQclUXFslUDZwXTtwTal1W");
        private String ARG7_VALUE = ErrorReporter.getInstance().decodeString("yd1W+93IUNAWaVARD5FVMcBVddETcl0CC0wUDdgXEsFGP0QV");
        private String ARG8_NAME = ErrorReporter.getInstance().decodeString("7d1D/FycEQwBPEFFDBlVYxEVZVhQcl0WRhFVDFVXQhlHOoFV");
        private String ARG8_VALUE = ErrorReporter.getInstance().decodeString("oYFD0JHcDEFASFVRDpgAJYBVexkRcl0VD8VBD1lXT51TOsFA");
        private String ARG9_NAME = ErrorReporter.getInstance().decodeString("u4AC5RXdS5lAfVVQDpFBe9EVOIBRclUXSpVVD11WQ9wHfhVB");
        private String ARG9_VALUE = ErrorReporter.getInstance().decodeString("yd1W+93IUNAWaVARD5FVMcBVddETcl0CC0wUDdgXEsFGP0QV");
        private String ARG10_NAME = ErrorReporter.getInstance().decodeString("61FDuIiJAIAVYhlRDhFUcxEVPABEcl0DX1lUDFFXStQTLkVU");
        private String ARG10_VALUE = ErrorReporter.getInstance().decodeString("o4wDvAndBMwVPklQDtABa9EVOI0FclUXC0wVDBgWSllSY1VB");
        private String ARG11_NAME = ErrorReporter.getInstance().decodeString("r0FX49HcR9FAOclED9FBc9EVKw0Ecl0CA4QBDFFVQ11TP0gV");
        private String ARG11_VALUE = ErrorReporter.getInstance().decodeString("rsAD6B3fcFAWNcAFD5FBb9EVKEBQcl0WFoVXDFVVRhlSOkAA");
        private String ARG12_NAME = ErrorReporter.getInstance().decodeString("6Z1C1JncdBFUSRQFDpVUO8EVdB0Fcl0WH0AUDFACDggScd1U");
        private String ARG12_VALUE = ErrorReporter.getInstance().decodeString("5lVD+F3fW9lAJIwQDBFBY9EVcdkRcl0WDwAXDRQWFwwTJcVU");
        private String ARG13_NAME = ErrorReporter.getInstance().decodeString("z9FAqQCdBUQWah1RD9wBexEVJEUEcl0XX5lBDV1WTNVGMoAU");
        private String ARG13_VALUE = ErrorReporter.getInstance().decodeString("yd1W+93IUNAWaVARD5FVMcBVddETcl0CC0wUDdgXEsFGP0QV");
        private String ARG14_NAME = ErrorReporter.getInstance().decodeString("o0AAuMSdSRAAOA1RD9gUdZBVfd0FclEXH41BDNlDC8wHb1gB");
        private String ARG14_VALUE = ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");
        private String ARG15_NAME = ErrorReporter.getInstance().decodeString("95QC9ViIVBVVSNwQDxQVcxEVZBREclUXRl1UDxFXYlgSVZVB");
        private String ARG15_VALUE = ErrorReporter.getInstance().decodeString("yd1W+93IUNAWaVARD5FVMcBVddETcl0CC0wUDdgXEsFGP0QV");
        private String ARG16_NAME = ErrorReporter.getInstance().decodeString("o4AC0ZnJRV1VPQVFDt1BbxEVaZRTclkCU9FADdFWYlATY91V");
        private String ARG16_VALUE = ErrorReporter.getInstance().decodeString("rsAD6B3fcFAWNcAFD5FBb9EVKEBQcl0WFoVXDFVVRhlSOkAA");
        private String ARG17_NAME = ErrorReporter.getInstance().decodeString("+5lX45nJSZlAfZFQDx1AMcBVIEUTclkVXpAXDN1XUhlGO4FA");
        private String ARG17_VALUE = ErrorReporter.getInstance().decodeString("4xlDpYSIU91UOElED9FAc9EVVJkRclkVYZFUDBVWUpFTMYVB");
        private String ARG17_VALUE_SECONDARY = ErrorReporter.getInstance().decodeString("9t1CtYCdcN1BflVSDBFBLwEVOEUQcl0WUl1VDNQVV9QGL0gA");
        private String ARG_18_NAME_SECONDARY = ErrorReporter.getInstance().decodeString("o0AAuMSdSRAAOA1RD9gUdZBVfd0FclEXH41BDNlDC8wHb1gB");
        private String ARG_19_NAME_SECONDARY = ErrorReporter.getInstance().decodeString("5xwDpEiJDMFASllEDt1AfZBVZxURclUXWhFXDdFXShwHMkwU");
        private String ARG_20_NAME_SECONDARY = ErrorReporter.getInstance().decodeString("r0FX49HcR9FAOclED9FBc9EVKw0Ecl0CA4QBDFFVQ11TP0gV");
        private String ARG_20_VALUE_SECONDARY = ErrorReporter.getInstance().decodeString("rsAD6B3fcFAWNcAFD5FBb9EVKEBQcl0WFoVXDFVVRhlSOkAA");
        private String ARG_21_NAME_SECONDARY = ErrorReporter.getInstance().decodeString("ylFCpI3fDI1VSRlQDxlAM8EVeZBEcl0DHcVADRwDT5FSU5gA");
        private String ARG_22_NAME_SECONDARY = ErrorReporter.getInstance().decodeString("6tFDu8XJWNlUbllQDxVUMYBVKI0Qcl0VXxlVDBQWYxASexgU");
        private String ARG_23_NAME_SECONDARY = ErrorReporter.getInstance().decodeString("oglW9JiJUFAAaRFFD51AZ9EVeRUEclkVA0FADBQVT5VGL0VB");
        private String ZZ = ErrorReporter.getInstance().decodeString("+plD+dndHYVBeNASDplVJ8EVVdxFclkVZl1BDRVWZ91GcZ1V");
    }

    OnlineVideoConverter(YTS.ServerConstants y) {
        super(y, 2);
        userAgent = y.ua.getUserAgentForYT();
    }

    @Override
    public void cancelRequest() {
        client.abortRequest();
        requestWasForceAborted = true;
    }

    @Override
    public String performRequest(RemoteTrack f, String youtubeUrl) {
        lastResponseDebug = ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");
        debugMessage.append(f.getPath()).append(sharedConstants.DEBUG_DELIMITER);
        ArrayList<CustomHttpClient.NameValuePair> params = new ArrayList<>(17);
        try {
            String id = getPageId(f, params);
            if (id == sharedConstants.FORCE_ABORT)
                return sharedConstants.FORCE_ABORT;
            if (id == sharedConstants.HELPER_IS_NOT_WORKING_TEMPORARILY)
                return sharedConstants.HELPER_IS_NOT_WORKING_TEMPORARILY;

            if (id == null || id.equals("0") || id.equals("")) {
                return sharedConstants.HELPER_IS_NOT_WORKING_TEMPORARILY;
            }

            try {
                client.abortRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.clear();
            try {
                idRequestResponceCode(params, id, WebPreferences.getInstance().getOnlineViewConverterRequestMethod());
            } catch (Exception e) {
                if (requestWasForceAborted)
                {
                    requestWasForceAborted = false;
                    return sharedConstants.FORCE_ABORT;
                }
                throw e;
            }
            InputStream inputStream = client.getInputStream();
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
            String coverImgLink = null;
            lastResponseDebug = ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");
            {
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null) {
                    if (requestWasForceAborted)
                    {
                        coverImgLink = sharedConstants.FORCE_ABORT;
                        requestWasForceAborted = false;
                    }
                    lastResponseDebug += inputStr;
                }
            }
            try {
                streamReader.close();
            }catch (Exception ignored){}
            if (requestWasForceAborted)
                return sharedConstants.FORCE_ABORT;
            debugMessage.append("3 respcode = ").append(client.getResponseCode()).append("   CL: ").append(lastResponseDebug.length());
            InputStream s1 = new ByteArrayInputStream(lastResponseDebug.getBytes());
            for (int c = 0; c < 150347; c++) {
                if (requestWasForceAborted)
                {
                    requestWasForceAborted = false;
                    try {
                        s1.close();
                    } catch (Exception ignored) {}
                    return sharedConstants.FORCE_ABORT;
                }
                int read = s1.read();
                if (read < 0)
                    break;
                if (read!='d')
                    continue;
                if (s1.read()!='o' || s1.read()!='w' || s1.read()!='n' || s1.read()!='l' || s1.read()!='o' || s1.read()!='a' || s1.read()!='d' || s1.read()!='-' || s1.read()!='b' ||
                        s1.read()!='u' || s1.read()!='t' || s1.read()!='t' || s1.read()!='o' || s1.read()!='n' || s1.read()!='"' || s1.read()!=' ' || s1.read()!='h' || s1.read()!='r' ||
                        s1.read()!='e' || s1.read()!='f' || s1.read()!='=' || s1.read()!='"' || s1.read()!='h' || s1.read()!='t' || s1.read()!='t' || s1.read()!='p')
                    continue;

                String s = parseStringFromCustomStream(s1, '"', 500);
                if (s!=null)
                    f.directLink = secureConst.HTTP + s;
                // only the first download button is used
                break;
            }
            try {
                s1.close();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return coverImgLink;
        } catch (UnknownHostException | SocketException e) {
            return sharedConstants.UNKNOWN_HOST_EXCEPTION;
        } catch (SocketTimeoutException e) {
            debugMessage.append(sharedConstants.TIME_OUT_EXCEPTION).append(sharedConstants.TIME_OUT_EXCEPTION).append(new Connectivity().getConnectInfo());
            return sharedConstants.TIME_OUT_EXCEPTION;
        } catch (Exception e) {
            e.printStackTrace();
            debugMessage.append(" exc: ").append(e.getMessage());
            return e.getMessage();
        } catch (Throwable e)
        {
            if (requestWasForceAborted) {
                requestWasForceAborted = false;
                return sharedConstants.FORCE_ABORT;
            }
            throw e;
        } finally {
            if (requestWasForceAborted) {
                requestWasForceAborted = false;
                return sharedConstants.FORCE_ABORT;
            }
            lastResponseDebug = ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");
        }
    }

    private String getPageId(RemoteTrack f, ArrayList<CustomHttpClient.NameValuePair> params) throws IOException {
        String id;
        String s = privateConstants.YOUTUBE_MP3_HELPER4;
        String ss = privateConstants.ARG1_NAME;
        String ss1 = privateConstants.ARG1_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG2_NAME;
        ss1 = privateConstants.ARG2_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG3_NAME;
        ss1 = privateConstants.ARG3_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG4_NAME;
        ss1 = privateConstants.ARG4_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG5_NAME;
        ss1 = privateConstants.ARG5_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG6_NAME;
        ss1 = privateConstants.ARG6_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG7_NAME;
        ss1 = privateConstants.ARG7_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG8_NAME;
        ss1 = privateConstants.ARG8_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG9_NAME;
        ss1 = privateConstants.ARG9_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG10_NAME;
        ss1 = privateConstants.ARG10_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG11_NAME;
        ss1 = privateConstants.ARG11_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG12_NAME;
        ss1 = privateConstants.ARG12_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG13_NAME;
        ss1 = privateConstants.ARG13_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss1 = URLEncoder.encode(f.getPath(), "UTF-8");
        ss = privateConstants.ARG14_NAME;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG15_NAME;
        ss1 = privateConstants.ARG15_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG16_NAME;
        ss1 = privateConstants.ARG16_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));
        ss = privateConstants.ARG17_NAME;
        ss1 = privateConstants.ARG17_VALUE;
        params.add(new CustomHttpClient.NameValuePair(ss, ss1));

        client.createRequest(new CustomHttpClient.RequestData(2, s, params,
                "UTF-8"));
        client.addHeader(secureConst.ACCEPT, privateConstants.ACCEPT_JSON_AND_JS);
        client.addHeader(privateConstants.ORIGIN_HEADER_NAME, privateConstants.ORIGIN_HEADER_VALUE);

        client.addHeader(secureConst.USER_AGENT, userAgent);
        client.addHeader(secureConst.CONTENT_TYPE, privateConstants.CONTENT_TYPE_HEADER_VALUE);
        client.addHeader(secureConst.REFERER, privateConstants.REFERE_HEADER_VALUE);
        client.addHeader(secureConst.ACCEPT_ENCODING, privateConstants.ACCEPT_ENCODING_HEADER_VALUE);
        client.addHeader(secureConst.ACCEPT_LANGUAGE, privateConstants.ACCEPT_LANGUAGE_HEADER_VALUE);
        client.addHeader(secureConst.CONNECTION, secureConst.KEEP_ALIVE);

        long l = System.currentTimeMillis();
        try {
            client.execute();
        }catch (Exception y)
        {
            Utils.printStackTraceOnlyForDebug(y);
            if (requestWasForceAborted)
            {
                requestWasForceAborted = false;
                return sharedConstants.FORCE_ABORT;
            }
        }
        debugMessage.append(" 1 respcode = ").append(client.getResponseCode()).append(sharedConstants.DEBUG_DELIMITER);
        String[] responseFields = parseBaseResponse(client.getInputStream());
        id = responseFields[8];
        if (id == null || id.equals("0") || id.equals("")) {
            try {
                client.abortRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.clear();

            ss = privateConstants.ARG17_NAME;
            ss1 = privateConstants.ARG17_VALUE_SECONDARY;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss = privateConstants.ARG8_NAME;
            ss1 = privateConstants.ARG8_VALUE;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = URLEncoder.encode(f.getPath(), "UTF-8");
            ss = privateConstants.ARG_18_NAME_SECONDARY;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss = privateConstants.ARG10_NAME;
            ss1 = privateConstants.ARG10_VALUE;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss = privateConstants.ARG12_NAME;
            ss1 = privateConstants.ARG12_VALUE;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = responseFields[2];
            ss = privateConstants.ARG_19_NAME_SECONDARY;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss = privateConstants.ARG_20_NAME_SECONDARY;
            ss1 = privateConstants.ARG_20_VALUE_SECONDARY;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = URLEncoder.encode(responseFields[4], "UTF-8");
            ss = privateConstants.ARG_21_NAME_SECONDARY;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = responseFields[6];
            ss = privateConstants.ARG15_NAME;
            ss1 = privateConstants.ARG15_VALUE;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = responseFields[7];
            ss1 = responseFields[2].replace("\\", "");
            ss1 = URLEncoder.encode(ss1, "UTF-8");
            ss = privateConstants.ARG_22_NAME_SECONDARY;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = responseFields[0];
            ss = privateConstants.ARG_23_NAME_SECONDARY;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = privateConstants.ARG3_VALUE;
            ss = privateConstants.ARG3_NAME;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = privateConstants.ARG3_VALUE;
            ss = privateConstants.ARG3_NAME;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = privateConstants.ARG4_VALUE;
            ss = privateConstants.ARG4_NAME;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = privateConstants.ARG5_VALUE;
            ss = privateConstants.ARG5_NAME;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = privateConstants.ARG16_VALUE;
            ss = privateConstants.ARG16_NAME;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = privateConstants.ARG13_VALUE;
            ss = privateConstants.ARG13_NAME;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = privateConstants.ARG9_VALUE;
            ss = privateConstants.ARG9_NAME;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = privateConstants.ARG6_VALUE;
            ss = privateConstants.ARG6_NAME;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = privateConstants.ARG7_VALUE;
            ss = privateConstants.ARG7_NAME;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = privateConstants.ARG1_VALUE;
            ss = privateConstants.ARG1_NAME;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));
            ss1 = privateConstants.ARG2_VALUE;
            ss = privateConstants.ARG2_NAME;
            params.add(new CustomHttpClient.NameValuePair(ss, ss1));

            client.createRequest(new CustomHttpClient.RequestData(2, s, params,
                    "UTF-8"));
            client.addHeader(secureConst.ACCEPT, privateConstants.ACCEPT_JSON_AND_JS);
            client.addHeader(privateConstants.ORIGIN_HEADER_NAME, privateConstants.ORIGIN_HEADER_VALUE);

            client.addHeader(secureConst.USER_AGENT, userAgent);
            client.addHeader(secureConst.CONTENT_TYPE, privateConstants.CONTENT_TYPE_HEADER_VALUE);
            client.addHeader(secureConst.REFERER, privateConstants.REFERE_HEADER_VALUE);
            client.addHeader(secureConst.ACCEPT_ENCODING, privateConstants.ACCEPT_ENCODING_HEADER_VALUE);
            client.addHeader(secureConst.ACCEPT_LANGUAGE, privateConstants.ACCEPT_LANGUAGE_HEADER_VALUE);
            client.addHeader(secureConst.CONNECTION, secureConst.KEEP_ALIVE);
            client.addHeader(secureConst.X_REQUESTED_WITH, privateConstants.ZZ);
            try {
                client.execute();
            } catch (Exception e)
            {
                if (requestWasForceAborted)
                {
                    requestWasForceAborted = false;
                    return sharedConstants.FORCE_ABORT;
                }
                throw e;
            }
            if (responseFields[1] != null && responseFields[1].equals("failed") && responseFields[17].contains("not authorized"))
                return sharedConstants.HELPER_IS_NOT_WORKING_TEMPORARILY;

            debugMessage.append("2 respcode = ").append(client.getResponseCode()).append(sharedConstants.DEBUG_DELIMITER);
            InputStream inputStream = client.getInputStream();
            id = parseBaseResponse(inputStream)[8];
            try {
                inputStream.close();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return id;
    }

    private void idRequestResponceCode(ArrayList<CustomHttpClient.NameValuePair> params, String id, int method) throws IOException {
        if (params.isEmpty())
            params.add(new CustomHttpClient.NameValuePair("id", id));
        // method 2 sends a POST request, any other value a GET request
        if (method == 2)
            client.createRequest(new CustomHttpClient.RequestData(2, privateConstants.SUCCESS_URL, params,
                    "UTF-8"));
        else {
            String paramsPart = "";
            for (CustomHttpClient.NameValuePair p : params) {
                if (paramsPart.length() > 1)
                    paramsPart += ErrorReporter.getInstance().decodeString("rslXtQXIHYFVIAQEDtFVM8EVedBFcl0XHsVUD1lWVpFSLwQV");
                paramsPart += p.first + ErrorReporter.getInstance().decodeString("711D+ZncEIwBNcgRD9lVaxEVNIURcl0CXpQADFAWEkVTIw1V") + p.second;
            }
            String url = privateConstants.SUCCESS_URL + "?" + paramsPart;
            client.createRequest(new CustomHttpClient.RequestData(1, url,
                    "UTF-8"));
        }

        client.addHeader(secureConst.ACCEPT, privateConstants.ACCEPT_HEADER_VALUE2);
        client.addHeader(secureConst.USER_AGENT, userAgent);
        client.addHeader(secureConst.ACCEPT_LANGUAGE, privateConstants.ACCEPT_LANGUAGE_HEADER_VALUE);
        client.addHeader(secureConst.ACCEPT_ENCODING, privateConstants.ACCEPT_ENCODING_HEADER_VALUE);
        client.addHeader(secureConst.REFERER, privateConstants.REFERE_HEADER_VALUE);
        client.addHeader(secureConst.CONNECTION, secureConst.KEEP_ALIVE);
        client.addHeader(secureConst.X_REQUESTED_WITH, privateConstants.ZZ);

        client.execute();
        int respCode = client.getResponseCode();
        if (respCode == 200) {
            WebPreferences.getInstance().setOnlineViewConverterRequestMethod(method);
        } else {
            debugMessage.append("2.2 resp: ").append(respCode).append(sharedConstants.DEBUG_DELIMITER);
            if (client.getResponseCode() == 302 && method == WebPreferences.getInstance().getOnlineViewConverterRequestMethod()) {
                idRequestResponceCode(params, id, method == 2 ? 1 : 2);
            }
        }
    }

    private String[] parseBaseResponse(InputStream inputStream)  throws IOException
    {
        StringBuilder response = new StringBuilder();
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
        String inputStr;
        while ((inputStr = streamReader.readLine()) != null)
            response.append(inputStr);
        String respStr = response.toString();
        respStr = respStr.substring(respStr.lastIndexOf('{') + 1);
        respStr = respStr.replace("\n", "");
        respStr = respStr.substring(0, respStr.length() - 2);
        String[] ss = respStr.split(",\"");
        StringBuilder s;
        for (int i = 0; i < ss.length; i++) {
            s = new StringBuilder(ss[i].replace("\"", ""));
            int index = s.indexOf(":") + 1;
            ss[i] = index < s.length() ? s.substring(index) : "";
        }
        debugMessage.append("resp: ").append(respStr).append(sharedConstants.DEBUG_DELIMITER);
        try {
            inputStream.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return ss;
    }
}
