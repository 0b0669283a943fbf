/*
 * Searches file and folder names across the internal and external document trees and lists the
 * matches. prepareToPopulateList walks each available tree depth-first into one flat list,
 * stopping early once isInterrupt is set. initFilteredList keeps case-insensitive name matches
 * with directories placed ahead of files. notifyAdapter passes the results and the query to an
 * inner adapter that shows each match's parent path and highlights the query in its name. Clicking
 * a readable result moves the event handler to it and hides the search view.
 */
package com.mp3.music.player.invenio.fileexplorer.api29;

import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.fileexplorer.AbstractEventHandler;
import com.mp3.music.player.invenio.fileexplorer.AbstractExplorerSearchView;
import com.mp3.music.player.invenio.fileexplorer.AbstractFileManager;
import com.mp3.music.player.invenio.fileexplorer.AbstractFileTreeAdapter;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.StorageHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExplorerSearchView29 extends AbstractExplorerSearchView<CustomDocumentFile> {
    /**
     * Created in iniAdapter and cleared in releaseAdapter, so notifyAdapter and item clicks rely
     * on running between those two calls.
     */
    private SearchResultAdapter adapter;

    public ExplorerSearchView29(FileManagerActivity activity, ViewGroup searchContainer) {
        super(activity, searchContainer);
    }

    @Override
    protected void iniAdapter(ListView searchResult, AbstractFileManager<CustomDocumentFile> fileMangr,
                              AbstractEventHandler<CustomDocumentFile> evHand) {
        adapter = new SearchResultAdapter(context);
        adapter.init(new ArrayList<CustomDocumentFile>(), fileMangr, evHand);
        searchResult.setAdapter(adapter);
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, final View v, int position, long id) {
                final CustomDocumentFile item = adapter.getItem(position);
                if (item == null) return;
                // A readable result is opened with updateDirectory(item, true), scrolled to, and
                // the search view is hidden; otherwise only a toast appears.
                if (item.canRead()) {
                    eventHandler.updateDirectory(item, true);
                    eventHandler.smoothScrollToPosition(item);
                    eventHandler.hideSearchView();
                } else {
                    CustomToast.makeText(context, context.getCustomString(R.string.miren_pcts_saeioarsnd),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    protected void releaseAdapter() {
        adapter = null;
    }

    @Override
    protected void notifyAdapter(ArrayList<CustomDocumentFile> dispList, String path) {
        adapter.notifyDataSetChanged(dispList, path);
    }

    @Override
    protected void initFilteredList(String query, ArrayList<CustomDocumentFile> allFiles, ArrayList<CustomDocumentFile> dispList) {
        // For query "Rock", both "rock.mp3" and a folder "Rockets" match; each matching folder is
        // inserted at index 0, so folders end up first in reverse of walk order while files keep
        // walk order.
        for (CustomDocumentFile obj : allFiles) {
            String fileName = obj.getName().toLowerCase();
            if (fileName.contains(query.toLowerCase())) {
                if (obj.isDirectory()) {
                    dispList.add(0, obj);
                } else {
                    dispList.add(obj);
                }
            }
        }
    }
    @Override
    protected void prepareToPopulateList(ArrayList<CustomDocumentFile> allFiles) {
        // The internal tree is walked before the external one, and a tree whose URI is null is
        // skipped.
        Uri iniUri = StorageHelper.getInstance().getInternalStorageUri();
        if (iniUri != null) {
            DocumentFile file = DocumentFile.fromTreeUri(context, iniUri);
            populateList(new CustomDocumentFile(file), allFiles);
        }
        Uri extUri = StorageHelper.getInstance().getExternalStorageUri();
        if (extUri != null) {
            DocumentFile file = DocumentFile.fromTreeUri(context, extUri);
            populateList(new CustomDocumentFile(file), allFiles);
        }
    }

    @Override
    protected void populateList(CustomDocumentFile dir, ArrayList<CustomDocumentFile> allFiles) {
        // The interrupt flag is checked on entry to each directory, so a cancelled search stops
        // descending but keeps the entries already collected.
        if (isInterrupt) return;
        CustomDocumentFile[] files = dir.listFiles();
        if (files == null) return;
        for (CustomDocumentFile file : files) {
            // Each entry, directories included, is added before recursing, giving a pre-order
            // list.
            allFiles.add(file);
            if (file.isDirectory()) {
                populateList(file, allFiles);
            }
        }
    }

    class SearchResultAdapter extends FileTreeAdapter29 {
        private String searchTxt;

        public SearchResultAdapter(FileManagerActivity helper) {
            super(helper, R.layout.fileexplorer_search_tablerow);
        }

        @Override
        protected void initAdditionalInfo(AbstractFileTreeAdapter.ViewHolder viewHolder, CustomDocumentFile file) {
            if (viewHolder.middleView != null) {
                // The middle line shows the full path of the match's parent folder.
                viewHolder.middleView.setText(StorageHelper.getInstance().getFullPathFromDocumentTreeUri(file.getParentFile().getUri()));
            }
        }

        @Override
        protected void fillTopView(TextView topText, String fileName) {
            // The filter ignores case but replaceAll matches case exactly, so for query "rock" the
            // name "Rock.mp3" is listed without a highlight.
            if (searchTxt == null || searchTxt.isEmpty()) {
                super.fillTopView(topText, fileName);
            } else {
                // the search text is matched literally, not as a regular expression
                String highlighted = fileName.replaceAll(Pattern.quote(searchTxt),
                        Matcher.quoteReplacement("<font color=#c62828>" + searchTxt + "</font>"));
                topText.setText(Html.fromHtml(highlighted));
            }
        }

        public void notifyDataSetChanged(ArrayList<CustomDocumentFile> dispList, String txt) {
            // The query is stored before the base refresh so rows rebuilt during it already use
            // the new text.
            this.searchTxt = txt;
            super.notifyDataSetChanged(dispList);
        }
    }
}
