/*
 * Opens the library on its web tab and runs a search, expecting the app's own error dialog. The
 * tab index 5 comes from LibraryTabs.select.
 */
package com.mp3.music.player.invenio.musicplayer;

import static org.junit.Assert.assertNotNull;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebTabTest {
    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    @Test
    public void aWebSearchEndsInTheCodesOwnErrorMessage() throws Exception {
        Host.register();
        AudioListActivity library = Host.startLibrary();
        LibraryTabs.select(library, 5);
        // Settled before typing, so the tab's setup has run when the query is submitted.
        Host.settle();
        library.getSearchView().setQuery("night drive", true);
        Host.idleUntil(() -> Host.dialog(library) != null, 20000);
        // The negative button marks the app's dialog layout rather than any other dialog.
        assertNotNull(Host.dialog(library).findViewById(R.id.btn_negative));
    }
}
