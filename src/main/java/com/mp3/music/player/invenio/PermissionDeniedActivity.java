/*
 * Shows the refusal screen with two buttons: one starts LaunchActivity and closes this screen, and
 * the other opens the app's system details page while leaving this screen open to return to.
 */
package com.mp3.music.player.invenio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Shown when storage access was refused: the library can't be read without it. "Try again"
 * starts the app again, which asks once more; "App settings" opens the app's system settings.
 */
public class PermissionDeniedActivity extends HasAdvertisingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, while the window has not yet been styled.
        setTheme(RingtoneApplication.getApplicationInstance().getThemeNoActionBar_());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_denied_layout);
        findViewById(R.id.btn_try_again).setOnClickListener(v -> {
            startActivity(new Intent(this, LaunchActivity.class));
            finish();
        });
        findViewById(R.id.btn_app_settings).setOnClickListener(v ->
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()))));
    }
}
