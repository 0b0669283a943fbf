/*
 * Searches the shared internal storage and, when present, readable and enabled, the shared SD card
 * for entries whose file name contains a query, and shows the matches in a list.
 * prepareToPopulateList walks both roots depth-first into a flat list of absolute paths.
 * initFilteredList narrows that list to case-insensitive name matches, and notifyAdapter passes
 * the result and the query to the inner adapter, which highlights the query in each name. The
 * adapter must be created by iniAdapter before notifyAdapter or a click runs, and releaseAdapter
 * drops it. Tapping a result opens its folder, scrolls to the file when it is one, and hides the
 * search view.
 */
package com.mp3.music.player.invenio.fileexplorer.api16;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.fileexplorer.AbstractEventHandler;
import com.mp3.music.player.invenio.fileexplorer.AbstractExplorerSearchView;
import com.mp3.music.player.invenio.fileexplorer.AbstractFileManager;
import com.mp3.music.player.invenio.fileexplorer.AbstractFileTreeAdapter;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.StorageHelper;

import java.io.File;
import java.util.ArrayList;

public class ExplorerSearchView extends AbstractExplorerSearchView<String> {

    /**
     * Created in iniAdapter and set to null by releaseAdapter; notifyAdapter and the click
     * listener both read it.
     */
    private SearchResultAdapter adapter;

    public ExplorerSearchView(FileManagerActivity context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void populateList(String currentPath, ArrayList<String> allItemList) {
        // isInterrupt is checked only when a directory is entered, so an interrupt takes effect at
        // the next directory rather than partway through a listing.
        if (isInterrupt) {
            return;
        }
        // listFiles returns null for a path that is not a directory or cannot be read, so such a
        // path adds nothing.
        File[] listFiles = new File(currentPath).listFiles();
        if (listFiles == null) {
            return;
        }
        for (final File file : listFiles) {
            // Each entry is added before its own contents, so a directory always comes before its
            // descendants in allItemList.
            allItemList.add(file.getAbsolutePath());
            if (file.isDirectory()) {
                populateList(file.getPath(), allItemList);
            }
        }
    }

    @Override
    protected void prepareToPopulateList(ArrayList<String> allItemList) {
        // Internal storage is walked first, so its entries come before any SD card entries in the
        // flat list.
        String internalPath = StorageHelper.getInstance().getSharedInternalStorageDirectory(true);
        if (internalPath != null) {
            populateList(internalPath, allItemList);
        }
        if (StorageHelper.getInstance().isSDCardPresent()
                && StorageHelper.getInstance().isSdCardReadable()
                && StorageHelper.getInstance().isSharedExternalEnabled()) {
            String sdCardPath = StorageHelper.getInstance().getSharedSdCardDirectory(true);
            if (sdCardPath != null) {
                populateList(sdCardPath, allItemList);
            }
        }
    }

    @Override
    protected void initFilteredList(String queryString, ArrayList<String> allItemList, ArrayList<String> resultList) {
        // Matching directories are inserted at index 0 and files are appended, so every directory
        // comes before every file, and directories end up in reverse walk order: directories A
        // then B give B, A, then the files.
        for (String item : allItemList) {
            String itemFileName = DataLoader.getFileNameFromPath(item, null);
            // Only the file name is compared, with both sides lowercased, so the query "mp3"
            // matches "Song.MP3", but a folder name higher up the path does not count.
            if (itemFileName.toLowerCase().contains(queryString.toLowerCase())) {
                if (new File(item).isDirectory()) {
                    resultList.add(0, item);
                } else {
                    resultList.add(item);
                }
            }
        }
    }

    @Override
    protected void notifyAdapter(ArrayList<String> filteredList, String queryString) {
        adapter.notifyDataSetChanged(filteredList, queryString);
    }

    @Override
    protected void iniAdapter(ListView listView, AbstractFileManager<String> fileManager, AbstractEventHandler<String> eventHandler) {
        adapter = new SearchResultAdapter(context);
        adapter.init(new ArrayList<>(), fileManager, eventHandler);
        listView.setAdapter(adapter);
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The search adapter's getItem returns the stored absolute path unchanged.
                String itemPath = adapter.getItem(position);
                if (itemPath == null) {
                    return;
                }
                File itemFile = new File(itemPath);
                // A path ending in "emulated" that cannot be read is retried as its "/0" child
                // before the readability check below.
                if (itemPath.endsWith("emulated") && (!itemFile.canRead())) {
                    itemPath += "/0";
                    itemFile = new File(itemPath);
                }
                if (itemFile.canRead()) {
                    if (itemFile.isDirectory()) {
                        eventHandler.updateDirectory(itemPath, true);
                    } else {
                        // For a file, the parent folder is opened first and then the list scrolls
                        // to the file by name, so the folder update must come before the scroll.
                        eventHandler.updateDirectory(DataLoader.getFolderPathFromFullPath(itemPath), true);
                        eventHandler.smoothScrollToPosition(DataLoader.getFileNameFromPath(itemPath, null));
                    }
                    eventHandler.hideSearchView();
                } else {
                    // An unreadable result leaves the search view open and only shows a short
                    // toast.
                    CustomToast.makeText(context, context.getCustomString(R.string.miren_pcts_saeioarsnd),
                            0).show();
                }
            }
        };
    }

    @Override
    protected void releaseAdapter() {
        adapter = null;
    }

    /**
     * Overrides getFile so that rows are built from the stored path without the current directory
     * in front, and adds the containing folder as the row's middle line.
     */
    class SearchResultAdapter extends FileTreeAdapter {

        private String searchTxt;

        public SearchResultAdapter(FileManagerActivity context) {
            super(context, R.layout.fileexplorer_search_tablerow);
        }

        // Results are absolute paths, not names in the current folder.
        @Override
        public String getItem(int i) {
            return dataSource.get(i);
        }

        @Override
        protected File getFile(int position) {
            return new File(dataSource.get(position));
        }

        @Override
        protected void initAdditionalInfo(AbstractFileTreeAdapter.ViewHolder viewHolder, File file) {
            if (viewHolder.middleView != null) {
                // Layouts without a middle view skip this line; otherwise it shows the folder path
                // that DataLoader derives from the full path.
                viewHolder.middleView.setText(DataLoader.getFolderPathFromFullPath(file.getPath()));
            }
        }

        @Override
        protected void fillTopView(TextView txtTopView, String fileName) {
            if (searchTxt == null || searchTxt.isEmpty()) {
                super.fillTopView(txtTopView, fileName);
            } else {
                // replace is case-sensitive and wraps every exact-case occurrence. With the query
                // "song", the name "song_song.mp3" gets two red spans, while "Song.mp3" shows no
                // highlight even though it passed the filter.
                String updatedName = fileName.replace(searchTxt,
                        "<font color=" + "#c62828" + ">" + searchTxt + "</font>");
                txtTopView.setText(Html.fromHtml(updatedName));
            }
        }

        public void notifyDataSetChanged(ArrayList<String> result, String searchTxt) {
            // The query is stored before the base refresh, so rows drawn after the refresh use the
            // new query in fillTopView.
            this.searchTxt = searchTxt;
            super.notifyDataSetChanged(result);
        }
    }
}
