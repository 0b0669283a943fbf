/*
 * Chooses between the api16 and api29 implementations of the explorer's event handler, file
 * manager, tree adapter and search view, based on Utils.isHigherThenQApi. Every method tests the
 * same condition, so the objects it creates on one device come from one family and fit together.
 */
package com.mp3.music.player.invenio.fileexplorer;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.mp3.music.player.invenio.fileexplorer.api16.EventHandler;
import com.mp3.music.player.invenio.fileexplorer.api16.ExplorerSearchView;
import com.mp3.music.player.invenio.fileexplorer.api16.FileManager;
import com.mp3.music.player.invenio.fileexplorer.api16.FileTreeAdapter;
import com.mp3.music.player.invenio.fileexplorer.api29.EventHandler29;
import com.mp3.music.player.invenio.fileexplorer.api29.ExplorerSearchView29;
import com.mp3.music.player.invenio.fileexplorer.api29.FileManager29;
import com.mp3.music.player.invenio.fileexplorer.api29.FileTreeAdapter29;
import com.mp3.music.player.invenio.utils.Utils;

public class FileManagerFactory {

    /**
     * The bundle, null on a fresh launch, goes to the chosen handler so it can restore state.
     */
    public static AbstractEventHandler initializeEventHandler(Bundle savesInstanceState, FileManagerActivity context) {
        if (!Utils.isHigherThenQApi()) {
            return new EventHandler(savesInstanceState, context);
        } else {
            return new EventHandler29(savesInstanceState, context);
        }
    }

    public static AbstractFileManager initializeFileManager() {
        if (!Utils.isHigherThenQApi()) {
            return new FileManager();
        } else {
            return new FileManager29();
        }
    }

    public static AbstractFileTreeAdapter initializeFileTreeAdapter(FileManagerActivity context) {
        if (!Utils.isHigherThenQApi()) {
            return new FileTreeAdapter(context);
        } else {
            return new FileTreeAdapter29(context);
        }
    }

    /**
     * Makes the same choice as the one-argument version but passes a caller-chosen row layout to
     * the adapter.
     */
    public static AbstractFileTreeAdapter initializeFileTreeAdapter(FileManagerActivity context, int resource) {
        if (!Utils.isHigherThenQApi()) {
            return new FileTreeAdapter(context, resource);
        } else {
            return new FileTreeAdapter29(context, resource);
        }
    }

    public static AbstractExplorerSearchView initializeExplorerSearchView(FileManagerActivity context, RelativeLayout parentRL) {
        if (!Utils.isHigherThenQApi()) {
            return new ExplorerSearchView(context, parentRL);
        } else {
            return new ExplorerSearchView29(context, parentRL);
        }
    }


}
