/*
 * Hosts the file explorer screen. It sets the theme and layout direction, builds an API-specific
 * event handler through FileManagerFactory, and gives that handler the list's adapter and
 * listeners, every toolbar and hidden-button click, and the path, copy-paste and search views. On
 * Q and above it first needs a document tree URI; without one it requests it and returns, and
 * grantPermission later stores the URI in the intent and recreates the activity. The result
 * defaults to cancelled and becomes RESULT_OK only when a folder is chosen. Back presses unwind
 * multiselect, search and directory levels before finishing.
 */
package com.mp3.music.player.invenio.fileexplorer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.File;

public final class FileManagerActivity extends NeedPermissionActivity implements View.OnClickListener {
    public static final String CHANGE_FOLDER_TEXT_RES_ID = "CH_T";
    public static final String ACTIVITY_ADVERTISING_TAG = "FM";
    public static String EXTRA_LOCATION = "location";
    public static String PURPOSE = "purp";
    public static int PURPOSE_FILE_DETAILS = 1;
    public static int PURPOSE_CHANGE_DEFAULT_FOLDER = 2;
    public static int PURPOSE_CHANGE_CONVERSION_OUTPUT_FOLDER = 3;
    private RingtoneApplication inst = RingtoneApplication.getApplicationInstance();
    private AbstractCopyPasteHolder copyPasteHolder;
    private View hiddenButtons;
    private TextView mPathLabel;
    private TextView mStorageLabelInternal;
    private TextView mStorageLabelExternal;
    private AbstractEventHandler mHandler;
    private ListView lv;
    private TextView selectFolderTextView;
    private RelativeLayout searchViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the inherited setup runs with this screen's tag.
        // setTheme must also come before setContentView for the theme to apply to the inflated
        // views.
        ADVERTISING_TAG = ACTIVITY_ADVERTISING_TAG;
        setTheme(RingtoneApplication.getApplicationInstance().getCustomTheme());
        if (appPrefsInstance.isUseRTLFlag()) {
            getWindow().getDecorView().setLayoutDirection(
                    appPrefsInstance.isRTL() ?
                            View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileexplorer_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Stops once the layout is set when the inherited terminateActivity flag is raised, which
        // leaves mHandler and the list unset.
        if (terminateActivity) {
            return;
        }

        findViewById(R.id.close_selected);
        selectFolderTextView = findViewById(R.id.select_folder_text);
        selectFolderTextView.setOnClickListener(this);

        // On Q and above, storage access needs a granted document tree first
        if (Utils.isHigherThenQApi())
            if (StorageHelper.getInstance().getInternalStorageUri() == null) {
                // Returning here leaves mHandler null and no listeners wired, and onDestroy checks
                // for that null. A later grant handled in grantPermission can recreate the
                // activity.
                StorageHelper.getInstance().openDocumentTree(this);
                return;
            }


        mHandler = FileManagerFactory.initializeEventHandler(savedInstanceState, this);

        LinearLayout holder = findViewById(R.id.fex_buttons_holder);
        // Without the app's own RTL override, only the buttons holder is mirrored, to follow a
        // system RTL configuration.
        if (!appPrefsInstance.isUseRTLFlag()) {
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                holder.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        lv = findViewById(R.id.files_list);

        lv.setDrawSelectorOnTop(false);

        lv.setAdapter(mHandler.getListAdapter());
        lv.setOnItemClickListener(mHandler.getListViewItemClickListener());
        lv.setScrollingCacheEnabled(false);
        lv.setOnItemLongClickListener(mHandler.getLongClickListener());
        // Only the file-details purpose restores a scroll position at startup.
        if (mHandler.getPurpose() == PURPOSE_FILE_DETAILS) {
            lv.setSelection(mHandler.getPositionForScrolling());
        }
        lv.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());


        hiddenButtons = findViewById(R.id.hidden_buttons);

        registerForContextMenu(lv);
        mStorageLabelInternal = findViewById(R.id.storage_label_internal);
        mStorageLabelExternal = findViewById(R.id.storage_label_external);
        // The copy-paste holder gets the activity and the handler here, before the handler
        // receives it through setUpdateLabels.
        copyPasteHolder = findViewById(R.id.detail_label_holder);
        copyPasteHolder.setParentActivity(this);
        copyPasteHolder.initInternalViews(mHandler);
        mPathLabel = findViewById(R.id.path_label);
        mPathLabel.setText(mHandler.getCurrentDirToString());

        updateStorageLabel();
        searchViewHolder = findViewById(R.id.search_view_holder);

        mHandler.setUpdateLabels(mPathLabel, copyPasteHolder, searchViewHolder);

        if (appPrefsInstance.isUseRTLFlag()) {
            if (appPrefsInstance.isRTL())
                findViewById(R.id.fex_back_button).setRotationY(180);
        }

        // There are seven main ids and six hidden ids, so one loop wires both while i is inside
        // the shorter array, and the last main button is wired alone. Every one of these clicks
        // goes to mHandler.
        int[] id_arr = {R.id.fex_back_button, R.id.fex_multiselect_button, R.id.fex_createfolder_button,
                R.id.fex_home_button, R.id.fex_close_button, R.id.fex_sort_button, R.id.fex_searh_button};
        View[] item_arr = new View[id_arr.length];

        int[] hidden_id_arr = {R.id.fex_hidden_share, R.id.fex_hidden_delete, R.id.fex_hidden_copy,
                R.id.fex_hidden_move, R.id.fex_hidden_convert_format, R.id.fex_hidden_close};
        View[] hidden_id_arr_item = new View[hidden_id_arr.length];
        for (int i = 0; i < item_arr.length; i++) {
            item_arr[i] = findViewById(id_arr[i]);
            item_arr[i].setOnClickListener(mHandler);
            if (i < hidden_id_arr.length) {
                hidden_id_arr_item[i] = findViewById(hidden_id_arr[i]);
                hidden_id_arr_item[i].setOnClickListener(mHandler);
            }
        }
        // Sets the default result, so leaving by back or close reports cancelled. onClick and
        // returnDir replace it with RESULT_OK.
        setResult(RESULT_CANCELED);

        StorageHelper.getInstance().isSDCardPresent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(appInstance.getColorScheme().getPrimaryDarkColor());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void grantPermission(int requestId, Uri uri) {
        // Acts only on request id 3 on Q and above. It saves the granted URI as EXTRA_LOCATION in
        // the activity's intent, then posts recreate to this thread's looper so it runs after this
        // callback returns.
        super.grantPermission(requestId);
        if (requestId == 3 && Utils.isHigherThenQApi()) {
            StorageHelper.getInstance().reinitUriPermission();
            getIntent().putExtra(EXTRA_LOCATION, uri.toString());
            new Handler().post(() -> recreate());
        }

    }

    @Override
    protected void deniedPermission(int requestCode) {
        // Any denied request closes the explorer.
        super.deniedPermission(requestCode);
        finish();
    }

    @Override
    public void onDestroy() {

        // Deletes the files directly inside cachefolder under the app's files dir, without
        // descending into subfolders. Any exception is swallowed so the rest of onDestroy still
        // runs.
        try {
            File cacheFolder = new File(getFilesDir(), "cachefolder");
            if (cacheFolder.exists()) {
                File[] files = cacheFolder.listFiles();
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
        // mHandler is null when onCreate returned early.
        if (mHandler != null)
            mHandler.destroyEventHandler();
        super.onDestroy();
    }

    /**
     * Shows the hidden action buttons and puts the handler into multiselect, and
     * turnOffMultiselect reverses both. Rows read the handler's state the next time they are
     * bound.
     */
    void turnOnMultiselect() {

        hiddenButtons.setVisibility(View.VISIBLE);
        mHandler.turnOnMultiselect();
    }

    void turnOffMultiselect() {

        hiddenButtons.setVisibility(View.GONE);
        mHandler.turnOffMultiselect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Below Q the current directory is saved under EXTRA_LOCATION, and the next onCreate
        // passes this bundle to the event handler factory. On Q and above nothing is saved here.
        if (!Utils.isHigherThenQApi())
            outState.putString(EXTRA_LOCATION, mHandler.getCurrentDirToString());
    }

    void updateStorageLabel() {

        // Byte counts are divided by 1024³, so for example 2147483648 available bytes become 2.0.
        // A null external volume hides its label instead.
        StorageHelper.VolumeStorageData intStorageInfo = StorageHelper.getInstance().getVolumeStorageInfo(Constants.getInstance().VOLUME_INTERNAL);
        StorageHelper.VolumeStorageData extStorageInfo = StorageHelper.getInstance().getVolumeStorageInfo(Constants.getInstance().VOLUME_EXTERNAL);
        mStorageLabelInternal.setText(String.format(getCustomString(R.string.tegraneia_lnpleb_saxtof_erl),
                intStorageInfo.available / (double) (1024 * 1024 * 1024), intStorageInfo.total / (double) (1024 * 1024 * 1024)));
        if (extStorageInfo != null) {
            mStorageLabelExternal.setText(String.format(getCustomString(R.string.tegraxeea_lnpleb_saxtof_erl),
                    extStorageInfo.available / (double) (1024 * 1024 * 1024), extStorageInfo.total / (double) (1024 * 1024 * 1024)));
        } else {
            mStorageLabelExternal.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        // At the root, back leaves multiselect or else finishes. Deeper, it leaves multiselect,
        // then closes search, then goes up one level by passing the back button view to the
        // handler's onClick. Every case consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mHandler.isRootDirectory()) {
                if (mHandler.isMultiselectIsOn()) {
                    turnOffMultiselect();
                } else {
                    finish();
                }
                return true;
            } else {
                if (mHandler.isMultiselectIsOn()) {
                    turnOffMultiselect();
                } else if (mHandler.isSearchViewVisible()) {
                    mHandler.hideSearchView();
                } else {
                    mHandler.onClick(findViewById(R.id.fex_back_button));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the path under the extra key "cd" with RESULT_OK and closes the screen.
     */
    private void returnDir(String res) {
        Intent i = new Intent();
        try {
            i.putExtra("cd", res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Moves the list to the index and records the same index on the adapter as its custom
     * selection.
     */
    public void scrollListView(int idx) {
        lv.setSelection(idx);
        mHandler.getListAdapter().setSelection(idx);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A null intent from the handler keeps the explorer open; otherwise the intent becomes
            // the RESULT_OK result.
            case R.id.select_folder_text:

                Intent resultIntent = mHandler.processSelectFolderClick(v);
                if (resultIntent != null) {
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                break;
        }
    }

    /**
     * The purpose is stored as the view's tag. onClick passes this same view to
     * processSelectFolderClick, so the handler can read the purpose there.
     */
    public void initSelectFolderTextView(String path, int purpose) {
        selectFolderTextView.setText(path);
        selectFolderTextView.setVisibility(View.VISIBLE);
        selectFolderTextView.setTag(purpose);
    }

}
