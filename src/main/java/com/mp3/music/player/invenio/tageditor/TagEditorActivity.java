/*
 * Shows and edits one audio track's tags (title, artist, album, album artist, composer, genre),
 * its cover art and its lyrics, then writes them back through an AbstractTagEditor. The track is
 * identified by a long id when Utils.isHigherThenQApi() is true and by a file path otherwise, and
 * that same choice decides how the editor is bound and how the track is looked up. On a fresh
 * start the tags are read on a worker thread into plain String fields, and fillData then pushes
 * them into the edit views. Text watchers copy every edit back into those fields, and saving
 * passes them to the editor on another worker thread; on success the shared album and artist lists
 * and the bitmap cache are patched in memory. A new cover can come from the device picker, which
 * reports back through handleMessage, or from an ITS search whose results are listed in a
 * horizontal RecyclerView.
 */
package com.mp3.music.player.invenio.tageditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.BitmapCache;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.lyrics.Lyrics;
import com.mp3.music.player.invenio.musicplayer.models.Album;
import com.mp3.music.player.invenio.musicplayer.models.Artist;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.musicplayer.view.customedittext.CustomEditText;
import com.mp3.music.player.invenio.tageditor.factory.TagEditorFactory;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.ITS;
import com.mp3.music.player.invenio.utils.ImagePicker;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.net.URL;
import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Acts as its own click listener for the save, upload, lyrics toggle and lyrics add views, and as
 * the Handler callback that receives loaded images.
 */
public class TagEditorActivity extends NeedPermissionActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Copied into the inherited ADVERTISING_TAG at the very start of onCreate, before the base
     * class runs.
     */
    public static final String ACTIVITY_ADVERTISING_TAG = "TE";

    /**
     * Each of these six tag views gets its own MyTextWatcher in init, so typing in one updates
     * only the matching String field below.
     */
    private CustomEditText tagTitle;
    private CustomEditText tagArtist;
    private CustomEditText tagAlbum;
    private CustomEditText tagComposer;
    private CustomEditText tagGenre;
    private CustomEditText tagAlbumArtist;

    private ImageView lyricsOpenClose;
    private ImageView lyricsAdd;
    private EditText lyricsText;

    /**
     * Large header image; it shows the current cover or a fallback drawable, and is replaced
     * directly when a cover is picked.
     */
    private ImageView im_title;
    private RecyclerView recyclerView;
    /**
     * Cover that will be written on save. It is set from the tag, from the picker via
     * handleMessage, or from a chosen suggestion. Across recreation it is kept in dataFragment
     * rather than in the Bundle.
     */
    private Bitmap coverBitmap;

    /**
     * Library entry for the edited file, looked up once in onCreate. Its album, artist and ids are
     * changed in place after a successful save.
     */
    private Track track;

    /**
     * Set only when Utils.isHigherThenQApi() is true; it defaults to -1 when the intent has no
     * "_ID_" extra.
     */
    private long id;
    /**
     * Set only on the older API path; the newer path leaves it null, which loadDataFromMetadata
     * uses to fall back to the track name.
     */
    private String path;

    private AbstractTagEditor editor;

    /**
     * Current tag values. They are filled from the tag or the saved state, kept in step with the
     * edit views by MyTextWatcher, and passed as they are to saveNewTagsToMetaData.
     */
    private String artist;
    private String album;
    private String song_title;
    private String composer;
    private String genre;
    private String album_artist;

    /**
     * Album and artist as first read from the tag. After a save they are compared with the current
     * values to decide whether the shared lists need patching; a null value skips that step.
     */
    private String originalArtist;
    private String originalAlbum;

    /**
     * Suggestions with decoded bitmaps, built on a worker thread and read by ImageAdapter only
     * after finishLoadImageFromServer runs on the UI thread.
     */
    private ArrayList<ITS.ITSItem> recommendedCovers;

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private final String STATE_ARTIST = "artist";
    private final String STATE_ALBUM = "album";
    private final String STATE_TITLE = "song_title";
    private final String STATE_COMPOSER = "composer";
    private final String STATE_GENRE = "genre";
    private final String STATE_ALBUM_ARTIST = "album_artist";
    private final String STATE_ORIGINAL_ARTIST = "original_artist";
    private final String STATE_ORIGINAL_ALBUM = "original_album";

    /**
     * Fragment found or added under the tag "data". It carries coverBitmap across configuration
     * changes through setData and getData.
     */
    private RetainedFragment dataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the base class already sees this activity's tag while
        // it runs.
        ADVERTISING_TAG = ACTIVITY_ADVERTISING_TAG;

        // The theme and the no-title window feature are applied before super.onCreate and
        // setContentView; requestWindowFeature must run before any content is set.
        setTheme(RingtoneApplication.getApplicationInstance().getThemeNoActionBar_());
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (appPrefsInstance.isUseRTLFlag()) {
            getWindow().getDecorView().setLayoutDirection(appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        super.onCreate(savedInstanceState);

        // terminateActivity comes from the base class; when it is set after super.onCreate,
        // nothing else is built.
        if (terminateActivity) {
            return;
        }

        setContentView(R.layout.tag_editor);

        // Without write permission the editor cannot save, so the activity is stopped before any
        // views are wired.
        if (!checkWriteStoragePermission(false)) {
            forcedStop();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            float scale = getResources().getDisplayMetrics().density;

            Drawable toRTL;

            // Back arrow for the toolbar; only color scheme id 6 tints it with the app bar text
            // color, using a MULTIPLY blend.
            Drawable leftIcon = ContextCompat.getDrawable(this, R.drawable.cmakec_nu_ib);

            if (appInstance.getColorScheme().getId() == 6)
                leftIcon.setColorFilter(appInstance.getColorScheme().getAppBarTextColor(), PorterDuff.Mode.MULTIPLY);

            if (appPrefsInstance.isUseRTLFlag() && appPrefsInstance.isRTL()) {
                // The bounds are captured here, and draw() rotates around half of their width and
                // height, so the pivot is the icon's centre as measured at this moment.
                final Rect bounds = leftIcon.getBounds();
                // mirror the back arrow for right-to-left layouts
                toRTL = new LayerDrawable(new Drawable[]{leftIcon}) {
                    @Override
                    public void draw(Canvas canvas) {
                        canvas.save();
                        canvas.rotate(180, bounds.width() / 2, bounds.height() / 2);
                        super.draw(canvas);
                        canvas.restore();
                    }
                };
            } else {
                toRTL = leftIcon;
            }

            // Whichever drawable was chosen, plain or rotated, becomes the home indicator, and
            // pressing it finishes the activity in onOptionsItemSelected.
            getSupportActionBar().setHomeAsUpIndicator(toRTL);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        View titleScrim = findViewById(R.id.title_scrim);
        int primaryColor = appInstance.getColorScheme().getPrimaryColor();
        // Scrim behind the collapsing title, drawn from bottom to top: the primary color at alpha
        // 180 (about 71% opaque), then black at alpha 120, then fully transparent at the top.
        int colorFrom = Color.argb(180, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));
        int colorTo = Color.argb(120, 0, 0, 0);
        int colorClear = Color.argb(0, 0, 0, 0);
        float scale = getResources().getDisplayMetrics().density;
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{colorFrom, colorTo, colorClear});
        titleScrim.setBackground(gd);

        Intent fireIntent = getIntent();

        // The id or path read here is reused by getTrackFromDataLoader, loadDataFromMetadata,
        // loadBitmapFromMetadata and startSaveData, which all branch on the same check.
        if (Utils.isHigherThenQApi()) {
            id = fireIntent.getLongExtra("_ID_", -1);
        } else {
            path = fireIntent.getStringExtra("path");
        }

        track = getTrackFromDataLoader();

        // init must run before either fillData call below, because fillData writes into the views
        // that init binds.
        editor = TagEditorFactory.getTagEditorInstance();
        init();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // A fragment left from an earlier instance is reused, so a bitmap stored in it by
        // onSaveInstanceState survives recreation; a new one is added only when none is found.
        dataFragment = (RetainedFragment) fragmentManager.findFragmentByTag("data");

        if (dataFragment == null) {
            dataFragment = new RetainedFragment();
            fragmentManager.beginTransaction().add(dataFragment, "data").commit();
        }

        // A null Bundle means a first start, so the tags are read from the file; otherwise the
        // earlier values are restored without touching the file.
        if (savedInstanceState == null) {

            // The tag read runs off the UI thread, and fillData and the dialog dismissal are
            // posted back to it once the read is finished.
            showProgressDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadDataFromMetadata();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillData();
                            dismissProgressDialog();
                        }
                    });
                }
            }).start();

        } else {
            // When the retained fragment has no bitmap, the artwork is read again from the file,
            // synchronously on this thread.
            coverBitmap = dataFragment.getData();

            if (coverBitmap == null)
                loadBitmapFromMetadata();

            // The editable fields default to an empty string, and fillData then replaces an empty
            // artist or title with the track's values.
            artist = savedInstanceState.getString(STATE_ARTIST, "");
            album = savedInstanceState.getString(STATE_ALBUM, "");
            song_title = savedInstanceState.getString(STATE_TITLE, "");
            composer = savedInstanceState.getString(STATE_COMPOSER, "");
            genre = savedInstanceState.getString(STATE_GENRE, "");
            album_artist = savedInstanceState.getString(STATE_ALBUM_ARTIST, "");
            // The originals have no default, so a missing key leaves them null and a later save
            // will not patch the album or artist lists.
            originalArtist = savedInstanceState.getString(STATE_ORIGINAL_ARTIST);
            originalAlbum = savedInstanceState.getString(STATE_ORIGINAL_ALBUM);

            fillData();
        }

        // The upload button is optional in the layout, so its listener is attached only when the
        // view exists.
        FloatingActionButton uploadImage = findViewById(R.id.upload_image_button_tageditor);
        if (uploadImage != null)
            uploadImage.setOnClickListener(this);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bitmap goes into the retained fragment, while the strings go into the Bundle;
        // onCreate reads them back from the same two places.
        dataFragment.setData(coverBitmap);
        outState.putString(STATE_ARTIST, artist);
        outState.putString(STATE_ALBUM, album);
        outState.putString(STATE_TITLE, song_title);
        outState.putString(STATE_COMPOSER, composer);
        outState.putString(STATE_GENRE, genre);
        outState.putString(STATE_ALBUM_ARTIST, album_artist);
        outState.putString(STATE_ORIGINAL_ARTIST, originalArtist);
        outState.putString(STATE_ORIGINAL_ALBUM, originalAlbum);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches still fall through to the superclass call, and its result is what gets
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.done_item) {
            startSaveData();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Entry point for saving, reached from the save button, the done menu item, and
     * grantPermission with mode 3.
     */
    private void startSaveData() {
        showProgressDialog(getCustomString(R.string.oria_sripnvgldo_esgasg));
        RingtoneApplication.MusicServiceHelper musicService = RingtoneApplication.getApplicationInstance().getMusicServiceHelper();
        Entity song = musicService.getSong();
        // If the player's current song is this track, matched by id on the newer API or by path
        // otherwise, its notification is stopped before the file is rewritten.
        if (song != null && (Utils.isHigherThenQApi() ? song.getLongId() == id : song.getPath().equals(path)))
            musicService.stopNotification();

        new Thread(new Runnable() {
            @Override
            public void run() {
                int resultCode;
                try {
                    // Every current field, the lyrics text taken from its view, and coverBitmap
                    // are passed in one call; any exception is turned into result code 2.
                    resultCode = editor.saveNewTagsToMetaData(track, album, artist, album_artist, song_title, composer, genre, lyricsText.getText().toString(), coverBitmap);
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                    // 2: fatal error
                    resultCode = 2;
                }

                // The progress dialog is closed before the result is examined, for success and
                // failure alike.
                dismissProgressDialog();

                // 3: tags were saved without problems
                if (resultCode == 3) {
                    // Only result 3 patches the in-memory lists and the cache, and that work is
                    // posted to the UI thread. Every other code goes to showErrorDialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recountMusicInDataloaderArrays();

                        }
                    });
                } else {
                    showErrorDialog(resultCode);
                }
            }
        }).start();
    }

    /**
     * Called after a successful save. It brings the shared album and artist lists and the cover
     * cache in line with the new tags, and marks the result as RESULT_OK without closing the
     * activity.
     */
    private void recountMusicInDataloaderArrays() {
        // Runs only when a value was originally read and has changed. For example, originalAlbum
        // "A" and album "B" set track.album to "B" before the album list is patched.
        if (originalAlbum != null && !originalAlbum.equals(album)) {
            track.album = album;
            addAlbumIfRequired(track);
        }
        if (originalArtist != null && !originalArtist.equals(artist)) {
            track.artist = artist;
            addArtistIfRequired(track);
        }

        if (coverBitmap != null) {

            // A cached cover is evicted only when an original album was known; the new bitmap is
            // then cached for the track in either case.
            if (originalAlbum != null) {

                BitmapCache.getInstance().removeFromBitmapCache(track);
            }
            BitmapCache.getInstance().addBitmapToCache(track, coverBitmap, true);
        }

        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
    }

    /**
     * Moves the track from its old album entry to the one named by song.album. The first album
     * whose name matches receives the track's id link and one extra item. The entry whose id
     * equals the old albumID is remembered as the old album, and is then removed if it held a
     * single item or decremented otherwise. With no match, a single-item old album is renamed in
     * place. In every other case a new Album is inserted, and its position result is returned.
     */
    private int addAlbumIfRequired(Track song) {
        ListHolder<Album> albums = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getAlbumList();

        boolean matching = false;
        long[] albumIds = new long[albums.size()];
        int pos = 0;

        Album albumWithMaxId = null;
        // Captured before the loop, because a name match overwrites song.albumID partway through.
        long oldAlbumId = song.albumID;

        for (Album album : albums) {
            albumIds[pos] = album.getLongId();

            // The name match is taken once, so when several albums share a name, only the first in
            // list order is used.
            if (!matching)
                if (album.getName().equals(song.album)) {
                    song.albumID = album.getLongId();
                    album.itemCount = album.itemCount + 1;
                    matching = true;
                }

            // This compares against the track's album id from before any name match in this loop.
            if (albumWithMaxId == null && albumIds[pos] == oldAlbumId) {
                albumWithMaxId = album;
            }

            pos++;
        }

        // Example: X (id 10, 1 item) and Y (id 20, 4 items), with the track in X renamed to "Y". Y
        // becomes the match, song.albumID becomes 20 and Y holds 5, and X is removed because it
        // held 1.
        if (matching) {
            if (albumWithMaxId != null && albumWithMaxId.itemCount == 1) {
                albums.remove(albumWithMaxId);
            } else if (albumWithMaxId != null) {
                albumWithMaxId.itemCount = albumWithMaxId.itemCount - 1;
            }
        } else if (albumWithMaxId != null && albumWithMaxId.itemCount == 1) {
            // Example: the same X renamed to an unused "Z". Nothing matches and X holds 1 item, so
            // X keeps id 10 and is simply renamed to "Z".
            albumWithMaxId.setName(song.album);
        } else {
            // Reached when nothing matches and the old album either holds more than one item or
            // was not found; the new Album takes the track's unchanged albumID.
            Album newAlbum = new Album(song.albumID, song.album, song.artist);
            newAlbum.itemCount = 1;
            return RingtoneApplication.getApplicationInstance().getDataLoaderInstance().addAlbumToRelevantPosition(newAlbum);
        }

        // The caller ignores the return value; -1 is returned whenever no new album was inserted.
        return -1;
    }

    /**
     * Same walk as addAlbumIfRequired over the artist list, keyed on song.artist and
     * song.artistID: first name match gains an item, and the old artist is removed, decremented or
     * renamed in the same way. Unlike the album version it returns nothing.
     */
    private void addArtistIfRequired(Track song) {
        ListHolder<Artist> artists = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getArtistList();

        boolean matching = false;
        long[] artistIds = new long[artists.size()];
        int pos = 0;

        Artist artistWithMaxId = null;
        // Saved before the loop for the same reason as oldAlbumId, since a match rewrites
        // song.artistID.
        long oldArtistId = song.artistID;

        for (Artist artist : artists) {
            artistIds[pos] = artist.getLongId();

            if (!matching)
                if (artist.getName().equals(song.artist)) {
                    song.artistID = artist.getLongId();
                    artist.itemCount = artist.itemCount + 1;
                    matching = true;
                }

            if (artistWithMaxId == null && artistIds[pos] == oldArtistId) {
                artistWithMaxId = artist;
            }

            pos++;
        }

        if (matching) {
            if (artistWithMaxId != null && artistWithMaxId.itemCount == 1) {
                artists.remove(artistWithMaxId);
            } else if (artistWithMaxId != null) {
                artistWithMaxId.itemCount = artistWithMaxId.itemCount - 1;
            }
        } else if (artistWithMaxId != null && artistWithMaxId.itemCount == 1) {
            artistWithMaxId.setName(song.artist);
        } else {
            // The new Artist is built from the track's current artistID and the new name, with a
            // count of 1.
            Artist newArtist = new Artist(song.artistID, song.artist);
            newArtist.itemCount = 1;
            RingtoneApplication.getApplicationInstance().getDataLoaderInstance().addArtistToRelevantPosition(newArtist);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 147: image picked from the device
        if (requestCode == 147 && resultCode == RESULT_OK) {

            // The chosen image's Uri is handed to ImageLoader; the decoded bitmap comes back as a
            // Message through this activity's handleMessage.
            Uri imageUri = data.getData();

            ImageLoader imLoader = ImageLoader.getInstance();

            // The Handler is built with this activity as its callback, and the trailing 5 is the
            // same code that handleMessage accepts.
            ImageLoader.ImageLoadData imLoadData = Objects.requireNonNull(imLoader).new ImageLoadData(imageUri, new Handler(this), track, R.drawable.icr_abtgk, 5);

            imLoader.loadImage(imLoadData);
        }
    }

    @Override
    protected void grantPermission(int MODE) {
        // Only mode 3 is acted on, by retrying the save; any other mode is ignored.
        switch (MODE) {
            case 3:
                startSaveData();
                break;
        }
    }

    /**
     * Runs on the worker thread started in onCreate. It binds the editor to the file by Uri or
     * path; result 3 lets the tags be read, and any other code goes to showErrorDialog.
     */
    private void loadDataFromMetadata() {
        int result;

        if (Utils.isHigherThenQApi()) {
            result = editor.setSongUri(Utils.getUri(id));
        } else {
            result = editor.setSongPath(path);
        }

        if (result == 3) {
            try {
                // Each field is read in its own try, so a failing field receives the placeholder
                // text while the others still load; loadImageFromServer later leaves that
                // placeholder out of its query.
                artist = editor.getArtist();
            } catch (Exception e) {
                e.printStackTrace();
                artist = "Can't read field";
            }

            try {
                album = editor.getAlbum();
            } catch (Exception e) {
                e.printStackTrace();
                album = "Can't read field";
            }

            try {
                song_title = editor.getTitle();
            } catch (Exception e) {
                e.printStackTrace();
                song_title = "Can't read field";
            }

            try {
                composer = editor.getComposer();
            } catch (Exception e) {
                e.printStackTrace();
                composer = "Can't read field";
            }

            try {
                genre = editor.getGenre();
            } catch (Exception e) {
                e.printStackTrace();
                genre = "Can't read field";
            }

            try {
                album_artist = editor.getAlbumArtist();
            } catch (Exception e) {
                e.printStackTrace();
                album_artist = "Can't read field";
            }

            // A failed artwork read leaves coverBitmap null, so fillData shows the fallback image.
            try {
                // The artwork is read from the tag; the file's name, or the track's name when
                // there is no path, is passed for the lookup.
                coverBitmap = editor.getArtwork(path != null ? new File(path).getName() : track.getName());
            } catch (Exception e) {
                coverBitmap = null;
                e.printStackTrace();
            } finally {
                // Placed in finally so that the originals are recorded even when the artwork read
                // throws; they hold whatever was read, placeholder included.
                originalAlbum = album;
                originalArtist = artist;
            }
        } else {
            // showErrorDialog posts its dialog to the UI thread, so calling it from this worker
            // thread is allowed.
            showErrorDialog(result);
        }
    }

    /**
     * Used only on recreation when the retained fragment holds no bitmap. It rebinds the editor
     * and reads only the artwork, passing the track name.
     */
    private void loadBitmapFromMetadata() {
        int result;

        if (Utils.isHigherThenQApi()) {
            result = editor.setSongUri(Utils.getUri(id));
        } else {
            result = editor.setSongPath(path);
        }

        if (result == 3) {

            try {
                String title = track.getName();
                coverBitmap = editor.getArtwork(title);
            } catch (Exception e) {
                e.printStackTrace();
                coverBitmap = null;
            }
        } else {
            // A binding failure here is reported the same way as in loadDataFromMetadata.
            showErrorDialog(result);
        }
    }

    private void showFatalErrorDialog() {
        // No dialog is shown while the activity is finishing; otherwise its button both dismisses
        // the dialog and closes the editor.
        if (isFinishing()) {
            return;
        }

        CustomDialog customDialog = new CustomDialog(TagEditorActivity.this)
                .setTitle(getCustomString(R.string.rrero))
                .setMessage(getCustomString(R.string.eoa_i_iodgtl_rargtsred))
                .setCancelable(true)
                .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });

        showCustomDialog(customDialog);
    }

    /**
     * Pushes the String fields and the cover into the views. Setting each view's text fires its
     * MyTextWatcher, which writes the value back into the field, so a null field comes back as an
     * empty string.
     */
    private void fillData() {

        // The collapsing title is set only when a track was found; an empty artist or title is
        // first filled from the track.
        if (getSupportActionBar() != null && track != null) {

            if (artist == null || artist.equals("")) {
                artist = track.artist;
            }

            if (song_title == null || song_title.equals("")) {
                song_title = track.getName();
            }

            CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
            // Example: artist "" with track.artist "Foo" and track name "Bar" gives the title "Foo
            // - Bar".
            collapsingToolbarLayout.setTitle(artist + " - " + song_title);

            if (appPrefsInstance.isUseRTLFlag() && appPrefsInstance.isRTL()) {
                collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.END);
                collapsingToolbarLayout.setExpandedTitleGravity(Gravity.END | Gravity.BOTTOM);
            }

        }

        if (coverBitmap != null) {

            im_title.setImageBitmap(coverBitmap);
            im_title.setScaleType(ImageView.ScaleType.FIT_XY);

            findViewById(R.id.info_text).setVisibility(View.GONE);

        } else {

            // If decoding the large fallback image runs out of memory, a collection is requested
            // and a second drawable is used instead.
            try {
                im_title.setImageResource(R.drawable.iul_bbagm);
                im_title.setScaleType(ImageView.ScaleType.FIT_XY);
            } catch (OutOfMemoryError e) {
                System.gc();
                im_title.setImageResource(R.drawable._lmepruabewvi);
                im_title.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        if (tagArtist != null)
            tagArtist.setText(artist);

        if (tagAlbum != null)
            tagAlbum.setText(album);

        if (tagAlbumArtist != null)
            tagAlbumArtist.setText(album_artist);

        if (tagTitle != null)
            tagTitle.setText(song_title);

        if (tagComposer != null)
            tagComposer.setText(composer);

        if (tagGenre != null)
            tagGenre.setText(genre);

        // Passed false here on load, and true when the lyrics add button is pressed in onClick.
        Lyrics.getInstance().getLyrics(this, track, editor, false);
    }

    /**
     * Binds the views and their listeners and sets localized texts and hints. It must run before
     * fillData, which dereferences im_title and the tag views.
     */
    private void init() {
        im_title = (ImageView) findViewById(R.id.im_toolbar_title);
        im_title.setContentDescription(getCustomString(R.string.lheiteclrapetd_lo));

        tagArtist = findViewById(R.id.tag_artist);
        tagArtist.addTextChangedListener(new MyTextWatcher(tagArtist));

        tagAlbum = findViewById(R.id.tag_album);
        tagAlbum.addTextChangedListener(new MyTextWatcher(tagAlbum));

        tagAlbumArtist = findViewById(R.id.tag_album_artist);
        tagAlbumArtist.addTextChangedListener(new MyTextWatcher(tagAlbumArtist));

        tagTitle = findViewById(R.id.tag_title);
        tagTitle.addTextChangedListener(new MyTextWatcher(tagTitle));

        tagComposer = findViewById(R.id.tag_composer);
        tagComposer.addTextChangedListener(new MyTextWatcher(tagComposer));

        tagGenre = findViewById(R.id.tag_genre);
        tagGenre.addTextChangedListener(new MyTextWatcher(tagGenre));

        // The save button and the done menu item both lead to startSaveData.
        Button save = findViewById(R.id.save);
        save.setText(getCustomString(R.string.sa_tavstgen_b));
        save.setOnClickListener(this);

        recyclerView = findViewById(R.id.recommended_images);
        // Horizontal list for cover suggestions; it gets its adapter only in
        // finishLoadImageFromServer.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        lyricsOpenClose = findViewById(R.id.lyrics_open_clos_btn);
        lyricsOpenClose.setOnClickListener(this);

        lyricsAdd = findViewById(R.id.lyrics_add);
        lyricsAdd.setOnClickListener(this);

        lyricsText = findViewById(R.id.lyrics_text);

        ((TextView) findViewById(R.id.info_text)).setText(getCustomString(R.string.stlbtepor__uoabtr_m_danoupulrfsa));

        tagArtist.setHint(getCustomString(R.string.loc_etriaahtrpslde));
        tagAlbumArtist.setHint(getCustomString(R.string.lluthelo_isacdaet_prrmab));
        tagAlbum.setHint(getCustomString(R.string.lhelbmcurapead_lo));
        tagTitle.setHint(getCustomString(R.string.lheiteclrapetd_lo));
        tagComposer.setHint(getCustomString(R.string.elroeo_alrcshdmecppo));
        tagGenre.setHint(getCustomString(R.string.lheenecrrapegd_lo));

        ((TextView) findViewById(R.id.lyrics_title_text)).setText(getCustomString(R.string.nrsmcul_yie));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.done_menu, menu);
        // The done icon is tinted with SRC_IN, so it takes the app bar text color completely.
        menu.findItem(R.id.done_item).getIcon().setColorFilter(appInstance.getColorScheme().getAppBarTextColor(), PorterDuff.Mode.SRC_IN);
        menu.findItem(R.id.done_item).setTitle(getCustomString(R.string.tsebvtno_au));
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                startSaveData();
                break;
            case R.id.upload_image_button_tageditor:
                showChooserDialogForGetImage();
                break;

            // Toggles the lyrics text and swaps the arrow icon; displayLyrics uses the same pair
            // of icons, so the two stay in step.
            case R.id.lyrics_open_clos_btn:
                if (lyricsText.getVisibility() == View.VISIBLE) {
                    lyricsText.setVisibility(View.GONE);
                    lyricsOpenClose.setImageResource(R.drawable.rdowrwib_klaryakcn_bcoeao__d);
                } else {
                    lyricsText.setVisibility(View.VISIBLE);
                    lyricsOpenClose.setImageResource(R.drawable.y_ol_dkepau_ai_okccrwabrbr);
                }
                break;

            // Passes true, which means the lyrics view is expanded when text is found, and a toast
            // is shown when none is found.
            case R.id.lyrics_add:
                Lyrics.getInstance().getLyrics(this, track, editor, true);
                break;
        }
    }

    private Track getTrackFromDataLoader() {

        // Looks the track up by id or by path, following the same API check as the intent extras
        // read in onCreate.
        if (Utils.isHigherThenQApi())
            return appInstance.getDataLoaderInstance().getSongFromDataById(id);
        else
            return appInstance.getDataLoaderInstance().getSongFromDataByPath(path);
    }

    private void showChooserDialogForGetImage() {

        // The positive button opens the device image picker, whose result arrives in
        // onActivityResult; the negative button starts the online cover search.
        CustomDialog chooserDialog = new CustomDialog(this)
                .setTitle(getCustomString(R.string.etagrdtltmim_ugaale_bolir_of_t_))
                .setPositiveButton(getCustomString(R.string.acm_itlnnaecai_tci_o_gls_lolbooedalget), (dialog, which) -> {
                    ImagePicker.getImageFromDevice(this);
                    dialog.dismiss();
                })
                .setNegativeButton(getCustomString(R.string.s_biotolgogancltridnenitne_a_eetlmacte__i), (dialog, which) -> {
                    loadImageFromServer();
                    dialog.dismiss();
                });

        showCustomDialog(chooserDialog);
    }

    private void loadImageFromServer() {
        // Builds the search text from the title and then the artist, skipping each one when it is
        // blank, contains "unknown", or is the read-failure placeholder. For example, title "Song"
        // and artist "Band" give "Song Band"; a placeholder title gives " Band".
        String query = "";

        if (!song_title.trim().isEmpty() && !song_title.contains("unknown")) {

            if (!song_title.equals("Can't read field"))
                query = query + song_title;
        }

        if (!artist.trim().isEmpty() && !artist.contains("unknown")) {

            if (!artist.equals("Can't read field"))
                query = query + " " + artist;
        }

        if (query.isEmpty()) {
            // An empty query skips the network call; finishLoadImageFromServer then shows any
            // earlier suggestions or the not-found dialog.
            finishLoadImageFromServer();
        } else {

            showProgressDialog(getCustomString(R.string.rginlo_ols_goisdgaedapr));
            loadImageFromInternet(query);
        }
    }

    private void loadImageFromInternet(final String query) {

        // Runs the search and every image download off the UI thread, then returns to it to show
        // the results.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ITS itunesSearch = new ITS();

                ArrayList<ITS.ITSItem> imageUrlList = itunesSearch.getMatchImageUrlList(query);

                // recommendedCovers is replaced only when the search returns items, so an empty or
                // null result keeps any earlier list.
                if (imageUrlList != null && imageUrlList.size() > 0) {

                    recommendedCovers = new ArrayList<>();

                    // Each cover is downloaded and decoded one after another; a decode that
                    // returns null or throws drops that item, so the list holds only items that
                    // have a bitmap.
                    for (ITS.ITSItem item : imageUrlList) {
                        try {
                            URL urlDownload = new URL(item.coverUrl);

                            BitmapFactory.Options o = new BitmapFactory.Options();
                            Bitmap bitmap = BitmapFactory.decodeStream(urlDownload.openStream(), null, o);

                            if (bitmap != null) {
                                item.bitmap = bitmap;
                                recommendedCovers.add(item);
                            }

                        } catch (Exception e) {
                            Utils.printStackTraceOnlyForDebug(e);
                        }
                    }
                }

                // Posted even when nothing was found, so the progress dialog is always closed by
                // finishLoadImageFromServer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishLoadImageFromServer();
                    }
                });
            }
        }).start();
    }

    /**
     * Closes the progress dialog, then handles the code on the UI thread. Code 1 starts a
     * storage-access request, code 2 shows the fatal dialog that finishes the activity, and any
     * other code does nothing more.
     */
    public void showErrorDialog(final int MODE) {
        dismissProgressDialog();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (MODE) {
                    // 1: no write access, ask the user for storage access
                    case 1:

                            // On the newer API, access is requested through a document tree from
                            // StorageHelper; otherwise the base class's getSdcardWrittableUri is
                            // used.
                            if (Utils.isHigherThenQApi()) {
                                StorageHelper storageHelper = StorageHelper.getInstance();
                                storageHelper.openDocumentTree(TagEditorActivity.this);
                            } else {
                                getSdcardWrittableUri();
                            }

                        break;

                    case 2:
                        showFatalErrorDialog();
                        break;
                }
            }
        });
    }

    private void finishLoadImageFromServer() {
        // A fresh adapter is created on each call, and it reads recommendedCovers directly.
        if (recommendedCovers != null && recommendedCovers.size() > 0) {
            ImageAdapter imageAdapter = new ImageAdapter();
            recyclerView.setAdapter(imageAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            dismissProgressDialog();
        } else {
            // With no suggestions, a dialog is shown unless the activity is finishing; its button
            // has no listener of its own.
            dismissProgressDialog();
            if (!isFinishing()) {

                CustomDialog customDialog = new CustomDialog(this)
                        .setTitle(getCustomString(R.string._odngmc_leeuishottifa_tdalno_))
                        .setMessage(getCustomString(R.string.mtpic_igdth_lauaecnak_dosg_))
                        .setCancelable(true)
                        .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), null);

                showCustomDialog(customDialog);
            }
        }
    }

    /**
     * Receives the bitmap requested in onActivityResult. Only code 5 is handled; a non-null bitmap
     * becomes the cover and is shown at once.
     */
    @Override
    public boolean handleMessage(Message message){

        if(message.what == 5){

            // The payload replaces coverBitmap even when it is null; in that case the header keeps
            // its old image and false is returned.
            coverBitmap = (Bitmap)(message.obj);

            if(coverBitmap != null) {
                im_title.setImageBitmap(coverBitmap);
                return true;
            }
        }
        return false;
    }

    /**
     * Lists recommendedCovers as thumbnails. The adapter itself is the click listener for every
     * item view, and a click opens a dialog where the cover and selected suggested tags can be
     * applied.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> implements View.OnClickListener {

        class ImageViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;

            ImageViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.image);
            }

            public void bind(ITS.ITSItem item) {

                imageView.setImageBitmap(item.bitmap);
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.cover_image_item, parent, false);

            // One shared listener is attached to each item view; the clicked position is recovered
            // in onClick.
            view.setOnClickListener(this);

            ImageViewHolder viewHolder = new ImageViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {

            ITS.ITSItem item = recommendedCovers.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return recommendedCovers.size();
        }

        @Override
        public void onClick(View v) {

            // The adapter position of the clicked child is used to pick the suggestion.
            int itemPosition = recyclerView.getChildAdapterPosition(v);

            ITS.ITSItem item = recommendedCovers.get(itemPosition);

            View view = LayoutInflater.from(TagEditorActivity.this).inflate(R.layout.tag_recommend_item, null);

            ImageView imageView = view.findViewById(R.id.im_title);
            imageView.setImageBitmap(item.bitmap);

            LinearLayout trackHolder = view.findViewById(R.id.track_holder);
            LinearLayout artistHolder = view.findViewById(R.id.artist_holder);
            LinearLayout albumHolder = view.findViewById(R.id.album_holder);
            LinearLayout genreHolder = view.findViewById(R.id.genre_holder);

            CheckBox chbTrack = view.findViewById(R.id.chbTrack);
            CheckBox chbArtist = view.findViewById(R.id.chbArtist);
            CheckBox chbAlbum = view.findViewById(R.id.chbAlbum);
            CheckBox chbGenre = view.findViewById(R.id.chbGenre);

            EditText etTrack = view.findViewById(R.id.etTrack);
            etTrack.setHint(getCustomString(R.string.lheiteclrapetd_lo));
            EditText etArtist = view.findViewById(R.id.etArtist);
            etArtist.setHint(getCustomString(R.string.loc_etriaahtrpslde));
            EditText etAlbum = view.findViewById(R.id.etAlbum);
            etAlbum.setHint(getCustomString(R.string.lhelbmcurapead_lo));
            EditText etGenre = view.findViewById(R.id.etGenre);
            etGenre.setHint(getCustomString(R.string.lheenecrrapegd_lo));

            // A suggested field row is hidden when the suggestion is empty or equals the current
            // value, so only differing values are offered.
            if (item.track.isEmpty() || item.track.equals(song_title)) {
                trackHolder.setVisibility(View.GONE);
            } else {
                etTrack.setText(item.track);
            }

            if (item.artist.isEmpty() || item.artist.equals(artist)) {
                artistHolder.setVisibility(View.GONE);
            } else {
                etArtist.setText(item.artist);
            }

            if (item.album.isEmpty() || item.album.equals(album)) {
                albumHolder.setVisibility(View.GONE);
            } else {
                etAlbum.setText(item.album);
            }

            if (item.genre.isEmpty() || item.genre.equals(genre)) {
                genreHolder.setVisibility(View.GONE);
            } else {
                etGenre.setText(item.genre);
            }

            CustomDialog customDialog = new CustomDialog(TagEditorActivity.this)
                    .setContentView(view)
                    .setPositiveButton(getCustomString(R.string.otunt_bko), (dialog, which) -> {
                        // Confirming always takes the suggested cover; tags are applied only for
                        // checked boxes, and setting them on the tag views updates the matching
                        // fields through their watchers.
                        coverBitmap = item.bitmap;
                        im_title.setImageBitmap(coverBitmap);

                        if (chbTrack.isChecked())
                            tagTitle.setText(item.track);

                        if (chbArtist.isChecked())
                            tagArtist.setText(item.artist);

                        if (chbAlbum.isChecked())
                            tagAlbum.setText(item.album);

                        if (chbGenre.isChecked())
                            tagGenre.setText(item.genre);

                        dialog.dismiss();
                    })
                    .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), null);

            showCustomDialog(customDialog);
        }
    }

    /**
     * Copies the edited text into the String field chosen by the watched view's id. Only
     * afterTextChanged does any work.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        MyTextWatcher(View v) {
            this.view = v;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.tag_album:
                    album = editable.toString();
                    break;
                case R.id.tag_title:
                    song_title = editable.toString();
                    break;
                case R.id.tag_artist:
                    artist = editable.toString();
                    break;
                case R.id.tag_genre:
                    genre = editable.toString();
                    break;
                case R.id.tag_composer:
                    composer = editable.toString();
                    break;
                case R.id.tag_album_artist:
                    album_artist = editable.toString();
                    break;
            }
        }
    }

    /**
     * Empty text, or text equal to the localized string that is also shown as the toast, counts as
     * no lyrics: the add button is shown and the toggle and text are hidden. A toast appears only
     * when expansion was forced.
     */
    public void displayLyrics(String data, boolean forceExpanding){
        if (data.isEmpty() || data.equals(getCustomString(R.string.tyeacaarn_ibsoilvll_))) {

            lyricsAdd.setVisibility(View.VISIBLE);
            lyricsOpenClose.setVisibility(View.GONE);
            lyricsText.setVisibility(View.GONE);

            if (forceExpanding) {

                CustomToast.makeText(this, getCustomString(R.string.tyeacaarn_ibsoilvll_), 1).show();
            }

        } else {
            lyricsAdd.setImageResource(R.drawable._erahrk_lfseccbi);

            lyricsOpenClose.setVisibility(View.VISIBLE);
            // With lyrics present, the toggle icon and the text visibility both follow
            // forceExpanding, matching the states that onClick switches between.
            lyricsOpenClose.setImageResource(forceExpanding ? R.drawable.y_ol_dkepau_ai_okccrwabrbr : R.drawable.rdowrwib_klaryakcn_bcoeao__d);
            lyricsText.setText(data);
            lyricsText.setVisibility(forceExpanding ? View.VISIBLE : View.GONE);
        }
    }

}
