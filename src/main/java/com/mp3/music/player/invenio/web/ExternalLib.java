/*
 * Holds one flag saying whether the external search library can be used, and exposes the header
 * and page-parsing calls such a library would serve. loadExtendedLibIfNeeded always leaves the
 * flag false, whatever versions it is given. Every header and parsing method throws through
 * notLoaded, so callers must check isSearchApiLoaded first and take their own path when it is
 * false.
 */
package com.mp3.music.player.invenio.web;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * The search library that the server's start-up configuration can offer (its versions and
 * addresses are kept in WebPreferences). Only a library at least as new as YTS asks for counts as
 * loaded; until one is, isSearchApiLoaded is false and YTS reads the pages with its own parser.
 * No library is bundled, and the one on offer isn't fetched, so the parsing calls refuse.
 */
public class ExternalLib {
    private static ExternalLib instance;
    /**
     * Callers must read this before any other method, because all of them throw while it is false.
     */
    private boolean searchApiLoaded;

    public static synchronized ExternalLib getInstance() {
        if (instance == null)
            instance = new ExternalLib();
        return instance;
    }

    /** Records whether a library at least as new as each version asked for is there to use. */
    public void loadExtendedLibIfNeeded(int searchApiVersion, int newApiVersion, int oldApiVersion) {
        searchApiLoaded = false;
    }

    public boolean isSearchApiLoaded() {
        return searchApiLoaded;
    }

    /**
     * One factory for the refusal, so every unavailable call throws UnsupportedOperationException
     * with the same message.
     */
    private static UnsupportedOperationException notLoaded() {
        return new UnsupportedOperationException("the external search library is not loaded");
    }

    public Map<String, String> getHeadersForMainYTRequest(boolean brotli, boolean gzip) {
        throw notLoaded();
    }

    public void getYTClientInfo(InputStream inputStream, String[] out) {
        throw notLoaded();
    }

    public Map<String, String> getHeadersForSecondYTRequest(boolean brotli, boolean gzip, boolean newContinuationApi,
                                                            String referer, String clientVersion, String clientName,
                                                            StringBuilder debugger) {
        throw notLoaded();
    }

    public void parseSearchMusicWithNewApi(InputStream inputStream, ArrayList<String> out, StringBuilder debugger,
                                           String[] contValues, String tag, boolean[] isContinuationApi,
                                           String clientVersion) {
        throw notLoaded();
    }

    public void parseMusicWithOldApi(InputStream inputStream, ArrayList<String> out, StringBuilder debugger,
                                     String[] contValues, String tag) {
        throw notLoaded();
    }
}
