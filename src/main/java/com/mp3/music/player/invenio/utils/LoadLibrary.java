/*
 * Loads native libraries by name through one shared instance and records each one that loads.
 * Later code calls isLibAvailable to choose between the native path and its own; a library that
 * fails to load is only logged, and the loop goes on to the next name.
 */
package com.mp3.music.player.invenio.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the app's native libraries and remembers which of them loaded. A library that is missing
 * is reported unavailable, and the code's own fall-backs run instead.
 */
public class LoadLibrary {
    private static LoadLibrary instance;
    private final Set<String> loaded = new HashSet<>();

    public static synchronized LoadLibrary getInstance() {
        if (instance == null)
            instance = new LoadLibrary();
        return instance;
    }

    public void loadLibraries(String... names) {
        for (String name : names) {
            try {
                System.loadLibrary(name);
                // The set is locked so that loading and isLibAvailable can run on different
                // threads. A name is added only after System.loadLibrary returned without
                // throwing.
                synchronized (loaded) {
                    loaded.add(name);
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                Utils.logForDebug("LoadLibrary", name + " unavailable: " + e.getMessage());
            }
        }
    }

    public boolean isLibAvailable(String name) {
        synchronized (loaded) {
            return loaded.contains(name);
        }
    }
}
