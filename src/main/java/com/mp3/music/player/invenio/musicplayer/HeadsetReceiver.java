/*
 * Pauses playback when audio is about to become noisy, receiving broadcasts on behalf of the music
 * service that created it. createReceiver registers for the noisy action and, on API level 21 and
 * above, for headset plug and Bluetooth connection actions; destroyReceiver unregisters and drops
 * the service reference. onReceive maps each action to a local state code, and only the noisy code
 * changes playback; the other codes are only logged for debugging.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.mp3.music.player.invenio.AbstractMusicService;
import com.mp3.music.player.invenio.utils.Utils;

public class HeadsetReceiver extends BroadcastReceiver {

    private static final int STATE_UNPLUGGED = 0;
    private static final int STATE_PLUGGED = 1;
    /**
     * The owning service; destroyReceiver sets it to null, after which onReceive ignores every
     * broadcast.
     */
    private AbstractMusicService creationContext;

    public HeadsetReceiver(AbstractMusicService context) {
        this.creationContext = context;
    }

    public void createReceiver() {
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            headsetFilter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
            headsetFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            headsetFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            headsetFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        }
        // The service is the registering context, so destroyReceiver must unregister through the
        // same object.
        creationContext.registerReceiver(this, headsetFilter);

    }

    public void destroyReceiver() {
        // Unregistering a receiver that is not registered throws, so the failure is printed
        // instead of propagated, and the reference is cleared either way.
        try{
            creationContext.unregisterReceiver(this);
        }catch(Exception e){
            e.printStackTrace();
        }
        creationContext = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction() == null || creationContext == null ){
            return;
        }
        // Actions not matched below, such as ACL_DISCONNECTED, leave state at -1 and pass through
        // the second switch without effect.
        int state = -1;
        switch (intent.getAction()){
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                state = STATE_UNPLUGGED;
                break;
            case android.content.Intent.ACTION_HEADSET_PLUG:
                state = STATE_PLUGGED;
                break;
            case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED":
                state = 2;
                break;
            case "android.bluetooth.device.action.ACL_CONNECTED":
                state = 3;
                break;
        }
        switch (state) {
            case STATE_UNPLUGGED:
                // Pauses only while playing, so a noisy event during a pause does nothing.
                if (creationContext.isPlaying()) {
                    creationContext.playerPause();
                }
                break;
            case STATE_PLUGGED: {
                Utils.logForDebug("AAAAAAa", "on receive " + intent.getIntExtra("state", 0));
                break;
            }
            case 2: {
                Utils.logForDebug("AAAAAAa", "state changed ");
                break;
            }
            case 3: {
                Utils.logForDebug("AAAAAAa", "acl connected ");
                break;
            }
        }
    }
}
