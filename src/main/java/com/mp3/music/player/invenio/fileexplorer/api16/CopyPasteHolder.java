/*
 * Binds the generic copy-paste holder view to plain String paths, passing the inflation context
 * and attributes unchanged to the base class.
 */
package com.mp3.music.player.invenio.fileexplorer.api16;

import android.content.Context;
import android.util.AttributeSet;

import com.mp3.music.player.invenio.fileexplorer.AbstractCopyPasteHolder;

public class CopyPasteHolder extends AbstractCopyPasteHolder<String> {

	public CopyPasteHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
