/*
 * Drives a file-explorer screen over a generic location type T: it builds the first listing in its
 * constructor, answers toolbar clicks, row clicks and long clicks, and runs file operations on an
 * AsyncTask. An operation typically runs in this order: a click or dialog choice fills
 * selectedFiles or the copy-paste holder, a public method such as copyFiles or deleteFiles checks
 * canWriteHere and free space, BackgroundWork calls the file manager off the UI thread, and
 * onPostExecute refreshes the adapter and path label. The selection list, the multiselect flag,
 * delete_after_copy and the single pr_dialog field are shared by these paths. Subclasses supply
 * the location-specific parts through the abstract hooks, and setUpdateLabels must run before
 * clicks or refreshes because those use the label and holders it stores.
 */
package com.mp3.music.player.invenio.fileexplorer;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.view.ViewCompat;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEventHandler<T> implements OnClickListener{
    protected final String LOG_TAG=getClass().getSimpleName().toString();
    /**
     * Each value is the index of its label in the options array built by the long-click listener,
     * and treatElementLongClickOperation switches on the index the dialog returns, so the two
     * orders must stay in step: index 7, for example, is the eighth label and runs the format
     * conversion.
     */
    protected final int//indices into the long-click options
 FO_MENU_OPEN_AS=0,FO_MENU_DELETE=1,FO_MENU_RENAME=2,FO_MENU_COPY=3,FO_MENU_MOVE=4,FO_ZIP=5,FO_SHARE=6,           FO_CONVERT_FORMAT=7;
    /**
     * Static and used in two roles: BackgroundWork takes them as operation codes and the
     * copy-paste holder receives them as the pending action kind.
     */
    protected static final int COPY_TYPE=1,UNZIP_TYPE=2;
    /**
     * Operation codes for BackgroundWork; together with COPY_TYPE and UNZIP_TYPE they share one
     * switch, so every value here must differ from 1 and 2 for the cases to compile as distinct
     * labels.
     */
    protected final int//operation constants
 SEARCH_TYPE=0,ZIP_TYPE=4,DELETE_TYPE=5,RENAME_TYPE=6,SHARE_MULTIPLE_TYPE=7,OPEN_FILE_TYPE=8;
    protected RingtoneApplication inst;
    protected TextView mPathLabel;
    protected final FileManagerActivity mContext;
    protected AbstractExplorerSearchView<T> searchView;
    protected RelativeLayout searchHolder;
    private AbstractCopyPasteHolder<T> copyPasteHolder;
    protected AbstractFileTreeAdapter<T> adapter;
    protected final AbstractFileManager<T> mFileMang;
    /**
     * Read once from the starting intent under FileManagerActivity.PURPOSE; -1 when the extra is
     * absent.
     */
    protected final int purpose;
    /**
     * Turns the next copy into a move: set by the move menu item or the hidden move button, read
     * for every file in the COPY_TYPE background loop, and reset to false in onPostExecute of that
     * copy.
     */
    private boolean delete_after_copy=false;
    /**
     * Row index the activity can scroll to; stays 0 unless the screen was opened for file details.
     */
    protected int positionForScrolling=0;
    /**
     * When true, row taps toggle selection instead of going to the subclass, and long presses show
     * no menu.
     */
    protected boolean multiselectIsOn=false;
    /**
     * Holds the items chosen in multiselect mode, or the single long-pressed item whose menu is
     * open, which treatElementLongClickOperation reads at index 0. Entering or leaving multiselect
     * clears it, so work that outlives the click takes a copy.
     */
    private ArrayList<T> selectedFiles;
    /**
     * The one progress dialog shown at a time for BackgroundWork and the single-file share;
     * whoever finishes dismisses it and sets it to null, and the share callback treats null as a
     * sign to do nothing.
     */
    private ProgressDialog pr_dialog;
    protected ApplicationPrefrences appPrefs;
    /**
     * Sets up the file manager with hidden files shown and the saved sort type, lets the subclass
     * turn the intent or saved state into a start location, and lists either that location or the
     * home directory. selectedFiles exists before getNextDir receives this handler, and the
     * adapter is created only after the listing. The path label is not set yet, so setUpdateLabels
     * has to follow before it is used.
     */
    public AbstractEventHandler(Bundle savedInstanceState, FileManagerActivity context){
        this.inst=RingtoneApplication.getApplicationInstance();
        this.appPrefs=ApplicationPrefrences.getInstance();
        this.mContext=context;
        this.mFileMang=FileManagerFactory.initializeFileManager();
        this.mFileMang.setShowHiddenFiles(true);
        this.mFileMang.setSortType(appPrefs.getSortType());
        Intent startingIntent=mContext.getIntent();
        this.purpose=startingIntent.getIntExtra(FileManagerActivity.PURPOSE,-1);
        T l=processIntent(savedInstanceState,startingIntent);
        selectedFiles=new ArrayList<T>(1);
        // A null start location falls back to moveToHomeDir with the string resource; otherwise
        // the location is entered forwards. The result is copied into a new list handed to the
        // adapter.
        ArrayList<T> files= new ArrayList<T>(l==null?mFileMang.moveToHomeDir(RingtoneApplication.getApplicationInstance().getCustomString(R.string.mnehrrmtleeon_ymo_ia)):mFileMang.getNextDir(l,true, this));
        this.adapter=FileManagerFactory.initializeFileTreeAdapter(mContext);
        this.adapter.init(files, this.mFileMang,this);
        // For the details purpose the row of the start item is stored for scrolling;
        // getItemFromLocation maps the start location to the entry that appears in the listing.
        if(purpose==FileManagerActivity.PURPOSE_FILE_DETAILS){
            this.positionForScrolling=adapter.getItemPosition(getItemFromLocation(l));
        }
    }
    /**
     * Runs inside the base constructor, before a subclass's own field initializers have run, so an
     * implementation cannot rely on its instance fields; a null return selects the home directory.
     */
    protected abstract T processIntent(Bundle savedInstanceState, Intent startingIntent);
    protected abstract T getItemFromLocation(T l);
    /**
     * Dismisses a progress dialog still on screen and drops the reference; a share thread that
     * finishes later then finds pr_dialog null and launches nothing.
     */
    public void destroyEventHandler(){
        if(pr_dialog!=null){
            if(pr_dialog.isShowing())
                pr_dialog.dismiss();
            pr_dialog=null;
        }
    }

    @Override
    public void onClick(View v) {
        final CustomDialog alert=new CustomDialog(mContext);
        switch (v.getId()){
            case R.id.fex_back_button: {
                // The current directory is compared with the string "/": there back leaves the
                // activity; elsewhere multiselect is ended first so no selection carries into the
                // parent listing, then the previous directory is shown.
                if(mFileMang.getCurrentDir().equals("/")){
                    mContext.finish();
                }
                else{
                    if(isMultiselectIsOn()){
                        mContext.turnOffMultiselect();
                    }
                    updateDirectory(mFileMang.getPreviousDir(this));
                }
                break;
            }
            case R.id.fex_close_button: {
                mContext.finish();
                break;
            }
            // Shows a dialog of home locations: the first string resource, a second one only while
            // the SD card is readable, the third one, and the download folder. Each row shows the
            // name and, below it, objectToString of the location getHomeDir returns for that name.
            case R.id.fex_home_button: {
                final ListView list=new ListView(this.mContext);
                final String[] homeFiles=StorageHelper.getInstance().isSdCardReadable() ?
                        new String[]{mContext.getCustomString(R.string.mnehrrmtleeon_ymo_ia),
                                mContext.getCustomString(R.string.mxehrrmtleeon_ymo_ea),
                                mContext.getCustomString(R.string.o_cldrie_smeomfuh),
                                SecureConstants.getInstance().DOWNLOAD_FOLDER}
                        :
                        new String[]{mContext.getCustomString(R.string.mnehrrmtleeon_ymo_ia),
                                mContext.getCustomString(R.string.o_cldrie_smeomfuh),SecureConstants.getInstance().DOWNLOAD_FOLDER};
                final float density = mContext.getResources().getDisplayMetrics().density;
                FrameLayout bb = new FrameLayout(mContext);
                // The list height is fixed to 50 dp per row plus one divider per row; with 4 rows,
                // density 2.0 and 2 px dividers that is 4*50*2 + 4*2 = 408 px.
                bb.addView(list, new FrameLayout.LayoutParams(-1, (int)(homeFiles.length * 50 * density + homeFiles.length * list.getDividerHeight())));
                alert.setContentView(bb );
                mContext.showCustomDialog(alert);
                // Text colours follow the color scheme: dark-background schemes use the platform's
                // dark-theme text colours, others the light ones.
                final int primaryColor= RingtoneApplication.getApplicationInstance().getColorScheme().isDarkBackground()?mContext.getResources().getColor(android.R.color.primary_text_dark):mContext.getResources().getColor(android.R.color.primary_text_light);
                final int secondaryColor= RingtoneApplication.getApplicationInstance().getColorScheme().isDarkBackground()?mContext.getResources().getColor(android.R.color.secondary_text_dark):mContext.getResources().getColor(android.R.color.secondary_text_light);

                list.setAdapter(new BaseAdapter() {

                    @Override
                    public int getCount() {
                        return homeFiles.length;
                    }
                    @Override
                    public String getItem(int position) {
                        return homeFiles[position];
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        String b=getItem(position);
                        // Each call resolves the row's location again through getHomeDir; the
                        // result becomes the row tag and the target of the download icon.
                        final T data=mFileMang.getHomeDir(b);
                        // Sizes are given in dp and converted with the display density; at density
                        // 3.0 the icon is 90 px and the padding 15 px.
                        int drawablePixels = (int) (30 * density);
                        int padding=(int)(5*density);
                        RelativeLayout re = new RelativeLayout(mContext);

                        // The icon view is only added when Utils.isHigherThenQApi() returns false,
                        // and it only gets a drawable and a click handler on the download-folder
                        // row.
                        if(!Utils.isHigherThenQApi()){
                        View iv=new View(mContext);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(drawablePixels, drawablePixels);
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        params.setMargins(2*padding, 2*padding, 2*padding, 2*padding);
                        re.addView(iv, params);
                        // The icon's id is set to its pixel size so the two text views can be
                        // placed LEFT_OF it through the same number; when no icon is added that
                        // rule has no view to refer to.
                        iv.setId(drawablePixels);
                        iv.setPadding(padding, padding, padding, padding);
                        if (b.equals(SecureConstants.getInstance().DOWNLOAD_FOLDER)) {
                            iv.setBackground(mContext.getResources().getDrawable(R.drawable.itelakscs_igbn_ct));
                            if(RingtoneApplication.getApplicationInstance().getColorScheme().isDarkBackground()) {
                                ViewCompat.setBackgroundTintList(iv, ColorStateList.valueOf(primaryColor));
                            }
                            // Tapping the icon opens the folder in the listing and reveals
                            // select_folder_text with the folder name; tapping that view stores
                            // the directory current at that moment under the "d_path" key through
                            // putHomeFolder and hides it again. Its listener is only attached
                            // while it is hidden, so a later visit reuses the existing one.
                            iv.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateDirectory(mFileMang.getNextDir(data, true, AbstractEventHandler.this));
                                    mPathLabel.setText(getCurrentDirToString());
                                    final TextView tv = (TextView) mContext.findViewById(R.id.select_folder_text);
                                    tv.setText(b);
                                    if (tv.getVisibility() == View.GONE) {
                                        tv.setVisibility(View.VISIBLE);
                                        tv.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                appPrefs.putHomeFolder("d_path",
                                                        getCurrentDirToString());
                                                v.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                    mContext.dismissCustomDialog();
                                }
                            });
                        }
                    }
                        TextView txt = new TextView(mContext);
                        txt.setText(b);
                        txt.setTextColor(primaryColor);
                        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        txt.setMaxLines(1);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.LEFT_OF, drawablePixels);
                        params.addRule(RelativeLayout.ALIGN_PARENT_START);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.leftMargin = padding;
                        params.topMargin = padding;
                        params.bottomMargin = 2 * padding;
                        re.addView(txt, params);
                        TextView txtDescription = new TextView(mContext);
                        txtDescription.setText(objectToString(data));
                        txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        txtDescription.setMaxLines(1);
                        txtDescription.setTextColor(secondaryColor);
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params1.addRule(RelativeLayout.LEFT_OF, drawablePixels);
                        params1.addRule(RelativeLayout.ALIGN_PARENT_START);
                        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params1.setMargins(padding, padding, padding, padding);
                        re.addView(txtDescription, params1);
                        re.setTag(data);
                        return re;
                    }
                });
                // A row tap, unlike the icon tap, passes the displayed name rather than the
                // resolved location to the subclass through processDialogItemClick, then closes
                // the dialog.
                list.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        processDialogItemClick(homeFiles[position]);
                        mContext.dismissCustomDialog();
                    }
                });
                break;
            }
            // Nothing happens when canWriteHere is false. createDir's result picks the feedback: a
            // value above 0 refreshes the listing, -2 shows a toast, and any other value just
            // closes the dialog; an empty name only shows a toast.
            case R.id.fex_createfolder_button:{
                if(canWriteHere()){
                    alert.setTitle(inst.getCustomString(R.string.__lndeoltelctgfewrto__rdeeiaai));
                    final EditText input = new EditText(mContext);
                    input.setHint(mContext.getCustomString(R.string.rfode_atg_eeenhe__weldmfn_anto_irol));
                    input.setFocusable(true);
                    alert.setContentView(input);
                    alert.setPositiveButton(mContext.getCustomString(R.string.otunt_bko),
                            (arg0, arg1) -> {
                                String value = input.getText().toString();
                                if (value.length() > 0) {
                                    int a = getFileManager().createDir(mContext, getFileManager().getCurrentDir(), value);
                                    if (a > 0) {
                                        updateDirectory();
                                    } else if (a == -2) {
                                        CustomToast.makeText(mContext, mContext.getCustomString(R.string.nsgneeia_allt_einaordwaigxy_rs_dam),
                                                1).show();
                                    }
                                } else {
                                    CustomToast.makeText(mContext,
                                            mContext.getCustomString(R.string.pin_dmearengnagw_otami_ly)
                                            , 1).show();
                                }
                                arg0.dismiss();
                            });

                    alert.setNegativeButton(mContext.getCustomString(R.string.nuoe_ctbtalnc), null);
                    mContext.showCustomDialog(alert);
                }
                break;
            }
            // The four labels are in sort-type order: the checked row is the saved sort type, and
            // the chosen index is written to the preferences and the file manager before the
            // adapter receives the re-sorted content from sortDirContent.
            case R.id.fex_sort_button: {
                ApplicationPrefrences appPrefs=this.appPrefs;
                final String[] items = new String[]{mContext.getCustomString(R.string.blarethap_tso), mContext.getCustomString(R.string.reastodt_), mContext.getCustomString(R.string.ztosrise_),mContext.getCustomString(R.string.ptotryse_)};
                ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.item_single_choice, items);
                alert.setTitle(mContext.getCustomString(R.string.yo_stbr))
                        .setSingleChoiceItems(adapter, appPrefs.getSortType(), (dialog, which, id) -> {
                            //save which
                            appPrefs.setSortType(which);
                            mFileMang.setSortType(which);
                            this.adapter.notifyDataSetChanged(mFileMang.sortDirContent());
                            dialog.dismiss();
                        }).setNegativeButton(mContext.getCustomString(R.string.nuoe_ctbtalnc), null)
                        .setCancelable(true);
                mContext.showCustomDialog(alert);
                break;
            }
            // A new search view is created and initialised on each tap and shown inside
            // searchHolder; hideSearchView is what removes and destroys it.
            case R.id.fex_searh_button: {

                this.searchView= FileManagerFactory.initializeExplorerSearchView(mContext,searchHolder);
                this.searchView.init(this,mFileMang);
                searchHolder.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.fex_multiselect_button: {
                if (isMultiselectIsOn()) {
                    mContext.turnOffMultiselect();
                } else {
                    mContext.turnOnMultiselect();
                }
                break;
            }
            // Move has no break: after the empty check it sets delete_after_copy and falls into
            // the copy case, so a move is a copy whose sources the background loop later deletes.
            // This case only hands the files to the copy-paste holder; no BackgroundWork starts
            // here.
            case R.id.fex_hidden_move:{
                if(selectedFiles.isEmpty()){
                    CustomToast.makeText(mContext,mContext.getCustomString(R.string.slictdfee_nse_loe),0).show();
                    break;
                }
                delete_after_copy=true;
            }
            case R.id.fex_hidden_copy:{
                if(selectedFiles.isEmpty()){
                    CustomToast.makeText(mContext,mContext.getCustomString(R.string.slictdfee_nse_loe),0).show();
                    break;
                }
                // A copy of the selection, which leaving multiselect clears.
                copyPasteHolder.setFiles(new ArrayList<T>(selectedFiles),COPY_TYPE, this);
                break;
            }

            // Passes the live selection without an empty check; runAudioConverterActivity is empty
            // here and does something only where a subclass overrides it.
            case R.id.fex_hidden_convert_format:{
                runAudioConverterActivity(selectedFiles);
                break;
            }

            // Asks for confirmation with the selection size formatted into the message; the dialog
            // is not cancellable and both buttons leave multiselect. The confirm button hands a
            // copy of the selection to deleteFiles before multiselect is turned off, because
            // turning it off clears selectedFiles.
            case R.id.fex_hidden_delete:{
                if(selectedFiles.isEmpty()){
                    CustomToast.makeText(mContext,mContext.getCustomString(R.string.slictdfee_nse_loe),0).show();
                    break;
                }
                alert.setMessage(
                        String.format(inst.getCustomString(R.string.eoincyilhrfttesdrome__),selectedFiles.size())
                );
                alert.setCancelable(false);
                alert.setPositiveButton(inst.getCustomString(R.string.otunt_bko),
                        (iDialog, iWhich) -> {
                            deleteFiles(new ArrayList<T>(selectedFiles));
                            mContext.turnOffMultiselect();
                            iDialog.dismiss();
                        });
                alert.setNegativeButton(inst.getCustomString(R.string.nuoe_ctbtalnc), (iDialog, iWhich) -> {
                    mContext.turnOffMultiselect();
                    iDialog.dismiss();
                });
                mContext.showCustomDialog(alert);
                break;
            }
            case R.id.fex_hidden_share:{
                if(selectedFiles.isEmpty()){
                    CustomToast.makeText(mContext,mContext.getCustomString(R.string.slictdfee_nse_loe),0).show();
                    break;
                }
                // The background task gets a copy, as for delete: turnOffMultiselect clears the
                // selection at once.
                shareFiles(new ArrayList<T>(selectedFiles));
                mContext.turnOffMultiselect();
                break;
            }
            case R.id.fex_hidden_close:{
                mContext.turnOffMultiselect();
                break;
            }
        }
    }

        /**
         * Checked by the create-folder button and by renameFile, deleteFiles, copyFiles,
         * shareFiles, zipFile and unZipFile; each does nothing, with no message from this class,
         * when it returns false.
         */
        public abstract boolean canWriteHere();
        public abstract T getPath(int position);
    /**
     * Expects a search view created by the search button: it empties and hides the holder,
     * destroys the view and drops the reference, so the next search builds a fresh one.
     */
    public void hideSearchView(){
        searchHolder.removeAllViews();
        searchHolder.setVisibility(View.GONE);
        this.searchView.destroy();
        searchView=null;
    }
    protected abstract void processOpenAss(T targetFile, String requiredMime);

    /**
     * Empty hook: the files passed here are ignored unless a subclass overrides it.
     */
    protected void runAudioConverterActivity(ArrayList<T> targetFiles){

    }

    /**
     * Acts on the first selected item, which the long-click listener has just made the only one,
     * using the option index chosen in its menu. Copy and move only hand the file to the
     * copy-paste holder; delete, rename, zip and convert act directly or through dialogs; share
     * runs on its own thread.
     */
    public void treatElementLongClickOperation(int whichOption){
        final T target=this.selectedFiles.get(0);
        final String name=getFileName(target);
        final CustomDialog alert=new CustomDialog(mContext);
        switch (whichOption){
            case FO_MENU_OPEN_AS:{
                showOpenAsDialog(alert,target);
                break;
            }
            // No break: move sets delete_after_copy and falls into the copy case, which stores a
            // one-item list in the copy-paste holder.
            case FO_MENU_MOVE:{
                setDeleteAfterCopy(true);

            }
            case FO_MENU_COPY:{
                ArrayList<T> a = new ArrayList<T>(1);
                a.add(target);
                copyPasteHolder.setFiles(a, COPY_TYPE, this);
                break;
            }
            // The same listener serves both buttons and deletes only when the button value passed
            // to it is 1; deleteFiles receives selectedFiles itself.
            case FO_MENU_DELETE:{
                ImageView im = new ImageView(mContext);
                im.setImageResource(R.drawable.tleevrdef_i_reoce);
                alert.setContentView(im);
                alert.setTitle(mContext.getCustomString(R.string.routidmd__eetemleenn_dw)+" "+name);
                CustomDialog.OnClickListener listener = (arg0, arg1) -> {
                    arg0.dismiss();
                    if (arg1 == 1) {
                        deleteFiles(selectedFiles);
                    }
                };

                alert.setPositiveButton(mContext.getCustomString(R.string.otunt_bko), listener);
                alert.setNegativeButton(mContext.getCustomString(R.string.nuoe_ctbtalnc), listener);
                alert.setCancelable(true);
                mContext.showCustomDialog(alert);
                break;
            }
            // The field starts with the current name; whatever is typed goes to renameFile, which
            // checks canWriteHere and passes target and new name to processRename in the
            // background.
            case FO_MENU_RENAME:{
                alert.setTitle(mContext.getCustomString(R.string.roumidmr__eetamneenn_dw)+" "+name);
                final EditText input = new EditText(mContext);
                input.setText(name);
                input.setFocusable(true);
                alert.setContentView(input);
                alert.setPositiveButton(mContext.getCustomString(R.string.otunt_bko),
                        (arg0, arg1) -> {
                            String value = input.getText().toString();
                            renameFile(target, value);
                            arg0.dismiss();
                        });
                alert.setNegativeButton(mContext.getCustomString(R.string.nuoe_ctbtalnc), null);
                alert.setCancelable(true);
                mContext.showCustomDialog(alert);
                break;
            }
            case FO_ZIP:{
                zipFile(target);
                break;
            }
            case FO_SHARE:{
                pr_dialog = ProgressDialog.show(mContext, mContext.getCustomString(R.string.tci_dnudomwyr_eomn_pe), inst.getCustomString(R.string.drtwroaosigae_gil_ps), true, false);

                // This local list shadows the selectedFiles field, so the thread does not see
                // later selection changes.
                final ArrayList<T> selectedFiles = new ArrayList<>();
                selectedFiles.add(target);
                String mime = this.mFileMang.getMimeType(target);
                if(mime==null){
                    mime="text/*";
                }
                final String finalMime = mime;
                final Runnable r = new Runnable() {

                    @Override
                    public void run() {

                        ArrayList<T> files = new ArrayList<>();
                        // If getUrisForExternalUsage throws, the stack trace is printed and the
                        // empty list is passed on to getUrisFromList.
                        try {
                            files = mFileMang.getUrisForExternalUsage(selectedFiles);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final String uris = getUrisFromList(files);
                        mContext.runOnUiThread(new Runnable() {
                            @SuppressWarnings("unchecked")
                            public void run() {
                                // Only acts while pr_dialog is still set; once destroyEventHandler
                                // has cleared it, no chooser opens and no toast appears. A null
                                // URI string gives an error toast.
                                if (pr_dialog != null) {
                                    pr_dialog.dismiss();
                                    pr_dialog = null;
                                    if(uris!=null){
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setType(finalMime);
                                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uris));

                                        Intent chooserIntent = Intent.createChooser(intent, mContext.getCustomString(R.string.twasm_rudrhoinden_e_me));
                                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(chooserIntent);
                                    }
                                    else{
                                        CustomToast.makeText(mContext,mContext.getCustomString(R.string.rfp_oelienr_ero),1).show();
                                    }
                                }
                            }
                        });
                    }
                };

                new Thread(r).start();
                break;
            }
            // Wraps the target in a one-item list for the converter hook, which does nothing
            // unless overridden.
            case FO_CONVERT_FORMAT:{
                ArrayList<T> a = new ArrayList<T>(1);
                a.add(target);
                runAudioConverterActivity(a);
            }
        }
    }
    /**
     * Used as the long-press menu title and in the rename and delete dialogs, where it is the
     * starting text and the title suffix.
     */
    protected abstract String getFileName(T target);
    /**
     * Receives the name of the row tapped in the home-locations dialog, one of the strings built
     * in the home-button case.
     */
    protected abstract void processDialogItemClick(String clickedString);





    public AbstractFileTreeAdapter<T> getListAdapter(){
        return adapter;
    }
    /**
     * Gives the second line shown under each home-location name.
     */
    protected abstract String objectToString(T data);
    /**
     * Called with a destination and the files to write: copyFiles and zipFile pass the current
     * directory, unZipFile passes the destination both as location and as the one-item list.
     */
    protected abstract boolean volumeHasAnoughSpace(T tempLoc2,ArrayList<T> selectedFiles2);
    public T getCurrentDir(){
        return mFileMang.getCurrentDir();
    }
    public void setDeleteAfterCopy(boolean b){
        delete_after_copy=b;
    }
    public abstract Intent processSelectFolderClick(View v);

    /**
     * Must be called before anything touches the path label, copy-paste holder or search holder,
     * since updateDirectory, several click paths and several onPostExecute branches use them. It
     * also writes the current directory into the label at once.
     */
    public void setUpdateLabels(TextView pathLabel,AbstractCopyPasteHolder<T> copyHolder,RelativeLayout searchHolder ){
        mPathLabel=pathLabel;
        mPathLabel.setText(getCurrentDirToString());

        this.copyPasteHolder=copyHolder;
        this.searchHolder=searchHolder;
    }
    /**
     * Searches from the current directory for the given name off the UI thread; the result list
     * goes to postProcessSearchFile.
     */
    public void searchForFile(String filename){
        new BackgroundWork(SEARCH_TYPE).execute(filename);
    }
    /**
     * Runs processRename in the background with the arguments {target, newName}; a null result
     * shows an error toast, anything else refreshes the listing.
     */
    public void renameFile(T target,String newName){
        if(canWriteHere()){
            new BackgroundWork(RENAME_TYPE).execute(target,newName);
        }
    }
    /**
     * An empty list or a false canWriteHere starts nothing. Each item is deleted in turn, its
     * media-store entry is removed only when deleteTarget returns 0, and the listing is refreshed
     * afterwards whatever the outcome.
     */
    public void deleteFiles(ArrayList<T> targets){
        if(canWriteHere() && targets.size()>0){
            new BackgroundWork(DELETE_TYPE).execute(targets);
        }
    }
    /**
     * Copies into the current directory once both the write check and volumeHasAnoughSpace pass;
     * if delete_after_copy is set the copy becomes a move.
     */
    public void copyFiles(ArrayList<T> targets){
        if(canWriteHere() && volumeHasAnoughSpace(getCurrentDir(),targets)){
            new BackgroundWork(COPY_TYPE).execute(targets);
        }
    }
    /**
     * Resolves shareable URIs for all targets in the background and hands the result to
     * postProcessShareMultiple; the write check applies here as for the other operations.
     */
    public void shareFiles(ArrayList<T> targets) {
        if(canWriteHere() && targets.size()>0){
            new BackgroundWork(SHARE_MULTIPLE_TYPE).execute(targets);
        }
    }
    /**
     * Passes the single target to processOpenFile in the background and its result to
     * postProcessOpenFileType; no write or space check is made.
     */
    public void openFile(T targetFile){
        new BackgroundWork(OPEN_FILE_TYPE).execute(targetFile);
    }
    /**
     * Checks space for the one source in the current directory, then createZipFile runs in the
     * background; a null result gives an error toast, a created archive refreshes the listing.
     */
    public void zipFile(T zipFile){
        ArrayList<T> a=new ArrayList<T>(1);
        a.add(zipFile);
        if(canWriteHere() && volumeHasAnoughSpace(getCurrentDir(),a)){
            new BackgroundWork(ZIP_TYPE).execute(zipFile);
        }
    }
    /**
     * Extracts zipSource into zipDestination in the background after the write and space checks; a
     * null result from extractZipFiles gives an error toast, and the copy-paste holder is cleared
     * either way.
     */
    public void unZipFile(T zipSource,T zipDestination){
        ArrayList<T> a=new ArrayList<>(1);
        a.add(zipDestination);
        if(canWriteHere() && volumeHasAnoughSpace(zipDestination,a)){
            new BackgroundWork(this.UNZIP_TYPE).execute(zipSource,zipDestination);
        }
    }
    /**
     * Offers two ways to unzip: a button value of 1 extracts into the current directory at once,
     * any other value parks the archive in the copy-paste holder as UNZIP_TYPE so a destination
     * can be chosen. The dialog is dismissed in both cases.
     */
    protected void createUnzipDialog(final T target){
        CustomDialog.OnClickListener p=(dialog, which) -> {
            if(which==1){
                unZipFile(target,mFileMang.getCurrentDir());
            }
            else{
                final ArrayList<T> t=new ArrayList<T>(1);
                t.add(target);
                copyPasteHolder.setFiles(t, UNZIP_TYPE, AbstractEventHandler.this);
            }
            dialog.dismiss();
        };
        CustomDialog alert=new CustomDialog(mContext);
        alert.setPositiveButton(mContext.getCustomString(R.string.tuecrnr),p);
        alert.setNegativeButton(mContext.getCustomString(R.string._traotohtncr_eexta),p);
        alert.setTitle(mContext.getCustomString(R.string.oxttetc_ar)).setIcon(R.drawable.izp);
        mContext.showCustomDialog(alert);
    }
    /**
     * All three overloads end in the list overload, which gives the adapter the new content and
     * rewrites the path label. The no-argument form re-reads the current directory, which is how
     * the copy, delete, rename, zip and unzip results refresh the screen.
     */
    public void updateDirectory(T dir, boolean forward){
        updateDirectory(mFileMang.getNextDir(dir, forward, this));
    }
    public void updateDirectory(ArrayList<T> newContent){
        adapter.notifyDataSetChanged(newContent);
        mPathLabel.setText(getCurrentDirToString());
    }
    public void updateDirectory(){
        updateDirectory(mFileMang.getNextDir(mFileMang.getCurrentDir(), true, this));
    }
    /**
     * Scrolls the list to the row that holds data, using the adapter's position lookup.
     */
    public void smoothScrollToPosition(T data){
        mContext.scrollListView(adapter.getItemPosition(data));
    }
    protected abstract String getCurrentDirToString();
    protected abstract void postProcessSearchFile(ArrayList<T> files);
    protected abstract void postProcessOpenFileType(ArrayList<T> files);
    /**
     * Only valid after setUpdateLabels has stored searchHolder.
     */
    public boolean isSearchViewVisible() {
        return searchHolder.getVisibility()==View.VISIBLE;
    }

    public  abstract  boolean isRootDirectory();

    public int getPurpose(){
        return this.purpose;
    }
    public int getPositionForScrolling(){
        return this.positionForScrolling;
    }
    /**
     * Entering multiselect starts from an empty selection; the adapter is not notified here, as it
     * is when leaving.
     */
    public void turnOnMultiselect(){
     selectedFiles.clear();
multiselectIsOn=true;
    }
    /**
     * Clears the selection, asks the adapter to redraw and drops the flag; callers that still need
     * the selected files must copy them first.
     */
    public void turnOffMultiselect(){
        selectedFiles.clear();
        adapter.notifyDataSetChanged();
        multiselectIsOn=false;
    }
    boolean isMultiselectIsOn(){
        return multiselectIsOn;
    }
    /**
     * Adds without a duplicate check and returns the item so the caller can use it in the same
     * expression.
     */
    private T addFileToSelectedList(T item){
        selectedFiles.add(item);
        return item;
    }
    /**
     * Returns the live list, which turnOnMultiselect and turnOffMultiselect clear in place.
     */
    ArrayList<T> getSelectedItems(){
        return selectedFiles;
    }
    /**
     * Empty hook called after each successful copy with the list passed to copyToDirectory; it
     * does nothing unless overridden.
     */
    protected void copyFileInLocalAndSystemMediaStore (ArrayList<T> a){

    }

    /**
     * Called on the background thread, only after deleteTarget returned 0 for that item, from both
     * the delete and the move paths.
     */
    protected abstract void deleteFileFromLocalAndSystemMediastore(T targetFile);
    /**
     * Receives the raw execute arguments {target, newName}; a null return is reported as an error.
     */
    protected abstract ArrayList<T> processRename(Object[] params);
    /**
     * Receives the raw execute arguments, which hold the single file passed to openFile.
     */
    protected abstract ArrayList<T> processOpenFile(Object[] params);
    /**
     * Turns the list from getUrisForExternalUsage into one string for Uri.parse in the single-file
     * share; a null result shows an error toast.
     */
    protected abstract   String    getUrisFromList(ArrayList<T> selectedFiles);
    /**
     * Runs on the UI thread with the result of getUrisForExternalUsage for the shared files.
     */
    protected abstract void postProcessShareMultiple(ArrayList<T> selectedFiles);
    /**
     * Runs one file operation per instance, chosen by the code given to the constructor:
     * onPreExecute shows the progress dialog, doInBackground calls the file manager or a subclass
     * hook, and onPostExecute dismisses the dialog and updates the screen. The arguments given to
     * execute depend on the code, as each case below shows.
     */
    private class BackgroundWork extends AsyncTask<Object, Void,ArrayList<T>> {
         private String file_name;
         /**
          * copy_rtn holds the return of the most recent copyToDirectory call; after the loop it is
          * the last file's result, and onPostExecute picks its toast from it.
          */
         private int copy_rtn,type;
         private BackgroundWork(int chooser){
             this.type=chooser;
         }
        @Override
        protected void onPreExecute(){
            String title;
            switch (this.type) {
                case SEARCH_TYPE:{
                    title=mContext.getCustomString(R.string.ilrhece_stta);
                    break;
                }
                case UNZIP_TYPE:{
                    title=mContext.getCustomString(R.string.twzum_rudinoinden_p_me);
                    break;
                }
                case RENAME_TYPE:{
                    title=mContext.getCustomString(R.string.roumidmr__eetamneenn_dw);
                    break;
                }
                case DELETE_TYPE:{
                    title=mContext.getCustomString(R.string.routidmd__eetemleenn_dw);
                    break;
                }
                case ZIP_TYPE:{
                    title=mContext.getCustomString(R.string.nrp_wt_dmuozneeiimd_);
                    break;
                }
                default: {
                    title=mContext.getCustomString(R.string.tci_dnudomwyr_eomn_pe);
                    break;
                }
            }


            pr_dialog= ProgressDialog.show(mContext, title,  inst.getCustomString(R.string.drtwroaosigae_gil_ps), true, false);
        }
        protected ArrayList<T> doInBackground(Object... p) {
            ArrayList<T> files;
            switch (this.type){
                // p[0] is the search string; the search starts at the current directory.
                case SEARCH_TYPE:{
                    file_name=(String)p[0];
                    files=mFileMang.searchInDirectory(mFileMang.getCurrentDir(), file_name);
                    return files;
                }
                // p[0] is the list of sources; each is copied into the current directory, with the
                // same changedTarget list passed to copyToDirectory and then to the media-store
                // hook for every file. Example: with two files where the first copy returns 0 and
                // the second fails, only the first is registered and, when moving, deleted, and
                // copy_rtn ends non-zero.
                case COPY_TYPE:{
                    files=(ArrayList<T>)p[0];
                    int total=files.size();
                    final ArrayList<T> changedTarget=new ArrayList<T>();
                    for(int i=0;i<total;i++) {
                        this.copy_rtn = mFileMang.copyToDirectory(files.get(i),
                                getFileManager().getCurrentDir(),changedTarget);
                        if (copy_rtn==0){
                            copyFileInLocalAndSystemMediaStore(changedTarget);
                        }
                        // Each source is deleted only when delete_after_copy is set, its copy
                        // succeeded and deleteTarget returns 0, and its media store entry is
                        // removed only after that successful delete.
                        if (delete_after_copy && copy_rtn==0 && mFileMang.deleteTarget(files.get(i), mContext)==0) {
                            deleteFileFromLocalAndSystemMediastore(files.get(i));
                        }
                    }
                    return files;
                }
                case RENAME_TYPE:{
                   return processRename(p);
                }
                // p[0] is the archive and p[1] the destination; a null from extractZipFiles
                // becomes a null result, which onPostExecute counts as zero items.
                case UNZIP_TYPE:{
                    T result=mFileMang.extractZipFiles((T)p[0],(T)p[1]);
                    if(result!=null){
                        ArrayList<T> a=new ArrayList<T>(1);
                        a.add(result);
                        return a;
                    }
                    return null;
                }
                // p[0] is the item to compress; a created archive is wrapped in a one-item list
                // and null stays null.
                case ZIP_TYPE:{
                    ArrayList<T> a=null;
                    T result=mFileMang.createZipFile(mContext,(T)p[0]);
                    if(result!=null){
                        a=new ArrayList<T>(1);
                        a.add(result);
                    }
                    return a;
                }
                // Each item is deleted independently; a failure on one does not stop the others,
                // and the list is returned unchanged either way.
                case DELETE_TYPE:{
                    files=(ArrayList<T>)p[0];
                    int total=files.size();
                    for(int i=0;i<total;i++) {
                        if ( mFileMang.deleteTarget(files.get(i), mContext)==0) {
                            deleteFileFromLocalAndSystemMediastore(files.get(i));
                        }
                    }
                    return files;
                }
                case SHARE_MULTIPLE_TYPE:{
                    return mFileMang.getUrisForExternalUsage((ArrayList<T>)p[0]);
                }
                case OPEN_FILE_TYPE:{
                   return processOpenFile(p);
                }
            }

            // Reached only for a code with no case above.
            return null;
        }

        /**
         * Runs on the UI thread. total counts the returned items and is 0 for null; the progress
         * dialog is dismissed before any branch runs.
         */
        protected void onPostExecute(ArrayList<T> files) {
            int total=0;
            if(files!=null){
                total=files.size();
            }
            if (pr_dialog != null) {
                if(pr_dialog.isShowing()){
                    pr_dialog.dismiss();
                }
                pr_dialog = null;
            }
            switch (this.type) {
                case SEARCH_TYPE: {
                    postProcessSearchFile(files);

                    break;
                }
                case SHARE_MULTIPLE_TYPE: {
                   postProcessShareMultiple(files);
                    break;
                }
                // Resets the move flag so the next paste is a plain copy, leaves multiselect,
                // picks the toast by the last copyToDirectory result, empties the copy-paste
                // holder and refreshes the listing and storage label.
                case COPY_TYPE: {
                    if(delete_after_copy){
                        delete_after_copy=false;
                    }
                    mContext.turnOffMultiselect();
                    if(copy_rtn==0){
                    CustomToast.makeText(mContext,inst.getCustomString(R.string.po_oasycptke_),0).show();
                    }
                    else{
                        CustomToast.makeText(mContext,inst.getCustomString(R.string.sp_ildye_pceatfoa),0).show();
                    }

                    copyPasteHolder.setFiles(null,-1,null);
                    updateDirectory();
                    mContext.updateStorageLabel();

                    break;
                }
                // Success is judged by the item count, so a null or empty result shows the error
                // toast; the holder is cleared either way.
                case UNZIP_TYPE:{
                if(total>0){
                    updateDirectory();
                }
                else{
                    CustomToast.makeText(mContext,mContext.getCustomString(R.string.rrero),1).show();
                }
                mContext.updateStorageLabel();
                copyPasteHolder.setFiles(null,-1,null);
                    break;
            }
                case OPEN_FILE_TYPE:{
                    postProcessOpenFileType(files);

                    break;
                }
                // Only null counts as failure here; an empty list from processRename still
                // refreshes.
                case RENAME_TYPE:{
                    if(files!=null){
                        updateDirectory();
                    }
                    else{
                        CustomToast.makeText(mContext,mContext.getCustomString(R.string.rrero),1).show();
                    }
                    break;
                }
                // Refreshes unconditionally; individual delete results are not reported.
                case DELETE_TYPE :{
                    mContext.turnOffMultiselect();
                    copyPasteHolder.setFiles(null,-1,null);
                    updateDirectory();
                    mContext.updateStorageLabel();
                    break;
                }

                case ZIP_TYPE:{
                    if(total>0){
                        updateDirectory();
                    }
                    else{
                        CustomToast.makeText(mContext,mContext.getCustomString(R.string.rrero),1).show();
                    }
                    mContext.updateStorageLabel();
                    break;
                }

            }
        }

    }
    public AbstractFileManager<T> getFileManager(){
        return mFileMang;
    }
    /**
     * Handles every row tap while multiselect is off.
     */
    protected abstract void clickOnItemMultiselectOff(T target);
    /**
     * Called for a row tap while multiselect is on and the copy-paste holder is visible; a false
     * return makes the holder flash.
     */
    protected abstract boolean clickOnFolderMultiselectOn(T target);
 /**
  * Row taps take one of three paths: with multiselect off the subclass handles the item; with
  * multiselect on and the copy-paste holder visible, the subclass may accept the tap or the holder
  * flashes; otherwise the tap toggles the row's selection.
  */
 private OnItemClickListener listViewItemClickListener=new OnItemClickListener() {

     @Override
     public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

         final T target=adapter.getItem(arg2);
         if(multiselectIsOn){
             if(copyPasteHolder.getVisibility()==View.VISIBLE){
               if(!clickOnFolderMultiselectOn(target)){
                   int colorFrom = RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryLightColor();
                   int colorTo = RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor();
                   // The holder's background fades from the primary light colour to the accent
                   // colour over 300 ms; each update from 299 ms on starts a 300 ms fade back, and
                   // each fade back ends on the primary light colour.
                   ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                   colorAnimation.setDuration(300); // milliseconds
                   colorAnimation.addUpdateListener(animator -> {
                       if(animator.getCurrentPlayTime()<299){
                           copyPasteHolder.setBackgroundColor((int) animator.getAnimatedValue());
                       }
                       else {
                           ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), colorTo, colorFrom);
                           colorAnimation2.setDuration(300);
                           colorAnimation2.addUpdateListener(animator1 -> {
                               copyPasteHolder.setBackgroundColor((int) animator1.getAnimatedValue());
                           });
                           colorAnimation2.start();

                       }

                   });
                      colorAnimation.start();
                   AnimationDrawable animationDrawable = new AnimationDrawable();
                   animationDrawable.addFrame( new ColorDrawable(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor()), 500);
                      copyPasteHolder.getBackground();
               }
             }
             else{
                 // The row's multiselected_icon is the selection marker: visible means selected,
                 // so a tap hides it and removes the item, and removing the last one leaves
                 // multiselect; otherwise the icon is shown and the item added.
                 final View icon=arg1.findViewById(R.id.multiselected_icon);
                 if(icon.getVisibility()==View.VISIBLE){
                     //the file is selected, so de-select it
                     icon.setVisibility(View.GONE);
                     selectedFiles.remove(target);
                     if(selectedFiles.size()==0){
                         turnOffMultiselect();
                     }
                 }
                 else{
                     icon.setVisibility(View.VISIBLE);
                     addFileToSelectedList(target);
                 }
             }
         }
         else{
           clickOnItemMultiselectOff(target);
         }

     }

 };
    public OnItemClickListener getListViewItemClickListener(){
        return listViewItemClickListener;
    }
    /**
     * Only acts while multiselect is off: the selection is reset to the pressed item and a menu is
     * shown whose chosen index goes to treatElementLongClickOperation. It returns true in every
     * case, telling the list the long press was consumed so no ordinary click follows.
     */
    private OnItemLongClickListener longClickListener=new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            if(!multiselectIsOn){
                if(!selectedFiles.isEmpty()){
                    selectedFiles.clear();
                }
                T target=addFileToSelectedList(adapter.getItem(position));


                String[] options;

                    // Label order must match the FO_ constants: index 0 leads to the open-as
                    // dialog and index 7 to the conversion hook.
                    options=new String[]{mContext.getCustomString(R.string.er_anunpo_wdoendm_s), mContext.getCustomString(R.string.routidmd__eetemleenn_dw), mContext.getCustomString(R.string.roumidmr__eetamneenn_dw), mContext.getCustomString(R.string.tci_dnudomwyr_eomn_pe), mContext.getCustomString(R.string.nrt_wt_dmuocneeuimd_), mContext.getCustomString(R.string.nrp_wt_dmuozneeiimd_), mContext.getCustomString(R.string.twasm_rudrhoinden_e_me),mContext.getCustomString(R.string.ndmrrutw_mtfcd_voaroee_non)};
                final CustomDialog alert=new CustomDialog(mContext);
                alert.setTitle(getFileName(target)).setItems(options, (iDialog, iWhich, id1) -> {
                    iDialog.dismiss();
                    treatElementLongClickOperation(iWhich);

                });
                mContext.showCustomDialog(alert);
            }
            return true;
        }};
    public OnItemLongClickListener getLongClickListener(){
        return longClickListener;
    }
    protected void launchRelevantActivity(Uri contentUri,String forceType){
        Intent i=new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(contentUri,forceType);
        List<ResolveInfo> resInfoList = inst.getPackageManager().queryIntentActivities(i, 0x00010000);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            inst.getApplicationContext().grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        inst.getApplicationContext().grantUriPermission(inst.getPackageName(), contentUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        i.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent intent = ShareCompat.IntentBuilder.from(mContext)
                .setStream(contentUri)
                .setType(forceType)
                .getIntent()
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(contentUri, forceType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            i.setType("text/*");
            try {
                mContext.startActivity(i);
            } catch (Exception e1) {
                e1.printStackTrace();
                CustomToast.makeText(mContext,
                        mContext.getCustomString(R.string.nitc_viintfyactad_),1).show();
                //no relevant activity to handle the file
            }
        }catch (Exception e){
            e.printStackTrace();
            RingtoneApplication temp=RingtoneApplication.getApplicationInstance();
            String str=contentUri==null?null:contentUri.toString();
            if(str!=null && (str.startsWith("file://") || str.startsWith("/sto"))){
                try{
                    str+="  SIZE : "+new File(str).length();
                }
                catch (Exception r){
                }
            }
            String s=" mContext "+mContext+"  | "+e.getMessage()+" |   current activity : "+temp.getCurrentActivity()+"    "+e.getClass().getName()+"    context in pause "+(mContext==null?"null":mContext.isInPauseNow())+"   "+str;
            CustomToast.makeText(mContext,temp.getCustomString(R.string.rfp_oelienr_ero),1).show();
        }

    }
    /**
     * Starts playback through reflection: PlayerItemWrapper is loaded by name, built with its
     * no-argument constructor, and callMusicPlayerActivity is invoked with the activity, the fixed
     * string and the URI. Any failure, such as a missing class or method, is only passed to
     * Utils.printStackTraceOnlyForDebug.
     */
    protected void playSong(Uri uri) {
        try {
            Class c=Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
            Object object=c.getConstructor().newInstance();
            Method m= c.getDeclaredMethod("callMusicPlayerActivity",
                    NeedPermissionActivity.class,String.class, Uri.class);
            m.invoke(object,mContext,"ecifm",uri);
        }
        catch (Exception e){
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    /**
     * Offers four content kinds with the first preselected and maps the chosen index to a MIME
     * wildcard: 0 audio, 1 video, 2 text, 3 image. processOpenAss gets the target and that
     * wildcard, which stays null for any other index; errors from dismiss are caught and printed.
     */
    protected void showOpenAsDialog(CustomDialog dialog,final T target){
        String[] types={"Music","Video","Text","Image"};
        dialog.setTitle(mContext.getCustomString(R.string.er_anunpo_wdoendm_s))
                .setSingleChoiceItems(types,0,
                        (dialog1, which, id) -> {
                            String required = null;
                            switch (which) {
                                case 0:
                                    required = "audio/*";
                                    break;
                                case 1:
                                    required = "video/*";
                                    break;
                                case 2:
                                    required = "text/*";
                                    break;
                                case 3:
                                    required = "image/*";
                                    break;
                            }
                            processOpenAss(target,required);
                            try{
                                dialog1.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }).setCancelable(true);
        mContext.showCustomDialog(dialog);
    }

}
