/*
 * Exercises the user presets of the FFmpeg-based equalizer through FFmpegAudioEffects and its
 * CustomEqualizer. Instead of applying a filter graph, each effects object records its settings
 * string in the graph field, so assertions read the chain that apply would have used. A second
 * effects object reads presets back from storage, showing what survives, and
 * setPresetForAudioOutputType switches presets by output index, with 1 as the headset and 0 as the
 * other output.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer.CustomEqualizer;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user presets of the filter-graph equalizer: stored as JSON, and one per audio output.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {
    /**
     * Last settings string passed through apply by any effects object from effects(); each apply
     * overwrites it.
     */
    private String graph;

    /** The filter graph itself is native; the chain the backend would hand it is kept instead. */
    private FFmpegAudioEffects effects() {
        return new FFmpegAudioEffects(null) {
            @Override
            public void apply() {
                graph = getSettingsStringForDebug();
            }
        };
    }

    @Test
    public void aUserPresetForTheHeadsetComesBackFromItsJsonAndIsAppliedWhenTheHeadsetIsPluggedIn() {
        ApplicationPrefrences.getInstance().setEqualiser_isChecked(true);
        CustomEqualizer equalizer = effects().getEqualizer(true);
        // Starts from built-in preset 1 so the next edit lands on a built-in.
        equalizer.usePreset(1);
        // Editing a built-in preset moves the edit to the manual preset.
        equalizer.setBandLevel((short) 0, (short) 60);
        assertEquals(equalizer.getManualPresetPosition(), equalizer.getCurrentPresetPosition());
        // The array gives a slot per output index; the "1" in slot 1 ties the new preset to the
        // headset.
        equalizer.createNewManualPreset("Phones", new String[]{null, "1", null});
        // Switched back to the flat preset so loading the headset's preset later is observable.
        equalizer.usePreset(0);

        // A second object reads the presets back from storage rather than from the first one's
        // memory.
        FFmpegAudioEffects again = effects();
        CustomEqualizer stored = again.getEqualizer(true);
        // User presets are appended after the built-ins, so the new one is the last position.
        assertEquals("Phones", stored.getNameOfPreset((short) (stored.getNumberOfEQPresets() - 1)));
        again.setPresetForAudioOutputType(1, null);
        assertEquals(60, stored.getBandLevel((short) 0));
        // Band 0 at level 60 appears in the chain as entry(31,6.0): the level is divided by ten
        // and band 0 sits at 31.
        assertTrue(graph, graph.contains("entry(31,6.0)"));
        again.setPresetForAudioOutputType(0, null);
        // Output 0 has no user preset, so the flat preset 0 with band 0 at 0 returns.
        assertEquals(0, stored.getBandLevel((short) 0));
        assertEquals(0, stored.getCurrentPresetPosition());
    }

    @Test
    public void deletingTheCurrentUserPresetRebuildsTheGraphAndFreesItsOutputWithoutTouchingTheFlatPreset() {
        ApplicationPrefrences.getInstance().setEqualiser_isChecked(true);
        FFmpegAudioEffects effects = effects();
        CustomEqualizer equalizer = effects.getEqualizer(true);
        // An edit on the flat preset, which moves to the manual preset with band 0 at 60.
        equalizer.setBandLevel((short) 0, (short) 60);
        equalizer.createNewManualPreset("Phones", new String[]{null, "1", null});
        // This 90 edits the saved Phones preset, which is current at this point.
        equalizer.setBandLevel((short) 0, (short) 90);

        // After deletion the chain carries 6.0, the manual preset's 60, and not the 90 of the
        // deleted preset.
        equalizer.deleteCurrentManuaPreset();
        assertTrue(graph, graph.contains("entry(31,6.0)"));
        assertFalse(graph, graph.contains("entry(31,9.0)"));

        // The headset had the deleted preset; an edit made there goes to the manual preset.
        effects.setPresetForAudioOutputType(1, null);
        // Level 30 goes to the manual preset, so the flat preset 0 still reads 0 afterwards.
        equalizer.setBandLevel((short) 0, (short) 30);
        equalizer.usePreset(0);
        assertEquals(0, equalizer.getBandLevel((short) 0));
    }
}
