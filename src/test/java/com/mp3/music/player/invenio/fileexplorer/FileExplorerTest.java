/*
 * Drives the file explorer activity under Robolectric, on a real folder tree on the emulated
 * shared storage, the way a user would: taps and long-presses on list rows, option picks in
 * dialogs, and toolbar buttons. Each test starts inside the Tree folder, which setUp opens. The
 * helpers find rows by the file name shown, so a missing name fails with the whole listing in the
 * message. Results are checked on the storage itself and on the intents the explorer starts for
 * sharing, converting, playing and picking a folder. Background work is awaited by polling with a
 * ten-second limit.
 */
package com.mp3.music.player.invenio.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.audioconverter.AudioConverterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/** The explorer on a tree made on the shared storage: Tree/a/{one.txt, two.mp3}, Tree/b/. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {
    /** The long-press options, in the order of the handler's FO_ indices. */
    private static final int DELETE = 1, RENAME = 2, COPY = 3, MOVE = 4, ZIP = 5, SHARE = 6, CONVERT_FORMAT = 7;
    /**
     * Root of the test tree, under the external storage directory; setUp fills it anew before each
     * test.
     */
    private File tree;
    /**
     * The activity under test; aFolderPickedForTheConverterIsHandedBack replaces it with one
     * opened with extras.
     */
    private FileManagerActivity explorer;

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    @Before
    public void setUp() throws Exception {
        Host.register();
        Host.startLibrary();
        tree = new File(android.os.Environment.getExternalStorageDirectory(), "Tree");
        new File(tree, "a").mkdirs();
        new File(tree, "b").mkdirs();
        // one.txt holds the ten bytes "first file", which later tests compare after copy and
        // unzip.
        Files.write(new File(tree, "a/one.txt").toPath(), "first file".getBytes());
        // two.mp3 is a real audio sample, so the convert, share and play tests have a song to act
        // on.
        Files.copy(new File("stubs/samples/city_rain.mp3").toPath(), new File(tree, "a/two.mp3").toPath());
        explorer = open(new Intent());
        // tap asserts that Tree is listed, so setUp fails at once if the explorer does not open on
        // the storage root.
        tap("Tree");
    }

    /**
     * Sets only the component on the caller's intent, so any extras already put on it reach the
     * activity. The activity goes through create, start and resume before the settle.
     */
    private FileManagerActivity open(Intent intent) throws Exception {
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), FileManagerActivity.class)).setup().get();
        Host.settle();
        return activity;
    }

    /**
     * The list is looked up and laid out on every call, because navigation swaps its content and
     * getChildAt only returns rows that have been laid out.
     */
    private ListView list() {
        ListView list = explorer.findViewById(R.id.files_list);
        Host.layout(list);
        return list;
    }

    /**
     * Each adapter item is turned into text and then into a File, and only the last name is kept,
     * so rows compare as "one.txt" rather than as full paths.
     */
    private ArrayList<String> shown() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            names.add(new File(String.valueOf(list().getAdapter().getItem(i))).getName());
        return names;
    }

    private int position(String name) {
        int position = shown().indexOf(name);
        assertTrue(name + " in " + shown(), position >= 0);
        return position;
    }

    /**
     * The row's position is passed as both position and id.
     */
    private void tap(String name) throws Exception {
        int position = position(name);
        list().performItemClick(list().getChildAt(position), position, position);
        Host.settle();
    }

    /**
     * Calls the long-click listener directly with the row's view, then picks the option at the
     * given index in the dialog that it opens; the indices are the constants above.
     */
    private void longPress(String name, int option) throws Exception {
        int position = position(name);
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(position), position, position);
        Host.clickDialogItem(explorer, option);
        Host.settle();
    }

    private void up() throws Exception {
        explorer.findViewById(R.id.fex_back_button).performClick();
        Host.settle();
    }

    /** Multiselect, with both files of the open folder a ticked. */
    private void tickBoth() throws Exception {
        explorer.findViewById(R.id.fex_multiselect_button).performClick();
        tap("one.txt");
        tap("two.mp3");
    }

    private void paste() throws Exception {
        explorer.findViewById(R.id.paste_selected).performClick();
        Host.settle();
    }

    @Test
    public void browsingListsAFoldersContentAndOpensItsSubfolders() throws Exception {
        // The Tree listing holds both subfolders.
        assertTrue(shown().contains("a") && shown().contains("b"));
        tap("a");
        assertTrue(shown().contains("one.txt") && shown().contains("two.mp3"));
        // The back button leaves a for its parent, Tree.
        up();
        assertTrue(shown().contains("b"));
    }

    @Test
    public void aCopiedFileIsInBothPlacesWithTheSameBytes() throws Exception {
        tap("a");
        longPress("one.txt", COPY);
        up();
        tap("b");
        paste();
        // The copy leaves the source in place, and the bytes match.
        assertArrayEquals(Files.readAllBytes(new File(tree, "a/one.txt").toPath()),
                Files.readAllBytes(new File(tree, "b/one.txt").toPath()));
    }

    @Test
    public void aMovedFileIsOnlyAtTheTargetAndACancelledMoveLeavesTheNextCopyACopy() throws Exception {
        tap("a");
        longPress("two.mp3", MOVE);
        up();
        tap("b");
        paste();
        assertTrue(new File(tree, "b/two.mp3").exists());
        // A pasted move removes the source.
        assertFalse(new File(tree, "a/two.mp3").exists());

        up();
        tap("a");
        longPress("one.txt", MOVE);
        // Closing the selection bar cancels the pending move, so the COPY that follows and its
        // paste leave one.txt in both folders.
        explorer.findViewById(R.id.close_selected).performClick();
        longPress("one.txt", COPY);
        up();
        tap("b");
        paste();
        assertTrue(new File(tree, "b/one.txt").exists());
        assertTrue(new File(tree, "a/one.txt").exists());
    }

    @Test
    public void deletingRenamingAndMakingAFolderChangeTheStorage() throws Exception {
        tap("a");
        longPress("one.txt", DELETE);
        // Delete only happens after the confirm dialog's positive button.
        Host.dialog(explorer).findViewById(R.id.btn_positive).performClick();
        Host.settle();
        assertFalse(new File(tree, "a/one.txt").exists());

        longPress("two.mp3", RENAME);
        Host.answerDialog(explorer, "renamed.mp3");
        Host.settle();
        assertTrue(new File(tree, "a/renamed.mp3").exists());
        assertFalse(new File(tree, "a/two.mp3").exists());

        // The new folder must show in the listing without leaving and reopening the folder.
        explorer.findViewById(R.id.fex_createfolder_button).performClick();
        Host.answerDialog(explorer, "made");
        Host.settle();
        assertTrue(new File(tree, "a/made").isDirectory());
        assertTrue(shown().contains("made"));
    }

    @Test
    public void aZippedFolderHoldsItsFilesAndUnzipsToThem() throws Exception {
        // Zipping folder a writes a.zip beside it in Tree, in the background; the poll waits for
        // the file and for the row.
        longPress("a", ZIP);
        Host.idleUntil(() -> new File(tree, "a.zip").exists() && shown().contains("a.zip"), 10000);
        ArrayList<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(tree, "a.zip"))) {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        // Entry names keep the folder name as a prefix, a/one.txt rather than one.txt.
        assertTrue(entries.toString(), entries.contains("a/one.txt") && entries.contains("a/two.mp3"));

        // Going into b and back up reaches the Tree listing again before the archive is opened.
        tap("b");
        up();
        tap("a.zip");
        Host.idleUntil(() -> Host.dialog(explorer) != null, 10000);
        // After the negative button of the dialog shown for the archive, the paste in b extracts
        // there, so the files land under b/a/ as the entry names give.
        Host.dialog(explorer).findViewById(R.id.btn_negative).performClick();
        tap("b");
        paste();
        Host.idleUntil(() -> new File(tree, "b/a/one.txt").exists(), 10000);
        assertEquals("first file", new String(Files.readAllBytes(new File(tree, "b/a/one.txt").toPath())));
    }

    @Test
    public void aSearchListsTheMatchingFilesWithTheirPaths() throws Exception {
        explorer.findViewById(R.id.fex_searh_button).performClick();
        ((EditText) explorer.findViewById(R.id.search_text)).setText("two");
        // Search results come in a separate list inside the search panel, filled by a worker, so
        // the test polls until it has rows.
        ListView results = explorer.findViewById(R.id.search_view_holder).findViewById(R.id.listView);
        Host.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0, 10000);
        // A result is the full path of the match, not only its name.
        assertEquals(new File(tree, "a/two.mp3").getPath(), results.getAdapter().getItem(0));
        Host.layout(results);
        // Opening a result shows the folder that holds it, so one.txt, its neighbour, is listed.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Host.settle();
        assertTrue(shown().contains("one.txt"));
    }

    @Test
    public void theShownResultsStayUntilTheNextSearchArrivesAndASearchClosedBeforeThatIsDropped() throws Exception {
        explorer.findViewById(R.id.fex_searh_button).performClick();
        EditText text = explorer.findViewById(R.id.search_text);
        text.setText("two");
        ListView results = explorer.findViewById(R.id.search_view_holder).findViewById(R.id.listView);
        Host.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0, 10000);

        // The worker matches nothing for the longer text, but its answer waits for the UI thread.
        text.setText("twoz");
        // The half second lets the worker finish for "twoz"; the old single result is still shown
        // because the new answer has not been handed to the list yet.
        Thread.sleep(500);
        assertEquals(1, results.getAdapter().getCount());
        Host.idleUntil(() -> results.getAdapter().getCount() == 0, 10000);

        // Closed while the answer for "one" waits: the answer is dropped.
        text.setText("one");
        Thread.sleep(500);
        explorer.findViewById(R.id.search_view_holder).findViewById(R.id.fex_back_button).performClick();
        Host.settle();
        // After the panel closes, the explorer shows the Tree listing again, not any search
        // results.
        assertTrue(shown().contains("a") && shown().contains("b"));
    }

    @Test
    public void aFolderPickedForTheConverterIsHandedBack() throws Exception {
        // The trailing slash on the start location is accepted; the purpose extra turns the
        // explorer into a folder picker.
        explorer = open(new Intent().putExtra(FileManagerActivity.EXTRA_LOCATION, tree.getPath() + "/")
                .putExtra(FileManagerActivity.PURPOSE, FileManagerActivity.PURPOSE_CHANGE_CONVERSION_OUTPUT_FOLDER));
        tap("b");
        explorer.findViewById(R.id.select_folder_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        // Both sides go through File, so a trailing slash in the returned "paths" extra does not
        // fail the match.
        assertEquals(new File(tree, "b").getPath(), new File(shadowOf(explorer).getResultIntent().getStringExtra("paths")).getPath());
    }

    @Test
    public void convertingAFolderOpensTheConverterWithItsAudio() throws Exception {
        longPress("a", CONVERT_FORMAT);
        Intent converter = Host.nextStarted(explorer);
        assertEquals(AudioConverterActivity.class.getName(), converter.getComponent().getClassName());
        // The converter gets the audio inside the folder as a "paths" list; only two.mp3 is
        // checked.
        assertTrue(converter.getStringArrayListExtra("paths").contains(new File(tree, "a/two.mp3").getPath()));
    }

    @Test
    public void aFilePastedWhereItsNameIsTakenGetsAnotherName() throws Exception {
        tap("a");
        longPress("one.txt", COPY);
        // Pasting into the folder the file was copied from must not overwrite it: a second .txt
        // with the same bytes appears under another name.
        paste();
        File[] texts = new File(tree, "a").listFiles((dir, name) -> name.endsWith(".txt"));
        assertEquals(2, texts.length);
        for (File text : texts)
            assertEquals("first file", new String(Files.readAllBytes(text.toPath())));
    }

    @Test
    public void sortingOrdersTheListingByNameOrBySize() throws Exception {
        // big.bin is 100000 bytes, far larger than one.txt with its 10 bytes.
        Files.write(new File(tree, "a/big.bin").toPath(), new byte[100000]);
        tap("a");
        explorer.findViewById(R.id.fex_sort_button).performClick();
        Host.clickDialogItem(explorer, 0);
        // Option 0 orders by name: big.bin, one.txt, two.mp3.
        assertEquals(java.util.Arrays.asList("big.bin", "one.txt", "two.mp3"), shown());
        explorer.findViewById(R.id.fex_sort_button).performClick();
        Host.clickDialogItem(explorer, 2);
        // Option 2 orders by size, smallest first; this order needs the sample mp3 to be under
        // 100000 bytes. The choice is also saved as sort type 2.
        assertEquals(java.util.Arrays.asList("one.txt", "two.mp3", "big.bin"), shown());
        assertEquals(2, com.mp3.music.player.invenio.preferences.ApplicationPrefrences.getInstance().getSortType());
    }

    @Test
    public void filesTickedInMultiSelectAreDeletedTogether() throws Exception {
        tap("a");
        tickBoth();
        explorer.findViewById(R.id.fex_hidden_delete).performClick();
        Host.dialog(explorer).findViewById(R.id.btn_positive).performClick();
        // The delete of the ticked files runs in the background, so the test polls until folder a
        // is empty.
        Host.idleUntil(() -> new File(tree, "a").list().length == 0, 10000);
    }

    @Test
    public void filesTickedInMultiSelectAreCopiedTogetherWherePastedAfterGoingUp() throws Exception {
        tap("a");
        tickBoth();
        explorer.findViewById(R.id.fex_hidden_copy).performClick();
        up();
        tap("b");
        paste();
        // Exactly two entries in b: both ticked files and nothing else. The mp3 is then compared
        // byte for byte.
        Host.idleUntil(() -> new File(tree, "b").list().length == 2, 10000);
        assertArrayEquals(Files.readAllBytes(new File(tree, "a/two.mp3").toPath()), Files.readAllBytes(new File(tree, "b/two.mp3").toPath()));
    }

    /** What the choosers that the explorer opened hand on to the app chosen. */
    private Intent shared() throws Exception {
        Host.idleUntil(() -> shadowOf(explorer).peekNextStartedActivity() != null, 10000);
        Intent send = shadowOf(explorer).getNextStartedActivity();
        // Choosers may be nested, so each ACTION_CHOOSER is unwrapped through its EXTRA_INTENT
        // until the inner send intent is reached.
        while (Intent.ACTION_CHOOSER.equals(send.getAction()))
            send = send.getParcelableExtra(Intent.EXTRA_INTENT);
        return send;
    }

    @Test
    public void sharingAFileOrTheFilesTickedSendsThemToOtherApps() throws Exception {
        tap("a");
        longPress("two.mp3", SHARE);
        assertEquals(Intent.ACTION_SEND, shared().getAction());

        // Still in folder a after the single share, so both files can be ticked there.
        tickBoth();
        explorer.findViewById(R.id.fex_hidden_share).performClick();
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Each ticked file becomes one stream in the send.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void theMusicFolderIsOneTapAwayFromHome() throws Exception {
        explorer.findViewById(R.id.fex_home_button).performClick();
        // Item 1 of the home dialog opens the public Music directory; the path label is normalised
        // through File before the compare.
        Host.clickDialogItem(explorer, 1);
        Host.settle();
        assertEquals(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC).getPath(), new File(((android.widget.TextView) explorer.findViewById(R.id.path_label)).getText().toString()).getPath());
    }

    @Test
    public void openingASongPlaysItInThePlayer() throws Exception {
        tap("a");
        tap("two.mp3");
        Host.idleUntil(() -> shadowOf(explorer).peekNextStartedActivity() != null, 10000);
        Intent player = Host.nextStarted(explorer);
        // The player intent carries the song as its data URI, with the file path as the path.
        assertEquals(new File(tree, "a/two.mp3").getPath(), player.getData().getPath());
        Host.launch(player);
        com.mp3.music.player.invenio.RingtoneApplication.MusicServiceHelper helper =
                com.mp3.music.player.invenio.RingtoneApplication.getApplicationInstance().getMusicServiceHelper();
        // Launching that intent must get the music service playing this very file, matched by its
        // path ending.
        Host.idleUntil(() -> helper.isPlaying() && helper.getSong() != null
                && helper.getSong().getPath().endsWith("two.mp3"), 10000);
    }
}
