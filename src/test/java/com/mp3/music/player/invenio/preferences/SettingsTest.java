package com.mp3.music.player.invenio.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AudioListActivity library;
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
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("cd", folder));
        assertEquals(folder + "/", ApplicationPrefrences.getInstance().getHomeFolder("alarm_path"));
    }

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
        Host.layout(rows);
        rows.getChildAt(1).findViewById(R.id.tab_up).performClick();
        organizer.findViewById(R.id.btn_save).performClick();
        shadowOf(settings).receiveResult(organizerIntent.intent, shadowOf(organizer).getResultCode(), null);
        shadowOf(library).receiveResult(opened.intent, shadowOf(settings).getResultCode(), null);
        Host.settle();
        assertNotEquals(firstBefore, firstTab());
    }

    @Test
    public void aLanguageChosenWrapsTheNextScreenInIt() throws Exception {
        settings.findViewById(R.id.languages).performClick();
        Host.clickDialogItem(settings, 7);
        assertEquals("de", ApplicationPrefrences.getInstance().getAppLanguage());
        Activity next = Robolectric.buildActivity(TabOrganizerActivity.class).setup().get();
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aThemeChosenIsStoredAndRecoloursTheApp() throws Exception {
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        int before = RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor();
        Spinner themes = theme.findViewById(R.id.theme_spinner);
        int next = themes.getSelectedItemPosition() == 0 ? 1 : 0;
        themes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        themes.setSelection(next);
        Host.settle();
        assertEquals(next, RingtoneApplication.getApplicationInstance().getColorScheme().getId());
        assertNotEquals(before, RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor());
    }

    @Test
    public void aProPurchaseAttemptEndsUnpaid() throws Exception {
        library.onNavigationItemSelected(new RoboMenuItem(R.id.buy_pro));
        Host.settle();
        if (Host.dialog(library) != null)
            Host.dialog(library).findViewById(R.id.btn_positive).performClick();
        Host.settle();
        assertFalse(RingtoneApplication.getApplicationInstance().isUserPRO());
    }

    @Test
    public void anIdPastThePresetsIsTheCustomSchemeWithItsStoredColours() {
        ColorScheme custom = new ColorScheme(9, "11@-@12@-@13@-@14@-@15@-@16@-@17@-@18");
        assertEquals(ColorScheme.CUSTOM, custom.getId());
        assertEquals(11, custom.getPrimaryColor());
        assertEquals(18, custom.getBackgroundColor());
        // An older, eight-colour description reuses the background for the player.
        assertEquals(18, custom.getPlayerBackgroundColor());
    }
}
