/*
 * A compact player bar that shows the current track's title, artist, artwork and playback progress
 * and forwards previous, play and next taps to the music service helper. The service reports
 * events through onPlaybackEvent, which updates the stored track, the play/pause button and the
 * track-settings button, and can detach the view from the application. A Handler loop driven by
 * SHOW_PROGRESS messages polls the playback position while playing and reschedules itself;
 * starting or resuming a song sends a message to it again. Tapping the bar opens the full player
 * by reflection through the activity set with setHasPlayerViewActivity, and the settings button
 * opens a track context menu on the current activity.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mp3.music.player.invenio.AbstractApplication;
import com.mp3.music.player.invenio.LaunchActivity;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.interfaces.MenuItemClickListener;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.services.MusicServiceCallback;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.musicplayer.view.ColoredView;
import com.mp3.music.player.invenio.musicplayer.view.CustomPopupMenu;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.debug.DebugInfoCollector;

import java.lang.reflect.Method;

public class PlayerControllerView extends LinearLayout implements View.OnClickListener, MusicServiceCallback {
    /**
     * Message code of the progress polling loop; handleMessage ignores any other code.
     */
    private static final int SHOW_PROGRESS = 22;
    private final String LOG_TAG = getClass().getSimpleName();
    private AbstractHasPlayerViewActivity hasPlayerViewActivity;
    private AbstractApplication.AbstractMusicServiceHelper musicServiceHelper;
    /**
     * The track currently shown; set by the service callbacks and by a play tap, and read by the
     * play button, the settings menu and the deletion callback.
     */
    private Track ___track;
    private ImageView imTitle = null;
    private TextView tvTitle;
    private TextView tvArtist;
    private View trackSettings;
    private ProgressBar songProgress;
    private ColoredView btn_play;
   private ProgressBar loadTrackProgress;
    private AbstractApplication mContext;
    public PlayerControllerView(AbstractApplication context) {
        super(context);
        mContext = context;
        init();

    }

    void setHasPlayerViewActivity(AbstractHasPlayerViewActivity hasPlayerViewActivity, int KIND) {
        this.hasPlayerViewActivity = hasPlayerViewActivity;
    }

    void clearHasPlayerViewActivity(AbstractHasPlayerViewActivity hasPlayerViewActivity) {
        // The reference is cleared only when the stored activity has the same id as the caller, so
        // an older activity going away cannot drop a newer one that has already registered.
        if (this.hasPlayerViewActivity != null && this.hasPlayerViewActivity.getActivityId() == hasPlayerViewActivity.getActivityId()) {
            this.hasPlayerViewActivity = null;
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PROGRESS) {
                // When nothing is playing the handler returns without rescheduling, which ends the
                // loop until a start or resume sends SHOW_PROGRESS again.
                if (!mContext.getMusicServiceHelper().isPlaying()) {
                    return;
                }
                int position = musicServiceHelper.getPlayerPlaybackPosition();
                int duration = 0;
                Track track = musicServiceHelper.getSong();
                if (track == null) {
                	// A missing track is recorded with code 4 for debug info; duration then stays
                	// 0 and the bar is not moved.
                	DebugInfoCollector.getInstance().setTrackInSmassPlayerInfo(4, track);
                }
                if (musicServiceHelper.serviceIsInitialized() && track != null) {
                    duration = (int) track.duration;
                }

                if (songProgress != null && duration > 0) {
                    // Progress is scaled to the bar's maximum of 1000 using long arithmetic, so
                    // large positions don't overflow int; for position 30000 and duration 120000,
                    // pos is 250, a quarter of the bar.
                    long pos = 1000L * position / duration;
                    songProgress.setProgress((int) pos);
                }
                // Once the service is initialized, the next poll comes 1000 ms later, or 2000 ms
                // on API level 28; before that it retries every 100 ms.
                if (musicServiceHelper.serviceIsInitialized()) {
                	int upSter= 1000;
                    if(Build.VERSION.SDK_INT == 28){
                    	upSter = 2000;
                    }
                    msg = obtainMessage(SHOW_PROGRESS);
                    sendMessageDelayed(msg, upSter);
                } else {
                    sendEmptyMessageDelayed(SHOW_PROGRESS, 100);
                }
            }
        }
    };

    private void init() {
        musicServiceHelper = mContext.getMusicServiceHelper();
        // Without a service helper, the current activity is replaced by LaunchActivity; it is cast
        // to HasPlayerViewActivity, so it must be one.
        if (musicServiceHelper == null) {
            HasPlayerViewActivity currentActivity = (HasPlayerViewActivity) mContext.getCurrentActivity();
            Intent launcher = new Intent(currentActivity, LaunchActivity.class);
            currentActivity.startActivity(launcher);
            currentActivity.clearPlayerView();
            currentActivity.finish();
        }
        inflate(mContext, R.layout.player_controller_layout, this);
        songProgress = (ProgressBar) this.findViewById(R.id.songProgress);
        // Matches the 1000 scale computed in the progress handler.
        songProgress.setMax(1000);


        loadTrackProgress = (ProgressBar) this.findViewById(R.id.load_track_progress);
        initProgressColor();

        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        imTitle = (ImageView) this.findViewById(R.id.imTitle);
        tvArtist = (TextView) this.findViewById(R.id.tvArtist);
        this.imTitle.setScaleType(ImageView.ScaleType.FIT_XY);
		trackSettings = this.findViewById(R.id.trackSettings);
        if(trackSettings != null) {
            trackSettings.setOnClickListener(this);
        }
        View btn = this.findViewById(R.id.btn_prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn_play = (ColoredView) this.findViewById(R.id.btn_play);
        if (btn_play != null) {
            btn_play.setOnClickListener(this);
        }
        btn = this.findViewById(R.id.btn_next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }


        LinearLayout parent_layout = this.findViewById(R.id.player_layout);
        if (parent_layout != null) {
            // The bar opens the full player only while an activity is attached; the target class
            // and method are looked up by name, so any failure is only passed to the debug printer
            // and the tap does nothing.
            parent_layout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (hasPlayerViewActivity != null) {
                    	try {
                			Class <?> wrapperClass = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
                			Object instance = wrapperClass.getConstructor().newInstance();
                			Method sm = wrapperClass.getDeclaredMethod("callMusicPlayerActivity", NeedPermissionActivity.class, String.class, Uri.class);
                			sm.invoke(instance, hasPlayerViewActivity, "ecral", null);
                		} catch (Exception e) {
                			Utils.printStackTraceOnlyForDebug(e);
                	    }
                    }
                }
            });
        }
        // Starts the progress loop at once; the first tick stops it if nothing is playing.
        handler.sendEmptyMessage(SHOW_PROGRESS);
        showModeImages();
    }

    public void initProgressColor(){
        // Colors are read from the application's current color scheme, so calling this again
        // repaints the bar after the scheme changes.
        findViewById(R.id.player_layout).setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPlayerBackgroundColor());
        songProgress.getProgressDrawable().setColorFilter(
                RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor(), PorterDuff.Mode.SRC_IN);
    }

    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_prev:
                musicServiceHelper.playPrevSong();
                break;
            case R.id.btn_play:
                // A play tap before any track event takes the service's current song; if there is
                // none, the notification is stopped and nothing is played.
                if (___track == null) {
                    ___track = mContext.getMusicServiceHelper().getSong();
                    if (___track == null) {
                        mContext.getMusicServiceHelper().stopNotification();
                        return;
                    }
                }
                musicServiceHelper.playSong(___track);
                break;
            case R.id.btn_next:
                musicServiceHelper.playNextSong();
                break;

            case R.id.trackSettings:
			// The menu needs a track and a current activity, which is cast to
			// HasPlayerViewActivity for the item listener; every item title comes from a custom
			// string.
			if(___track != null) {
				NeedPermissionActivity activity = mContext.getCurrentActivity();
				if(activity != null) {
					CustomPopupMenu popup = new CustomPopupMenu(activity, arg0);
					popup.inflate(R.menu.context_menu);
					MenuItem title = popup.getMenu().findItem(R.id.menu_title);
					SpannableString spanString = new SpannableString(mContext.getCustomString(R.string.emgtsd_omieettndse_itwurt_li_nn));
					spanString.setSpan(new ForegroundColorSpan(mContext.getColorScheme().getAccentColor()), 0, spanString.length(), 0);
					title.setTitle(spanString);
                    popup.getMenu().findItem(R.id.menu_rename).setTitle(mContext.getCustomString(R.string.roumidmr__eetamneenn_dw));
                    popup.getMenu().findItem(R.id.menu_delete).setTitle(mContext.getCustomString(R.string.routidmd__eetemleenn_dw));
                    popup.getMenu().findItem(R.id.menu_share).setTitle(mContext.getCustomString(R.string.twasm_rudrhoinden_e_me));
                    popup.getMenu().findItem(R.id.file_details).setTitle(mContext.getCustomString(R.string.eastn_lmo__irdeenietf_mddulwi));
                    // The remove-from-playlist item is hidden for this menu; setting its title
                    // further down does not make it visible again.
                    popup.getMenu().findItem(R.id.menu_remove_from_playlist).setVisible(false);
                    popup.getMenu().findItem(R.id.menu_edit).setTitle(mContext.getCustomString(R.string.trge_entimoucn_o_on_e_irneuwddt_mitdr));
                    popup.getMenu().findItem(R.id.menu_tag_edit).setTitle(mContext.getCustomString(R.string.ndmteuswiadtid_mogrt_e_n_e));
                    popup.getMenu().findItem(R.id.menu_format_conversion).setTitle(mContext.getCustomString(R.string.ndmrrutw_mtfcd_voaroee_non));
                    popup.getMenu().findItem(R.id.menu_lyrics).setTitle(mContext.getCustomString(R.string.nrsmcul_yie));
                    popup.getMenu().findItem(R.id.menu_assign_to).setTitle(mContext.getCustomString(R.string.em_tddeomaetf_ndse_itwuru_la_ns));
                    popup.getMenu().findItem(R.id.menu_add_to_playlist).setTitle(mContext.getCustomString(R.string.wtd_ndd_r_iautaes_lnop_eydmlmtoi));
                    popup.getMenu().findItem(R.id.menu_remove_from_playlist).setTitle(mContext.getCustomString(R.string.trfl_enrimoernooplmy__sv_euwdit_memda));
                    popup.setOnMenuItemClickListener(new MenuItemClickListener((HasPlayerViewActivity) activity, ___track));
                    popup.show(activity);
				}
			}
			break;
        }
    }

    private void playNewSongActivated(Track ___track) {
        this.___track = ___track;
        if (___track == null) {
        	// A null track is recorded with code 1 for debug info.
        	DebugInfoCollector.getInstance().setTrackInSmassPlayerInfo(1, this.___track);
        }
        // Remote and URI tracks get no settings button; any other track shows it.
        if (EntityUtils.getInstance().isRemoteTrack(this.___track) || EntityUtils.getInstance().isUriTrack(this.___track)) {
            trackSettings.setVisibility(View.GONE);
        } else {
            trackSettings.setVisibility(View.VISIBLE);
        }
        togglePlayPauseButton();
        // Starting a song sends SHOW_PROGRESS so the progress loop runs again after having stopped
        // while nothing played.
        handler.sendEmptyMessage(SHOW_PROGRESS);
    }

    private void resumeCurrentSongActivated(Track ___track) {
        this.___track = ___track;
        // A null track is recorded with code 2 for debug info, and the loop is restarted as on a
        // start.
        if (___track == null) {
        	DebugInfoCollector.getInstance().setTrackInSmassPlayerInfo(2, this.___track);
        }
        togglePlayPauseButton();
        handler.sendEmptyMessage(SHOW_PROGRESS);
    }

    private void pauseCurrentSongActivated() {
        // Pausing only updates the button; the progress loop ends by itself at its next tick
        // because nothing is playing.
        togglePlayPauseButton();
    }

    public void initPlayerView(Track ___track) {
        this.___track = ___track;
        // Unlike the start callback, this also refreshes title, artist and artwork, so the track
        // must be non-null because its name is read below.
        if (___track == null) {
        	DebugInfoCollector.getInstance().setTrackInSmassPlayerInfo(3, this.___track);
        }
        if (EntityUtils.getInstance().isRemoteTrack(this.___track) || EntityUtils.getInstance().isUriTrack(this.___track)) {
            trackSettings.setVisibility(View.GONE);
        } else {
            trackSettings.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(this.___track.getName());
        tvArtist.setText(this.___track.artist);
        togglePlayPauseButton();
        ImageLoader im = ImageLoader.getInstance();
        // Artwork is requested from the shared ImageLoader for imTitle, with the attached activity
        // and a fallback drawable resource.
        im.loadImage(im.new ImageLoadData(imTitle, hasPlayerViewActivity, this.___track, R.drawable.erplmiv_cekaws_tral, 10));
    }

    private void togglePlayPauseButton() {
        // While playing, the button gets the first drawable tinted in the scheme's primary text
        // color and the loading spinner is hidden.
        if (musicServiceHelper.isPlaying()) {
            btn_play.setBackgroundResource(R.drawable.kcesulai_acbp_, RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryTextColor());
            btn_play.setVisibility(View.VISIBLE);
            loadTrackProgress.setVisibility(View.GONE);
        } else if (___track != null) {
            // A remote track that is still preparing shows the spinner instead of the button when
            // its direct URI is missing or starts with the HTTP prefix from SecureConstants; any
            // other direct URI keeps the button visible.
            if(EntityUtils.getInstance().isRemoteTrack(___track) && musicServiceHelper.isPreparingNow()){
                String tempUrl = null;
                tempUrl = ___track.getDirectUri();
                if(tempUrl == null || tempUrl.startsWith(SecureConstants.getInstance().HTTP)) {
                    loadTrackProgress.setVisibility(View.VISIBLE);
                    btn_play.setVisibility(View.GONE);
                }else{
                    loadTrackProgress.setVisibility(View.GONE);
                    btn_play.setVisibility(View.VISIBLE);
                }
            }else{
                btn_play.setBackgroundResource(R.drawable.acyclrr_pol_wbai_ak);
                btn_play.setVisibility(View.VISIBLE);
                loadTrackProgress.setVisibility(View.GONE);
            }
        }
    }

    public void onPlaybackEvent(Track track, int state) {
        // A null track means there is nothing to show: the view unregisters from the service, the
        // application drops it, and the state is not handled.
        if(track == null){
            mContext.getMusicServiceHelper().removeServiceCallbackListener(PlayerControllerView.this);
            mContext.clearPlayerControllerView();
            return;
        }

        switch (state) {
            case START_SONG:
                playNewSongActivated(track); //startPlay
                break;
            case RESUME_SONG:
                resumeCurrentSongActivated(track); //resume from state paused
                break;
            case STOP_SONG:
            case SONG_PREPARE_FAILED:
                togglePlayPauseButton();
                break;
            case PAUSE_SONG:
                pauseCurrentSongActivated();
                break;
            case CHANGE_MODE:
                showModeImages();
                break;
            case PLAY_SONG_CLICK:
                initPlayerView(track);
                break;
            // Stopping foreground detaches the bar from both the activity and the application and
            // forgets the activity.
            case STOP_FOREGROUND:
                if (hasPlayerViewActivity != null) {
                	hasPlayerViewActivity.clearPlayerView();
            	}
                mContext.clearPlayerControllerView();
                hasPlayerViewActivity = null;
                break;
            case UPDATE_SONG_INFO:
                // Song info updates reuse the full refresh of title, artist, artwork and buttons.
                initPlayerView(track);

                break;
        }
    }

    public void onEntityDeletedCallback(ListHolder<Entity> entityNullList) {
        // When a deleted entity of kind 3 has the same id as the shown track, the settings button
        // is hidden so its menu can no longer be opened.
        if(___track != null){
            for(Entity entityThatDeleted: entityNullList){
                if(entityThatDeleted.KIND == 3 && entityThatDeleted.getLongId() == ___track.getLongId()){
                    trackSettings.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showModeImages() {
        // The service's mode picks the icons: modes 0, 1 and 2 show one icon, mode 4 shows two,
        // mode 3 hides their container, and any other value leaves them unchanged.
        int mode = musicServiceHelper.getMode();
        ImageView imageView = (ImageView)this.findViewById(R.id.playerMode);
        ImageView imageViewSecond = (ImageView)this.findViewById(R.id.playerModeSecond);
        switch (mode) {
            case 0:
                ((View)imageView.getParent()).setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.arcp_eite);
                imageViewSecond.setVisibility(View.GONE);
                break;
            case 1:
                ((View)imageView.getParent()).setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.pceneari_te_o);
                imageViewSecond.setVisibility(View.GONE);
                break;
            case 2:
                ((View)imageView.getParent()).setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.ec_filufhs);
                imageViewSecond.setVisibility(View.GONE);
                break;
            case 3:
                ((View)imageView.getParent()).setVisibility(View.GONE);
                break;
            case 4:
                ((View)imageView.getParent()).setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.ec_filufhs);
                imageViewSecond.setImageResource(R.drawable.arcp_eite);
                imageViewSecond.setVisibility(View.VISIBLE);
                break;

        }
    }
}
