/*
 * Handles popup-menu clicks for one entity by matching the item id to an action, and returns false
 * for ids it does not match so a subclass or caller can handle them. Most actions pass a billing
 * check through showContentByBillingInfo first and call askToBuyProVersion when it fails. When
 * fullFunctionality is false, edit, conversion and tag edit show a toast instead. Tag editor and
 * ringtone maker actions load their wrapper class by name through reflection and invoke it with
 * the activity and entity. Exceptions from these reflective calls are caught and passed to
 * printStackTraceOnlyForDebug.
 */
package com.mp3.music.player.invenio.musicplayer.interfaces;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractHasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.HasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;

import java.lang.reflect.Method;

public abstract class AbstractMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Activity that hosts the menu; it receives dialogs, toasts, purchase prompts and permission
     * requests.
     */
    protected HasMenuItemActivity context;
    /**
     * The single entity every action in this listener works on.
     */
    protected Entity entity;
    protected RingtoneApplication appInstance;
    /**
     * When false, the edit, format conversion and tag edit items only show a toast.
     */
    protected boolean fullFunctionality = true;

    public AbstractMenuItemClickListener(HasMenuItemActivity context, Entity entity, boolean fullFunctionality) {
        this.context = context;
        this.entity = entity;
        this.fullFunctionality = fullFunctionality;
        // Cached once here; dealWithEntity and the helper methods use this instance, while the
        // billing checks fetch it again.
        appInstance = RingtoneApplication.getApplicationInstance();
    }

    public AbstractMenuItemClickListener(HasMenuItemActivity context, Entity entity) {
        this(context, entity, true);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_assign_to: {
                // Billing gate: without the paid content, the user is asked to buy and the click
                // still counts as handled.
                if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) {
                    context.askToBuyProVersion();
                    return true;
                }
                assignTo();
                return true;
            }
            case R.id.menu_change_image: {
                changeEntityImage();
                return true;
            }
            case R.id.menu_edit: {
                if (fullFunctionality) {
                    if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) {
                        context.askToBuyProVersion();
                        return true;
                    }
                    callAudioEditActivity();
                } else {
                    CustomToast.makeText(context, context.getCustomString(R.string.fs_lm_pcadtnoaeilnugpie_l), Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case R.id.menu_format_conversion: {
                if (fullFunctionality) {
                    if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) {
                        context.askToBuyProVersion();
                        return true;
                    }
                    // The converter takes a list, so the single entity is wrapped in a one-element
                    // ListHolder.
                    ListHolder<Entity> playlist = new ListHolder<Entity>();
                    playlist.add(entity);
                    context.callAudioConverterActivity(playlist);
                } else {
                    CustomToast.makeText(context, context.getCustomString(R.string.fs_lm_pcadtnoaeilnugpie_l), Toast.LENGTH_LONG).show();
                }
                // Unlike the other cases, this one breaks out of the switch, so the method reaches
                // the final return false.
                break;
            }
            case R.id.menu_lyrics: {
                if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) {
                    context.askToBuyProVersion();
                    return true;
                }
                // The tag editor module is optional, so it is reached by reflection
                try {
                    Class clazz = Class.forName("com.mp3.music.player.invenio.tageditor.TagItemWrapper");
                    Object obj = clazz.newInstance();
                    Method m = clazz.getDeclaredMethod("getLyrics", new Class[]{NeedPermissionActivity.class, Track.class});
                    // The entity is cast to Track, so a non-Track entity throws ClassCastException
                    // inside the try.
                    m.invoke(obj, new Object[]{context, (Track) entity});
                } catch (Exception e) {
                }
                return true;
            }
            case R.id.menu_rename: {
                // Rename proceeds only once the entity is writable; otherwise dealWithEntity has
                // already started the storage permission flow.
                if (dealWithEntity(id)) {
                    renameEntity();
                }
                return true;
            }
            case R.id.menu_tag_edit: {
                if (fullFunctionality) {
                    if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) {
                        context.askToBuyProVersion();
                        return true;
                    }
                    callTagEditActivity();
                } else {
                    CustomToast.makeText(context, context.getCustomString(R.string.fs_lm_pcadtnoaeilnugpie_l), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        }

        // Unmatched ids report the click as unhandled.
        return false;
    }

    private void changeEntityImage() {
        try {
            Class clazz = Class.forName("com.mp3.music.player.invenio.tageditor.TagItemWrapper");
            Object obj = clazz.newInstance();
            Method m = clazz.getDeclaredMethod("changeEntityImage", new Class[]{HasMenuItemActivity.class, Entity.class});
            m.invoke(obj, new Object[]{context, entity});
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    /**
     * Returns false and starts an SD-card permission request when the entity's path is not
     * writable and Utils.needDocumentPermission holds. In that case the entity is stored on the
     * application with code 5 and the caller must not continue. In every other case it returns
     * true.
     */
    protected boolean dealWithEntity(int viewId) {
        Entity entity = this.entity;
        if (!EntityUtils.getInstance().hasWritablePath(entity)) {
            if (Utils.needDocumentPermission()) {
                appInstance.setTempEntity(entity, 5);
                context.getSdcardWrittableUri();
                return false;
            }
        }
        return true;
    }

    private void callTagEditActivity() {
        // The tag editor is opened on the track that may be playing, so playback is paused first
        // when it is the current song.
        if (entity.equals(appInstance.getMusicServiceHelper().getSong())) {
            appInstance.getMusicServiceHelper().pausePlayer();
        }

        try {
            Class clazz = Class.forName("com.mp3.music.player.invenio.tageditor.TagItemWrapper");
            Object obj = clazz.getConstructor(new Class[]{}).newInstance();
            Method m = clazz.getDeclaredMethod("callTagEditorActivity", new Class[]{NeedPermissionActivity.class, Entity.class});
            m.invoke(obj, new Object[]{context, entity});
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    private void callAudioEditActivity() {
        // Stops the player notification before the audio editor starts.
        appInstance.getMusicServiceHelper().stopNotification();

        try {
            Class clazz = Class.forName("com.mp3.music.player.invenio.ringtonemaker.RingtoneItemWrapper");
            Object obj = clazz.getDeclaredConstructor(new Class[]{NeedPermissionActivity.class}).newInstance(context);
            // When Utils.isHigherThenQApi holds, the editor is given the entity's long id;
            // otherwise it is given its file path.
            if (Utils.isHigherThenQApi()) {
                Method m = clazz.getDeclaredMethod("callAudioEditorActivity", new Class[]{Long.TYPE});
                m.invoke(obj, new Object[]{entity.getLongId()});
            } else {
                Method m = clazz.getDeclaredMethod("callAudioEditorActivity", new Class[]{String.class});
                m.invoke(obj, new Object[]{entity.getPath()});
            }
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    private void assignTo() {
        try {
            Class clazz = Class.forName("com.mp3.music.player.invenio.ringtonemaker.RingtoneItemWrapper");
            // The constructor is looked up with AbstractHasMenuItemActivity as its parameter type,
            // so newInstance fails with an exception if the context is not of that type.
            Object obj = clazz.getConstructor(new Class[]{AbstractHasMenuItemActivity.class, Entity.class}).newInstance(context, entity);
            Method method = clazz.getMethod("assignTo", new Class[]{});
            method.invoke(obj, new Object[]{});
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    private void renameEntity() {
        try {
            Class clazz = Class.forName("com.mp3.music.player.invenio.tageditor.TagItemWrapper");
            Object obj = clazz.getConstructor(new Class[]{}).newInstance();
            // getMethod finds only public methods, including inherited ones, whereas the other
            // helpers use getDeclaredMethod.
            Method m = clazz.getMethod("renameEntity", new Class[]{HasMenuItemActivity.class, Entity.class});
            m.invoke(obj, new Object[]{context, entity});
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

}
