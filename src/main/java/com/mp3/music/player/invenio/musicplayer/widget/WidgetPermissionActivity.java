/*
 * Requests storage permissions on behalf of the home-screen widgets. If the grant succeeds, it
 * sends an update broadcast to every instance of both widget providers so they redraw with the new
 * access. It finishes after the answer whether or not access was granted, so it shows only the
 * system permission prompt.
 */
package com.mp3.music.player.invenio.musicplayer.widget;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.RingtoneApplication;

/**
 * Opened by a home-screen widget when storage access is missing: asks for it, brings the widgets
 * up to date once it is granted, and closes.
 */
public class WidgetPermissionActivity extends HasAdvertisingActivity {
    private static final int STORAGE_REQUEST = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(RingtoneApplication.getApplicationInstance().getThemeNoActionBar_());
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the write permission, is checked. An empty result array, as when
        // the request is interrupted, means no update.
        if (requestCode == STORAGE_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            for (Class<?> provider : new Class<?>[]{BigWidgetProvider.class, LiteWidgetProvider.class}) {
                // Each provider gets an explicit broadcast listing all its current widget ids,
                // which makes it refresh every instance it has placed.
                int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, provider));
                sendBroadcast(new Intent(this, provider).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
        // Runs on every outcome, so a denial also closes the screen.
        finish();
    }
}
