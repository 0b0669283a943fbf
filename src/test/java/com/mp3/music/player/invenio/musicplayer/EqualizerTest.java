/*
 * Opens the equalizer screen while a sample song plays. It checks that the controls reach the
 * audio effects on the player's session and the saved settings, and that both survive the service
 * releasing and rebuilding its effects. setUp lists a descriptor for each effect type and starts
 * playback from the library. The two nested shadows answer parameter queries that Robolectric's
 * defaults leave unset. Each test changes controls, closes the screen, rebuilds the effects on the
 * same session, and opens the screen again to compare.
 */
package com.mp3.music.player.invenio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;


import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.AudioEffects;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer.CustomEqualizer;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;
import java.util.UUID;

/**
 * The equalizer screen while a song plays, on the system effects of the player's session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EqualizerTest.DeviceEqualizer.class, EqualizerTest.DeviceBassBoost.class})
public class EqualizerTest {
    /** The device's equalizer: -15..15 dB bands and two built-in presets. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * A parameter request is a native-order buffer. Its first int names the parameter, and its
         * second int, where present, is an argument such as a band or preset index. The buffer is
         * duplicated so the byte order is set without changing the caller's buffer.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
            switch (key.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    // Two shorts, -1500 and 1500 millibels, give the lowest and highest band
                    // level; rewind makes the buffer readable from the start.
                    return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).rewind());
                case Equalizer.PARAM_BAND_LEVEL:
                    // A zeroed two-byte short, so every band reads level 0 until it is set.
                    return Optional.of(ByteBuffer.allocate(2));
                case Equalizer.PARAM_CENTER_FREQ:
                    // Band n's centre frequency is 60000 shifted left n times: band 0 is 60000,
                    // band 1 is 120000, band 2 is 240000.
                    return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(60000 << key.getInt(4)).rewind());
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 2).rewind());
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // The name is zero-padded to the maximum string size. Preset 0 is Rock and
                    // every other index is Pop, which the preset test expects at spinner position
                    // 1.
                    return Optional.of(ByteBuffer.wrap(Arrays.copyOf((key.getInt(4) == 0 ? "Rock" : "Pop").getBytes(), Equalizer.PARAM_STRING_SIZE_MAX)));
                default:
                    return super.getDefaultParameter(parameter);
            }
        }
    }

    /** The device's bass boost, with an adjustable strength. */
    @Implements(BassBoost.class)
    public static class DeviceBassBoost extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Strength is reported as supported with the value 1; every other parameter, the
            // strength included, reads as a zeroed short.
            if (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH_SUPPORTED)
                return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(1).rewind());
            return Optional.of(ByteBuffer.allocate(2));
        }
    }

    private RingtoneApplication.MusicServiceHelper helper;

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    @Before
    public void setUp() throws Exception {
        // A descriptor is added for each effect type before playback, so every effect the service
        // may create has an implementation listed.
        for (UUID type : new UUID[]{AudioEffect.EFFECT_TYPE_EQUALIZER, AudioEffect.EFFECT_TYPE_BASS_BOOST,
                AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER, AudioEffect.EFFECT_TYPE_VIRTUALIZER,
                AudioEffect.EFFECT_TYPE_PRESET_REVERB, AudioEffect.EFFECT_TYPE_ENV_REVERB}) {
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), UUID.randomUUID().toString(),
                    AudioEffect.EFFECT_AUXILIARY, "system " + type, "host"));
        }
        Host.register();
        Host.putSamples();
        AudioListActivity library = Host.startLibrary();
        helper = RingtoneApplication.getApplicationInstance().getMusicServiceHelper();
        // Clicking the first row of tab 3 starts a song, and the wait below holds until the helper
        // reports it playing.
        LibraryTabs.list(library, 3).getChildAt(0).performClick();
        Host.idleUntil(() -> helper.isPlaying(), 10000);
    }

    private EqualizerActivity open() throws Exception {
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        Host.settle();
        // The decor view is laid out so the band rows and spinners have children before the tests
        // read them.
        Host.layout(controller.get().getWindow().getDecorView());
        return controller.get();
    }

    private static SeekBar band(EqualizerActivity screen, int band) {
        ViewGroup holder = screen.findViewById(R.id.equalizer_preset_holder);
        // Each band is a frequency label followed by a row: minimum, bar, maximum.
        return (SeekBar) ((ViewGroup) holder.getChildAt(band * 2 + 1)).getChildAt(1);
    }

    private EqualizerActivity openWithEqualizerOn() throws Exception {
        EqualizerActivity screen = open();
        Switch on = screen.findViewById(R.id.eq_sw);
        on.setChecked(true);
        Host.settle();
        // The switch state must already be saved in the settings before any band change is tested.
        assertTrue(ApplicationPrefrences.getInstance().isEqualiser_isChecked());
        return screen;
    }

    @Test
    public void movingABandSetsTheSessionsEqualizerAndComesBackAfterTheServiceRebuildsItsEffects() throws Exception {
        EqualizerActivity screen = openWithEqualizerOn();
        CustomEqualizer equalizer = helper.getAudioEffects().getEqualizer(false);
        short min = equalizer.getBandLevelRange()[0];
        // Progress is the level minus the minimum; with the range starting at -1500, progress 1504
        // sets level 4.
        band(screen, 1).setProgress(4 - min);
        assertEquals(4, equalizer.getBandLevel((short) 1));
        Spinner presets = screen.findViewById(R.id.spinner);
        // A manual band move selects the spinner's manual entry rather than a named preset.
        assertEquals(equalizer.getManualPresetPosition(), presets.getSelectedItemPosition());
        // The saved band levels are a string, and this one must contain "@4" for the new level.
        assertTrue(ApplicationPrefrences.getInstance().getSystemEqualizerBandsLevels().contains("@4"));
        ((Spinner) screen.findViewById(R.id.reverb_spinner)).setSelection(EqualizerActivity.ReverbPreset.LargeRoom.getId());
        Host.settle();

        screen.finish();
        // The effects are rebuilt after the screen has closed, so the values can only come back
        // through the service and the settings.
        reopenTheSession(equalizer);
        assertEquals(4, helper.getAudioEffects().getEqualizer(false).getBandLevel((short) 1));
        PresetReverb reverb = helper.getAudioEffects().getReverb(false);
        assertTrue(reverb.getEnabled());
        assertEquals(PresetReverb.PRESET_LARGEROOM, reverb.getPreset());
        // The reopened screen shows the same level, again as progress offset by the minimum.
        assertEquals(4 - min, band(open(), 1).getProgress());
    }

    /** The service's effects are released and built again on the same session, as on a new track. */
    private void reopenTheSession(Object effect) {
        AudioEffects effects = helper.getAudioEffects();
        effects.release();
        // The session id is read from the old effect's shadow, and the new effects are built on
        // that same session.
        effects.init(((ShadowAudioEffect) Shadow.extract(effect)).getAudioSession());
    }

    @Test
    public void choosingAPresetAppliesItsLevelsAndStoresIt() throws Exception {
        EqualizerActivity screen = openWithEqualizerOn();
        CustomEqualizer equalizer = helper.getAudioEffects().getEqualizer(false);
        Spinner presets = screen.findViewById(R.id.spinner);
        // Position 1 holds Pop from the shadow's preset names, so the spinner lists the device
        // presets in index order.
        assertEquals("Pop", presets.getItemAtPosition(1));
        presets.setSelection(1);
        Host.settle();
        assertEquals(1, ((Equalizer) equalizer).getCurrentPreset());
        assertEquals(1, ApplicationPrefrences.getInstance().getEqualizer_Preset());

        screen.finish();
        reopenTheSession(equalizer);
        assertEquals(1, ((Equalizer) helper.getAudioEffects().getEqualizer(false)).getCurrentPreset());
        assertEquals(1, ((Spinner) open().findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void bassBoostLoudnessAndSpeedReachTheEffectsAndTheSettings() throws Exception {
        EqualizerActivity screen = open();
        Switch bass = screen.findViewById(R.id.bb_sw);
        bass.setChecked(true);
        Host.settle();
        SeekBar strength = screen.findViewById(R.id.bb_progress);
        // Progress 60 is stored as it is, while the effect receives ten times it, 600.
        strength.setProgress(60);
        assertEquals(60, ApplicationPrefrences.getInstance().getEqualizer_BassboostStrength());
        BassBoost boost = (BassBoost) helper.getAudioEffects().getBassBoost(false);
        assertTrue(boost.getEnabled());
        assertEquals(600, boost.getRoundedStrength());

        SeekBar loudness = screen.findViewById(R.id.le_progress);
        loudness.setProgress(50);
        LoudnessEnhancer enhancer = (LoudnessEnhancer) helper.getAudioEffects().getLoudnessEnhancer(false);
        // The loudness bar's 50 is turned into a gain; the effect's target gain must match the
        // stored gain within 0.5.
        assertEquals(ApplicationPrefrences.getInstance().getSystemLoudnessGain(), enhancer.getTargetGain(), 0.5f);
        float gain = enhancer.getTargetGain();
        assertTrue(gain > 0);

        ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The speed bar is on the pager's second page, so the page is switched and settled before
        // the bar is looked up.
        Host.settle();
        SeekBar speed = screen.findViewById(R.id.progress_audio_speed);
        // Progress 100 plus 50 gives 150, which is saved as a speed of 1.5; the reopened screen is
        // checked the same way.
        speed.setProgress(100);
        assertEquals(1.5f, ApplicationPrefrences.getInstance().getAudioSpeed(), 0.001f);

        screen.finish();
        reopenTheSession(boost);
        assertEquals(600, ((BassBoost) helper.getAudioEffects().getBassBoost(false)).getRoundedStrength());
        assertEquals(gain, ((LoudnessEnhancer) helper.getAudioEffects().getLoudnessEnhancer(false)).getTargetGain(), 0.5f);
        assertEquals(150, ((SeekBar) open().findViewById(R.id.progress_audio_speed)).getProgress() + 50);
    }
}
