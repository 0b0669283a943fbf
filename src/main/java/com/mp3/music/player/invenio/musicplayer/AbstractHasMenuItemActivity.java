/*
 * Base activity for screens that offer item menus. On create and on resume it caches the
 * application's music-service helper, and on create it applies the saved layout direction.
 * Permission results and audio-conversion requests go to helper classes that are looked up by name
 * and called through reflection at run time, so any failure to find or invoke them is caught and
 * only printed for debugging. The uri and type fields must be filled before a permission request
 * with code 234 or 244 completes, because grantPermission forwards them. Subclasses supply the
 * editor-result handlers and the entity-removal callback, while the other callbacks here do
 * nothing unless overridden.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class AbstractHasMenuItemActivity extends NeedPermissionActivity {
    /**
     * Fetched again in onResume, so it follows whatever helper the application holds when the
     * screen comes back to the foreground.
     */
    protected RingtoneApplication.MusicServiceHelper _musicServiceHelper;


    protected final String REDIRECT_TO_ARTIST_OR_ALBUM_KIND = "redirect_id";
    protected final String REDIRECT_TO_ARTIST_OR_ALBUM_ENTITY_ID = "redirect_ent_id";
    protected final int ACTIVITY_RESULT_REDIRECT_TO_ARTIST_OR_ALBUM = 5820784;

    // permission
    public Uri uri = null;
    /**
     * Together with uri, this carries the target of a pending permission request into
     * performGrantPermission; it starts at -1 until a caller sets it.
     */
    public int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the parent class has flagged the activity to terminate, returning here skips
        // fetching the helper and applying the layout direction.
        if (terminateActivity)
            return;

        _musicServiceHelper = appInstance.getMusicServiceHelper();

        // The direction is forced only when the RTL flag is in use; otherwise the system's default
        // direction stays.
        if (appPrefsInstance.isUseRTLFlag()) {
            getWindow().getDecorView().setLayoutDirection(appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read because the application's helper may have been replaced while this screen was
        // paused.
        _musicServiceHelper = appInstance.getMusicServiceHelper();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void grantPermission(int request) {
        // Only request codes 234 and 244 are handled, and any other code is ignored. A new
        // RingtoneItemWrapper is built around this activity, and its performGrantPermission
        // receives the request code plus the type and uri stored beforehand.
        if (request == 234 ||
                request == 244) {
            try {
                Class ringtoneItemWrapperClass = Class.forName("com.mp3.music.player.invenio.ringtonemaker.RingtoneItemWrapper");
                Constructor constructor = ringtoneItemWrapperClass.getConstructor(NeedPermissionActivity.class);
                Object ringtoneItemWrapperInst = constructor.newInstance(this);
                Method m = ringtoneItemWrapperClass.getDeclaredMethod("performGrantPermission", new Class[] {int.class, int.class, Uri.class});
                m.invoke(ringtoneItemWrapperInst, request, type, uri);
            } catch (Exception e) {
                // Any failure, including the class not being present, is swallowed and printed
                // only in debug, so the grant then has no effect.
                Utils.printStackTraceOnlyForDebug(e);
            }
        }
    }

    @Override
    protected void deniedPermission(int request) {
        // Mirrors grantPermission for the same two codes, but only the request code is passed to
        // performDeniedPermission.
        if (request == 234 ||
                request == 244) {
            try {
                Class ringtoneItemWrapperClass = Class.forName("com.mp3.music.player.invenio.ringtonemaker.RingtoneItemWrapper");
                Constructor constructor = ringtoneItemWrapperClass.getConstructor(NeedPermissionActivity.class);
                Object ringtoneItemWrapperInst = constructor.newInstance(this);
                Method m = ringtoneItemWrapperClass.getDeclaredMethod("performDeniedPermission", new Class[] {int.class});
                m.invoke(ringtoneItemWrapperInst, request);
            } catch (Exception e) {
                Utils.printStackTraceOnlyForDebug(e);
            }
        }
    }


    /**
     * ConverterItemWrapper is created through its no-argument constructor and given this activity
     * and the selected entities; if the class is absent or the call fails, nothing happens beyond
     * a debug trace.
     */
    public void callAudioConverterActivity(ListHolder<Entity> entities) {
        try {
            Class ringtoneItemWrapperClass = Class.forName("com.mp3.music.player.invenio.audioconverter.ConverterItemWrapper");
            Object ringtoneItemWrapperInst = ringtoneItemWrapperClass.newInstance();
            Method m = ringtoneItemWrapperClass.getDeclaredMethod("callAudioConverterActivity", new Class[] {NeedPermissionActivity.class, ListHolder.class});
            m.invoke(ringtoneItemWrapperInst, this, entities);
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    /**
     * On RESULT_OK with data, the picked image is queued on the shared ImageLoader for the entity
     * the application stored earlier as its temp entity, and a progress dialog is shown while it
     * loads. On a cancel, a dialog with a single negative button and no attached action is shown.
     * Any other result code, or RESULT_OK with null data, does nothing.
     */
    public void changeAlbumImage(int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK && data != null) {
            Entity entity = appInstance.getTempEntity();
            Uri selectedImage = data.getData();
            ImageLoader imageLoaderInstance = ImageLoader.getInstance();
            imageLoaderInstance.loadImage(imageLoaderInstance.new ImageLoadData(selectedImage, this, entity, -2, 1));
            showProgressDialog();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            CustomDialog customDialog = new CustomDialog(this)
                    .setMessage(getCustomString(R.string._odngmc_leeuishottifa_tdalno_))
                    .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), null);
            showCustomDialog(customDialog);
        }
    }

    protected void removeMulticheckedGroup() {
        ;
    }
    // more logic at AbstractHasPlayerViewActivity
    public abstract void removeEntityCallback(ListHolder<Entity> removeFromAdapter, ListHolder<Entity> paramEntities);

    public void renameEntityCallback(Entity[] entities) {
        // Override in AbstractHasPlayerViewActivity
    }
    public void refreshAdapterAfterImagePicker(Entity entity) {
        // override: called after an image was picked
    }

    public void updateAdapter(int removeFromAdapter, int addToPlaylist) {}

    protected abstract void onTagEditorResult(Intent data);
    protected abstract void onTrackEditorResult(Intent data);
    protected abstract void onTrackConvertResult(Intent data);

    public void removeFromPlaylistCallback(Entity entity, Track track) {}
    public void showAddSongToPlaylistDialog(ArrayList<? extends Entity> entities) {}
}
