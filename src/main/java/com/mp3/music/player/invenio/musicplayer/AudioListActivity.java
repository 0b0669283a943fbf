/*
 * Runs the main tabbed music screen on top of AbstractAudioListActivity. It routes drawer picks,
 * with some of them gated on billing state, and dispatches activity results by request code.
 * Fragments are refreshed by tab id through the pager adapter, and the search box is wired to the
 * web tab (id 5) for suggestions and queries. It moves a wide background image in step with page
 * scrolling and shrinks an upload button as the app bar collapses. It also parses a
 * divider-separated server config into ints and hands them to the adapter, preferring the stored
 * copy unless a newer config constant arrives.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.a.PartnersActivity;
import com.mp3.music.player.invenio.a.billing.BillingHelper;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.backup.BackUpActivity;
import com.mp3.music.player.invenio.musicplayer.fragments.MyFragment;
import com.mp3.music.player.invenio.musicplayer.fragments.WebListFragment;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Playlist;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.ringtonemaker.RingtoneItemWrapper;
import com.mp3.music.player.invenio.utils.LoadLibrary;
import com.mp3.music.player.invenio.utils.LocalMediaStore;
import com.mp3.music.player.invenio.utils.ScannerWrapper;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.WebPreferences;
import com.mp3.music.player.invenio.web.dd.DDR;
import com.mp3.music.player.invenio.web.musicServers.yt.CaptchaWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class AudioListActivity extends AbstractAudioListActivity {

    /**
     * Percentage of app-bar collapse at or above which the upload button is scaled to zero and
     * disabled, and below which it is restored.
     */
    private static final int PERCENTAGE_TO_SHOW_IMAGE = 20;

    /**
     * Total scroll range of the app bar, read on the first offset callback and then reused; zero
     * means it has not been read yet.
     */
    private int mMaxScrollSize;

    /**
     * Current visibility state of the upload button, so the scale animation runs only when the
     * collapse percentage crosses the threshold rather than on every offset event.
     */
    private boolean mIsImageHidden;

    /**
     * Suggestion adapter for the search box, created in onCreateOptionsMenu; delegateSearch uses
     * it, so the options menu must be built before any query is delegated.
     */
    private SimpleCursorAdapter searchAdapter;
    /**
     * Set to 1 by result code 197548 of request 55; onResume consumes it, resets it to -1 and
     * recreates the activity.
     */
    private int needRecreate = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        closeNavDrawer();
        BillingHelper billingHelper = new BillingHelper();
        billingHelper.checkIfUserHadPurchasedPRO();
        switch (id) {
            case R.id.buy_pro:
                askToBuyProVersion();
                return true;
            case R.id.equalizer:
                if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) {
                    askToBuyProVersion();
                } else {
                    startActivity(new Intent(this, EqualizerActivity.class));
                    closeNavDrawer();
                }
                return true;
            case R.id.nav_backup:
                if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) {
                    askToBuyProVersion();
                } else {
                    startActivity(new Intent(this, BackUpActivity.class));
                }
                return true;
            case R.id.nav_consent:
                try {
                    // The consent wrapper is found by name at runtime and its no-arg constructor
                    // and showConsentForm(HasAdvertisingActivity) are invoked reflectively. Any
                    // exception, such as the class being absent, is printed and the item still
                    // counts as handled.
                    Class c = Class.forName("com.mp3.music.player.invenio.a.ConsentFormWrapper");
                    Object consentFormWrapper = c.getConstructor().newInstance();
                    Method m = c.getMethod("showConsentForm", HasAdvertisingActivity.class);
                    m.invoke(consentFormWrapper, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.partners:
                startActivity(new Intent(this, PartnersActivity.class));
                return true;
            case R.id.timerSleep:
                if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) {
                    askToBuyProVersion();
                } else {
                    callTimerDialog();
                }
                return true;
        }
        return super.onNavigationItemSelected(item);
    }

    @Override
    protected void onResume() {
        // onActivityResult runs before onResume, so a recreate requested there is done here. The
        // flag is cleared before posting so a second resume cannot queue another recreate.
        if (needRecreate == 1) {
            needRecreate = -1;
            // The Handler binds to the current thread's looper, so recreate runs on the main
            // thread after this onResume, including super.onResume, has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }

            }, 1L);
        }


        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The base class creates searchView before this point. Focus changes are forwarded to the
        // web fragment only while the web tab is showing. If that call throws, the pager falls
        // back to position 3.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                int position = viewPager.getCurrentItem();
                // compare checks whether the tab at a pager position holds the given fragment id;
                // ids and positions differ because the tab order can change.
                if (adapter.compare(position, 5)) {
                    try {
                        ((WebListFragment) adapter.getItemById(5)).invalidatePropertySearch(b);
                    } catch (Exception e) {
                        e.printStackTrace();
                        viewPager.setCurrentItem(3);
                    }
                }
            }
        });


        final String[] from = new String[]{"text"};
        final int[] to = new int[]{android.R.id.text1};

        // Suggestions start from an empty cursor; SimpleCursorAdapter needs the _id column, and
        // "text" is the column bound to text1.
        String[] columns1 = new String[]{BaseColumns._ID, "text"};
        MatrixCursor cursor = new MatrixCursor(columns1);

        // Value 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
        int flags = 2;
        searchAdapter = new SimpleCursorAdapter(this,
                R.layout.simple_list_item, cursor, from, to, flags);

        searchView.setSuggestionsAdapter(searchAdapter);

        SearchView.OnSuggestionListener listener = new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                // Returning false keeps the SearchView's default handling when a suggestion is
                // only highlighted.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int i) {
                // Returning true tells the SearchView the click is handled here, so its default
                // suggestion handling is skipped.
                setQueryFromSuggestionList(i);
                return true;
            }
        };
        searchView.setOnSuggestionListener(listener);

        return true;
    }

    /**
     * Does nothing unless the web tab is current. The suggestion at the clicked position is
     * fetched from the web fragment and set with submit true, so the query is also submitted.
     */
    protected void setQueryFromSuggestionList(int position) {
        int _WEB = 5;
        if (adapter.compare(viewPager.getCurrentItem(), _WEB)) {
            WebListFragment f = (WebListFragment) adapter.checkItemById(_WEB);
            String suggestion = String.valueOf(f.getSuggestByPosition(position));
            searchView.setQuery(suggestion, true);
        }
    }

    @Override
    public void refreshAdapterAfterImagePicker(Entity entity) {
        MyFragment f = adapter.getItemById(entity.KIND);
        if (f != null) {
            f.refreshAdapter(entity, -6, "0.4449");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        Utils.logForDebug(LOG_TAG, "ON ACTIVITY RESULT");

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
                // After an accepted pick, the tabs passed here are refreshed before the returned
                // data is passed on to the audio editor.
                if (resultCode == Activity.RESULT_OK) {
                    adapter.refreshCertainPosition(1);
                    adapter.refreshCertainPosition(LocalTrack.ID);
                    new RingtoneItemWrapper(this).callAudioEditorActivity(data);
                }
                break;
            case 55:
                // For this result the progress colour is applied at once, while the full recreate
                // waits for onResume through needRecreate.
                if (resultCode == 197548) {
                    PlayerControllerView pcv1 = appInstance.getPlayerControllerView();
                    if (pcv1 != null) {
                        pcv1.initProgressColor();
                    }
                    needRecreate = 1;
                } else if (resultCode == Activity.RESULT_OK) {
                    // When isLibAvailable("scanner") is false, a ScannerWrapper scan runs and
                    // reloads data on completion. Otherwise the local media database is reset and
                    // all media reloaded on a background thread.
                    if (!LoadLibrary.getInstance().isLibAvailable("scanner")) {
                        ScannerWrapper sw = new ScannerWrapper(this, null);
                        sw.startScanner(new ScannerWrapper.CustomScannerListener() {
                            @Override
                            public void _onScanCompleted(String pathDir, Uri scannedUri, ArrayList<String> retryInfo) {
                                refreshDataLoader();
                            }
                        });
                    } else {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                LocalMediaStore.getInstance().resetDataBase();
                                // Passing -1 as the fragment id asks the data loader for a load
                                // that is not tied to one tab; the pager is rebuilt afterwards.
                                RingtoneApplication.getApplicationInstance().getDataLoaderInstance().loadMediaData(
                                        new DataLoaderProgress(
                                                AudioListActivity.this),
                                        -1, null, true);
                                // The pager is rebuilt on the UI thread because views may only be
                                // touched from the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setupViewPager(viewPager);
                                    }
                                });
                            }
                        };
                        Thread t = new Thread(runnable);
                        t.setPriority(Thread.MAX_PRIORITY);
                        t.start();
                    }
                } else if (resultCode == 855) {
                    Utils.logForDebug(LOG_TAG, ">>>>>>>>>>> TAB ORGANIZER");
                    setupViewPager(viewPager);
                    invalidateOptionsMenu();
                }
                break;
            case 1111:
                if (resultCode == 5820784) {
                    // Missing extras default to -1L and -1; kind -1 matches neither case in
                    // setActivityResultRedirect, so nothing happens.
                    setActivityResultRedirect(data.getLongExtra("redirect_ent_id", -1L),
                            data.getIntExtra("redirect_id", -1));
                } else if (resultCode == 235) {
                    // Shows a toast, then reloads data for the fragment id of the current tab on a
                    // new thread.
                    CustomToast.makeText(this, getCustomString(R.string.rrero), Toast.LENGTH_SHORT).show();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            RingtoneApplication.getApplicationInstance().getDataLoaderInstance().loadMediaData(new DataLoaderProgress(AudioListActivity.this, true),
                                    adapter.getItemByPosition(viewPager.getCurrentItem()).FRAGMENT_ID, null, true);
                        }
                    };
                    Thread t = new Thread(runnable);
                    t.start();
                } else if (resultCode == Activity.RESULT_OK) {
                    // Rebuilds the pager, then re-initialises the player view with the current
                    // song when both the song and the view exist.
                    setupViewPager(viewPager);
                    PlayerControllerView pcv = appInstance.getPlayerControllerView();
                    Track t = appInstance.getMusicServiceHelper().getSong();
                    if (t != null && pcv != null)
                        pcv.initPlayerView(t);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        MyFragment organizerFragment;

        if (adapter != null) {
            organizerFragment = adapter.checkItemById(1);
            if (organizerFragment != null) {
                organizerFragment.recreateAdapter();
            }
            organizerFragment = adapter.checkItemById(4);
            if (organizerFragment != null) {
                organizerFragment.recreateAdapter();
            }


            organizerFragment = adapter.checkItemById(5);
            if (organizerFragment != null) {
                organizerFragment.onOrientationChanged();
            }
        }
        initBackgroundImageView();
    }

    @Override
    public void addToPlaylistCallback(Entity entity, Track track) {
        if (adapter.checkItemById(4) != null) {
            adapter.getItemById(4).refreshAdapter(entity, -4, "0.44412");
        }
    }

    @Override
    public void removeEntityCallback(ListHolder<Entity> entityList, ListHolder<Entity> deletedEntities) {
        MyFragment fragment = null;
        for (Entity entity : entityList) {
            if (fragment == null) {
                fragment = adapter.checkItemById(entity.KIND);
            }
            if (fragment != null) {
                fragment.refreshAdapter(entity, -2, "0.44413");
            } else {
                try {
                    LocalTrack track = (LocalTrack) entityList.get(0);
                    RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList().remove(track);
                    super.removeEntityCallback(entityList, deletedEntities);
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                }
                return;
            }
        }
        // When the deletion came from a tab other than id 3, the deleted entities are also removed
        // from the full song list and tab 3 is refreshed to match.
        if (fragment != null && fragment.FRAGMENT_ID != 3) {
            appInstance.getDataLoaderInstance().getFullSongList().removeAll(deletedEntities);
            MyFragment f = adapter.checkItemById(3);
            if (f != null) {
                f.refreshAdapter(null, -1, "0.44414");
            }
        }
        if (adapter.checkItemById(5) != null) {
            adapter.getItemById(5).refreshAdapter(null, -1, "0.44444657");
        }
        super.removeEntityCallback(entityList, deletedEntities);
    }

    @Override
    public void renameEntityCallback(Entity[] entities) {
        super.renameEntityCallback(entities);
        Entity targetEntity = entities[0];
        if (entities[1] != null) {
            ListHolder entitiesList = null;
            switch (targetEntity.KIND) {
                case 0:
                    entitiesList = appInstance.getDataLoaderInstance().getAlbumList();
                    break;
                case 2:
                    entitiesList = appInstance.getDataLoaderInstance().getArtistList();
                    break;
                case 4:
                    entitiesList = appInstance.getDataLoaderInstance().getPlaylistSList();
                    break;
            }
            if (entitiesList != null) {
                int position = entitiesList.indexOf(entities[1]);
                if (position >= 0) {
                    adapter.refreshAdapter(entitiesList.get(position), -2, "0.44419");
                }
            }
        }
        adapter.refreshAdapter(targetEntity, -4, "0.44420");
    }

    @Override
    public void addPlaylistCallback(Entity entity) {
        if (entity != null) {
            adapter.getItemById(4).refreshAdapter(entity, -3, "0.44415");
        } else {
            int sizeOfPlaylistList = appInstance.getDataLoaderInstance().getPlaylistSList().size();
            Playlist pl1 = new Playlist(-1L, "buffer");
            adapter.getItemById(4).refreshAdapter(pl1, -3, "0.44416");
        }
    }

    @Override
    public void setActivityResultRedirect(long entityId, int DETAIL_KIND_REQUEST) {

        ListHolder entityCollection = null;
        int fragmentNumber = -1;
        switch (DETAIL_KIND_REQUEST) {
            case 2:
                entityCollection = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getArtistList();
                fragmentNumber = 2;
                break;
            case 0:
                entityCollection = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getAlbumList();
                fragmentNumber = 0;
                break;
        }
        if (fragmentNumber < 0 || entityCollection == null || entityCollection.size() <= 0) {
            return;
        }
        // fragmentNumber is a tab id: the pager shows it at the position the tab order gives it.
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.compare(position, fragmentNumber))
                viewPager.setCurrentItem(position);
        }
        Entity e = null;
        for (Object o : entityCollection) {
            Entity currentEntity = (Entity) o;
            if (currentEntity.getLongId() == entityId) {
                e = currentEntity;
                break;
            }
        }
        if (e != null)
            loadContent(e);

    }

    /**
     * Can be called from any thread: on the main thread the refresh runs at once, otherwise it is
     * posted with runOnUiThread. Nothing happens when the web tab has no fragment.
     */
    public void refreshWeblistProgress(final Track track, final int position) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MyFragment f = adapter.checkItemById(5);
                if (f != null) {
                    f.refreshAdapter(track, -8, position, "0.44430");
                }
            }
        };
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else
            runOnUiThread(runnable);
    }

    /**
     * Asks the web tab, if it exists, to run performSearch with a null query.
     */
    public void showMoreClick() {
        WebListFragment fragment = (WebListFragment) adapter.checkItemById(5);
        if (fragment != null) {
            fragment.performSearch(null);
        }
    }

    @Override
    public void onBackPressed() {
        if (dismissCustomDialog()) return;
        else if (CaptchaWebView.getInstance().isOpen()) {
            CaptchaWebView.getInstance().cancel(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void init() {
        super.init();
        if (viewPager != null) {
            final FloatingActionButton fab = findViewById(R.id.add_palylist_floating_button);
            if (fab != null) fab.hide();
            final HorizontalScrollView scrollView = findViewById(R.id.scroll_view);
            initBackgroundImageView();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    int pos = i;
                    // Pager offset in pixels is width times page index plus pixel offset, scaled
                    // by computeFactor. Example: background 1500, pager 1000, six tabs gives a
                    // factor of 500/5000 = 0.1; page 2 with 300 px offset scrolls to
                    // (2000+300)*0.1 = 230.
                    int scrollPos = (int) ((viewPager.getWidth() * pos + i1) *
                            computeFactor());
                    scrollView.scrollTo(scrollPos, 0);
                }

                @Override
                public void onPageSelected(int i) {
                    // The selected position is saved; setupViewPager reads it back to decide
                    // whether the web tab is showing.
                    GlobalPreferences.getInstance().setViewPagerPosition(i);
                    if (adapter.compare(i, 4)) {
                        if (fab != null)
                            fab.show();
                    } else {
                        if (fab != null)
                            fab.hide();
                    }

                    MenuItem searchItem = schooser;

                    // Landing on the web tab triggers ad resolution; the trailing 2, 3 and 4
                    // passed in this file differ by call site.
                    if (adapter.compare(i, 5)) {
                        resolveAdvertising(true, true, true, true, 2);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                // Ratio of the background overflow width to the total scrollable pager width
                private float computeFactor() {
                    ImageView backgroundImage = findViewById(R.id.background_image);
                    return (float) (backgroundImage.getWidth() - viewPager.getWidth()) / (viewPager.getWidth() * (viewPager.getAdapter().getCount() - 1));
                }
            });
        }

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The upload button is looked up on every offset event and may be absent, so
                    // each use is null-checked.
                    FloatingActionButton fab = findViewById(R.id.upload_image_button_content);

                    if (mMaxScrollSize == 0)
                        mMaxScrollSize = appBarLayout.getTotalScrollRange();

                    // Example: a scroll range of 400 and an offset of -100 give 25, which is at or
                    // above 20, so the button is hidden.
                    int currentScrollPercentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;

                    if (currentScrollPercentage >= PERCENTAGE_TO_SHOW_IMAGE) {
                        if (!mIsImageHidden) {
                            mIsImageHidden = true;
                            if (fab != null) {
                                ViewCompat.animate(fab).scaleY(0).scaleX(0).start();
                                fab.setEnabled(false);
                            }
                        }
                    }

                    if (currentScrollPercentage < PERCENTAGE_TO_SHOW_IMAGE) {
                        if (mIsImageHidden) {
                            mIsImageHidden = false;
                            if (fab != null) {
                                ViewCompat.animate(fab).scaleY(1).scaleX(1).start();
                                fab.setEnabled(true);
                            }
                        }
                    }


                    // On every offset change, each ImageButton in the toolbar is tinted with the
                    // app-bar text colour using SRC_IN.
                    for (int i = 0; i < toolbar.getChildCount(); i++) {
                        View v = toolbar.getChildAt(i);
                        if (v instanceof ImageButton) {
                            ((ImageButton) v).setColorFilter(appInstance.getColorScheme().getAppBarTextColor(), PorterDuff.Mode.SRC_IN);
                        }
                    }
                }
            });

        }
        new DDR();
        // An unfinished backup or restore is offered again when the app starts.
        BackUpHelper.getInstance().checkForNotFinishedProcessAndContinueIt(this);
    }

    /**
     * In landscape the view is a square of the screen width using FIT_XY. In portrait it is 600 dp
     * wide, rounded to pixels (density 2.0 gives 1200.5, cast to 1200), and screen-height tall.
     */
    private void initBackgroundImageView() {
        ImageView backgroundImage = findViewById(R.id.background_image);
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            backgroundImage.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
            backgroundImage.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
            scaleType = ImageView.ScaleType.FIT_XY;
            backgroundImage.setBackgroundColor(Color.RED);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            backgroundImage.getLayoutParams().width = (int)
                    (600 * getResources().getDisplayMetrics().density + 0.5f);
            backgroundImage.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
        }


        // Id -1 uses a readable file named "background" in the files dir, else a solid colour from
        // the colour scheme. Id -2 uses a bundled drawable with FIT_XY. Any other id loads the
        // drawable named "background" followed by the id.
        if (GlobalPreferences.getInstance().getBackgroundImageId() == -1) {
            File file = new File(RingtoneApplication.getApplicationInstance().getFilesDir(), "background");
            if (file.exists() && file.canRead()) {
                backgroundImage.setImageDrawable(BitmapDrawable.createFromPath(file.getPath()));
                backgroundImage.setScaleType(scaleType);
            } else {
                backgroundImage.setBackgroundColor(RingtoneApplication
                        .getApplicationInstance().getColorScheme().getBackgroundColor());
            }
        } else if (GlobalPreferences.getInstance().getBackgroundImageId() == -2) {
            backgroundImage.setImageDrawable(ContextCompat
                    .getDrawable(this, R.drawable.btaoudenkprcrage_));
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("background" + GlobalPreferences.getInstance()
                    .getBackgroundImageId(), "drawable", getPackageName());
            backgroundImage.setImageResource(resourceId);
            backgroundImage.setScaleType(scaleType);
        }
    }

    @Override
    protected void setNavDrawerItemTitles(NavigationView navigationView) {
        navigationView.getMenu().findItem(R.id.equalizer).setTitle(getCustomString(R.string.aewzu_rairqereld));
        navigationView.getMenu().findItem(R.id.timerSleep).setTitle(getCustomString(R.string.feesr_redelw_mair_prto));
        navigationView.getMenu().findItem(R.id.nav_backup).setTitle(getCustomString(R.string.ilkpeua_bttc));
        navigationView.getMenu().findItem(R.id.nav_record).setTitle(getCustomString(R.string.er_iuoc_wreadardrdo));
        if (navigationView.getMenu().findItem(R.id.nav_utils) != null)
            navigationView.getMenu().findItem(R.id.nav_utils).setTitle(getCustomString(R.string.siutl));
        if (navigationView.getMenu().findItem(R.id.partners) != null)
            navigationView.getMenu().findItem(R.id.partners).setTitle(getCustomString(R.string.ansrpret));
        if (navigationView.getMenu().findItem(R.id.nav_consent) != null) {
            Utils.logForDebug(LOG_TAG, "!!!!!!!!!!!!2");
            navigationView.getMenu().findItem(R.id.nav_consent).setVisible(false);
        }
    }


    /**
     * Shows or hides the equalizer item; does nothing while the navigation view is not yet set.
     */
    private void displayEqualizerItemInNavDrawer(boolean isRecordFragment) {
        if (navigationView != null) {
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.equalizer);
            menuItem.setVisible(isRecordFragment);
        }
    }

    @Override
    protected boolean delegateSearch(String query, boolean isSearch) {
        int position = viewPager.getCurrentItem();
        if (adapter.compare(position, 5)) {
            if (isSearch)
                ((WebListFragment) adapter.getItemById(5)).performSearch(query);
            else
                ((WebListFragment) adapter.getItemById(5)).onQueryTextChanged(query, searchAdapter);
        } else {
            String[] columns1 = new String[]{BaseColumns._ID, "text"};
            MatrixCursor cursor = new MatrixCursor(columns1);
            // changeCursor also closes the cursor it replaces.
            searchAdapter.changeCursor(cursor);
            return false;
        }
        return true;
    }

    @Override
    protected boolean searchViewIsEnabled(){
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null) {
            CustomToast.makeText(this, getCustomString(R.string.nooonecn_cnti), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    protected void upplyServersLocationFromPreferences() {
        int[] intInfo = convertToInt(Utils.splitNonRegex(WebPreferences.getInstance().getServerConfig(),
                SecureConstants.getInstance().DYNAMIC_DATA_DIVIDER));
        if (adapter != null)
            adapter.setWebSearchInfo(intInfo);
    }

    /**
     * The response must parse fully and have more than two fields. The second-to-last field is
     * stored as the mode, and the last is the config constant. Only a positive constant that
     * differs from the stored one replaces the stored constant and config; otherwise the stored
     * config is parsed and used. Example: fields 10, 20, 1, 7 with stored constant 5 save mode 1,
     * constant 7 and the raw answer, and pass [10, 20, 1, 7].
     */
    public void onReceiveServersLocation(String answer) {
        int intArray[];
        WebPreferences prefs = WebPreferences.getInstance();
        String infoString[] = Utils.splitNonRegex(answer, SecureConstants.getInstance().DYNAMIC_DATA_DIVIDER);
        intArray = convertToInt(infoString);
        if (intArray != null && infoString.length > 2) {
            prefs.putYoutubeMode(intArray[intArray.length - 2]);
            int configConst = intArray[intArray.length - 1];
            if (configConst > 0 && configConst != prefs.getServerConfigConst()) {
                prefs.putServerConfigConst(configConst);
                prefs.putServerConfig(answer);
            } else {
                intArray = convertToInt(Utils.splitNonRegex(prefs.getServerConfig(),
                        SecureConstants.getInstance().DYNAMIC_DATA_DIVIDER));
            }
        } else {
            intArray = convertToInt(Utils.splitNonRegex(prefs.getServerConfig(),
                    SecureConstants.getInstance().DYNAMIC_DATA_DIVIDER));
        }
        if (adapter != null)
            adapter.setWebSearchInfo(intArray);
    }

    /**
     * Parsing is all-or-nothing: any field that is not an integer returns null, and an empty array
     * gives an empty int array. The array itself must be non-null, since its length is read
     * outside the try.
     */
    public int[] convertToInt(String[] stringArray) {
        int[] intArray = new int[stringArray.length];

        try {
            for (int i = 0; i < stringArray.length; i++) {
                intArray[i] = Integer.valueOf(stringArray[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            intArray = null;
        }
        return intArray;
    }

    /**
     * Returns the activity's shared search view whatever fragment is passed.
     */
    public SearchView getSearchView(WebListFragment fragment) {
        return searchView;
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        super.setupViewPager(viewPager);
        if (adapter.compare(GlobalPreferences.getInstance().getViewPagerPosition(), 5)) {
            resolveAdvertising(true, true, true, true, 3);
        }
        upplyServersLocationFromPreferences();
    }

    /**
     * Ad resolution is skipped while the activity is paused.
     */
    public void resolveAds() {
        if (!isInPauseNow())
            resolveAdvertising(true, true, true, true, 4);
    }

    @Override
    public void initMediumRectangleIfAdapterInitializeAndHasResults() {
        if (adapter != null)
            adapter.initMediumRectangleIfAdapterInitializeAndHasResults();
    }

    @Override
    public boolean mediumRectangleReady(View view) {
        Utils.logForDebug(LOG_TAG, "medium rectangle ready <<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>");
        if (adapter != null) {
            adapter.setMediumRectangleView(view);
            return true;
        }
        return false;
    }

    @Override
    public void removeMediumRectangleView(){
        if (adapter != null) {
            adapter.removeMediumRectangleViewView();
        }
    }
}
