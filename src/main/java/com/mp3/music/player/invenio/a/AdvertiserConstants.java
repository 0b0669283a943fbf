/*
 * Each getter returns one fixed lowercase name; the class holds no state, so any instance gives
 * the same answers.
 */
package com.mp3.music.player.invenio.a;

/**
 * The names that the server's ad configuration gives each ad network; BannerManager matches them
 * against the first field of each entry.
 */
public class AdvertiserConstants {

    public String getAdvAdmob() {
        return "admob";
    }

    public String getAdvStartapp() {
        return "startapp";
    }

    public String getAdvSmaato() {
        return "smaato";
    }

    public String getAdvMopub() {
        return "mopub";
    }

    public String getAdvHuawei() {
        return "huawei";
    }
}
