/*
 * Tracks the current audio output as speaker, headset or Bluetooth by listening to MediaRouter
 * live-audio routes. On construction and on each relevant route event, it classifies the route,
 * stores its name and pushes both to the music service helper as an output preset. Names of
 * connected Bluetooth devices come from a headset profile proxy that is obtained asynchronously,
 * so the first refresh only requests the proxy and the set fills once the service connects.
 * release closes the proxy and unregisters the route callback.
 */
package com.mp3.music.player.invenio.musicplayer.player;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AudioOutputHandler {

    public static final int TYPE_SPEAKER = 0;
    public static final int TYPE_HEADSET = 1;
    public static final int TYPE_BLUETOOTH = 2;

    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Cache of connected headset-profile device names, compared against Bluetooth route names.
     */
    Set<String> connectedBluetoothDevicesNames = new HashSet<>();
    String outputName = null;
    private BluetoothAdapter adapter;
    private BluetoothProfile profile;
    private MediaRouter mediaRouter = MediaRouter.getInstance(RingtoneApplication.getApplicationInstance());
    private MediaRouter.Callback callback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteSelected(router, route);
            // Any selected route is reclassified, whatever its type.
            initializeCurrentOutput(route.getName(), route.isBluetooth(), route.isDeviceSpeaker());
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteChanged(router, route);
            // Changes to non-Bluetooth routes are ignored.
            if (route.isBluetooth()) {
                initializeCurrentOutput(route.getName(), route.isBluetooth(), route.isDeviceSpeaker());
            }

        }
    };
    private int type = TYPE_SPEAKER;

    public AudioOutputHandler() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO)
                .build();


        // The callback is registered before the selected route is read, so later changes are also
        // reported.
        mediaRouter.addCallback(mediaRouteSelector, callback);

        MediaRouter.RouteInfo currentRoute = mediaRouter.getSelectedRoute();

        currentRoute.getDeviceType();

        // Classifies the current route immediately, which also pushes its preset to the service
        // helper if one exists.
        initializeCurrentOutput(currentRoute.getName(), currentRoute.isBluetooth(), currentRoute.isDeviceSpeaker());
    }


    public void release() {
        if (adapter != null && profile != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, profile);
        }
        adapter = null;
        profile = null;

        mediaRouter.removeCallback(callback);
        // With the router and callback nulled, a second release would throw on removeCallback.
        mediaRouter = null;
        callback = null;
    }

    void updateBluetoothState() {

        // Asynchronous: the proxy is stored in the listener and the device set is refreshed from
        // there.
        adapter.getProfileProxy(RingtoneApplication.getApplicationInstance(), new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                AudioOutputHandler.this.profile = proxy;
                updateBluetoothDevices();
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, BluetoothProfile.HEADSET);
    }

    void updateBluetoothDevices() {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        // When Bluetooth is off or unavailable, nothing changes and the set keeps its last
        // contents.
        if (adapter != null && adapter.isEnabled()) {
            // Without a proxy this only requests one, so the set stays as it is until
            // onServiceConnected.
            if (profile == null) {
                updateBluetoothState();
            } else {
                // The set is rebuilt from the currently connected devices each time.
                connectedBluetoothDevicesNames.clear();
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                for (BluetoothDevice device : devices) {
                    // Bonded devices are kept only when the headset profile reports them
                    // connected.
                    int connectionState = profile.getConnectionState(device);

                    if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                        connectedBluetoothDevicesNames.add(device.getName());
                    }
                }
            }
        }
    }

    void initializeCurrentOutput(String name, boolean isBluetooth, boolean isDeviceSpeaker) {

        // A Bluetooth route with the adapter off or a null name leaves type unchanged, but
        // outputName is still updated and pushed.
        if (isBluetooth) {
            if (adapter != null && adapter.isEnabled() && name != null) {
                // The refresh runs only when the set is empty, so it may be asynchronous and not
                // yet reflected in the check below.
                if (connectedBluetoothDevicesNames.isEmpty()) updateBluetoothDevices();

                if (connectedBluetoothDevicesNames.contains(name)) {
                    type = TYPE_BLUETOOTH;
                } else {
                    // not yet among the connected devices, still treated as bluetooth
                    type = TYPE_BLUETOOTH;
                }
            }
        } else if (isDeviceSpeaker) {
            type = TYPE_SPEAKER;
        } else type = TYPE_HEADSET;
        this.outputName = name;
        // The helper may be null; in that case the classification is stored but not pushed.
        if (RingtoneApplication.getApplicationInstance().getMusicServiceHelper() != null)
            RingtoneApplication.getApplicationInstance().getMusicServiceHelper().setPresetForAudioOutputType(type, this.outputName);

    }

    public List<String> getConnectedBTDevices() {
        // The refresh may only request the proxy, so the returned list can lag behind the actual
        // connections.
        updateBluetoothDevices();

        // Returns a copy, so callers cannot change the internal set.
        return new ArrayList<>(connectedBluetoothDevicesNames);
    }

    public String getCurrentRouteName() {
        return outputName;
    }

    public int getType() {
        return type;
    }
}
