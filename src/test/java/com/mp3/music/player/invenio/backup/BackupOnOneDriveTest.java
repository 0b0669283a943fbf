/*
 * Runs BackupTest's tests on OneDrive by swapping the clicked icon and the checked cloud
 * directory.
 */
package com.mp3.music.player.invenio.backup;

import com.mp3.music.player.invenio.R;

/** The backup and restore of BackupTest on OneDrive, in a process of its own. */
public class BackupOnOneDriveTest extends BackupTest {
    public BackupOnOneDriveTest() {
        icon = R.id.icon_one_drive;
        folder = "onedrive_cloud";
    }
}
