/*
 * Shows and edits the audio effects of the running music service: equalizer bands and presets,
 * bass and treble, loudness gain, virtualizer, reverb, playback speed and left/right balance.
 * onCreate builds the screen only when the player is initialized and storage permission is held;
 * init then attaches a two-page ViewPager whose adapter inflates an effects page (loudness, bass,
 * equalizer) and a sound page (virtualizer, reverb, speed, balance). Each control takes its
 * starting value from the current audio effects object or from preferences. On change, it fetches
 * the effect again, applies the value and stores it in preferences. The prefsWasChanged flag
 * gathers edits for a backup call on back press, onDestroy releases effects left at neutral
 * settings, and playback events from the service can close, recreate or refresh the screen.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.graphics.PorterDuff;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.player.AudioOutputHandler;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.DefaultAudioEffects;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.FFmpegAudioEffects;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.bass.CustomBassAndTrebleBoost;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer.CustomEqualizer;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.loudness.CustomLoudnessEnhancer;
import com.mp3.music.player.invenio.musicplayer.services.MusicServiceCallback;
import com.mp3.music.player.invenio.musicplayer.view.ColoredCheckBox;
import com.mp3.music.player.invenio.musicplayer.view.ColoredTextView;
import com.mp3.music.player.invenio.musicplayer.view.CustomCenterSeekbar;
import com.mp3.music.player.invenio.musicplayer.view.CustomSeekBar;
import com.mp3.music.player.invenio.musicplayer.view.VerticalSeekBar;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the checked-change listener for the two switches eq_sw and bb_sw, and is registered as
 * a service callback from onResume until onPause. Every handler looks up the audio effects object
 * again through RingtoneApplication rather than keeping one, so it always works on whatever effect
 * instance the service holds at that moment.
 */
public class EqualizerActivity extends NeedPermissionActivity implements MusicServiceCallback, CompoundButton.OnCheckedChangeListener {

    /**
     * Cached from the first equalizer page it sees and reused after that; setupEqualizerFxAndUI
     * shows it once a band bar exists and hides it when the switch is off or no equalizer is
     * available.
     */
    private View equalizerLayoutHolder;
    /**
     * Cached from the first page on the first call; its visibility follows the checked state of
     * bb_sw when a bass boost effect is present.
     */
    private View bassboostLayoutHoler;
    /**
     * Looked up once on the first setupVirtualizer call that reaches it, then reused on later
     * rebuilds of the sound page.
     */
    private View virtualizerLayoutHolder;
    private View reverbLayoutHolder;
    /**
     * Cached on the first setupLoudnessEnhancer call and made visible only when a loudness effect
     * object is obtained.
     */
    private View loudnessEnhancerLayoutHolder;
    /**
     * Created only in init, so it stays null when the error layout is shown or the permission
     * check fails; onResume and onPlaybackEvent test it for null before use.
     */
    private MyPagerAdapter adapter;
    /**
     * Current level of each equalizer band, indexed by band number, which is also the id given to
     * that band's SeekBar. Reallocated to the band count on every rebuild of the equalizer UI.
     */
    private int[] bandLvls;
    /**
     * The equalizer preset spinner of the effects page; the band listener reads its selected
     * position to decide whether a built-in preset must first be copied to the manual slot.
     */
    private Spinner eqPresetSpinner;
    /**
     * Shared by all band bars. fillEqualizer detaches it before setting progress from a preset and
     * reattaches it afterwards, so loading a preset does not write levels back to the equalizer or
     * switch to the manual slot.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    /**
     * Becomes true once the user confirms the high-level dialog and is never reset to true again
     * by cancel after that, so later gains above 1000 are applied without asking for the rest of
     * this activity.
     */
    private boolean userAgreedHighSoundLevel = false;
    /**
     * -1 means no confirmation is pending. While it is positive, the loudness listener ignores
     * progress changes. The dialog's positive button applies this stored gain, and both buttons
     * reset it to -1.
     */
    private float highSoundLevelValue = -1;
    /**
     * Bit set of changed settings; only bit 1 is set in this screen. A nonzero value is passed to
     * BackUpHelper when the user leaves with back.
     */
    private int prefsWasChanged = 0;

    /**
     * For eq_sw, the state is stored and applied only when getEqualizer(true) yields an object;
     * otherwise the preference is forced off. For bb_sw the state is stored and passed to the bass
     * boost. Either way the effects page is rebuilt so band rows and the bass holder follow the
     * new state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (buttonView.getId() == R.id.eq_sw) {
            if (RingtoneApplication
                    .getApplicationInstance()
                    .getMusicServiceHelper()
                    .getAudioEffects()
                    .getEqualizer(true) != null) {
                appPrefsInstance.setEqualiser_isChecked(isChecked);
                RingtoneApplication
                        .getApplicationInstance()
                        .getMusicServiceHelper()
                        .getAudioEffects()
                        .getEqualizer(true)
                        .setEnabled(isChecked);
            } else {
                // With no equalizer object the preference stays off whatever the switch shows, so
                // the rebuild below hides the band area.
                appPrefsInstance.setEqualiser_isChecked(false);
            }
        } else if (buttonView.getId() == R.id.bb_sw) {
            appPrefsInstance.setEqualizer_bassboostIsChecked(isChecked);
            RingtoneApplication
                    .getApplicationInstance()
                    .getMusicServiceHelper()
                    .getAudioEffects()
                    .getBassBoost(true)
                    .setEnabled(isChecked);
        }
        // Marks a change for the backup made in onBackPressed.
        prefsWasChanged |= 1;
        // Rebuilding page 0 re-reads the switch preferences, which decide whether the band area
        // and bass holder are shown.
        adapter.notifyEqualizerView();
    }

    /**
     * The layout depends on the player state. With an initialized player, it shows the effects
     * screen and then checks permission. Without one, it shows an error layout with a message and
     * no pager, so adapter stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have asked for the activity to end; nothing is built in that
        // case.
        if (terminateActivity) return;
        // The theme has to be set before setContentView for the inflated views to pick it up.
        setTheme(RingtoneApplication.getApplicationInstance().getThemeNoActionBar_());
        // Android requires window features to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The stored direction applies only when the RTL override preference is on; otherwise the
        // decor view keeps its default direction.
        if (appPrefsInstance.isUseRTLFlag()) {
            getWindow().getDecorView().setLayoutDirection(
                    appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL
                            : View.LAYOUT_DIRECTION_LTR);
        }
        if (RingtoneApplication
                .getApplicationInstance()
                .getMusicServiceHelper()
                .isMediaPlayerInitialized()) {
            // display app view
            setContentView(R.layout.equalizer_layout);
            ((View) findViewById(R.id.progress_bar_holder)).setVisibility(View.GONE);
            // check permission then
            if (!checkWriteStoragePermission(false)) {
                // Without write-storage permission no pages are built and the activity is stopped,
                // so adapter remains null.
                forcedStop();
            } else {
                init();
            }
        } else {
            // MediaPlayer non-initialized - display error layout
            setContentView(R.layout.equalizer_error_layout);
            TextView textView = (TextView) findViewById(R.id.message);
            textView.setText(getCustomString(R.string.iezli_l_peiyntaoradint));
        }
        // The status bar colour API exists only from API 21, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(appInstance.getColorScheme().getPrimaryDarkColor());
        }
    }

    /**
     * setupWithViewPager must run after setAdapter, because the tabs are created from the
     * adapter's page count. The icons can only be set after that, since getTabAt returns the tabs
     * made there. Page titles are empty, so the tabs show icons only.
     */
    private void init() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Tints the first tab's icon with the colour scheme's app bar text colour via SRC_IN,
        // which keeps the icon shape and replaces its colours.
        tabLayout.getTabAt(0).setIcon(R.drawable.zc1cqbr_leekuil__aia).getIcon().setColorFilter(
                appInstance.getColorScheme().getAppBarTextColor(), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).setIcon(R.drawable.oruoudsnd_insu_cr).getIcon().setColorFilter(
                appInstance.getColorScheme().getAppBarTextColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * A fixed two-page adapter: page 0 holds loudness, bass and equalizer, and page 1 holds
     * virtualizer, reverb, speed and balance. It keeps each inflated page in views, so the notify
     * methods can re-run setup on the existing views without inflating again.
     */
    final class MyPagerAdapter extends PagerAdapter {

        private int count = 2;
        /**
         * Tag values boxed into each page's tag; getItemPosition compares against EQ_VIEW to tell
         * the pages apart.
         */
        private int EQ_VIEW = 132131321;
        private int SOUND_VIEW = 265464654;
        /**
         * Filled as pages are instantiated. The notify methods read these entries, so they act on
         * pages only after the pager has created them.
         */
        private View[] views = new View[2];

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Compares the tag objects by reference. instantiateItem returns the page view itself, so
         * the key and the view carry the same tag object when they match.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.getTag() == ((View) arg1).getTag();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated without a parent, tagged and set up before being added to the
            // container, so its controls are populated by the time it is attached.
            View view;
            switch (position) {
                case 0: {
                    // Equalizer view init
                    view = LayoutInflater.from(EqualizerActivity.this).inflate(
                            R.layout.equlizer_view, null);
                    view.setTag(EQ_VIEW);
                    setupEqualizerView(view);
                    views[0] = view;
                }
                break;
                case 1: {
                    // Sound View init
                    view = LayoutInflater.from(EqualizerActivity.this).inflate(
                            R.layout.equalizer_view2, null);
                    view.setTag(SOUND_VIEW);
                    setupSoundView(view);
                    views[1] = view;
                }
                break;
                default:
                    // Positions other than 0 and 1 go to the base implementation; with a count of
                    // 2 the pager does not ask for them.
                    return super.instantiateItem(container, position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Unboxes the tag: the equalizer page maps to 0 and any other page to 1. POSITION_NONE
            // is never returned, so the pager keeps its existing views.
            return (int) ((View) object).getTag() == EQ_VIEW ? 0 : 1;
        }

        /**
         * Re-runs the effects page setup on the page already created, replacing its listeners and
         * redrawing the band rows. Used after a switch toggle and after an audio output change.
         */
        public void notifyEqualizerView() {
            setupEqualizerView(views[0]);
        }

        /**
         * Refreshes both pages after the activity returns from pause. Any exception from a page
         * that is not yet created, or from a setup step, is printed instead of thrown.
         */
        public void notifyCustomDataSetChanged() {
            try {
                setupEqualizerView(views[0]);
                setupSoundView(views[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs carry only icons, set in init, so every title is empty.
            return "";
        }
    }

    /**
     * Each step hides its own section when the effect is unavailable or the engine does not
     * support it, so the order only affects the order of setup work.
     */
    private void setupSoundView(View contentView) {
        setupVirtualizer(contentView);
        setupReverb(contentView);
        setupAudioSpeed(contentView);
        setupAudioBalance(contentView);
    }

    /**
     * Called both when the page is first built and on every refresh; each step sets fresh
     * listeners, replacing those from the previous run.
     */
    private void setupEqualizerView(View contentView) {
        setupLoudnessEnhancer(contentView);
        setupBassBoost(contentView);
        setupEqualizerFxAndUI(contentView);
    }

    /**
     * The section is hidden entirely for the FFmpeg effects engine. Otherwise the strength bar is
     * shown only when the virtualizer is available, an object is obtained and strength is
     * supported. In every other case the bar is hidden and the not-available text is shown. The
     * bar works in tenths of the effect's strength.
     */
    private void setupVirtualizer(View contentView) {
        if (RingtoneApplication
                .getApplicationInstance()
                .getMusicServiceHelper()
                .getAudioEffects()
                .get_ID()
                == FFmpegAudioEffects.ID) {
            // Returning here leaves labels and listeners untouched, since the whole holder is
            // gone.
            contentView.findViewById(R.id.virtualizer_holder).setVisibility(View.GONE);
            return;
        }
        // Virtualizer
        TextView textView = (TextView) contentView.findViewById(R.id.virtualizer);
        textView.setText(getCustomString(R.string.tiriu_veaalrqzuzeiler));
        textView = (TextView) contentView.findViewById(R.id.vr_not_available);
        textView.setText(getCustomString(R.string.tza_bllentaeeiiovc_lfaeeafqu_r));
        // The holder is looked up and made visible only on the first call; later calls reuse it.
        if (virtualizerLayoutHolder == null) {
            virtualizerLayoutHolder = contentView.findViewById(R.id.virtualizer_holder);
            virtualizerLayoutHolder.setVisibility(View.VISIBLE);
        }
        if (RingtoneApplication
                .getApplicationInstance()
                .getMusicServiceHelper()
                .getAudioEffects()
                .isVirtualizerAvailable()){
            Virtualizer virt = RingtoneApplication
                    .getApplicationInstance()
                    .getMusicServiceHelper()
                    .getAudioEffects()
                    .getVirtualizer(true);
            if (virt != null) {
                virtualizerLayoutHolder.setVisibility(View.VISIBLE);
                // Without strength support the bar is hidden and only the not-available message
                // shows.
                if (virt.getStrengthSupported()) {
                    try {
                        SeekBar bar = (SeekBar) contentView.findViewById(R.id.vr_progress);
                        bar.setVisibility(View.VISIBLE);
                        // The bar follows the stored direction when the RTL override is on,
                        // otherwise the locale's direction.
                        bar.setLayoutDirection(
                                appPrefsInstance.isUseRTLFlag() ?
                                        (appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR) :
                                        View.LAYOUT_DIRECTION_LOCALE);
                        // The strength is divided by 10 to get bar units; for example, a rounded
                        // strength of 550 gives progress 55.
                        bar.setProgress((int) (virt
                                .getRoundedStrength() / 10));
                        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                                          boolean fromUser) {
                                prefsWasChanged |= 1;
                                Virtualizer virt = RingtoneApplication
                                        .getApplicationInstance()
                                        .getMusicServiceHelper()
                                        .getAudioEffects()
                                        .getVirtualizer(true);
                                if (virt != null &&
                                        virt.getStrengthSupported()) {
                                    // Bar units back to strength: progress 37 gives 370.
                                    short strength = (short) (progress * 10);
                                    virt.setStrength(strength);
                                    // A strength of 0 also disables the effect; onDestroy releases
                                    // the virtualizer when the stored strength is 0.
                                    virt.setEnabled(strength != 0);
                                    appPrefsInstance
                                            .setEqualizer_VirtualizerStrength(strength);
                                }
                            }
                        });
                    } catch (Exception e){
                        // A failure while setting up the bar is reported through DebugInfoSender
                        // with code 259 plus the exception's message and class name; the bar may
                        // be left partly configured.
                        new DebugInfoSender()
                                .sendDebugMessage(
                                        259,
                                        e.getMessage() + "_" + e.getClass().getSimpleName());
                    }
                } else {
                    contentView.findViewById(R.id.vr_not_available).setVisibility(
                            View.VISIBLE);
                    contentView.findViewById(R.id.vr_progress).setVisibility(
                            View.GONE);
                }
            } else {
                // The virtualizer object could not be obtained.
                contentView.findViewById(R.id.vr_progress).setVisibility(
                        View.GONE);
                contentView.findViewById(R.id.vr_not_available).setVisibility(View.VISIBLE);
            }
        } else {
            // The engine reports no virtualizer at all.
            contentView.findViewById(R.id.vr_progress).setVisibility(
                    View.GONE);
            contentView.findViewById(R.id.vr_not_available).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden when the native player is used. Otherwise it maps a stored balance in the range -1 to
     * 1 onto a bar whose centre is 50, with 50 steps on each side. Negative values turn the right
     * channel down and positive values turn the left channel down.
     */
    private void setupAudioBalance(View contentView) {
        if (RingtoneApplication
                .getApplicationInstance()
                .getMusicServiceHelper()
                .useNativePlayer()) {
            contentView.findViewById(R.id.audio_balance_holder).setVisibility(View.GONE);
            return;
        }
        TextView rightTitle = (TextView) contentView
                .findViewById(R.id.progress_right_title);
        rightTitle.setText(getCustomString(R.string.rreirtgosigte__lhtps));
        TextView leftTitle = (TextView) contentView
                .findViewById(R.id.progress_left_title);
        leftTitle.setText(getCustomString(R.string._rsliel_gfrottepste));
        final TextView tv = (TextView) contentView
                .findViewById(R.id.tv_audio_balance);
        final CustomCenterSeekbar seekBar = (CustomCenterSeekbar) contentView
                .findViewById(R.id.progress_balance);
        // Both non-zero branches use the same formula: balance -0.3 gives progress 35, and 0.6
        // gives 80.
        float balance = appPrefsInstance.getAudioBalance();
        if (balance == 0) {
            seekBar.setProgress(50);
        } else if (balance < 0) {
            seekBar.setProgress((int) (50 + balance * 50));
        } else {
            seekBar.setProgress((int) (50 + balance * 50));
        }
        // Shows the stored balance as it is, before any change.
        tv.setText(getCustomString(R.string.eanbacl) + " " + balance);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The channel nearer the thumb stays at full gain and the other is reduced in
                // proportion to the thumb's distance from the centre.
                float audio_balance = 0;
                float audio_left = 0;
                float audio_right = 0;
                if (progress == 50) {
                    audio_left = 1.0f;
                    audio_right = 1.0f;
                } else if (progress < 50) {
                    audio_right = 1.0f - (float) (50 - progress) / 50;
                    audio_right = round2(audio_right, 1);
                    audio_balance = round2(1.0f - audio_right, 2);
                    audio_balance *= -1;
                    audio_left = 1.0f;
                } else {
                    audio_left = 1.0f - (float) (progress - 50) / 50;
                    audio_left = round2(audio_left, 1);
                    audio_balance = round2(1.0f - audio_left, 2);
                    audio_right = 1.0f;
                }
                // The label shows the rounded balance, not the raw progress.
                tv.setText(getCustomString(R.string.eanbacl) + " " + audio_balance);
                RingtoneApplication
                        .getApplicationInstance()
                        .getMusicServiceHelper()
                        .getAudioEffects()
                        .setAudioBalance(audio_left, audio_right);
                // Storing the balance lets the next setup place the thumb back where it was.
                appPrefsInstance.setAudioBalance(audio_balance);
            }
        });
    }

    /**
     * Speed control exists only on API 23 and above. The bar spans 0 to 150 with an offset of 50,
     * so speed = (progress + 50) / 100, which ranges from 0.5 to 2.0.
     */
    private void setupAudioSpeed(View contentView) {
        if (Build.VERSION.SDK_INT >= 23) {
            final TextView audioSpeedText = (TextView) contentView.findViewById(R.id.tv_audio_speed);
            final CustomSeekBar audioSpeedSeekBar = (CustomSeekBar) contentView.findViewById(R.id.progress_audio_speed);
            audioSpeedSeekBar.setMax(150);
            float audioSpeed = appPrefsInstance.getAudioSpeed();
            // Stored speed to bar units: 1.25 gives 125 - 50 = 75. The value is truncated, not
            // rounded.
            audioSpeedSeekBar.setProgress((int) (audioSpeed * 100) - 50);
            audioSpeedText.setText(getCustomString(R.string.despe) + audioSpeed);
            audioSpeedSeekBar.setOnSeekBarChangeListener(new CustomSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar customSeekBar, int progress, boolean fromUser) {
                    // Undoes the offset of 50: progress 75 becomes 125, shown and stored as 1.25.
                    progress += 50;
                    float val = progress / (float) 100;
                    audioSpeedText.setText(getCustomString(R.string.despe) + val);
                    // setAudioSpeed takes no argument, so the new speed is written to preferences
                    // before the call below.
                    appPrefsInstance.setAudioSpeed(val);
                    RingtoneApplication
                            .getApplicationInstance()
                            .getMusicServiceHelper()
                            .getAudioEffects()
                            .setAudioSpeed();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } else {
            ((View) contentView.findViewById(R.id.tv_audio_speed).getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * The section is hidden for the FFmpeg engine. Otherwise a spinner lists the ReverbPreset
     * names in declaration order. The chosen position is both stored and passed straight to
     * setPreset as the preset number, so the enum order has to match PresetReverb's preset
     * numbering.
     */
    private void setupReverb(View contentView) {
        if (RingtoneApplication
                .getApplicationInstance()
                .getMusicServiceHelper()
                .getAudioEffects()
                .get_ID()
                == FFmpegAudioEffects.ID) {
            contentView.findViewById(R.id.reverb_holder).setVisibility(View.GONE);
            return;
        }
        // Reverb zone
        TextView textView = (TextView) contentView.findViewById(R.id.reverb);
        textView.setText(getCustomString(R.string.ueae_zbrvirlqree));
        textView = (TextView) contentView.findViewById(R.id.reverb_not_available);
        textView.setText(getCustomString(R.string.tza_bllentaeeiiovc_lfaeeafqu_r));
        if (RingtoneApplication
                .getApplicationInstance()
                .getMusicServiceHelper()
                .getAudioEffects()
                .isReverbAvailable()) {
            PresetReverb effect = RingtoneApplication
                    .getApplicationInstance()
                    .getMusicServiceHelper()
                    .getAudioEffects()
                    .getReverb(true);
            if (effect != null) {
                // The effect is enabled as soon as it is obtained, whatever the stored preset;
                // onDestroy releases it when the stored preset is 0.
                effect.setEnabled(true);
                // A local spinner; the field with the same name keeps pointing at the equalizer
                // preset spinner.
                Spinner eqPresetSpinner = (Spinner) contentView.findViewById(R.id.reverb_spinner);
                List<String> presetValues = new ArrayList<>();
                for (ReverbPreset tmp : ReverbPreset
                        .values())
                    presetValues.add(tmp.name());
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item,
                        presetValues);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                eqPresetSpinner.setAdapter(adapter);
                // Restores the stored preset index as the initial selection.
                eqPresetSpinner.setSelection(appPrefsInstance
                        .getEqualizer_ReverbPreset());
                eqPresetSpinner
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {
                                // The change flag is set even when no reverb object is obtained,
                                // but the preset is stored and applied only when one exists.
                                prefsWasChanged |= 1;
                                PresetReverb effect = RingtoneApplication
                                        .getApplicationInstance()
                                        .getMusicServiceHelper()
                                        .getAudioEffects()
                                        .getReverb(true);
                                if (effect != null) {
                                    appPrefsInstance.setEqualizer_ReverbPreset(position);
                                    effect.setPreset((short) position);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
            } else {
                contentView.findViewById(R.id.reverb_spinner).setVisibility(
                        View.GONE);
                (contentView.findViewById(R.id.reverb_not_available)).setVisibility(View.VISIBLE);
            }
        } else {
            contentView.findViewById(R.id.reverb_spinner).setVisibility(
                    View.GONE);
            (contentView.findViewById(R.id.reverb_not_available)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a gain bar when a loudness enhancer is available and obtained, with step buttons and a
     * dB label over the thumb only for the FFmpeg engine. The bar maps linearly: progress = (gain
     * - min) / factor, and gain = progress * factor + min, using the enhancer's minimum value and
     * multiplier factor. Gains above 1000 may need the user's consent through a dialog first.
     */
    private void setupLoudnessEnhancer(final View contentView){
        // The holder is looked up once and reused on later rebuilds.
        if (loudnessEnhancerLayoutHolder == null) {
            loudnessEnhancerLayoutHolder = contentView.findViewById(R.id.loudness_enhancer_holder);
        }
        TextView textView = (TextView) contentView.findViewById(R.id.loudness_enhancer);
        textView.setText(getCustomString(R.string.eeesozqinhularncdn_ueselr_a));
        textView = (TextView) contentView.findViewById(R.id.le_not_available);
        textView.setText(getCustomString(R.string.tza_bllentaeeiiovc_lfaeeafqu_r));
        if (RingtoneApplication
                .getApplicationInstance()
                .getMusicServiceHelper()
                .getAudioEffects()
                .isLoudnessAvailable()) {
            CustomLoudnessEnhancer loudnessEnhancer = RingtoneApplication
                    .getApplicationInstance()
                    .getMusicServiceHelper()
                    .getAudioEffects()
                    .getLoudnessEnhancer(true);
            if (loudnessEnhancer != null) {
                loudnessEnhancerLayoutHolder.setVisibility(View.VISIBLE);
                final CustomSeekBar bar = (CustomSeekBar) contentView.findViewById(R.id.le_progress);
                bar.setLayoutDirection(appPrefsInstance.isUseRTLFlag() ?
                        (appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR) :
                        View.LAYOUT_DIRECTION_LOCALE);
                bar.setVisibility(View.VISIBLE);
                // Step buttons move the bar one unit at a time. Each setProgress call reaches the
                // change listener below, so a tap applies a new gain.
                if (RingtoneApplication
                        .getApplicationInstance()
                        .getMusicServiceHelper()
                        .getAudioEffects()
                        .get_ID()
                        == FFmpegAudioEffects.ID){
                    View.OnClickListener onClickListener = (view) -> {
                        int progress = bar.getProgress();
                        if (view.getId() == R.id.le_decr){
                            // The decrement button stops at 1, so the buttons alone never bring
                            // the bar to 0.
                            if(progress > 1) {
                                bar.setProgress(progress -1);
                            }
                        } else if (view.getId() == R.id.le_incr){
                            if (progress < (bar.getMax())) {
                                bar.setProgress(progress + 1);
                            }
                        }
                    };
                    contentView.findViewById(R.id.le_decr).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.le_incr).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.le_decr).setOnClickListener(onClickListener);
                    contentView.findViewById(R.id.le_incr).setOnClickListener(onClickListener);
                } else {
                    contentView.findViewById(R.id.le_decr).setVisibility(View.GONE);
                    contentView.findViewById(R.id.le_incr).setVisibility(View.GONE);
                }
                try {
                    // Gain to bar units; for example, with a minimum of 0 and a factor of 100, a
                    // gain of 1500 gives progress 15. The same computation is attempted twice, and
                    // a toast appears only when both attempts throw.
                    bar.setProgress((int) ((loudnessEnhancer.getTargetGain()-loudnessEnhancer.getMinValue()) / loudnessEnhancer.getMultiplierFactor()));
                } catch (Exception e) {
                    try {
                        bar.setProgress((int) ((loudnessEnhancer.getTargetGain() - loudnessEnhancer.getMinValue()) / loudnessEnhancer.getMultiplierFactor()));
                    } catch (Exception e2) {
                        CustomToast.makeText(this, getCustomString(R.string.eeiielquosadsrnleulas_radh_znneef_), Toast.LENGTH_LONG).show();
                    }
                }
                final TextView tv = (TextView) contentView.findViewById(R.id.loudness_seekbar_text);
                if (RingtoneApplication
                        .getApplicationInstance()
                        .getMusicServiceHelper()
                        .getAudioEffects()
                        .get_ID()
                        == FFmpegAudioEffects.ID) {
                    tv.setVisibility(View.VISIBLE);
                    // Posted so the label is placed after layout, when the thumb has bounds to
                    // measure against.
                    bar.post(() ->
                            drawSeekbarText(
                                    bar,
                                    tv,
                                    loudnessEnhancer.getTargetGain(),
                                    " " + getCustomString(R.string.db),
                                    true));
                } else {
                    tv.setVisibility(View.GONE);
                }
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // While a confirmation dialog is pending, moving the bar does not change
                        // the gain.
                        if (highSoundLevelValue > 0) {
                            return;
                        }
                        CustomLoudnessEnhancer loudness = RingtoneApplication
                                .getApplicationInstance()
                                .getMusicServiceHelper()
                                .getAudioEffects()
                                .getLoudnessEnhancer(true);
                        // Nothing is applied or flagged when no enhancer object can be obtained.
                        if (loudness == null) return;
                        prefsWasChanged |= 1;
                        // Bar units to gain, rounded to two decimals: with factor 100 and minimum
                        // 0, progress 15 gives 1500.00.
                        float value = (float)Math.round((progress *
                                loudness.getMultiplierFactor() +
                                loudness.getMinValue()) * 100) / 100;
                        // Asks only when the enhancer reports that consent is needed, the user has
                        // not yet agreed, and the new gain exceeds 1000. The gain is then held in
                        // highSoundLevelValue and not applied until the dialog answers.
                        if (loudness.needUserAgreeForHighSoundLevel() &&
                                !userAgreedHighSoundLevel &&
                                (value > 1000)) {
                            CustomDialog dialog = new CustomDialog(EqualizerActivity.this);
                            dialog.setTitle(getCustomString(R.string.gnlinwudizrlernecs_nneeaeu_s_ahqora));
                            dialog.setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc),
                                    (selectedDialog, which) -> {
                                // Cancel drops the pending gain without applying it; the bar stays
                                // where it was moved.
                                userAgreedHighSoundLevel = false;
                                highSoundLevelValue = -1;
                                selectedDialog.dismiss();
                            });
                            dialog.setPositiveButton(getCustomString(R.string.otunt_bko),
                                    (selectedDialog, which) -> {
                                // Agreeing applies the held gain, retrying once on a negative
                                // result, and stores it under the engine's own key only when the
                                // result is positive.
                                userAgreedHighSoundLevel = true;
                                if (highSoundLevelValue > 0) {
                                    int result = loudness.setTargetGain(highSoundLevelValue, 2);
                                    if (result < 0){
                                        result = loudness.setTargetGain(highSoundLevelValue, 2);
                                    }
                                    if (result > 0) {
                                        if (RingtoneApplication
                                                .getApplicationInstance()
                                                .getMusicServiceHelper()
                                                .getAudioEffects()
                                                .get_ID()
                                                == FFmpegAudioEffects.ID) {
                                            appPrefsInstance.setFFmpegLoudnessGain(highSoundLevelValue);
                                        } else {
                                            appPrefsInstance.setSystemLoudnessGain(highSoundLevelValue);
                                        }
                                    }
                                }
                                // Clearing the pending value lets the listener apply changes
                                // again.
                                highSoundLevelValue = -1;
                                selectedDialog.dismiss();
                            });
                            showCustomDialog(dialog);
                            // Set after the dialog is shown; its buttons run later on the UI
                            // thread, so they find this value set.
                            highSoundLevelValue = value;
                            return;
                        }
                        // A negative result is retried with the minimum offset left out, so
                        // progress 15 with factor 100 tries 1500 whatever the minimum is.
                        int result = loudness.setTargetGain(value, 2);
                        if (result < 0) {
                            value = progress * loudness.getMultiplierFactor();
                            result = loudness.setTargetGain(value, 2);
                        }
                        if (RingtoneApplication
                                .getApplicationInstance()
                                .getMusicServiceHelper()
                                .getAudioEffects()
                                .get_ID()
                                == FFmpegAudioEffects.ID) {
                            // The label shows the value last attempted, even if the enhancer
                            // rejected it.
                            drawSeekbarText(seekBar,
                                    tv,
                                    value,
                                    " " + getCustomString(R.string.db),
                                    true);
                        }
                        // Only a positive result is stored. The FFmpeg and system engines keep
                        // separate gain preferences.
                        if (result > 0) {
                            if (RingtoneApplication
                                    .getApplicationInstance()
                                    .getMusicServiceHelper()
                                    .getAudioEffects()
                                    .get_ID()
                                    == FFmpegAudioEffects.ID) {
                                appPrefsInstance.setFFmpegLoudnessGain(value);
                            } else {
                                appPrefsInstance.setSystemLoudnessGain(value);
                            }
                        }
                    }
                });
            } else {
                contentView.findViewById(R.id.le_progress).setVisibility(
                        View.GONE);
                (contentView.findViewById(R.id.le_not_available)).setVisibility(View.VISIBLE);
            }
        } else {
            contentView.findViewById(R.id.le_progress).setVisibility(
                    View.GONE);
            (contentView.findViewById(R.id.le_not_available)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats val and centres the label over the thumb. A value whose text contains ".0" is
     * printed with no decimals (15.0 becomes "15"); others get two decimals (12.5 becomes
     * "12.50"). A "+" is prefixed only when fullvalsuffix is set and val is positive. The label is
     * measured with unspecified specs to get its natural width, and its x is set to the thumb's
     * right bound minus half that width.
     */
    private void drawSeekbarText(SeekBar seekBar, TextView tv, float val, String suffix, boolean fullvalsuffix){
        tv.setText((fullvalsuffix && val > 0 ? "+" : "") + String.format(Locale.getDefault(), (String.valueOf(val).contains(".0") ?
                                    "%.0f" : "%.2f"), val) + suffix);
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = tv.getMeasuredWidth();
        tv.setX(seekBar.getThumb().getBounds().right - width * .5f);
    }

    /**
     * Two different UIs. For the FFmpeg engine, separate bass and treble bars drive the
     * CustomBassAndTrebleBoost directly, with step buttons and labels, and store their values
     * through ApplicationPrefrences. For other engines, a bb_sw switch and a single strength bar
     * are shown, or a not-available message when the effect is missing or strength is unsupported.
     */
    private void setupBassBoost(final View contentView) {
        if (RingtoneApplication
                .getApplicationInstance()
                .getMusicServiceHelper()
                .getAudioEffects()
                .get_ID()
                == FFmpegAudioEffects.ID) {
            contentView.findViewById(R.id.system_bass_holder).setVisibility(View.GONE);
            contentView.findViewById(R.id.ffmpeg_bass_holder).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.bass_title)).setText(getCustomString(R.string._qtolsauebaoir_ssbez));
            ((TextView) contentView.findViewById(R.id.treble_title)).setText(getCustomString(R.string.blobezqtesoae_uri_trel));
            final CustomBassAndTrebleBoost bassBoost = RingtoneApplication
                    .getApplicationInstance()
                    .getMusicServiceHelper()
                    .getAudioEffects()
                    .getBassBoost(true);
            // With no bass object the FFmpeg holder stays visible but its bars get no values or
            // listeners.
            if (bassBoost != null){
                final CustomSeekBar bar = (CustomSeekBar) contentView.findViewById(R.id.bass_seekbar);
                // The initial progress is set before this call attaches its own listener.
                bar.setProgress(bassBoost.getBassValue());
                TextView bassSeekBatText = (TextView) contentView.findViewById(R.id.bass_seekbar_text);
                TextView trebleSeekBarText = (TextView) contentView.findViewById(R.id.treble_seekbar_text);
                // Posted so the label can be placed once the bar has laid out its thumb.
                bar.post(() -> drawSeekbarText(
                        bar,
                        bassSeekBatText,
                        bassBoost.getBassValue(),
                        getCustomString(R.string.pctn_eer),
                        false));
                View.OnClickListener onClickListener = (view) -> {
                    int progress = bar.getProgress();
                    if (view.getId() == R.id.bass_decr) {
                        // Decrement stops at 1 and increment at the bar's maximum; each step
                        // passes through the change listener and so applies the value.
                        if (progress > 1) {
                            bar.setProgress(progress - 1);
                        }
                    } else if (view.getId() == R.id.bass_incr) {
                        if (progress < (bar.getMax())) {
                            bar.setProgress(progress + 1);
                        }
                    }
                };
                contentView.findViewById(R.id.bass_decr).setOnClickListener(onClickListener);
                contentView.findViewById(R.id.bass_incr).setOnClickListener(onClickListener);
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                        // Fetched again on each change so a replaced effect object is the one
                        // updated.
                        CustomBassAndTrebleBoost bassBoost = RingtoneApplication
                                .getApplicationInstance()
                                .getMusicServiceHelper()
                                .getAudioEffects()
                                .getBassBoost(true);
                        if (bassBoost == null) return;
                        bassBoost.setBassValue(val);
                        // Stored through ApplicationPrefrences.getInstance() rather than
                        // appPrefsInstance; the treble bar does the same.
                        ApplicationPrefrences
                                .getInstance()
                                .setFFmpegBassValue(val);
                        drawSeekbarText(
                                seekBar,
                                bassSeekBatText,
                                val,
                                "%",
                                false);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // The treble bar mirrors the bass bar: same step rules, the same re-fetch in its
                // listener, and the label redrawn with a "%" suffix.
                final CustomSeekBar bar2 = (CustomSeekBar) contentView.findViewById(R.id.treble_seekbar);
                bar2.setProgress(bassBoost.getTrebleValue());
                bar2.post(() -> drawSeekbarText(
                            bar2,
                            trebleSeekBarText,
                            bassBoost.getTrebleValue(),
                            "%",
                            false));
                View.OnClickListener onClickListener2 = (view) -> {
                    int progress = bar2.getProgress();
                    if (view.getId() == R.id.treble_decr) {
                        if (progress > 1) {
                            bar2.setProgress(progress - 1);
                        }
                    } else if (view.getId() == R.id.treble_incr) {
                        if (progress < (bar2.getMax()))
                            bar2.setProgress(progress + 1);
                    }
                };
                contentView.findViewById(R.id.treble_decr).setOnClickListener(onClickListener2);
                contentView.findViewById(R.id.treble_incr).setOnClickListener(onClickListener2);
                bar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                        CustomBassAndTrebleBoost bassBoost = RingtoneApplication
                                .getApplicationInstance()
                                .getMusicServiceHelper()
                                .getAudioEffects()
                                .getBassBoost(true);
                        if (bassBoost == null) return;
                        bassBoost.setTrebleValue(val);
                        ApplicationPrefrences
                                .getInstance()
                                .setFFmpegTrebleValue(val);
                        drawSeekbarText(
                                seekBar,
                                trebleSeekBarText,
                                val,
                                "%",
                                false);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        } else {
            // Non-FFmpeg engines use the switch-and-strength layout and hide the FFmpeg bars.
            contentView.findViewById(R.id.system_bass_holder).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.ffmpeg_bass_holder).setVisibility(View.GONE);
            // Bass Boost
            if (bassboostLayoutHoler == null) {
                bassboostLayoutHoler = contentView.findViewById(R.id.bassboost_layout_layholder);
            }
            ((Switch) contentView.findViewById(R.id.bb_sw))
                    .setChecked(appPrefsInstance
                            .isEqualizer_bassboostIsChecked());
            ((Switch) contentView.findViewById(R.id.bb_sw))
                    .setOnCheckedChangeListener(this);
            TextView textView = (TextView) contentView.findViewById(R.id.bassBoost);
            textView.setText(getCustomString(R.string._qtolsauebaoir_ssbez));
            textView = (TextView) contentView.findViewById(R.id.bb_not_available);
            textView.setText(getCustomString(R.string.tza_bllentaeeiiovc_lfaeeafqu_r));
            if (RingtoneApplication
                    .getApplicationInstance()
                    .getMusicServiceHelper()
                    .getAudioEffects()
                    .isBassBoostAvailable()) {
                CustomBassAndTrebleBoost bassBoost = RingtoneApplication
                        .getApplicationInstance()
                        .getMusicServiceHelper()
                        .getAudioEffects()
                        .getBassBoost(true);
                if (bassBoost != null) {
                    // The effect's enabled state follows the stored preference each time the page
                    // is set up.
                    bassBoost.setEnabled(appPrefsInstance.isEqualizer_bassboostIsChecked());
                    // The strength row is visible only while the switch is on.
                    bassboostLayoutHoler
                            .setVisibility(((Switch) contentView.findViewById(R.id.bb_sw)).isChecked() ? View.VISIBLE : View.GONE);
                    SeekBar bar = (SeekBar) contentView.findViewById(R.id.bb_progress);
                    if (bassBoost.getStrengthSupported()) {
                        bar.setVisibility(View.VISIBLE);
                        bar.setLayoutDirection(
                                appPrefsInstance.isUseRTLFlag() ?
                                        (appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR) :
                                        View.LAYOUT_DIRECTION_LOCALE);
                        // The bar shows the bass value unscaled, and the listener writes progress
                        // back unscaled as well.
                        bar.setProgress(bassBoost.getBassValue());
                        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                                          boolean fromUser) {
                                // Marks the change even when the effect is missing or lacks
                                // strength support, although nothing is then applied or stored.
                                prefsWasChanged |= 1;
                                CustomBassAndTrebleBoost b = RingtoneApplication
                                        .getApplicationInstance()
                                        .getMusicServiceHelper()
                                        .getAudioEffects()
                                        .getBassBoost(true);
                                if (b != null && b.getStrengthSupported()) {
                                    b.setBassValue(progress);
                                    appPrefsInstance
                                            .setEqualizer_BassboostStrength((short) progress);
                                }
                            }
                        });
                    } else {
                        // Without strength support the preference is forced off. The listener is
                        // removed before unchecking so onCheckedChanged does not run, and then the
                        // bar is hidden.
                        appPrefsInstance.setEqualizer_bassboostIsChecked(false);
                        ((Switch) contentView.findViewById(R.id.bb_sw))
                                .setOnCheckedChangeListener(null);
                        ((Switch) contentView.findViewById(R.id.bb_sw)).setChecked(false);
                        contentView.findViewById(R.id.bb_progress).setVisibility(
                                View.GONE);
                        (contentView.findViewById(R.id.bb_not_available))
                                .setVisibility(View.VISIBLE);
                    }
                } else {
                    // Same handling when no bass object could be obtained.
                    appPrefsInstance.setEqualizer_bassboostIsChecked(false);
                    ((Switch) contentView.findViewById(R.id.bb_sw))
                            .setOnCheckedChangeListener(null);
                    ((Switch) contentView.findViewById(R.id.bb_sw)).setChecked(false);
                    contentView.findViewById(R.id.bb_progress).setVisibility(
                            View.GONE);
                    (contentView.findViewById(R.id.bb_not_available))
                            .setVisibility(View.VISIBLE);
                }
            } else {
                // When the engine has no bass boost, the switch itself is hidden and unhooked, and
                // only the not-available text remains.
                appPrefsInstance.setEqualizer_bassboostIsChecked(false);
                (contentView.findViewById(R.id.bb_sw))
                        .setVisibility(View.GONE);
                ((Switch) contentView.findViewById(R.id.bb_sw)).setOnCheckedChangeListener(null);
                contentView.findViewById(R.id.bb_progress).setVisibility(
                        View.GONE);
                (contentView.findViewById(R.id.bb_not_available))
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the preset spinner with the equalizer's preset names, in index order, and loads the
     * current preset into the bars before selecting it. The selection listener shows or hides the
     * save, reset, edit and delete buttons for equalizer ID 1. The manual slot offers save and
     * reset; positions above it are user presets with reset, edit and delete; positions below are
     * built-in and offer none. It then loads the chosen preset into the bars.
     */
    private void showSpinnerAndFillEQBands(final View contentView, SeekBar bars[], TextView textViews[]){
        CustomEqualizer eq = RingtoneApplication
                .getApplicationInstance()
                .getMusicServiceHelper()
                .getAudioEffects()
                .getEqualizer(false);
        if (eq != null) {
            eqPresetSpinner = (Spinner) contentView.findViewById(R.id.spinner);
            List<String> presetValues = new ArrayList<>();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, presetValues);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for (short i = 0; i < eq.getNumberOfEQPresets(); i++) {
                presetValues.add(eq.getNameOfPreset(i));
            }
            eqPresetSpinner.setAdapter(adapter);
            // Bars are filled from the current preset before the selection is set, so they are
            // correct even before the listener is attached.
            short preset = eq.getCurrentPresetPosition();
            fillEqualizer(contentView, preset, bars, textViews);
            eqPresetSpinner.setSelection(preset);
            eqPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int position,
                                           long arg3) {
                    Utils.logForDebug(LOG_TAG, "ON ITEM SELECTED");
                    CustomEqualizer eq = RingtoneApplication
                            .getApplicationInstance()
                            .getMusicServiceHelper()
                            .getAudioEffects()
                            .getEqualizer(false);
                    if (eq == null) return;
                    // The preset buttons exist only for equalizer ID 1; any other ID hides all
                    // four.
                    if (eq.getID() == 1) {
                        if (position == eq.getManualPresetPosition()) {
                            contentView.findViewById(R.id.save_preset).setVisibility(View.VISIBLE);
                            contentView.findViewById(R.id.reset_preset).setVisibility(View.VISIBLE);
                            contentView.findViewById(R.id.edit_preset).setVisibility(View.GONE);
                            contentView.findViewById(R.id.delete_preset).setVisibility(View.GONE);
                        } else if (position > eq.getManualPresetPosition()) {
                            contentView.findViewById(R.id.save_preset).setVisibility(View.GONE);
                            contentView.findViewById(R.id.reset_preset).setVisibility(View.VISIBLE);
                            contentView.findViewById(R.id.edit_preset).setVisibility(View.VISIBLE);
                            contentView.findViewById(R.id.delete_preset).setVisibility(View.VISIBLE);
                        } else {
                            contentView.findViewById(R.id.reset_preset).setVisibility(View.GONE);
                            contentView.findViewById(R.id.save_preset).setVisibility(View.GONE);
                            contentView.findViewById(R.id.edit_preset).setVisibility(View.GONE);
                            contentView.findViewById(R.id.delete_preset).setVisibility(View.GONE);
                        }
                        // On API 21 and above, save stays visible for every preset position.
                        if (Build.VERSION.SDK_INT >= 21) contentView.findViewById(R.id.save_preset).setVisibility(View.VISIBLE);
                    } else {
                        contentView.findViewById(R.id.reset_preset).setVisibility(View.GONE);
                        contentView.findViewById(R.id.save_preset).setVisibility(View.GONE);
                        contentView.findViewById(R.id.edit_preset).setVisibility(View.GONE);
                        contentView.findViewById(R.id.delete_preset).setVisibility(View.GONE);
                    }
                    // Applies the selected preset to the equalizer and moves the bars to match.
                    fillEqualizer(contentView, position, bars, textViews);
                    prefsWasChanged |= 1;
                    // Only equalizer ID 2 stores the chosen preset in preferences here.
                    if (eq.getID() == 2) {
                        appPrefsInstance.setEqualizer_Preset(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    /**
     * Applies the preset and then moves each band bar to level minus the range minimum. For
     * example, with a range of -1500 to 1500, a level of 300 gives progress 1800. For equalizer ID
     * 1 the band text shows the human-readable level in dB. The bars array must have an entry for
     * every band.
     */
    private void fillEqualizer(View contentView, int preset, SeekBar[] bars, TextView[] textViews){
        CustomEqualizer eq = RingtoneApplication
                .getApplicationInstance()
                .getMusicServiceHelper()
                .getAudioEffects()
                .getEqualizer(false);
        if (eq != null) {
            eq.usePreset((short) preset);
            short numberOfBands = eq.getNumberOfBands();
            final short minEQLevel = eq.getBandLevelRange()[0];
            for (short i = 0; i < numberOfBands; i++) {
                // The shared listener is detached around setProgress so the programmatic move does
                // not call setBandLevel or copy the preset to the manual slot.
                bars[i].setOnSeekBarChangeListener(null);
                bars[i].setProgress(eq.getBandLevel(i) - minEQLevel);
                bars[i].setOnSeekBarChangeListener(seekBarChangeListener);
                if (eq.getID() == 1) {
                    textViews[i].setText(eq.getHumanReadableBandLevel(i) + getCustomString(R.string.db));
                }
            }
        }
    }

    /**
     * When the equalizer switch preference is on and an equalizer exists, rebuilds the band area
     * from scratch. ID 2 gets horizontal rows with min and max labels and a frequency label. ID 1
     * gets vertical bars with step buttons, level label and frequency. Each bar spans max minus
     * min of the band level range. The preset spinner and the preset buttons are then wired.
     * Otherwise the equalizer holder is hidden. Delete and save call this again to redraw after
     * the preset list changes.
     */
    private void setupEqualizerFxAndUI(final View contentView) {
        // Equalizer effect init and UI
        if (equalizerLayoutHolder == null) {
            equalizerLayoutHolder = contentView.findViewById(R.id.equalizer_holder);
        }
        ((Switch) contentView.findViewById(R.id.eq_sw)).setChecked(appPrefsInstance
                .isEqualiser_isChecked());
        ((Switch) contentView.findViewById(R.id.eq_sw)).setOnCheckedChangeListener(this);
        TextView textView = (TextView) contentView.findViewById(R.id.equalizer);
        textView.setText(getCustomString(R.string.aewzu_rairqereld));
        textView = (TextView) contentView.findViewById(R.id.eq_not_available);
        textView.setText(getCustomString(R.string.tza_bllentaeeiiovc_lfaeeafqu_r));
        CustomEqualizer equalizer = RingtoneApplication
                .getApplicationInstance()
                .getMusicServiceHelper()
                .getAudioEffects()
                .getEqualizer(false);
        if (appPrefsInstance.isEqualiser_isChecked() && equalizer != null) {
            ViewGroup equalizerPresetArea = (ViewGroup) contentView.findViewById(R.id.equalizer_preset_holder);
            // Clears rows from a previous build, so rebuilding never duplicates bands.
            equalizerPresetArea.removeAllViews();
            /*
             * initialize equalizer values
             */
            final short numberOfBands = equalizer.getNumberOfBands();
            final short minEQLevel = equalizer.getBandLevelRange()[0];
            final short maxEQLevel = equalizer.getBandLevelRange()[1];
            String minEQLevelText = minEQLevel + getCustomString(R.string.db);
            String maxEQLevelText = maxEQLevel + getCustomString(R.string.db);
            // Indexed by band number, which is also each bar's id; only bands that get a bar have
            // a non-null entry.
            SeekBar[] bars = new SeekBar[numberOfBands];
            TextView[] textViews = new TextView[numberOfBands];
            bandLvls = new int[numberOfBands];

            View testView = null;
            // Only ID 1 inflates the vertical container, attached directly into the preset area;
            // ID 2 adds its rows to the area in the loop below.
            if (equalizer.getID() == 1) {
                testView = LayoutInflater.from(this).inflate(R.layout.equalizer_vertical_seekbars, equalizerPresetArea, true);
            }

            // On press, the parent is told not to intercept touches so the pager does not take the
            // drag; this is released on lift. The event is forwarded to the bar and always
            // reported as handled.
            View.OnTouchListener seekBarTouchListener = (view, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle touch event
                view.onTouchEvent(event);
                return true;
            };

            seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar,
                                              int progress, boolean fromUser) {
                    // Progress is kept within the bar's range, so the level stays between min and
                    // max: with min -1500, progress 1800 gives level 300.
                    if ( progress + minEQLevel > maxEQLevel ||
                            progress + minEQLevel < minEQLevel ) { return; }
                    CustomEqualizer equalizer = RingtoneApplication
                            .getApplicationInstance()
                            .getMusicServiceHelper()
                            .getAudioEffects()
                            .getEqualizer(false);
                    if (equalizer == null) return;
                    // Editing a built-in preset first copies it into the manual slot and selects
                    // that slot, so built-in presets are never changed by dragging.
                    if (eqPresetSpinner.getSelectedItemPosition() < equalizer.getManualPresetPosition()) {
                        equalizer.copyCurrentPresetToManual(); // First save current preset to manual position
                        eqPresetSpinner.setSelection(equalizer.getManualPresetPosition());
                    }
                    // The bar's id is its band index, so it picks both the stored level and the
                    // band to change.
                    bandLvls[seekBar.getId()] = (short) (minEQLevel + progress);
                    equalizer.setBandLevel((short) seekBar.getId(),
                            (short) (progress + minEQLevel));
                    if (equalizer.getID() == 1) {
                        textViews[seekBar.getId()].setText(equalizer.getHumanReadableBandLevel((short) seekBar.getId()) + getCustomString(R.string.db));
                    }
                    // Saved after every single change, not only when dragging stops.
                    equalizer.saveNewSettings();
                    prefsWasChanged |= 1;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            };

            // The button's tag is the band index, boxed as a Short by setTag, which is why it is
            // cast to Short. The bar steps up by one until it reaches its maximum.
            View.OnClickListener vert_layoutIncrDecrClickListener1 = (v) -> {
                try {
                    int lvl = bars[((Short) v.getTag())].getProgress();
                    if (lvl < bars[((Short) v.getTag())].getMax()) {
                        bars[((Short) v.getTag())].setProgress(++lvl);
                    }
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                }
            };
            // Steps down by one but never below 1.
            View.OnClickListener vert_layoutIncrDecrClickListener2 = (v)-> {
                try {
                    int lvl = bars[((Short) v.getTag())].getProgress();
                    if (lvl > 1) {
                        bars[((Short) v.getTag())].setProgress(--lvl);
                    }
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                }
            };

            for (short i = 0; i < numberOfBands; i++) {
                SeekBar seekBar2 = null;
                // Stores each band's starting level before its row is built.
                bandLvls[i] = equalizer.getBandLevel(i);

                TextView minText = new ColoredTextView(this);
                minText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView maxText = new ColoredTextView(this);
                maxText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // ID 2 row: a frequency label above a horizontal bar placed between the min and
                // max dB labels.
                if (equalizer.getID() == 2) {
                    minText.setText(minEQLevelText);
                    maxText.setText(maxEQLevelText);

                    TextView freqTextView = new ColoredTextView(this);
                    freqTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    freqTextView.setText(equalizer.getCenterFrequence(i) + getCustomString(R.string.hz));

                    equalizerPresetArea.addView(freqTextView);

                    LinearLayout tmpLayout = new LinearLayout(this);
                    tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    seekBar2 = new CustomSeekBar(this);
                    seekBar2.setId(i);
                    seekBar2.setLayoutParams(params);
                    seekBar2.setLayoutDirection(
                            appPrefsInstance.isUseRTLFlag() ?
                                    (appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR) :
                                    View.LAYOUT_DIRECTION_LOCALE);
                    tmpLayout.addView(minText);
                    tmpLayout.addView(seekBar2);
                    tmpLayout.addView(maxText);
                    equalizerPresetArea.addView(tmpLayout);
                } else {
                    // ID 1 column: max label, up button, vertical bar, hidden min label, down
                    // button and frequency label, stacked in that order.
                    if (testView != null) {
                        seekBar2 = new VerticalSeekBar(this);
                        ((VerticalSeekBar)seekBar2).setDividerSegment(30);
                        seekBar2.setId(i);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        seekBar2.setLayoutParams(params);

                        ImageView incrButton = new ImageView(this);
                        incrButton.setBackgroundResource(R.drawable.caakdcbd__il);
                        // The density is truncated to an int before multiplying: at density 2.75
                        // the buttons are 2 * 25 = 50 pixels.
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(25 * (int)getResources().getDisplayMetrics().density, 25 * (int)getResources().getDisplayMetrics().density);
                        params2.topMargin = (int)10 * (int)getResources().getDisplayMetrics().density;
                        params2.bottomMargin = (int)3 * (int)getResources().getDisplayMetrics().density;
                        incrButton.setLayoutParams(params2);
                        incrButton.setTag(i);
                        ImageView decrButton = new ImageView(this);
                        decrButton.setBackgroundResource(R.drawable.elvmoecai_cbk_r);
                        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(25 * (int)getResources().getDisplayMetrics().density, 25 * (int)getResources().getDisplayMetrics().density);
                        params3.bottomMargin = (int)5 * (int)getResources().getDisplayMetrics().density;
                        params3.topMargin = (int)3 * (int)getResources().getDisplayMetrics().density;
                        decrButton.setLayoutParams(params3);
                        decrButton.setTag(i);

                        incrButton.setOnClickListener(vert_layoutIncrDecrClickListener1);
                        decrButton.setOnClickListener(vert_layoutIncrDecrClickListener2);

                        LinearLayout tmpLayout = new LinearLayout(this);
                        tmpLayout.setLayoutParams(params);
                        tmpLayout.setGravity(Gravity.CENTER);
                        tmpLayout.setOrientation(LinearLayout.VERTICAL);
                        maxText.setTextSize(9);
                        minText.setTextSize(10);
                        tmpLayout.addView(maxText);
                        tmpLayout.addView(incrButton);
                        tmpLayout.addView(seekBar2);
                        TextView freqText = new ColoredTextView(this);
                        freqText.setTextSize(10);
                        tmpLayout.addView(minText);
                        tmpLayout.addView(decrButton);

                        freqText.setText(equalizer.getCenterFrequence(i) + getCustomString(R.string.hz));
                        freqText.setGravity(Gravity.CENTER);
                        tmpLayout.addView(freqText);
                        ((LinearLayout)testView.findViewById(R.id.parent)).addView(tmpLayout);
                        // effect values
                        minText.setText("");
                        minText.setVisibility(View.GONE);
                        // The current band level divided by 10 is shown with the dB suffix, for
                        // example 45 gives 4.5. fillEqualizer later replaces it with the
                        // equalizer's human-readable level.
                        maxText.setText((float) bandLvls[i] / 10 + getCustomString(R.string.db));
                        // Level texts are kept only for ID 1; ID 2 entries stay null and are only
                        // read for ID 1.
                        textViews[i] = maxText;
                    }
                }
                if (seekBar2 != null) {
                    seekBar2.setMax(maxEQLevel - minEQLevel);
                    // The raw band level set here is replaced by fillEqualizer, reached through
                    // showSpinnerAndFillEQBands, which subtracts the range minimum. The listener
                    // is attached afterwards, so this call writes nothing back.
                    seekBar2.setProgress(equalizer.getBandLevel(i));
                    seekBar2.setOnSeekBarChangeListener(seekBarChangeListener);
                    seekBar2.setOnTouchListener(seekBarTouchListener);
                    bars[i] = seekBar2;

                    // The holder becomes visible once at least one bar has been created.
                    equalizerLayoutHolder.setVisibility(View.VISIBLE);
                }
            }

            showSpinnerAndFillEQBands(contentView, bars, textViews);

            /*
             * Preset buttons: save, edit, delete and reset
             */
            final SeekBar[] finalBars = bars;
            final TextView[] finalTextViews = textViews;
            // Save and edit open the preset dialog. Delete removes the current user preset and
            // rebuilds the whole area. Reset restores the current preset and reloads the bars from
            // it.
            View.OnClickListener eqEdit_clickListener = (view) -> {
                CustomEqualizer equalizer1 = RingtoneApplication
                        .getApplicationInstance()
                        .getMusicServiceHelper()
                        .getAudioEffects()
                        .getEqualizer(false);
                if (equalizer1 == null) return;
                if (view.getId() == R.id.save_preset) {
                    showPresetEditDialog(equalizer1, contentView);
                    return;
                }
                if (view.getId() == R.id.delete_preset) {
                    equalizer1.deleteCurrentManuaPreset();
                    setupEqualizerFxAndUI(contentView);
                    return;
                }
                if (view.getId() == R.id.edit_preset) {
                    showPresetEditDialog(equalizer1, contentView);
                    return;
                }
                if (view.getId() == R.id.reset_preset) {
                    equalizer1.resetCurrentPreset();
                    fillEqualizer(contentView, equalizer1.getCurrentPresetPosition(), finalBars, finalTextViews);
                }
            };
            contentView.findViewById(R.id.save_preset).setOnClickListener(eqEdit_clickListener);
            contentView.findViewById(R.id.edit_preset).setOnClickListener(eqEdit_clickListener);
            contentView.findViewById(R.id.delete_preset).setOnClickListener(eqEdit_clickListener);
            contentView.findViewById(R.id.reset_preset).setOnClickListener(eqEdit_clickListener);
        } else {
            // Hidden when the switch preference is off or no equalizer object exists.
            equalizerLayoutHolder.setVisibility(View.GONE);
        }
    }

    /**
     * The name field depends on the current preset. The manual slot starts empty with a hint;
     * built-in presets show their name read-only; user presets show an editable name. On API 21
     * and above, output checkboxes are added for speaker, headset, bluetooth and each connected
     * Bluetooth device, and checked from the preset's stored output config. Save builds a new
     * config, then creates a preset from the manual slot or edits the current user preset, and
     * rebuilds the equalizer UI.
     */
    private void showPresetEditDialog(CustomEqualizer eq, View contentView){
        View dialogContentView = LayoutInflater.from(this).inflate(R.layout.preset_editor_layout, null);
        EditText editText = (EditText) dialogContentView.findViewById(R.id.preset_name);
        // Captured when the dialog opens; on save it decides between creating and editing.
        final int preset = eq.getCurrentPresetPosition();
        String name = eq.getNameOfPreset((short) preset);
        if (preset == eq.getManualPresetPosition()) {
            editText.setHint(getCustomString(R.string._ttenexehri_tnt));
        } else if (preset < eq.getManualPresetPosition()) {
            editText.setText(name);
            editText.setEnabled(false);
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            editText.setText(name);
        }
        ArrayList<CheckBox> checkBoxes = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 21) {
            checkBoxes.add(dialogContentView.findViewById(R.id.ch_speaker));
            checkBoxes.add(dialogContentView.findViewById(R.id.ch_headset));
            checkBoxes.add(dialogContentView.findViewById(R.id.ch_bluetooth));
            AudioOutputHandler aouh = RingtoneApplication
                    .getApplicationInstance()
                    .getMusicServiceHelper()
                    .getAudioOutputHanlder();
            if (aouh != null) {
                List<String> bt_devices = aouh.getConnectedBTDevices();
                // One extra checkbox per connected Bluetooth device, each added after the three
                // fixed ones.
                if (!bt_devices.isEmpty()) {
                    LinearLayout checkBoxHolder = (LinearLayout) dialogContentView.findViewById(R.id.bluetooth_devices_holder);
                    for (String name2 : bt_devices) {
                        CheckBox checkBox = new ColoredCheckBox(this);
                        checkBox.setText(name2);
                        checkBoxes.add(checkBox);
                        checkBoxHolder.addView(checkBox);
                    }
                }
            }
            String[] config = eq.getOutputConfigForCurrentPreset();
            if (config.length > 0) {
                // Stored output config layout: index 0 is speaker, 1 headset and 2 bluetooth; a
                // non-empty entry means checked. From index 3 come Bluetooth device names, each
                // looked up against the device checkboxes.
                for (CheckBox checkBox : checkBoxes) {
                    if (checkBox.getId() == R.id.ch_speaker) {
                        if (config[0] != null && !config[0].isEmpty()) {
                            checkBox.setChecked(true);
                        }
                    } else if (checkBox.getId() == R.id.ch_headset) {
                        if (config[1] != null && !config[1].isEmpty()) {
                            checkBox.setChecked(true);
                        }
                    } else if (checkBox.getId() == R.id.ch_bluetooth) {
                        if (config[2] != null && !config[2].isEmpty()) {
                            checkBox.setChecked(true);
                        }
                    } else if (config.length > 3) {
                        if (Arrays.asList(config).subList(3, config.length)
                                .contains(String.valueOf(checkBox.getText()))) {
                            checkBox.setChecked(true);
                        }
                    }
                }
            }
        }
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getCustomString(R.string.gapiaseoett_tderlli_er_etc));
        dialog.setContentView(dialogContentView);
        dialog.setPositiveButton(getCustomString(R.string.tsebvtno_au), (dialog1, which) -> {
            CustomEqualizer eq1 = RingtoneApplication
                    .getApplicationInstance()
                    .getMusicServiceHelper()
                    .getAudioEffects()
                    .getEqualizer(false);
            if (eq1 == null) return;
            String pName = editText.getText().toString();
            // An empty name only shows a toast and returns, leaving the dialog open.
            if (pName.isEmpty()) {
                CustomToast.makeText(this,
                        getCustomString(R.string.e_d_treefoiil_ideequrdrr_irs),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Below API 21 an empty config is saved.
            String[] config = new String[0];
            if (Build.VERSION.SDK_INT >= 21) {
                // One slot per checkbox. Unchecked fixed outputs leave null at indexes 0 to 2.
                // Checked device names are packed from index 3 in checkbox order. Example: with
                // devices A and B and only speaker and B checked, the result is ["0", null, null,
                // "B", null].
                config = new String[checkBoxes.size()];
                int tmp = 3;
                for (CheckBox checkBox : checkBoxes) {
                    if (!checkBox.isChecked()) continue;
                    if (checkBox.getId() == R.id.ch_speaker) {
                        config[0] = String.valueOf(0);
                    } else if (checkBox.getId() == R.id.ch_headset) {
                        config[1] = String.valueOf(1);
                    } else if (checkBox.getId() == R.id.ch_bluetooth) {
                        config[2] = String.valueOf(2);
                    } else {
                        // tmp advances only for checked device boxes, and each device box added
                        // one slot, so the index stays within the array.
                        config[tmp] = String.valueOf(checkBox.getText());
                        tmp++;
                    }
                }
            }
            Utils.logForDebug(LOG_TAG, "CONFIG " + Arrays.toString(config));
            // The manual slot becomes a new user preset; any other position edits the current user
            // preset.
            if (preset == eq1.getManualPresetPosition()) {
                eq1.createNewManualPreset(pName, config);
            } else {
                eq1.editCurrentManualPreset(pName, config);
            }
            // Rebuilds so the spinner shows the new or renamed preset.
            setupEqualizerFxAndUI(contentView);
            dialog1.dismiss();
        });
        dialog.setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), null);
        showCustomDialog(dialog);
    }

    /**
     * Set in onPause and read in onResume to tell a return from pause apart from the first resume.
     */
    private boolean activityWasPaused = false;
    @Override
    protected void onResume() {
        // After a pause, if the music service helper is missing or the player is no longer
        // initialized, the activity is recreated instead of registering as a listener. The other
        // path registers for playback events and, after a pause, refreshes both pages so they show
        // changes made elsewhere.
        if (activityWasPaused &&
                (RingtoneApplication.getApplicationInstance().getMusicServiceHelper() == null ||
                !RingtoneApplication.getApplicationInstance().getMusicServiceHelper().isMediaPlayerInitialized())){
            activityWasPaused = false;
            // Posted rather than called directly, so super.onResume completes before the recreate
            // runs.
            new Handler().postDelayed(this::recreate, 1);
            super.onResume();
        } else {
            super.onResume();
            RingtoneApplication.getApplicationInstance().getMusicServiceHelper().addServiceCallbackListener(this);
            if (activityWasPaused && adapter != null){
                adapter.notifyCustomDataSetChanged();
            }
            activityWasPaused = false;
        }
    }

    @Override
    protected void onPause() {
        // Unregisters so playback events are not delivered while the screen is hidden; onResume
        // registers again.
        activityWasPaused = true;
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().removeServiceCallbackListener(this);
        super.onPause();
    }

    @Override
    public void onPlaybackEvent(Track current, int event) {
        switch (event){
            // Event 7 closes the screen, a player reinit hides the progress overlay and recreates, a
            // player release shows the overlay, and 13 rebuilds the equalizer page. Other events
            // are ignored.
            case STOP_FOREGROUND:
                finish();
                break;
            case MusicServiceCallback.MEDIA_PLAYER_REINIT:
                findViewById(R.id.progress_bar_holder).setVisibility(View.GONE);
                // Recreating runs onCreate again, which checks the player state and rebuilds the
                // pages.
                recreate();
                break;
            case AUDIO_OUTPUT_CHANGED:
                if (adapter != null) adapter.notifyEqualizerView();
                break;
            case MusicServiceCallback.MEDIA_PLAYER_RELEASE:
                findViewById(R.id.progress_bar_holder).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Releases effects that are left at neutral settings. The bass boost is released at strength 0
     * and the loudness enhancer at gain 0, both only for the default effects engine. The reverb is
     * released at preset 0, the virtualizer at strength 0, and the equalizer when switched off.
     * Any exception is printed so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            RingtoneApplication.MusicServiceHelper musicServiceHelper = RingtoneApplication
                    .getApplicationInstance()
                    .getMusicServiceHelper();
            if (appPrefsInstance.getEqualizer_BassboostStrength() == 0 &&
                    musicServiceHelper.getAudioEffects() != null &&
                    musicServiceHelper.getAudioEffects().get_ID() == DefaultAudioEffects.ID) {
                RingtoneApplication
                        .getApplicationInstance()
                        .getMusicServiceHelper()
                        .getAudioEffects()
                        .releaseBassBoost();
            }
            if (appPrefsInstance.getSystemLoudnessGain() == 0 &&
                    musicServiceHelper.getAudioEffects() != null &&
                    musicServiceHelper.getAudioEffects().get_ID() == DefaultAudioEffects.ID) {
                RingtoneApplication
                        .getApplicationInstance()
                        .getMusicServiceHelper()
                        .getAudioEffects()
                        .releaseLoudnessEnhancer();
            }
            if (appPrefsInstance.getEqualizer_ReverbPreset() == 0){
                RingtoneApplication
                        .getApplicationInstance()
                        .getMusicServiceHelper()
                        .getAudioEffects()
                        .releaseReverb();
            }
            if (appPrefsInstance.getEqualizer_VirtualizerStrength() == 0) {
                RingtoneApplication
                        .getApplicationInstance()
                        .getMusicServiceHelper()
                        .getAudioEffects()
                        .releaseVirtualizer();
            }
            if (!appPrefsInstance.isEqualiser_isChecked()){
                RingtoneApplication
                        .getApplicationInstance()
                        .getMusicServiceHelper()
                        .getAudioEffects()
                        .releaseEqualizer();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open dialog takes the back press, so it is closed and the activity stays.
        if (dismissCustomDialog()) return;
        super.onBackPressed();
        // Backup is triggered only when at least one setting was changed on this screen.
        if (prefsWasChanged > 0) {
            BackUpHelper.getInstance().savePreferencesChange(prefsWasChanged);
        }
    }

    /**
     * Rounds to decimal places using a multiplier of 10 raised to decimal, with a minimum of 10. A
     * fraction of 0.5 or more is rounded up by adding 1 before truncating. Example: round2(0.346,
     * 2) scales to 34.6; the fraction 0.6 makes it 35.6, which truncates to 35, giving 0.35.
     */
    private float round2(float d, int decimal) {
        int multiplier = 10;
        for (int i = 1; i < decimal; i++){
            multiplier *= 10;
        }
        float scaled = d * multiplier;
        return (int) (scaled - (int) scaled >= 0.5f ? scaled + 1 : scaled) / (float) multiplier;
    }

    @Override
    public String getActivitiesAddExtra() {
        return "E";
    }

    /**
     * Spinner entries for reverb, shown by name. The spinner position is used directly as the
     * preset number, so the declaration order has to keep matching the index values, which run 0
     * to 6.
     */
    enum ReverbPreset {
        None(0), SmallRoom(1), MediumRoom(2), LargeRoom(3), MediumHall(4), LargeHall(5), Plate(6);
        private int index = 0;

        ReverbPreset(final int index) {
            this.index = index;
        }

        public int getId() {
            return index;
        }

    }
}
