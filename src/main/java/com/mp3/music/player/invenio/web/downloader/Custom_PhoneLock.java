/*
 * Counts download ids against one partial wake lock and one Wi-Fi lock. The first id to acquire
 * creates and takes both locks, later ids only join the set, and the last id to release frees
 * both. All state is guarded by the instance lock, so acquire and release may come from different
 * threads.
 */
package com.mp3.music.player.invenio.web.downloader;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the CPU and the Wi-Fi awake while any download holds it: acquire and release take the
 * download's id, and the locks are dropped when the last one is released.
 */
public class Custom_PhoneLock {
    private static Custom_PhoneLock instance;
    private final Set<Long> holders = new HashSet<>();
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    public static synchronized Custom_PhoneLock getInstance() {
        if (instance == null)
            instance = new Custom_PhoneLock();
        return instance;
    }

    public synchronized void acquire(long id) {
        // add returns false for an id already held, so acquire(7) twice takes the locks once and
        // needs only one release(7).
        if (holders.add(id) && holders.size() == 1) {
            Context context = RingtoneApplication.getApplicationInstance();
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (power != null) {
                wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "music:download");
                wakeLock.acquire();
            }
            if (wifi != null) {
                wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "music:download");
                wifiLock.acquire();
            }
        }
    }

    public synchronized void release(long id) {
        // An id never acquired leaves the set unchanged and cannot drop locks others hold.
        // acquire(1), acquire(2), release(1) keeps both locks, and release(2) frees them.
        if (holders.remove(id) && holders.isEmpty()) {
            // isHeld is checked because releasing a wake lock that is not held throws.
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
            wakeLock = null;
            wifiLock = null;
        }
    }
}
