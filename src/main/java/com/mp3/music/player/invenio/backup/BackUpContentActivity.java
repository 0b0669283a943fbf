/*
 * Lets the user choose which tracks go into the backup and saves that choice. onCreate seeds
 * multicheckedList from the full song list, skipping tracks whose backupStatus is -1 unless
 * auto-backup of new tracks is on, and falling back to every track if that leaves nothing. The
 * pager adapter, the detail view opened by showContentHolder and this activity all work on that
 * one list and call showSelectedInfo to refresh the count. Saving, from the save button or the
 * leave dialog, marks every track 2 or -1, sets the auto-backup flag and stores the whole library
 * through DataBaseHelper before finishing.
 */
package com.mp3.music.player.invenio.backup;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.backup.ui.BackUpContentView;
import com.mp3.music.player.invenio.backup.ui.Item;
import com.mp3.music.player.invenio.backup.ui.MyAdapter;
import com.mp3.music.player.invenio.backup.ui.ViewPagerAdapter;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.musicplayer.view.RtlViewPager;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.util.ArrayList;

public class BackUpContentActivity extends NeedPermissionActivity implements View.OnClickListener{
    private ArrayList<String> backedUpList;
    /**
     * Tracks currently ticked for backup. getMulticheckedList returns this same object, so
     * adapters and views that edit it change what gets saved here.
     */
    private ListHolder<LocalTrack> multicheckedList =  new ListHolder<>();
    private RtlViewPager viewPager;
    private ViewPagerAdapter adapter;
    private TextView tvSelected;
    private RelativeLayout entityContentHolder;
    private BackUpContentView backUpContentView;
    private Button save;

    /**
     * Flipped on each tap of the select button and passed to the adapter, so taps alternate
     * between selecting all and clearing all.
     */
    private boolean isAllSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and layout direction are set before super.onCreate so the views inflated
        // afterwards pick them up.
        setTheme(RingtoneApplication.getApplicationInstance().getCustomTheme());
        if (appPrefsInstance.isUseRTLFlag()) {
            getWindow().getDecorView().setLayoutDirection(appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_content_layout);
        if(this.getSupportActionBar()!=null){
            this.getSupportActionBar().hide();
        }
        // getStringArrayListExtra returns null when the launching intent carries no such extra, so
        // getBackedUpList can return null.
        backedUpList = getIntent().getStringArrayListExtra("list");

        findViewById(R.id.top_bar).setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor());

        View btnHome = findViewById(R.id.btn_home);
        View btnSelect = findViewById(R.id.btn_select);
        View btnSortBy = findViewById(R.id.btn_sort_by);

        btnHome.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        btnSortBy.setOnClickListener(this);

        save = findViewById(R.id.btn_save);
        save.setOnClickListener(this);
        // Hidden until displaySaveButton is called.
        save.setVisibility(View.GONE);
        save.setText(this.getCustomString(R.string.tsebvtno_au));

        tvSelected = findViewById(R.id.tv_selected);
        for(LocalTrack track : RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList()) {
            // With auto-backup of new tracks off, tracks marked -1 start unticked. With it on,
            // every track starts ticked.
            if (!BackUpHelper.getInstance().isAutoBackupNewTracks() && track.backupStatus == -1) continue;
            multicheckedList.add(track);
        }
        // If the filter left nothing, every track is ticked. For example, a library whose tracks
        // are all -1 opens fully selected.
        if (multicheckedList.isEmpty()) {
            multicheckedList.addAll(RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList());
        }
        entityContentHolder = findViewById(R.id.entity_content_holder);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter = new ViewPagerAdapter(this, 4));
        // The adapter has four pages, so index 3 opens on the last one.
        viewPager.setCurrentItem(3);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Fills the count label once the views exist. No adapter refresh is needed yet.
        showSelectedInfo(false, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(appInstance.getColorScheme().getPrimaryDarkColor());
        }
    }

    public ArrayList<String> getBackedUpList() {
        return backedUpList;
    }

    public ListHolder<LocalTrack> getMulticheckedList() {
        return multicheckedList;
    }

    /**
     * Back first closes an open custom dialog when dismissCustomDialog returns true, then closes
     * an open detail view. Only with neither open does it fall through to the default handling,
     * without the save prompt the home button gives.
     */
    @Override
    public void onBackPressed() {
        if (dismissCustomDialog()) return;

        if (backUpContentView == null) {
            super.onBackPressed();
        } else {
            hideEntityContentView(backUpContentView.getItemPosition());
        }
    }

    /**
     * While a detail view is open, that view owns the count display. Otherwise the label shows the
     * list size: 12 ticked tracks gives the label text followed by " (12)".
     */
    public void showSelectedInfo(boolean refreshAdapter, Item item){
        Utils.logForDebug(LOG_TAG, "refresh adapter " + refreshAdapter);
        if (backUpContentView == null) {
            String selected = getCustomString(R.string.bl_c_tstaietakrt);
            tvSelected.setText(selected + " (" + multicheckedList.size() + ")");
            if (refreshAdapter) adapter.refreshAdapter(item);
        } else {
            backUpContentView.showSelectedInfo();
        }
    }

    public void displaySaveButton() {
        save.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_select:
                isAllSelected = !isAllSelected;
                adapter.selectAll(isAllSelected);
                showSelectedInfo(true, null);
                break;
            // Marks each library track 2 if its path is in the ticked list and -1 otherwise.
            // Matching is by path, so a separate track object with an equal path still counts as
            // ticked.
            case R.id.btn_save:
                int selectedCount = 0;
                for (LocalTrack track : RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList()) {
                    boolean needSave = false;
                    for (Entity entity : multicheckedList) {
                        if (entity.getPath().equals(track.getPath())) {
                            track.backupStatus = 2;
                            selectedCount++;
                            needSave = true;
                            break;
                        }
                    }
                    if (!needSave) {
                        track.backupStatus = -1;
                    }
                }
                // Auto-backup stays on only when every track was ticked. With 10 tracks and 7
                // ticked, 7 != 10, so it is turned off.
                if (selectedCount != RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList().size()) {
                    BackUpHelper.getInstance().setAutoBackup(false);
                } else {
                    BackUpHelper.getInstance().setAutoBackup(true);
                }
                // The whole library is stored, not just the ticked tracks, so the -1 marks are
                // saved as well.
                DataBaseHelper.getInstance(this).saveBackupList(RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList());
                this.finish();
                break;
            case R.id.btn_home:
                // Ask before leaving when the selection differs from the stored backup list
                boolean isNeedSave = false;

                // A ticked track needs saving if its stored status is not 2, and an unticked one
                // if its status is not -1. The inner break only ends the scan of the ticked list,
                // while an unticked mismatch ends the outer loop at once.
                boolean isTrackAdded;
                for (LocalTrack track : RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList()) {
                    isTrackAdded = false;
                    for (LocalTrack checkTrack : multicheckedList) {
                        if (checkTrack.getPath().equals(track.getPath())) {
                            if (track.backupStatus != 2) {
                                isNeedSave = true;
                                isTrackAdded = true;
                                break;
                            }
                            isTrackAdded = true;
                        }
                    }
                    if (!isTrackAdded && track.backupStatus != -1) {
                        isNeedSave = true;
                        break;
                    }
                }
                if (isNeedSave) {
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.setMessage(getCustomString(R.string.k_lugea_a_nvmghc_egoacsdpsiabs))
                            .setPositiveButton(getCustomString(R.string.tsebvtno_au), (dialog1, which) -> {
                                // Writes statuses the same way as the save button, but turns
                                // auto-backup off as soon as any track is left unticked.
                                boolean isAllTracksSelected2 = true;
                                for (LocalTrack track : RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList()) {
                                    boolean needSave = false;
                                    for (Entity entity : multicheckedList) {
                                        if (entity.getPath().equals(track.getPath())) {
                                            track.backupStatus = 2;
                                            needSave = true;
                                            break;
                                        }
                                    }
                                    if (!needSave) {
                                        track.backupStatus = -1;
                                        isAllTracksSelected2 = false;
                                    }
                                }
                                if (isAllTracksSelected2) {
                                    BackUpHelper.getInstance().setAutoBackup(true);
                                } else {
                                    BackUpHelper.getInstance().setAutoBackup(false);
                                }
                                DataBaseHelper.getInstance(BackUpContentActivity.this).saveBackupList(RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList());
                                dialog1.dismiss();
                                BackUpContentActivity.this.finish();
                            })
                            .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), (dialog12, which) -> {
                                dialog12.dismiss();
                                BackUpContentActivity.this.finish();
                            });
                    showCustomDialog(dialog);
                } else {
                    BackUpContentActivity.this.finish();
                }
                break;
        }
    }

    /**
     * backUpContentView is cleared before the refresh, so showSelectedInfo writes the main label
     * and refreshes the pager adapter instead of delegating to the detail view.
     */
    public void hideEntityContentView(int currentPosition) {
        entityContentHolder.setVisibility(View.GONE);
        entityContentHolder.removeAllViews();
        backUpContentView = null;
        showSelectedInfo(true, null);
    }

    /**
     * Setting backUpContentView routes back presses and count updates to this detail view until
     * hideEntityContentView clears it.
     */
    public void showContentHolder(Item item) {
        entityContentHolder.setVisibility(View.VISIBLE);
        backUpContentView = new BackUpContentView(this, item, new MyAdapter(3, item.entities, this));
        entityContentHolder.addView(backUpContentView.getView());
    }
}
