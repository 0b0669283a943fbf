/*
 * Maps four custom broadcast actions to calls on the application's music service helper. The
 * previous and next actions do nothing when there is no current song or the song is a URI track.
 * The play action and the notification-stop action call the helper without checking for a song.
 * Any other action matches no case and has no effect.
 */
package com.mp3.music.player.invenio.musicplayer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;

public final class MusicPlayerReciever extends BroadcastReceiver {
  private final String LOG_TAG = getClass().getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    switch (action) {
      // Plays the previous track.
      case "_-pr":
        if (RingtoneApplication.getApplicationInstance().getMusicServiceHelper().getSong()        == null) return;
        if(!EntityUtils.getInstance().isUriTrack(RingtoneApplication.getApplicationInstance().getMusicServiceHelper().getSong()))
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().playPrevSong();
        break;
      // Plays the next track, guarded the same way as the previous-track case.
      case "_-cl":
        if (RingtoneApplication.getApplicationInstance().getMusicServiceHelper().getSong()        == null) return;
        if(!EntityUtils.getInstance().isUriTrack(RingtoneApplication.getApplicationInstance().getMusicServiceHelper().getSong()))
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().playNextSong();
        break;
      case "_-ps":
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().playSong();
        break;
      // Asks the helper to remove the player notification.
      case "_-cn":
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().stopNotification();
      break;

    }
  }
}
