/*
 * Checks the factory that maps ID3 frame identifiers to jaudiotagger frame body classes.
 * Three-letter identifiers, as used by ID3v2.2, give the same class as their four-letter form, and
 * an unknown identifier gives FrameBodyUnsupported. A body can be read from a buffer under its old
 * identifier, or built from another body, including one of a different frame type.
 */
package org.sollefen.tag.id3.framebody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.jaudiotagger.tag.id3.framebody.AbstractID3v2FrameBody;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTALB;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTIT2;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTMOO;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTXXX;
import org.jaudiotagger.tag.id3.framebody.FrameBodyUnsupported;
import org.junit.Test;

public class FrameBodyFactoryTest {

    @Test
    public void threeAndFourLetterIdentifiersGiveOneBodyClass() {
        assertEquals(FrameBodyTALB.class, FrameBodyFactory.getInstance("TAL").getClass());
        assertEquals(FrameBodyTALB.class, FrameBodyFactory.getInstance("TALB").getClass());
        assertTrue(FrameBodyFactory.getInstance("ZZZZ") instanceof FrameBodyUnsupported);
    }

    @Test
    public void readsATextFrameUnderItsOldIdentifier() throws Exception {
        // ISO-8859-1 is the encoding that encoding byte 0 stands for in ID3.
        byte[] text = "Title".getBytes(StandardCharsets.ISO_8859_1);
        ByteBuffer buffer = ByteBuffer.allocate(text.length + 1);
        // The body is the encoding byte followed by the text, so the buffer holds 1 + 5 = 6 bytes;
        // flip readies it for reading from the start.
        buffer.put((byte) 0).put(text).flip();

        // The size passed, 6, counts the encoding byte as well as the text.
        AbstractID3v2FrameBody body = FrameBodyFactory.getInstance("TT2", buffer, text.length + 1);

        assertEquals(FrameBodyTIT2.class, body.getClass());
        assertEquals("Title", ((FrameBodyTIT2) body).getText());
    }

    @Test
    public void aUserTextFrameConvertsFromItselfAndFromAMoodFrame() {
        // A TXXX body copied under the old TXX identifier keeps its description and its text.
        FrameBodyTXXX copy = (FrameBodyTXXX) FrameBodyFactory.getInstance("TXX", new FrameBodyTXXX((byte) 0, "Source", "Vinyl"));
        assertEquals("Source", copy.getDescription());
        assertEquals("Vinyl", copy.getText());
        FrameBodyTXXX mood = (FrameBodyTXXX) FrameBodyFactory.getInstance("TXXX", new FrameBodyTMOO((byte) 0, "Calm"));
        // A mood frame's text becomes the text of the user text frame.
        assertEquals("Calm", mood.getText());
    }
}
