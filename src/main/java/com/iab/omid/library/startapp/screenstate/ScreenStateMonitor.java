/*
 * Tracks whether the device screen is in use by listening for screen-off, screen-on and
 * user-present broadcasts, and pushes the resulting active flag into the state of every session in
 * AdSessionRegistry and to an optional listener. One shared instance holds this state. setContext
 * must be called before register, because register uses the stored context to register the
 * receiver. While registered, each change of the paused flag triggers notification, and unregister
 * resets the flags and drops the listener.
 */
package com.iab.omid.library.startapp.screenstate;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.iab.omid.library.startapp.adsession.AdSessionImpl;

import java.util.Collection;

public final class ScreenStateMonitor {
    private BroadcastReceiver receiver;
    /**
     * Set by screen off and cleared by user present or an unlocked screen on; isActive returns its
     * negation.
     */
    boolean paused;
    /**
     * Gates the receiver's notifications, so state changes after unregister are not pushed out.
     */
    boolean registered;

    Listener listener;

    private Context context;

    public interface Listener {
        void onStateChanged(boolean isActive);
    }

    private static ScreenStateMonitor instance = new ScreenStateMonitor();

    public static ScreenStateMonitor getInstance() {
        return instance;
    }

    private ScreenStateMonitor() {
    }


    public final void register() {
        receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    // Only a real change notifies, so repeated screen-off broadcasts produce one
                    // update.
                    if (paused != true) {
                        paused = true;
                        if(registered) {
                            notifyAdSessions();
                            if (listener != null) {
                                listener.onStateChanged(isActive());
                            }
                        }

                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    if (paused != false) {
                        paused = false;
                        if(registered) {
                            notifyAdSessions();
                            if (listener != null) {
                                listener.onStateChanged(isActive());
                            }
                        }
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

                    // Screen on only counts as active when the keyguard is not shown
                    KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    // With the keyguard shown, or no keyguard service, screen on leaves paused
                    // set, and the later USER_PRESENT broadcast resumes instead.
                    if (myKM != null && !myKM.inKeyguardRestrictedInputMode()) {
                        if (paused != false) {
                            paused = false;
                            if(registered) {
                                notifyAdSessions();
                                if (listener != null) {
                                    listener.onStateChanged(isActive());
                                }
                            }
                        }
                    }
                }
            }
        };
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenOffFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Throws NullPointerException if setContext has not been called first.
        context.registerReceiver(receiver, screenOffFilter);
        registered = true;
        // Pushes the current state to already registered sessions at once, e.g. paused false marks
        // each session's screen active.
        notifyAdSessions();
    }


    public final void unregister() {
        // The receiver is only unregistered if one exists, yet the flags below are reset either
        // way.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        registered = false;
        // Resetting to active means the next register starts from an active screen.
        paused = false;
        listener = null;
    }

    final void notifyAdSessions() {
        final boolean active = !paused;
        final Collection<AdSessionImpl> adSessions = AdSessionRegistry.getInstance().getAdSessions();

        for (AdSessionImpl session : adSessions) {
            session.getSessionState().setScreenActive(active);
        }
    }

    public final void setContext(Context context) {
        // Stores the application context rather than the caller's own context, so the monitor does
        // not hold on to it.
        this.context = context.getApplicationContext();
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final boolean isActive() {
        return !paused;
    }
}
