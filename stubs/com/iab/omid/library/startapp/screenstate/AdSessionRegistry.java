/*
 * Stand-in for the internals of the StartApp SDK's OMID build, which no registry serves: the app
 * holds no StartApp ad session, so the registry stays empty.
 */
package com.iab.omid.library.startapp.screenstate;

import com.iab.omid.library.startapp.adsession.AdSessionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class AdSessionRegistry {
    private static final AdSessionRegistry INSTANCE = new AdSessionRegistry();
    private final Collection<AdSessionImpl> adSessions = new ArrayList<>();

    public static AdSessionRegistry getInstance() {
        return INSTANCE;
    }

    public Collection<AdSessionImpl> getAdSessions() {
        return Collections.unmodifiableCollection(adSessions);
    }
}
