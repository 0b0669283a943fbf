/*
 * Binds CustomDocumentFile entries from the inherited dataSource list to list rows, each showing
 * an icon, name, size or child count, a short permission string and the last-modified time.
 * getView reuses rows through the inherited initViewHolder. initAdditionalInfo is left as a hook
 * for subclasses to add more per-row data.
 */
package com.mp3.music.player.invenio.fileexplorer.api29;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.fileexplorer.AbstractFileTreeAdapter;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileTreeAdapter29 extends AbstractFileTreeAdapter<CustomDocumentFile> {

    public FileTreeAdapter29(FileManagerActivity context) {
        super(context);
    }

    public FileTreeAdapter29(FileManagerActivity context, int customSelected) {
        super(context, customSelected);
    }

    /**
     * Builds "-" followed by d, r and w for directory, readable and writable: a readable, writable
     * folder gives "-drw" and a read-only file gives "-r".
     */
    @Override
    public String getFilePermissions(CustomDocumentFile customRef) {
        String perm = "-";
        if (customRef.isDirectory())
            perm = perm + "d";
        if (customRef.canRead())
            perm = perm + "r";
        return customRef.canWrite() ? perm + "w" : perm;
    }

    @Override
    public CustomDocumentFile getItem(int i) {
        return dataSource.get(i);
    }

    /**
     * Finds an item by URI equality, not object identity; null or no match gives -1.
     */
    @Override
    public int getItemPosition(CustomDocumentFile item) {
        if (item == null)
            return -1;

        for (CustomDocumentFile custRef : dataSource) {
            if (custRef.getUri().equals(item.getUri())) {
                return dataSource.indexOf(custRef);
            }
        }

        return -1;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // recyclable view
        CustomDocumentFile currentItem = dataSource.get(index);
        // Children are listed for every item, files included, to count a folder's entries and to
        // pick its icon. A readable folder with at least one child gets one drawable, and any
        // other folder gets the other.
        CustomDocumentFile[] dirItems = currentItem.listFiles();
        int files = 0;
        if (dirItems != null)
            files = dirItems.length;

        Pair<View, ViewHolder> resultPair = initViewHolder(index, view, parent);
        ViewHolder mViewHolder = resultPair.second;
        view = resultPair.first;
        if (currentItem.isFile()) {
            initExtFieldInViewHolder(mViewHolder, currentItem.getName().substring(currentItem.getName().lastIndexOf(".") + 1));
        } else if (currentItem.isDirectory()) {
            if (currentItem.canRead()) {
                if (dirItems == null) {
                    mViewHolder.icon.setImageResource(R.drawable.olfred);
                } else {
                    if (dirItems.length > 0)
                        mViewHolder.icon.setImageResource(R.drawable.lflfldre_uo);
                    else
                        mViewHolder.icon.setImageResource(R.drawable.olfred);
                }
            } else {
                mViewHolder.icon.setImageResource(R.drawable.olfred);
            }
        }

        String fileDate;
        String filePermission = getFilePermissions(currentItem);
        try {

            // Formats lastModified as day.month.year hour:minute in the English locale; if
            // formatting throws, null is passed on as the date.
            fileDate = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH).
                    format(currentItem.lastModified());
        } catch (Exception e) {
            fileDate = null;

        }

        if (currentItem.isFile()) {
            // bind file information to the view
            initDisplayFileSize((long) currentItem.length());
            mViewHolder.bottomView.setText(getRTLSupportString(display_size, filePermission, fileDate));
        } else mViewHolder.bottomView.setText(
                getRTLSupportString(files + " items", filePermission, fileDate));

        fillTopView(mViewHolder.topView, currentItem.getName());

        //to chid classes to implement
        initAdditionalInfo(mViewHolder, currentItem);

        // The highlight animation runs only once, because the position is reset to -1 right after
        // the next row is bound.
        if (customSelectedItemPosition != -1) {
            animateItem(view, getContext());
            customSelectedItemPosition = -1;
        }
        return view;
    }

    protected void initAdditionalInfo(ViewHolder mViewHolder, CustomDocumentFile item) {
        //not implemented in abstract
    }
}
