/*
 * Runs the app from a cold start and reports what it shows. The Host helpers set up the device,
 * put the sample songs on storage, and take the launcher through its permission request to the
 * library screen. The test then prints every tab's entries from the app's data loader, draws the
 * library window into a PNG and checks that at least one track was found.
 */
package com.mp3.music.player.invenio;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as a user starts the app: mvn -B clean test -Dtest=StartExample
 * It puts the sample songs on the storage, opens the launcher activity, allows storage access
 * when asked, waits for the library screen, prints what each tab lists and saves a screenshot
 * (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.register();
        Host.putSamples();
        AudioListActivity library = Host.startLibrary();

        DataLoader loader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        print("tracks", loader.getFullSongList());
        print("albums", loader.getAlbumList());
        print("artists", loader.getArtistList());
        print("folders", loader.getFolderList());
        print("playlists", loader.getPlaylistSList());

        View screen = library.getWindow().getDecorView();
        // Each side is at least 1 px, because createBitmap rejects a zero size if the window has
        // not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        // The only check: scanning the samples produced a non-empty song list.
        assertTrue(loader.getFullSongList().size() > 0);
    }

    /**
     * Prints each entity's name indented under its tab's label.
     */
    private static void print(String tab, Iterable<? extends Entity> entities) {
        System.out.println(tab + ":");
        for (Entity entity : entities)
            System.out.println("  " + entity.getName());
    }
}
