/*
 * Checks three small rules with plain JUnit and no Android runtime. A native result string splits
 * into a code and a message. An encoder's quality bar position maps onto a bitrate. An output file
 * name is taken from a path.
 */
package com.mp3.music.player.invenio.audioconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mp3.music.player.invenio.audioconverter.encoder.AacEncoder;
import com.mp3.music.player.invenio.audioconverter.encoder.WMAEncoder;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;

import org.junit.Test;

import libffmpeg.CommandResult;

public class ConverterRulesTest {
    @Test
    public void theNativeResultGivesTheCodeAndTheMessage() {
        CommandResult result = new CommandResult();
        result.init("1|/storage/emulated/0/Music/a.mp3");
        assertEquals(1, result.commandResult);
        assertEquals("/storage/emulated/0/Music/a.mp3", result.message);
        result.init("-2|cancelled");
        assertEquals(-2, result.commandResult);
        assertEquals("cancelled", result.message);
        // 0 is never a success: the callers disagree on it.
        result.init("0");
        assertEquals(-1, result.commandResult);
        assertNull(result.message);
    }

    @Test
    public void theQualityBarMapsOntoTheBitrateFromTheEncodersMinimum() {
        AacEncoder aac = new AacEncoder();
        assertEquals(256, aac.getQuality());
        // Progress 0 gives the encoder's minimum, here "45". Progress equal to max minus min gives
        // the maximum, 320.
        assertEquals("45", aac.getQualityValueByProgress(0));
        assertEquals(320, Integer.parseInt(aac.getQualityValueByProgress(aac.getMaxQuality() - aac.getMinQuality())));
        WMAEncoder wma = new WMAEncoder();
        // For WMA, progress 100 gives "124", the same value the encoder starts at.
        assertEquals("124", wma.getQualityValueByProgress(100));
        assertEquals(124, wma.getQuality());
    }

    @Test
    public void anOutputIsNamedForItsFileWithoutTheExtensionWhateverTheFoldersHold() {
        // The dot in the folder name My.Music must not be taken as the start of the extension.
        assertEquals("song", DataLoader.getFileNameFromPath("/storage/emulated/0/My.Music/song.mp3", "."));
        // A name with no extension at all comes back whole.
        assertEquals("song", DataLoader.getFileNameFromPath("/storage/emulated/0/My.Music/song", "."));
    }
}
