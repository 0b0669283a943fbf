/*
 * Turns a Robolectric run into a simulated device for the app's tests. register must run first in
 * each test: it empties a shared storage folder that lasts for the whole class, clears the app's
 * cached singletons, installs the media store provider and the MediaPlayer's media info source,
 * and binds MusicService. The other helpers put sample files on that storage and take the launcher
 * through its storage request to the library screen. They also work dialogs and lists through
 * their views. idleUntil and settle run the main looper alongside real time, so the app's worker
 * threads and the work they post to the main thread both go on. probe runs the host's ffprobe on
 * files the app writes.
 */
package com.mp3.music.player.invenio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hostmedia.MediaStoreProvider;

/**
 * The host's part of a run under Robolectric: the media store, the media info the emulated
 * MediaPlayer needs, the sample songs on the shared storage, the user's answers to permission
 * requests, and the activities the app starts.
 */
public final class Host {
    /**
     * Both storage permissions; answerStorageRequest gives one result for each, in this order.
     */
    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Relative to the working directory, so tests must run from the project root.
     */
    private static final File SAMPLES = new File("stubs/samples");

    private Host() {
    }

    /**
     * The shared storage where a device has it, which the app's paths expect. It stays at one
     * place for the tests of a class, as the app's singletons keep its paths; each test empties it.
     */
    private static java.nio.file.Path storage;

    public static MediaStoreProvider register() throws java.io.IOException {
        // The first test of a class creates the folder; later tests keep the same path and delete
        // everything below it.
        if (storage == null) {
            storage = Files.createTempDirectory("device").resolve("storage/emulated/0");
        } else {
            try (java.util.stream.Stream<java.nio.file.Path> old = Files.walk(storage)) {
                // Paths are sorted in reverse, so children come before their parents and each
                // folder is empty when File.delete reaches it; the root is deleted too and made
                // again below.
                old.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        // Its public folders (Music, Download) sit at its root, as on a device.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // A device's storage has room: 16 GB, half of it free.
        org.robolectric.shadows.ShadowStatFs.registerStats(storage.toFile(), 4_000_000, 2_000_000, 2_000_000);
        // The app keeps its storage paths, its settings and its own media cache in singletons,
        // and the file provider its folders in a static cache; a new test is a new device.
        com.mp3.music.player.invenio.utils.StorageHelper.getInstance().reinitInstance();
        try {
            // FileProvider keeps the roots it parsed in this static map; clearing it makes the
            // next lookup read the new storage path.
            java.lang.reflect.Field folders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((java.util.Map<?, ?>) folders.get(null)).clear();
            for (Class<?> singleton : new Class<?>[]{com.mp3.music.player.invenio.preferences.GlobalPreferences.class,
                    com.mp3.music.player.invenio.utils.LocalMediaStore.class}) {
                // Setting each static instance field to null makes the next getInstance build a
                // fresh object that reads the new storage and settings.
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Registered under the authority "media", so the app's MediaStore queries reach this
        // provider.
        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
        // MusicService is made bindable before any activity starts, so the app's first bindService
        // gets a binder.
        bindable(MusicService.class);
        return mediaStore;
    }

    /** Creates the service, as the system does on the first bind, and hands its binder to binders. */
    public static <T extends Service> T bindable(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(type).create().get();
        // The binder comes from the service's own onBind, so bound clients talk to the instance
        // returned here.
        IBinder binder = service.onBind(new Intent(app, type));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
        return service;
    }

    /** The duration of the file a MediaPlayer is given, read from the file itself. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource dataSource) {
        try {
            // DataSource keeps its source in a private field, read by reflection; a missing field
            // becomes an IllegalStateException.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String source = String.valueOf(field.get(dataSource));
            // content: URIs are resolved through the media store, file: URIs by their path, and
            // anything else is taken as a plain path.
            File file = source.startsWith("content:") ? fileOf(Uri.parse(source))
                    : new File(source.startsWith("file:") ? Uri.parse(source).getPath() : source);
            Long duration = MediaStoreProvider.describe(file, new android.content.ContentValues()).getAsLong("duration");
            // A file with no readable duration is treated as 1000 ms long; the second argument is
            // the 10 ms preparation delay the emulated player waits.
            return new ShadowMediaPlayer.MediaInfo(duration == null ? 1000 : duration.intValue(), 10);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File fileOf(Uri uri) {
        try (android.database.Cursor cursor = RingtoneApplication.getApplicationInstance().getContentResolver()
                .query(uri, new String[]{"_data"}, null, null, null)) {
            // With no row for the URI, its path is used as the file path.
            return cursor != null && cursor.moveToFirst() ? new File(cursor.getString(0)) : new File(uri.getPath());
        }
    }

    public static File musicFolder() {
        // Created on every call if missing, since register deletes the whole storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        folder.mkdirs();
        return folder;
    }

    /** Copies the sample songs (stubs/samples) into the shared Music folder. */
    public static List<File> putSamples() throws Exception {
        List<File> copies = new ArrayList<>();
        // stubs/samples must exist, or listFiles returns null; only .mp3 files are copied.
        File[] samples = SAMPLES.listFiles((dir, name) -> name.endsWith(".mp3"));
        // Sorted by name, so the returned copies always come in the same order.
        java.util.Arrays.sort(samples);
        for (File sample : samples) {
            File copy = new File(musicFolder(), sample.getName());
            Files.copy(sample.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            copies.add(copy);
        }
        return copies;
    }

    /** The dialog the activity shows on top, or null. */
    public static android.view.ViewGroup dialog(Activity activity) {
        android.view.ViewGroup frame = activity.findViewById(R.id.main_frame);
        // Scans from the last child back, so the dialog added last, the one on top, is found
        // first.
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            android.view.View child = frame.getChildAt(i);
            if (child.findViewById(R.id.dialogFrame) != null)
                return (android.view.ViewGroup) child;
        }
        return null;
    }

    /** Taps an entry of the list that the activity's dialog shows. */
    public static void clickDialogItem(Activity activity, int position) {
        android.widget.ListView list = findList(dialog(activity));
        // The list must be laid out first; before that getChildAt returns null, and only rows that
        // fit in 320x480 exist.
        layout(list);
        // The position serves as both the item position and its id, and must be a visible child
        // index.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    public static android.widget.ListView findList(android.view.View view) {
        // Depth-first search in child order; the first ListView found wins.
        if (view instanceof android.widget.ListView)
            return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = findList(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Types into the dialog's text field and presses its OK button. */
    public static void answerDialog(Activity activity, String text) {
        android.view.ViewGroup dialog = dialog(activity);
        android.view.ViewGroup content = dialog.findViewById(R.id.custom_content_holder);
        ((android.widget.EditText) content.getChildAt(0)).setText(text);
        dialog.findViewById(R.id.btn_positive).performClick();
    }

    /** The user's answer to the storage request that the activity made. */
    public static void answerStorageRequest(Activity activity, boolean allow) {
        // The permission is set at application level first, so checks the activity makes later
        // agree with the answer it receives.
        if (allow)
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        else
            shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The results array has one entry per requested permission, both with the same answer.
        activity.onRequestPermissionsResult(22, STORAGE, new int[]{result, result});
    }

    /**
     * The start as a user makes it: the launcher activity, storage allowed when asked, then the
     * library screen it opens.
     */
    public static com.mp3.music.player.invenio.musicplayer.AudioListActivity startLibrary() throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Waits up to 10 s for the launcher to ask for a permission, then grants storage access.
        idleUntil(() -> shadowOf(launch).getLastRequestedPermission() != null, 10000);
        answerStorageRequest(launch, true);
        // A one-element array, because the lambda below cannot assign a local variable.
        Intent[] next = new Intent[1];
        // The launcher may take up to 20 s to start its next activity; nextStarted skips intents
        // that name no component.
        idleUntil(() -> (next[0] = nextStarted(launch)) != null, 20000);
        com.mp3.music.player.invenio.musicplayer.AudioListActivity library =
                Host.<com.mp3.music.player.invenio.musicplayer.AudioListActivity>launch(next[0]).get();
        // One more idle runs what the new activity posted while it was being set up.
        shadowOf(Looper.getMainLooper()).idle();
        return library;
    }

    /**
     * Runs the main looper, its clock going on with real time, and lets worker threads go on,
     * until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before each step, so a condition that already holds returns at
        // once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            // Sleeping in real time lets worker threads run; advancing the looper's clock by the
            // same 20 ms makes delayed posts due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // A final idle runs whatever the last step posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's worker threads finish what they started, running what they post. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 300;
        // The condition depends only on time, so this idles for about 300 ms; the 5000 ms timeout
        // is never reached.
        idleUntil(() -> System.currentTimeMillis() > end, 5000);
    }

    /** The library's song with that title or at that path. */
    public static com.mp3.music.player.invenio.musicplayer.models.Track song(String titleOrPath) {
        for (com.mp3.music.player.invenio.musicplayer.models.Track track : com.mp3.music.player.invenio.RingtoneApplication
                .getApplicationInstance().getDataLoaderInstance().getFullSongList()) {
            // Returns the first track whose name or path matches; nothing found fails the test.
            if (track.getName().equals(titleOrPath) || track.getPath().equals(titleOrPath))
                return track;
        }
        throw new AssertionError("not in the library: " + titleOrPath);
    }

    /** What ffprobe says of the file: its format name and its duration in seconds. */
    public static String[] probe(File file) throws java.io.IOException {
        java.util.Map<String, String> format = probe(file, "format=format_name,duration");
        return new String[]{format.get("format_name"), format.get("duration")};
    }

    /** What ffprobe shows of the entries asked for ("format=bit_rate", "format_tags=date"), by their names. */
    public static java.util.Map<String, String> probe(File file, String entries) throws java.io.IOException {
        // Needs ffprobe on the PATH; -of default=nw=1 prints each requested entry as a bare
        // "key=value" line.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "default=nw=1", file.getPath()).start();
        java.util.Map<String, String> shown = new java.util.HashMap<>();
        try (java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(ffprobe.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; )
                shown.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        }
        return shown;
    }

    /** Lays the list out on a phone-sized screen, as the window would. */
    public static void layout(android.view.View view) {
        // Measures and lays the view out at exactly 320x480 px, so lists create the rows that fit
        // in that size.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 480);
    }

    /** The next of the app's own activities that the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            // Each call takes the next intent off the shadow's queue; implicit intents, with no
            // component, are skipped and lost.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the component's name, and T is whatever the caller expects; a
        // wrong T fails only where the result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup creates, starts and resumes the activity and makes it visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The device's delivery of a broadcast that names its receiver: it reaches that receiver
     * alone. Robolectric's also hands it to each receiver registered for its action.
     */
    @Implements(android.content.BroadcastReceiver.class)
    public static class ExplicitBroadcasts extends ShadowBroadcastReceiver {
        @RealObject
        private android.content.BroadcastReceiver receiver;

        @Override
        public void onReceive(android.content.Context context, Intent intent, java.util.concurrent.atomic.AtomicBoolean abort) {
            // A broadcast with no component goes through as usual; one with a component reaches
            // only the receiver of that exact class.
            if (intent.getComponent() == null || intent.getComponent().getClassName().equals(receiver.getClass().getName()))
                super.onReceive(context, intent, abort);
            else if (receiver.getPendingResult() != null)
                receiver.getPendingResult().finish();
        }
    }
}
