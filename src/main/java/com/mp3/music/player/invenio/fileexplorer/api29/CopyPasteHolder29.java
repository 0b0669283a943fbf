/*
 * Binds the shared copy-and-paste holder to DocumentFile entries, adding nothing beyond the base
 * constructor.
 */
package com.mp3.music.player.invenio.fileexplorer.api29;

import android.content.Context;
import android.util.AttributeSet;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.fileexplorer.AbstractCopyPasteHolder;

public class CopyPasteHolder29 extends AbstractCopyPasteHolder<DocumentFile> {

    public CopyPasteHolder29(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
