/*
 * Adds no behaviour of its own: it only passes the screen to BannerManager's constructor.
 */
package com.mp3.music.player.invenio.a;

import com.mp3.music.player.invenio.HasAdvertisingActivity;

/**
 * The ad worker under the name HasAdvertisingActivity uses: BannerManager.
 */
public class aw extends BannerManager {

    public aw(HasAdvertisingActivity activity) {
        super(activity);
    }
}
