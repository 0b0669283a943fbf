/*
 * Shared base for file managers over an item type T: it holds the current directory, its listing,
 * and the sort and hidden-file settings, and leaves listing, searching, copying, zipping, creating
 * and deleting to subclasses. The constructor empties or creates a cache folder under the app's
 * files directory, settles the text direction from preferences or the system configuration, and
 * then calls initSortComparators so a subclass can set the four comparators that sortDirContent
 * chooses between.
 */
package com.mp3.music.player.invenio.fileexplorer;

import android.app.Activity;
import android.view.View;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class AbstractFileManager<T>
{
    public static final int SORT_NONE=-1;
    /**
     * Each ascending and descending pair selects the same comparator in sortDirContent, so any
     * change of direction rests in the comparators themselves.
     */
    public static final int SORT_ALPHA_AES=0,SORT_DATE_DESC=1,SORT_SIZE_DESC=2,SORT_TYPE_DESC=3,SORT_ALPHA_DESC=4,SORT_DATE_AES=5,SORT_SIZE_AES=6,SORT_TYPE_AES=7;
    public static final int NAME_ALREADY_EXISTS=-2;

    protected final String LOG_TAG=getClass().getSimpleName();
    protected final int BUFFER=2048;
    protected boolean mShowHiddenFiles=true;
    protected int mSortType=SORT_ALPHA_AES;
    /**
     * getDirSize returns this right after calling get_dir_size, so that method is expected to set
     * it.
     */
    protected long mDirSize=0;
    protected Comparator<T> alph,date,size,type;
    protected ApplicationPrefrences appPrefsInstance=ApplicationPrefrences.getInstance();
    protected T currentDir=null;
    protected String insternalCacheDirectory=null;
    protected ArrayList<T> mDirContent=new ArrayList<>();
    private boolean isRTLDirection;
    public AbstractFileManager(){
        // Only entries directly inside the folder are deleted; File.delete fails on a subfolder
        // that is not empty, so such a subfolder remains.
        File dir=new File(RingtoneApplication.getApplicationInstance().getFilesDir(),INTERNAL_CACHE_DIRECTORY);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
        } else {
            dir.mkdir();
        }
        insternalCacheDirectory = dir.getAbsolutePath();

        // When its flag is set, the stored preference overrides the system layout direction.
        if (appPrefsInstance.isUseRTLFlag()) {
            isRTLDirection = appPrefsInstance.isRTL();
        } else
            isRTLDirection = (RingtoneApplication.getApplicationInstance().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);

        // Runs inside this constructor, so field initialisers declared in a subclass have not yet
        // run when it is called.
        initSortComparators();
    }
    protected abstract void initSortComparators();

    protected abstract ArrayList<T> populate_list();

    public boolean isRTLDirection(){
        return isRTLDirection;
    }
    public T getCurrentDir(){
        return currentDir;
    }

    public void setShowHiddenFiles(boolean show)
    {
        mShowHiddenFiles = show;
    }

    public void setSortType(int type)
    {
        mSortType = type;
    }

    protected abstract void search_file(T file, String name, ArrayList<T> l);

    public ArrayList<T> searchInDirectory(T dir, String name)
    {
        ArrayList<T> l = new ArrayList<>();
        // The subclass adds matches to l, which is returned even when empty.
        search_file(dir, name, l);
        return l;
    }

    protected abstract void get_dir_size(T dir);

    protected abstract long getFolderSize(T file);

    public long getDirSize(T dir){
        get_dir_size(dir);
        return mDirSize;
    }
    public abstract T getHomeDir(String homeDirName);

    public abstract ArrayList<T> moveToHomeDir(String homePath);

    public abstract ArrayList<T> getNextDir(T directory,boolean addToBackStac, AbstractEventHandler<T> eventHandler);

    public abstract ArrayList<T> getPreviousDir(AbstractEventHandler<T> eventHandler);

    public abstract boolean isDirectory(T file);

    public abstract String getMimeType(T file);

    public abstract int copyToDirectory(T from, T to, ArrayList<T> files);

    public abstract T createZipFile(FileManagerActivity activity, T file);

    public abstract T extractZipFiles(T file, T dest);

    public abstract ArrayList<T> getUrisForExternalUsage(ArrayList<T> files);

    public abstract String getEditedFileNameIfSameNameExistsInCurrentDirectory(String dir,String nodeIndex);

    public abstract int createDir(FileManagerActivity activity, T dir, String name) ;

    public ArrayList<T> sortDirContent()
    {
        switch (mSortType) {
            case SORT_ALPHA_AES:
            case SORT_ALPHA_DESC:
                Collections.sort(mDirContent, alph);
                break;
            case SORT_DATE_DESC:
            case SORT_DATE_AES:
                Collections.sort(mDirContent, date);
                break;
            case SORT_SIZE_DESC:
            case SORT_SIZE_AES:
                Collections.sort(mDirContent, size);
                break;
            case SORT_TYPE_DESC:
            case SORT_TYPE_AES:
                Collections.sort(mDirContent, type);
                break;
        }

        return mDirContent;
    }

    public abstract int deleteTarget(T file,Activity activity) ;

    public static final String INTERNAL_CACHE_DIRECTORY="cachefolder";
}
