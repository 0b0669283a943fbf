/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.extensions;

public class Drive {
    public IdentitySet owner = new IdentitySet();

    public static class IdentitySet {
        public Identity user = new Identity();
    }

    public static class Identity {
        /**
         * Fixed here; the SDK reads the account's name.
         */
        public String displayName = "local";
    }
}
