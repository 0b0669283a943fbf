/*
 * Singleton that gathers diagnostic text in size-bounded string buffers so it can be attached to
 * later debug reports. DebugInfoSender reads the scanner buffer when it reports
 * MEDIA_SCANNER_FAILED. Each setter appends to its own buffer and trims it by its own rule.
 */
package com.mp3.music.player.invenio.web.debug;

import com.mp3.music.player.invenio.musicplayer.models.Track;

public class DebugInfoCollector {

    private static DebugInfoCollector instance;
    private String scannerInfo;
    private String trackInSmallPlayerInfo;
    private String traceInconsistency;
    private String yt_localhost_issue;

    private DebugInfoCollector() {

    }

    public static DebugInfoCollector getInstance() {
        if (instance == null) {
            instance = new DebugInfoCollector();
        }
        return instance;
    }

    /**
     * The buffer is reset to empty before appending once it holds more than 2000 characters, so
     * after a reset only the new string remains; e.g. at 2001 characters, appending "x" leaves
     * "x".
     */
    public void setScannerInfo(String str) {
        if (scannerInfo == null) {
            scannerInfo = "";
        } else {
            if (scannerInfo.length() > 2000) {
                scannerInfo = "";
            }
        }
        scannerInfo += str;
    }

    String getScannerInfo() {
        return scannerInfo;
    }

    public void setTrackInSmassPlayerInfo(int count, Track track) {
        if (track == null) {
            trackInSmallPlayerInfo += count + "   " + track;
        }
    }

    String getTrackInSmallPlayerInfo() { return trackInSmallPlayerInfo; }

    /**
     * Keeps the newest text. At 3072 characters or more, the older half is dropped before
     * appending; e.g. 3072 characters shrink to the last 1536, and then the new text is added.
     */
    public void setInconsistencyInfo(String inconsistency){
        if (traceInconsistency == null) {
            traceInconsistency = inconsistency;
        } else {
            if (traceInconsistency.length() < 3072) {
                traceInconsistency += inconsistency;
            } else {
                traceInconsistency = traceInconsistency.substring(traceInconsistency.length()/2);
                traceInconsistency += inconsistency;
            }
        }
    }

    public String getTraceInconsistency() {
        return traceInconsistency;
    }

    /**
     * Appends first, then drops the first 1500 characters if the total exceeds 3000; e.g. 3100
     * characters become the last 1600.
     */
    public void setYtLocalhostIssue(String issue){
        if (yt_localhost_issue == null) {
            yt_localhost_issue = "";
        }
        yt_localhost_issue += issue;
        if (yt_localhost_issue.length() > 3000) {
            yt_localhost_issue = yt_localhost_issue.substring(1500);
        }
    }

    public String getYtLocalhostIssue() {
        return yt_localhost_issue;
    }
}
