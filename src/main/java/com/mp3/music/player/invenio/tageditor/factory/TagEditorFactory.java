package com.mp3.music.player.invenio.tageditor.factory;

import android.os.Build;

import com.mp3.music.player.invenio.tageditor.AbstractTagEditor;
import com.mp3.music.player.invenio.utils.Utils;

import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.tag.TagOptionSingleton;

/**
 * Picks one tag editor per platform level; checks run newest first, so reordering them would let
 * an older editor win on newer devices.
 */
public class TagEditorFactory {
    static {
        // A saved WAV keeps only the tag that was read and edited: with its INFO tags beside an
        // empty ID3 chunk, the next read would take the empty one.
        TagOptionSingleton.getInstance().setWavSaveOptions(WavSaveOptions.SAVE_ACTIVE);
    }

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
