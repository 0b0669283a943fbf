/*
 * Drives the settings screen that the library opens for a result from its nav_utils item, and
 * follows each setting to where it shows: stored preferences, the file explorer, the library's
 * tabs, its colours and background, the locale and layout direction of the next screen, and the
 * songs a rescan lists. setUp keeps the library, its request and the settings activity in fields,
 * and the library is sent the settings' result by hand through opened. afterTheRescan ends a test
 * by leaving settings for the tracks tab and waiting for a new song list. Settings live in the
 * ApplicationPrefrences singleton, so a test that changes a global one resets it itself.
 */
package com.mp3.music.player.invenio.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.LibraryTabs;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AudioListActivity library;
    /**
     * The request the library made for settings; its intent is the key for handing the settings'
     * result back to the library.
     */
    private ShadowActivity.IntentForResult opened;
    private SettingPreferenceActivity settings;

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    @Before
    public void setUp() throws Exception {
        Host.register();
        Host.putSamples();
        library = Host.startLibrary();
        // The nav_utils item starts settings for a result; the started request is captured and
        // launched as a real activity.
        library.onNavigationItemSelected(new RoboMenuItem(R.id.nav_utils));
        opened = shadowOf(library).getNextStartedActivityForResult();
        settings = Host.<SettingPreferenceActivity>launch(opened.intent).get();
    }

    @Test
    public void aFolderPickedForTheAlarmsIsStored() throws Exception {
        settings.findViewById(R.id.alarmHolder).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FileManagerActivity.class.getName(), picker.intent.getComponent().getClassName());
        String folder = Host.musicFolder().getPath();
        // The explorer answers with the chosen path in the "cd" extra.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("cd", folder));
        // Stored with a trailing slash, so a picked folder "X" reads back as "X/".
        assertEquals(folder + "/", ApplicationPrefrences.getInstance().getHomeFolder("alarm_path"));
    }

    @Test
    public void aSharedFolderPickedIsWhereTheExplorerOpens() throws Exception {
        // "000" is also the mark of a switched-off shared folder; here it is part of the name.
        File folder = new File(Environment.getExternalStorageDirectory(), "Songs 2000");
        new File(folder, "inside").mkdirs();
        // The device's storage documents provider, which answers the folder picker.
        android.content.pm.ResolveInfo documents = new android.content.pm.ResolveInfo();
        documents.providerInfo = new android.content.pm.ProviderInfo();
        documents.providerInfo.authority = "com.android.externalstorage.documents";
        // A resolve for the documents provider interface now finds the external storage authority,
        // which the folder picker uses.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.DocumentsContract.PROVIDER_INTERFACE), documents);
        settings.findViewById(R.id.internal_storage_holder).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // The tree URI "primary:Songs 2000" names the folder made above on the shared storage.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(
                android.provider.DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Songs 2000")));
        // A new explorer opens at the stored folder and lists its one child by full path.
        FileManagerActivity explorer = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        ListView files = explorer.findViewById(R.id.files_list);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals(folder.getPath() + "/inside", files.getAdapter().getItem(0));
    }

    /**
     * Title text of the library's first tab, read after each layout change.
     */
    private String firstTab() {
        com.google.android.material.tabs.TabLayout tabs = library.findViewById(R.id.tabs);
        return String.valueOf(tabs.getTabAt(0).getText());
    }

    @Test
    public void aNewTabOrderShowsOnTheLibraryScreen() throws Exception {
        String firstBefore = firstTab();
        settings.findViewById(R.id.tab_organizer).performClick();
        ShadowActivity.IntentForResult organizerIntent = shadowOf(settings).getNextStartedActivityForResult();
        TabOrganizerActivity organizer = Host.<TabOrganizerActivity>launch(organizerIntent.intent).get();
        ListView rows = organizer.findViewById(R.id.listView);
        // Rows only exist as children after a layout pass.
        Host.layout(rows);
        // Moving row 1 up makes it the first tab.
        rows.getChildAt(1).findViewById(R.id.tab_up).performClick();
        organizer.findViewById(R.id.btn_save).performClick();
        // The organizer's result goes to settings, then the settings' result goes to the library,
        // by hand at each level.
        shadowOf(settings).receiveResult(organizerIntent.intent, shadowOf(organizer).getResultCode(), null);
        shadowOf(library).receiveResult(opened.intent, shadowOf(settings).getResultCode(), null);
        Host.settle();
        assertNotEquals(firstBefore, firstTab());
    }

    @Test
    public void aLanguageChosenWrapsTheNextScreenInIt() throws Exception {
        settings.findViewById(R.id.languages).performClick();
        // Position 7 of the language dialog is the one stored as "de".
        Host.clickDialogItem(settings, 7);
        assertEquals("de", ApplicationPrefrences.getInstance().getAppLanguage());
        // A screen created after the choice takes its locale from the stored language.
        Activity next = Robolectric.buildActivity(TabOrganizerActivity.class).setup().get();
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aThemeChosenIsStoredAndRecoloursTheApp() throws Exception {
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        int before = RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor();
        Spinner themes = theme.findViewById(R.id.theme_spinner);
        // Picks whichever of positions 0 and 1 is not current, so the selection really changes.
        int next = themes.getSelectedItemPosition() == 0 ? 1 : 0;
        // A touch precedes setSelection, so the spinner sees the change after a tap, as a user's
        // would be.
        themes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        themes.setSelection(next);
        Host.settle();
        // The spinner position is the scheme id, so choosing position 1 stores scheme 1.
        assertEquals(next, RingtoneApplication.getApplicationInstance().getColorScheme().getId());
        int primary = RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor();
        assertNotEquals(before, primary);

        // The library's bar and tabs take the new scheme's colour.
        AudioListActivity recoloured = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        for (int bar : new int[]{R.id.toolbar, R.id.tabs})
            assertEquals(primary, ((android.graphics.drawable.ColorDrawable) recoloured.findViewById(bar).getBackground()).getColor());
    }

    @Test
    public void rightToLeftChosenMirrorsTheNextScreen() throws Exception {
        try {
            ((CheckBox) settings.findViewById(R.id.enable_rtl)).setChecked(true);
            AudioListActivity next = Robolectric.buildActivity(AudioListActivity.class).setup().get();
            assertEquals(android.view.View.LAYOUT_DIRECTION_RTL, next.getWindow().getDecorView().getLayoutDirection());
        } finally {
            // The app keeps its settings in a singleton that outlives this test's device.
            ApplicationPrefrences.getInstance().setRTL(-1);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureChosenAsTheBackgroundShowsOnTheLibraryScreen() throws Exception {
        File picture = new File(Host.musicFolder(), "sea.png");
        // A plain 300 by 200 blue picture, so any pixel of the shown background can be checked.
        android.graphics.Bitmap sea = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        sea.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            sea.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        theme.findViewById(R.id.holder).performClick();
        androidx.recyclerview.widget.RecyclerView choices = theme.findViewById(R.id.recyclerView);
        Host.layout(choices);
        // The first choice's bottom view opens the gallery for a result.
        choices.getChildAt(0).findViewById(R.id.bottom_view).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(theme).getNextStartedActivityForResult();
        shadowOf(theme).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        Intent crop = shadowOf(theme).getNextStartedActivityForResult().intent;
        // The cropper runs as a real activity on the crop intent, and its result is handed back to
        // the theme screen.
        Activity cropper = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, crop).setup().get();
        shadowOf(theme).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        AudioListActivity next = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) next.findViewById(R.id.background_image)).getDrawable();
        // Pixel (10, 10) is blue only if the chosen picture, not a default, is shown.
        assertEquals(android.graphics.Color.BLUE, ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getPixel(10, 10));
    }

    @Test
    public void aProPurchaseAttemptEndsUnpaid() throws Exception {
        library.onNavigationItemSelected(new RoboMenuItem(R.id.buy_pro));
        Host.settle();
        // The dialog may not appear; when it does, it is confirmed, and either way the user stays
        // non-PRO.
        if (Host.dialog(library) != null)
            Host.dialog(library).findViewById(R.id.btn_positive).performClick();
        Host.settle();
        assertFalse(RingtoneApplication.getApplicationInstance().isUserPRO());
    }

    @Test
    public void anIdPastThePresetsIsTheCustomSchemeWithItsStoredColours() {
        // Id 9 is past the presets, so the scheme is CUSTOM and reads eight colours from the "@-@"
        // separated string: 11 is the primary and 18, the last, the background.
        ColorScheme custom = new ColorScheme(9, "11@-@12@-@13@-@14@-@15@-@16@-@17@-@18");
        assertEquals(ColorScheme.CUSTOM, custom.getId());
        assertEquals(11, custom.getPrimaryColor());
        assertEquals(18, custom.getBackgroundColor());
        // An older, eight-colour description reuses the background for the player.
        assertEquals(18, custom.getPlayerBackgroundColor());
    }

    /** A copy of a sample song at that place on the shared storage. */
    private static File song(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // Paths ending in .wav get the low_tone sample, all others the city_rain MP3.
        Files.copy(new File("stubs/samples", path.endsWith(".wav") ? "low_tone.wav" : "city_rain.mp3").toPath(), file.toPath());
        return file;
    }

    /** Leaves the settings for the library's tracks, which rescans the storage; what it lists then. */
    private Set<String> afterTheRescan() throws Exception {
        DataLoader loader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        // The old list object; a rescan is recognised by a different object appearing.
        Object before = loader.getFullSongList();
        // The tracks tab is selected first because the rescan runs on returning to it.
        LibraryTabs.select(library, 3);
        shadowOf(library).receiveResult(opened.intent, shadowOf(settings).getResultCode(), null);
        // Both a new list and the end of loading are needed, since the list may be swapped before
        // loading finishes.
        Host.idleUntil(() -> loader.getFullSongList() != before
                && !RingtoneApplication.getApplicationInstance().isLoadingMediaData(), 20000);
        Set<String> paths = new HashSet<>();
        for (Object track : loader.getFullSongList())
            paths.add(((Track) track).getPath());
        return paths;
    }

    @Test
    public void untickingMusicLeavesTheMusicOutAfterTheRescan() throws Exception {
        // The only non-music file; with music unticked, the three sample songs drop out and this
        // one stays.
        File ringtone = song("Ringtones/low_tone.wav");

        ((CheckBox) settings.findViewById(R.id.musicChB)).setChecked(false);

        assertEquals(new HashSet<>(Arrays.asList(ringtone.getPath())), afterTheRescan());
        // Albums, artists and folders hold the kept song alone; the folder's tile counts it.
        DataLoader loader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        for (ListHolder<? extends Entity> kind : Arrays.asList(loader.getAlbumList(), loader.getArtistList(), loader.getFolderList())) {
            assertEquals(1, kind.size());
            assertEquals(ringtone.getPath(), loader.getCurrentSongListLocal(kind.get(0)).get(0).getPath());
        }
        // The folder's own item count, not just the list size, reflects the one kept song.
        assertEquals(1, loader.getFolderList().get(0).getItemCount());
    }

    @Test
    public void eachScannerBoxLeavesItsFoldersOutOfTheRescan() throws Exception {
        // One file in each of the three scanner-controlled folders: Android/media, a hidden folder
        // and Music/temp.
        String android = song("Android/media/a.mp3").getPath(), hidden = song(".hidden/b.mp3").getPath(),
                temp = song("Music/temp/c.mp3").getPath();

        ((CheckBox) settings.findViewById(R.id.hiddenFolderChB)).setChecked(true);
        Set<String> listed = afterTheRescan();
        assertTrue(listed.contains(android) && listed.contains(temp));
        assertFalse(listed.contains(hidden));

        // Settings are reopened and opened replaced, so afterTheRescan delivers the result for the
        // new request.
        library.onNavigationItemSelected(new RoboMenuItem(R.id.nav_utils));
        opened = shadowOf(library).getNextStartedActivityForResult();
        settings = Host.<SettingPreferenceActivity>launch(opened.intent).get();
        ((CheckBox) settings.findViewById(R.id.hiddenFolderChB)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.androidFolderChB)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.tempFolderChB)).setChecked(true);
        listed = afterTheRescan();
        assertTrue(listed.contains(hidden));
        assertFalse(listed.contains(android) || listed.contains(temp));
    }
}
