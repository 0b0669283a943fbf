/*
 * Pushes the service's current track metadata to the media session again on each screen on or off
 * broadcast; initMusicPlayer registers it next to the session. It reads the service fields
 * directly from the same package, does nothing without a current track, and skips the update while
 * the session is null.
 */
package com.mp3.music.player.invenio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;

class ScreenEventsReceiver extends BroadcastReceiver {

    final AbstractMusicService service;

    ScreenEventsReceiver(AbstractMusicService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ( service.currentTrack == null ) {
            return ;
        }

        MediaMetadataCompat.Builder mediaMetadataCompat = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, service.currentTrack.artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, service.currentTrack.album)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, service.currentTrack.getName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, service.currentTrack.duration);

        // Artwork is included only while the weak reference still holds a bitmap; lockControls
        // fills that reference.
        if ( service.currentTrack.bmp != null ) {
            Bitmap bmp = service.currentTrack.bmp.get();

            if ( bmp != null ) {
                mediaMetadataCompat.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bmp);
            }
        }

        if ( service.mMediaSessionCompat != null ) {
            service.mMediaSessionCompat.setMetadata(mediaMetadataCompat.build());
        }
    }
}
