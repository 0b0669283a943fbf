/*
 * Hooks an ANR watchdog whose listener turns each reported error's stack trace into text and sends
 * it through DebugInfoSender under the ANR_ERROR code. The single instance is created lazily, and
 * start() launches the watchdog at most once per instance by checking the isRunning flag.
 */
package com.mp3.music.player.invenio.web.debug;

import com.github.anrwatchdog.ANRWatchDog;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AnrWrapper {

    boolean isRunning = false;

    private static AnrWrapper instance;

    private final ANRWatchDog anrWatchDog = new ANRWatchDog()
            .setANRListener(error -> {
                try {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    error.printStackTrace(pw);
                    String stackTrace = sw.toString();
                    DebugInfoSender dbgSender = new DebugInfoSender();
                    dbgSender.sendDebugMessage(DebugInfoSender.ANR_ERROR, stackTrace);
                } catch (final Exception | OutOfMemoryError e) {
                    // Any failure while formatting or sending the report, including
                    // OutOfMemoryError, is only printed for debug and does not propagate out of
                    // the listener.
                    Utils.printStackTraceOnlyForDebug(e);
                }
            });

    private AnrWrapper() {

    }

    public static AnrWrapper getInstance() {
        if (instance == null) {
            instance = new AnrWrapper();
        }
        return instance;
    }

    public void start() {
        if (!isRunning) {
            isRunning = true;
            anrWatchDog.start();
        }
    }

}
