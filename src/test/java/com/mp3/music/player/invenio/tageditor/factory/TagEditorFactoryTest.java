package com.mp3.music.player.invenio.tageditor.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.mp3.music.player.invenio.tageditor.AbstractTagEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TagEditorFactoryTest {
    @Test
    public void theEditorFollowsThePlatformLevel() {
        assertTrue(TagEditorFactory.getTagEditorInstance() instanceof TagEditor_26);
        int level = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            assertTrue(TagEditorFactory.getTagEditorInstance() instanceof TagEditor_24);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        }
    }

    @Test
    public void aFileWhoseExtensionLiesIsReadByItsContent() throws Exception {
        File lying = File.createTempFile("night_drive", ".flac");
        lying.delete();
        Files.copy(new File("stubs/samples/night_drive.mp3").toPath(), lying.toPath());
        AbstractTagEditor editor = TagEditorFactory.getTagEditorInstance();
        assertEquals(AbstractTagEditor.ERROR_TAG_EDIT, editor.setSongPath(lying.getPath()));
        assertEquals(AbstractTagEditor.EDIT_SUCCESS, editor.setSongPathIgnoreExtension(lying.getPath()));
        assertEquals("Night Drive", editor.getTitle());
    }
}
