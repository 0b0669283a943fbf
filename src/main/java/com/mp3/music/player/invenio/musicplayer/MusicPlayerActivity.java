package com.mp3.music.player.invenio.musicplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.interfaces.MenuItemClickListener;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.models.UriTrack;
import com.mp3.music.player.invenio.musicplayer.services.MusicServiceCallback;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.musicplayer.view.CustomPopupMenu;
import com.mp3.music.player.invenio.utils.ActivityRequestCodes;

import java.io.File;

/**
 * The full-screen player: the current track's cover, title and artist, its position and
 * duration with a seek bar, play/pause, previous, next, the play mode and the song menu. Opened
 * from the player bar, the playback notification, the file explorer or a finished download; the
 * last two pass a file or link to play.
 */
public class MusicPlayerActivity extends HasMenuItemActivity implements View.OnClickListener, MusicServiceCallback {
    /** Result asking the caller to reload the library. */
    public static final int RESULT_RELOAD_LIBRARY = 235;
    private static final int PROGRESS_DELAY_MS = 500;

    private RingtoneApplication.MusicServiceHelper helper;
    private ImageView cover;
    private TextView title;
    private TextView artist;
    private TextView position;
    private TextView duration;
    private SeekBar seekBar;
    private ImageView playButton;
    private ImageView modeButton;
    private View songMenu;
    private ProgressBar preparing;
    private boolean userSeeking;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            showProgress();
            handler.postDelayed(this, PROGRESS_DELAY_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(appInstance.getThemeNoActionBar_());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (terminateActivity)
            return;
        setContentView(R.layout.music_player_layout);
        helper = appInstance.getMusicServiceHelper();
        cover = findViewById(R.id.imTitle);
        title = findViewById(R.id.tvTitle);
        artist = findViewById(R.id.tvArtist);
        position = findViewById(R.id.player_position);
        duration = findViewById(R.id.player_duration);
        seekBar = findViewById(R.id.player_seekbar);
        playButton = findViewById(R.id.btn_play);
        modeButton = findViewById(R.id.playerMode);
        songMenu = findViewById(R.id.trackSettings);
        preparing = findViewById(R.id.load_track_progress);
        for (int id : new int[]{R.id.btn_prev, R.id.btn_play, R.id.btn_next, R.id.playerMode, R.id.trackSettings})
            findViewById(id).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser)
                    position.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userSeeking = false;
                helper.seek(bar.getProgress());
            }
        });
        playFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        playFromIntent(intent);
    }

    /** The file explorer and a finished download hand over a file or a link to play. */
    private void playFromIntent(Intent intent) {
        String caller = intent.getStringExtra(ActivityRequestCodes.WHO_HAVE_CALLED_THIS_ACTIVITY);
        Uri data = intent.getData();
        if (data == null || !(ActivityRequestCodes.EXTRA_CALLER_INTERNAL_FILE_MANAGER.equals(caller)
                || ActivityRequestCodes.EXTRA_CALLER_DOWNLOAD_COMPLETE.equals(caller)))
            return;
        Track track = uriTrack(data);
        helper.setEntitySourceForSongList_OR_filteredList(null, track, null, false);
        helper.playSong(track);
    }

    /**
     * A track for a link, a content or file Uri, or a bare file path; a Uri whose ":" and "/"
     * were escaped is read back first.
     */
    static UriTrack uriTrack(Uri data) {
        String text = Uri.decode(data.toString());
        String directUri = text.startsWith("/") ? Uri.fromFile(new File(text)).toString() : text;
        String name = Uri.parse(directUri).getLastPathSegment();
        if (name == null)
            name = directUri;
        int dot = name.lastIndexOf('.');
        return new UriTrack(directUri.hashCode(), dot > 0 ? name.substring(0, dot) : name, text,
                directUri, RingtoneApplication.getApplicationInstance().getPackageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (terminateActivity)
            return;
        helper.addServiceCallbackListener(this);
        showTrack(helper.getSong());
        handler.post(progressUpdater);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (helper != null)
            helper.removeServiceCallbackListener(this);
        handler.removeCallbacks(progressUpdater);
    }

    private void showTrack(Track track) {
        if (track == null) {
            title.setText("");
            artist.setText("");
            return;
        }
        title.setText(track.getName());
        artist.setText(track.artist);
        boolean local = !(EntityUtils.getInstance().isRemoteTrack(track) || EntityUtils.getInstance().isUriTrack(track));
        songMenu.setVisibility(local ? View.VISIBLE : View.GONE);
        ImageLoader loader = ImageLoader.getInstance();
        loader.loadImage(loader.new ImageLoadData(cover, this, track, R.drawable.erplmiv_cekaws_tral, 10));
        showPlayState();
        showMode();
        showProgress();
    }

    private void showPlayState() {
        boolean playing = helper.isPlaying();
        playButton.setImageResource(playing ? R.drawable.kcesulai_acbp_ : R.drawable.acyclrr_pol_wbai_ak);
        boolean loading = !playing && helper.isPreparingNow();
        preparing.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void showProgress() {
        long length = helper.getPlayerDuration();
        if (length <= 0 && helper.getSong() != null)
            length = helper.getSong().duration;
        seekBar.setMax((int) Math.max(length, 0));
        duration.setText(formatTime(length));
        if (!userSeeking) {
            int current = helper.getPlayerPlaybackPosition();
            seekBar.setProgress(current);
            position.setText(formatTime(current));
        }
        int buffered = helper.getBufferPercent();
        seekBar.setSecondaryProgress(buffered < 0 ? 0 : (int) (length * buffered / 100));
    }

    /** Modes 0 to 4 as the player bar shows them; mode 3 has no icon of its own. */
    private void showMode() {
        switch (helper.getMode()) {
            case 1:
                modeButton.setImageResource(R.drawable.pceneari_te_o);
                break;
            case 2:
            case 4:
                modeButton.setImageResource(R.drawable.ec_filufhs);
                break;
            case 3:
                modeButton.setImageResource(R.drawable.icr_abtgk);
                break;
            default:
                modeButton.setImageResource(R.drawable.arcp_eite);
                break;
        }
    }

    static String formatTime(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View view) {
        Track track = helper.getSong();
        int id = view.getId();
        if (id == R.id.btn_play) {
            if (track != null)
                helper.playSong(track);
        } else if (id == R.id.btn_prev) {
            if (!EntityUtils.getInstance().isUriTrack(track))
                helper.playPrevSong();
        } else if (id == R.id.btn_next) {
            if (!EntityUtils.getInstance().isUriTrack(track))
                helper.playNextSong();
        } else if (id == R.id.playerMode) {
            helper.setMusicMode((helper.getMode() + 1) % 5);
        } else if (id == R.id.trackSettings && track != null) {
            CustomPopupMenu popup = new CustomPopupMenu(this, view);
            popup.inflate(R.menu.context_menu);
            popup.getMenu().findItem(R.id.menu_title).setTitle(getCustomString(R.string.emgtsd_omieettndse_itwurt_li_nn));
            popup.getMenu().findItem(R.id.menu_rename).setTitle(getCustomString(R.string.roumidmr__eetamneenn_dw));
            popup.getMenu().findItem(R.id.menu_delete).setTitle(getCustomString(R.string.routidmd__eetemleenn_dw));
            popup.getMenu().findItem(R.id.menu_share).setTitle(getCustomString(R.string.twasm_rudrhoinden_e_me));
            popup.getMenu().findItem(R.id.file_details).setTitle(getCustomString(R.string.eastn_lmo__irdeenietf_mddulwi));
            popup.getMenu().findItem(R.id.menu_remove_from_playlist).setVisible(false);
            popup.getMenu().findItem(R.id.menu_edit).setTitle(getCustomString(R.string.trge_entimoucn_o_on_e_irneuwddt_mitdr));
            popup.getMenu().findItem(R.id.menu_tag_edit).setTitle(getCustomString(R.string.ndmteuswiadtid_mogrt_e_n_e));
            popup.getMenu().findItem(R.id.menu_format_conversion).setTitle(getCustomString(R.string.ndmrrutw_mtfcd_voaroee_non));
            popup.getMenu().findItem(R.id.menu_lyrics).setTitle(getCustomString(R.string.nrsmcul_yie));
            popup.getMenu().findItem(R.id.menu_assign_to).setTitle(getCustomString(R.string.em_tddeomaetf_ndse_itwuru_la_ns));
            popup.getMenu().findItem(R.id.menu_add_to_playlist).setTitle(getCustomString(R.string.wtd_ndd_r_iautaes_lnop_eydmlmtoi));
            popup.setOnMenuItemClickListener(new MenuItemClickListener(this, track));
            popup.show(this);
        }
    }

    @Override
    public void onPlaybackEvent(Track track, int playbackEvent) {
        switch (playbackEvent) {
            case MusicServiceCallback.STOP_FOREGROUND:
                finish();
                break;
            case MusicServiceCallback.NOT_SUPPORTED_FORMAT:
                showNotSupportedFormatDialog(track);
                break;
            case MusicServiceCallback.SONG_CORRUPTED:
                setResult(RESULT_RELOAD_LIBRARY);
                break;
            case MusicServiceCallback.CHANGE_MODE:
                showMode();
                break;
            default:
                showTrack(track);
                break;
        }
    }

    @Override
    public void removeEntityCallback(ListHolder<Entity> removeFromAdapter, ListHolder<Entity> removedEntities) {
        setResult(RESULT_OK);
        showTrack(helper.getSong());
    }

    @Override
    public void renameEntityCallback(Entity[] entities) {
        setResult(RESULT_OK);
        showTrack(helper.getSong());
    }

    @Override
    protected void onTagEditorResult(Intent data) {
        setResult(RESULT_OK);
        showTrack(helper.getSong());
    }

    @Override
    protected void onTrackEditorResult(Intent data) {
        setResult(RESULT_OK);
    }

    @Override
    protected void onTrackConvertResult(Intent data) {
        setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onTrackEditorResult(data);
                break;
            case 11:
                onTagEditorResult(data);
                break;
            case 66:
                onTrackConvertResult(data);
                break;
        }
    }
}
