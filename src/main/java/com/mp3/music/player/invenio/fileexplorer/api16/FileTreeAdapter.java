/*
 * Turns a list of entry names into rows of a file list. Each row gets an icon, the name, and a
 * bottom line with the size or child count, a permission string and a modification time. The base
 * class supplies the data source, view holder recycling, size formatting and the current
 * directory, and getFile joins that directory with the name. Subclasses can change getFile,
 * fillTopView and initAdditionalInfo to show other kinds of entries, as the search results do.
 */
package com.mp3.music.player.invenio.fileexplorer.api16;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.fileexplorer.AbstractFileTreeAdapter;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileTreeAdapter extends AbstractFileTreeAdapter<String> {

    public FileTreeAdapter(FileManagerActivity context) {
        super(context);
    }

    public FileTreeAdapter(FileManagerActivity context, int tableRowLayoutId) {
        super(context, tableRowLayoutId);
    }

    @Override
    public String getItem(int i) {
        // The name is appended directly to the current directory string; no separator is inserted
        // here.
        return fileMag.getCurrentDir() + dataSource.get(i);
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public String getFilePermissions(String path) {
        File file = new File(path);
        String permissions = "-";
        if (file.isDirectory()) {
            permissions = permissions + "d";
        }
        if (file.canRead()) {
            permissions = permissions + "r";
        }
        if (file.canWrite()) {
            permissions = permissions + "w";
        }

        return permissions;
    }

    /**
     * Builds the file for the given position inside the current directory.
     */
    protected File getFile(int position) {
        String fullPath = fileMag.getCurrentDir() + "/" + dataSource.get(position);
        return new File(fullPath);
    }

    /**
     * Get view from adapter.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final File f = getFile(position);
        // The child list is read for every entry; for a file, list returns null, so numOfItems
        // stays 0.
        String[] list = f.list();
        int numOfItems = 0;
        if (list != null) {
            numOfItems = list.length;
        }

        Pair<View, ViewHolder> ret = initViewHolder(position, v, parent);
        ViewHolder viewHolder = ret.second;
        v = ret.first;
        if (f != null && f.isFile()) {
            String path = f.toString();
            // The extension is the text after the last dot of the whole path, e.g. "mp3" for
            // "/a/song.mp3"; with no dot, lastIndexOf gives -1 and the whole path is used.
            int idx = path.lastIndexOf(".");
            String ext = path.substring(idx + 1);
            initExtFieldInViewHolder(viewHolder, ext);
        } else if (f != null && f.isDirectory()) {

            // One icon marks readable, non-empty directories; unreadable, unlistable and empty
            // directories all share the other icon.
            if (f.canRead()) {
                String[] children = f.list();
                if (children == null) {
                    viewHolder.icon.setImageResource(R.drawable.olfred);
                } else if (children.length > 0) {
                    viewHolder.icon.setImageResource(R.drawable.lflfldre_uo);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.olfred);
                }
            } else {
                viewHolder.icon.setImageResource(R.drawable.olfred);
            }
        }
        String perm = getFilePermissions(f.getPath());
        String date;
        try {
            // A new formatter is created for each row; if formatting fails, date stays null and is
            // passed on to getRTLSupportString as null.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH);
            date = sdf.format(f.lastModified());
        } catch (Exception e) {
            date = null;
        }
        if (f.isFile()) {
            // initDisplayFileSize fills the inherited display_size field that the next lines read,
            // so this call must come first.
            initDisplayFileSize(f.length());
            if (f.isHidden()) {
                viewHolder.bottomView.setText(getRTLSupportString("(hidden)", display_size, perm, date));
            } else {
                viewHolder.bottomView.setText(getRTLSupportString(display_size, perm, date));
            }
        } else {
            if (f.isHidden()) {
                // Directories show the child count taken at the top of this method, e.g. "12
                // items".
                viewHolder.bottomView.setText(getRTLSupportString("(hidden)", numOfItems + " items", perm, date));
            } else {
                viewHolder.bottomView.setText(getRTLSupportString(numOfItems + " items", perm, date));
            }
        }

        fillTopView(viewHolder.topView, f.getName());

        initAdditionalInfo(viewHolder, f);

        // The highlight animation runs on the first row drawn while a selection is pending, and
        // the marker is then reset to -1 so later rows are drawn without it.
        if (customSelectedItemPosition != -1) {
            animateItem(v, getContext());
            customSelectedItemPosition = -1;
        }
        return v;
    }

    /**
     * Hook called for each row after the standard fields are filled. It is empty here, and the
     * search adapter overrides it to fill the middle line.
     */
    protected void initAdditionalInfo(ViewHolder viewHolder, File file) {
    }
}
