/*
 * Stand-in for the internals of the StartApp SDK's OMID build, which no registry serves: the app
 * holds no StartApp ad session, so the registry stays empty.
 */
package com.iab.omid.library.startapp.adsession;

public class AdSessionImpl {
    private final SessionState sessionState = new SessionState();

    public SessionState getSessionState() {
        return sessionState;
    }

    public static class SessionState {
        private boolean screenActive = true;

        public void setScreenActive(boolean screenActive) {
            this.screenActive = screenActive;
        }
    }
}
