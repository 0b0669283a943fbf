package com.mp3.music.player.invenio.tageditor.factory;

import android.os.Build;

import com.mp3.music.player.invenio.tageditor.AbstractTagEditor;
import com.mp3.music.player.invenio.utils.Utils;

/**
 * Picks one tag editor per platform level; checks run newest first, so reordering them would let
 * an older editor win on newer devices.
 */
public class TagEditorFactory {
    public static AbstractTagEditor getTagEditorInstance() {
        if (Utils.isHigherThenQApi()) {
            return new TagEditor_29();
        }
        if (Build.VERSION.SDK_INT >= 26) {
            return new TagEditor_26();
        }
        return new TagEditor_24();
    }
}
