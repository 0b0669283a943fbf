package com.mp3.music.player.invenio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.idleUntil(() -> org.robolectric.Shadows.shadowOf(launch).getLastRequestedPermission() != null, 10000);
        Host.answerStorageRequest(launch, true);
        Intent[] next = new Intent[1];
        Host.idleUntil(() -> (next[0] = Host.nextStarted(launch)) != null, 20000);
        AudioListActivity library = Host.<AudioListActivity>launch(next[0]).get();
        Host.idleUntil(() -> library.findViewById(R.id.tabs) != null, 5000);

        DataLoader loader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        print("tracks", loader.getFullSongList());
        print("albums", loader.getAlbumList());
        print("artists", loader.getArtistList());
        print("folders", loader.getFolderList());
        print("playlists", loader.getPlaylistSList());

        View screen = library.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        assertTrue(loader.getFullSongList().size() > 0);
    }

    private static void print(String tab, Iterable<? extends Entity> entities) {
        System.out.println(tab + ":");
        for (Entity entity : entities)
            System.out.println("  " + entity.getName());
    }
}
