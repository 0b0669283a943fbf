/*
 * Returns DataLoaderNew when Utils.isHigherThenQApi() is true and DataLoaderOld otherwise, passing
 * either one the same CanCreateDataLoaderInstance.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import com.mp3.music.player.invenio.CanCreateDataLoaderInstance;
import com.mp3.music.player.invenio.utils.Utils;

public class DataLoaderFactory {
    public static DataLoader getLoader(CanCreateDataLoaderInstance canCreateDataLoaderInstance) {
        if (Utils.isHigherThenQApi()) {
            return new DataLoaderNew(canCreateDataLoaderInstance);
        }
        return  new DataLoaderOld(canCreateDataLoaderInstance);
    }
}
