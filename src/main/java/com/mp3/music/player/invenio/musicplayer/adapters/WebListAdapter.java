/*
 * Adapts the shared web search result list to a RecyclerView, adding a "search more" footer row
 * after the tracks and an optional advertising row placed at the first or last index, chosen by
 * the activity's in-app holder id. Download and track-preparation progress reach rows as partial
 * updates: integer payloads sent through notifyItemChanged, which the row holder's bindPayloads
 * decodes into progress values or status refreshes. Every such notify is posted to the
 * RecyclerView when it is computing layout, because notifying during a layout pass throws. One
 * shared indeterminate ProgressBar moves between row frames to mark the track being prepared, and
 * tapping it or a row's load ring cancels the preparation.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.a.InterceptRelativeLayout;
import com.mp3.music.player.invenio.imageloader.BitmapCache;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.AdvertisingItem;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.utils.CircularProgressInteractive;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;
import com.mp3.music.player.invenio.web.downloader.Downloader;

import java.util.List;

public final class WebListAdapter extends AbstractSongAdapter<RemoteTrack> {
    /**
     * Key of a cached bitmap that destroyThisAdapter removes from BitmapCache when the adapter is
     * torn down.
     */
    public static final String CANCEL_TRACK_LOAD_BITMAP_CACHE_KEY_FOR_ANDROID_4_X = "z";
    /**
     * Code passed to refreshAdapter to mean a track-loading progress change; it is re-sent to the
     * row as the payload val + 1000.
     */
    public static final int REFRESH_TRACK_LOAD_STATUS = -8;
    /**
     * Counts consecutive row clicks that arrive with no adapter position; a valid click resets it,
     * and the third and later misses send a debug report.
     */
    int INVALID_POSITION_COUNTER = 0;
    /**
     * View id given to the footer TextView built in onCreateViewHolder.
     */
    private final int FOOTER_ID = -10;
    /**
     * View type of the footer row, which sits at the index equal to the list size.
     */
    private final int VIEWHOLDER_TYPE = 1234;
    /**
     * View type of the advertising row, returned by getItemViewType and handled in
     * onCreateViewHolder.
     */
    private final int MR_ADVERTISING_TYPE = 12345;
    /**
     * Payload meaning a row's download status changed; bindPayloads refreshes the download icons
     * and reports the update as handled.
     */
    private final int PAYLOADS_DOWNLOAD_STATUS_CHANGED = -56;
    /**
     * Current advertising row, or null when there is none; notifyDataSetChanged reinserts it if
     * set, or asks the activity to create one if not.
     */
    private AdvertisingItem advertisingItem = null;
    /**
     * Single spinner shared by all rows; a view can have only one parent, so it is always detached
     * before being added to a row's frame.
     */
    private ProgressBar temp;
    /**
     * Cancels the track preparation thread; attached to the shared spinner and to each row's load
     * progress ring.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RingtoneApplication.getApplicationInstance().getMusicServiceHelper().cancelPreparationThread();
        }
    };


    /**
     * Falls back to an empty ListHolder when the data loader has no web list yet, so the adapter
     * never starts with a null list.
     */
    public WebListAdapter(com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity context, SparseIntArray sparseIntArray) {
        super(R.layout.list_web_item, R.layout.list_web_item, context,
                RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getSongWebList() == null ?
                        new ListHolder<RemoteTrack>() :
                        RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getSongWebList(), 5, sparseIntArray);
        LOG_TAG = getClass().getSimpleName();
        KIND = 5;

        temp = new ProgressBar(context);
        temp.setBackgroundResource(R.drawable.kcesolli_acbc_);
        temp.setIndeterminate(true);
        // Converts 50 dp to pixels, rounding to nearest: at density 2.0, 50 * 2.0 + 0.5 = 100.5,
        // truncated to 100 px.
        int size = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
        temp.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        temp.setOnClickListener(cancelListener);
    }

    @Override
    public void onClick(View v) {
        // getChildAdapterPosition returns -1 for a view not bound to a position; the get below
        // then throws, the exception is swallowed and the click continues to the checks.
        final int position = recyclerView.getChildAdapterPosition(v);
        // Clicks on the advertising row are ignored entirely.
        try {
            RemoteTrack remoteTrack = getProperList().get(position);
            if (EntityUtils.getInstance().isAdvertisingItem(remoteTrack)) {
                return;
            }
        } catch (Exception ignored) {}
        // While a track is being prepared the click only shows a wait message and runs the shared
        // click code; super.onClick is skipped so no new track is started.
        if (inst.getMusicServiceHelper().isPreparingNow()) {
            CustomToast.makeText(context, SecureConstants
                    .getInstance().WAIT_WHILE_REQUEST_COMPLETED, Toast.LENGTH_LONG).show();
            overalOnClickCode();
        } else if (!RingtoneApplication.getApplicationInstance().isOnline()) {
            CustomToast.makeText(context, context.getCustomString(R.string.nooonecn_cnti), Toast.LENGTH_LONG).show();
        } else {
            // The shared click code runs before the base class handles the click.
            overalOnClickCode();
            super.onClick(v);
        }
    }

    @Override
    public WebListAdapter.WebListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer is built in code rather than inflated; onBindViewHolder never binds it, so
        // its text and colours are fixed here.
        if (viewType == VIEWHOLDER_TYPE) {
            TextView textView = new TextView(context);
            textView.setText(SecureConstants.getInstance().SEARCH_MORE);
            textView.setTextColor(inst.getColorScheme().getAccentColor());
            textView.setBackgroundColor(inst.getColorScheme().getPrimaryDarkColor());
            textView.setTextSize(30);
            textView.setGravity(Gravity.CENTER);
            // Margins and padding are 10 raw pixels, not scaled by density.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 10, 0, 10);
            textView.setPadding(0, 10, 0, 10);
            textView.setLayoutParams(layoutParams);
            textView.setId(FOOTER_ID);
            return new FooterHolderClass(textView);
        } else if (viewType == MR_ADVERTISING_TYPE) {
            // Wraps the current advertising view, or an empty placeholder when no advertising item
            // exists.
            return getAdvertisingHolder(MR_ADVERTISING_TYPE);
        } else {
            View res = initHolder(parent);
            return new WebListViewHolderBase(res);
        }
    }

    @Override
    public int getItemCount() {
        // The footer counts only when the list has items: 20 tracks with SHOW_FOOTER 1 give 21
        // rows, while an empty list gives 0 even with the footer flag set.
        int itemCount = super.getItemCount();
        return itemCount == 0 ? 0 : itemCount + SHOW_FOOTER;
    }

    @Override
    public int getItemViewType(int position) {
        int superType = super.getItemViewType(position);
        int viewType = superType;
        // Index equal to the list size is the footer row, one past the last track.
        if (abstractSongList != null && abstractSongList.size() > 0) {
            if (position == abstractSongList.size()) {
                viewType = VIEWHOLDER_TYPE;
            } else if (abstractSongList != null && abstractSongList.size() > 5
                    && ((context.getInAppPositionHolderId() == R.id.advertisingviewholder_bottom
                    && position == 0 &&
                    abstractSongList.get(position).getServerKind() == 50)
                    || (context.getInAppPositionHolderId() == R.id.advertisingviewholder_top
                    && position == abstractSongList.size() - 1 &&
                    abstractSongList.get(position).getServerKind() == 50))) {
                viewType = MR_ADVERTISING_TYPE;
            }
        }
        return viewType;
    }

    @Override
    public com.mp3.music.player.invenio.musicplayer.utils.ListHolder<RemoteTrack> getRefreshedList() {
        // Replaces the adapter's list with the data loader's current one, which, unlike in the
        // constructor, is not replaced by an empty holder when null.
        abstractSongList = inst.getDataLoaderInstance().getSongWebList();
        return abstractSongList;
    }

    @Override
    public void setSongCorrupted(RemoteTrack remoteTrack) {
        // The download record is removed before the list lookup, so it is cleared even when the
        // track is no longer in the list.
        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
        dataBaseHelper.removeFromDownloadedTable(remoteTrack);
        final int newPosition = abstractSongList.indexOf(remoteTrack);
        if (newPosition < 0) {
            return;
        }
        if (recyclerView != null) {
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Payload -5 makes bindPayloads redraw the download icons and report the
                        // update handled, without a full rebind.
                        notifyItemChanged(newPosition, new Integer(-5));
                    }
                });
            } else {
                notifyItemChanged(newPosition, new Integer(-5));
            }
        }
    }

    @Override
    public void refreshAdapter(Entity track, int progressChanged, int val, String searchString) {
        // Example: val 40 is sent as payload 1040, which bindPayloads decodes back to load
        // progress 40.
        if (progressChanged == REFRESH_TRACK_LOAD_STATUS) {
            final int mainListPosition = abstractSongList.indexOf(track);
            long current = System.currentTimeMillis();
            if (recyclerView != null) {
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(mainListPosition, new Integer(val + 1000));
                        }
                    });
                } else {
                    notifyItemChanged(mainListPosition, new Integer(val + 1000));
                }
            }
        } else {
            // Any other progress code is handled by the base adapter.
            super.refreshAdapter(track, progressChanged, val, searchString);
        }
    }

    @Override
    public void destroyThisAdapter() {
        // Base cleanup runs first, then the advertising row is removed and its view detached, then
        // the cached bitmap key is dropped.
        super.destroyThisAdapter();
        removeMediumRectangleViewView();
        BitmapCache bitmapCache = BitmapCache.getInstance();
        bitmapCache.removeBitmapToCache(CANCEL_TRACK_LOAD_BITMAP_CACHE_KEY_FOR_ANDROID_4_X);
    }

    /**
     * Redraws the row of a track whose download just started; nothing happens when the track is
     * not in the list or no RecyclerView is attached.
     */
    public void startDownloadTrack(RemoteTrack remoteTrack) {
        final int position = abstractSongList.indexOf(remoteTrack);
        if (position != -1 && recyclerView != null) {
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position, new Integer(PAYLOADS_DOWNLOAD_STATUS_CHANGED));
                    }
                });
            } else {
                notifyItemChanged(position, new Integer(PAYLOADS_DOWNLOAD_STATUS_CHANGED));
            }
        }
    }

    /**
     * The raw progress is the payload: bindPayloads treats 0 through 1000 as download progress
     * clamped to 100, while values from 1001 to 1999 would be read as track load progress instead.
     */
    public void updateTrackDownloadProgress(RemoteTrack track, final int progress) {
        final int position = abstractSongList.indexOf(track);
        if (position != -1 && recyclerView != null) {
            if (recyclerView.isComputingLayout()) {
                long t = System.currentTimeMillis();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position, new Integer(progress));
                    }
                });
            } else {
                notifyItemChanged(position, new Integer(progress));
            }
        }
    }

    /**
     * Redraws the row of a finished download so its icons reflect the track's new status.
     */
    public void completeDownload(RemoteTrack track) {
        final int position = abstractSongList.indexOf(track);
        if (position != -1 && recyclerView != null) {
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position, new Integer(PAYLOADS_DOWNLOAD_STATUS_CHANGED));
                    }
                });
            } else {
                notifyItemChanged(position, new Integer(PAYLOADS_DOWNLOAD_STATUS_CHANGED));
            }
        }
    }

    /**
     * Called from a row click after the download starts, so the row shows its new status without a
     * full rebind.
     */
    private void prepareToStartDownload(RemoteTrack track) {
        final int position = abstractSongList.indexOf(track);
        if (position != -1 && recyclerView != null) {
            if (recyclerView.isComputingLayout()) {
                long t = System.currentTimeMillis();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position, new Integer(PAYLOADS_DOWNLOAD_STATUS_CHANGED));
                    }
                });
            } else {
                notifyItemChanged(position, new Integer(PAYLOADS_DOWNLOAD_STATUS_CHANGED));
            }
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is read; if the position no longer maps to a track, the row is
        // left unbound rather than crashing.
        if (payloads != null && payloads.size() > 0) {
            Object payload = payloads.get(0);
            RemoteTrack track = null;
            try {
                track = abstractSongList.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // A true result means the holder applied the partial update itself; otherwise the base
            // class binds with the same payloads.
            if (holder.bindPayloads(payload, track)) {
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        } else {
            // Skips the footer row at index equal to the list size, since it has no track to bind.
            if (position != abstractSongList.size()) {
                super.onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public void hideFooter() {
        // Acts only while the footer is shown, so repeated calls notify at most once.
        if (SHOW_FOOTER > 0) {
            // With no list, row 0 is reported removed and the flag is left set.
            if (abstractSongList == null) {
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemRemoved(0);
                        }
                    });
                } else {
                    notifyItemRemoved(0);
                }
                return;
            }
            // The footer index equals the list size. While layout is
            // running, a full refresh is posted instead of a single removal.
            final int position = abstractSongList.size();
            // An empty list reports nothing removed, since getItemCount already counted no footer
            // row for it.
            if (abstractSongList.size() > 0) {
                if (recyclerView.isComputingLayout()) {
                    long t = System.currentTimeMillis();
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChangedCustom(1111120);
                        }
                    });
                } else {
                    notifyItemRemoved(position);
                }
            }
            // Cleared even when the refresh was only posted, so the posted refresh already sees a
            // row count without the footer.
            SHOW_FOOTER = 0;
        }
    }

    @Override
    public void showFooter() {
        // Only sets the flag; the footer appears on the next refresh and only when the list has
        // items.
        SHOW_FOOTER = 1;
    }

    @Override
    public void removeMediumRectangleView() {
        // Picks the advertising slot the same way getItemViewType does, and removes the row only
        // if it has server kind 50.
        if (abstractSongList != null) {
            final int position;
            if (context.getInAppPositionHolderId() == R.id.advertisingviewholder_top) {
                position = abstractSongList.size() - 1;
            } else {
                position = 0;
            }
            if (abstractSongList.get(position).getServerKind()
                    == 50) {
                abstractSongList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void setMediumRectangleView(View advertisingView) {
        // An advertising row is added only when the list has more than 5 entries, matching the
        // threshold in getItemViewType.
        if (abstractSongList != null && abstractSongList.size() > 5) {
            advertisingItem = new AdvertisingItem(advertisingView);
            if (context.getInAppPositionHolderId() == R.id.advertisingviewholder_bottom) {
                if (advertisingView != null) {
                    // Bottom holder places the row at index 0; the top holder appends it after the
                    // last track.
                    abstractSongList.add(0, advertisingItem);
                    notifyDataSetChangedCustom(98);
                }
            } else if (context.getInAppPositionHolderId() == R.id.advertisingviewholder_top) {
                if (advertisingView != null) {
                    abstractSongList.add(abstractSongList.size(), advertisingItem);
                    notifyDataSetChangedCustom(99);
                    Utils.logForDebug(LOG_TAG, "9 ---- " +
                            (abstractSongList == null ? "null" : abstractSongList.size()));
                }
            }
        }
    }

    /**
     * Unlike removeMediumRectangleView, also detaches the advertising view, clears its advertiser
     * and drops advertisingItem, so the next notifyDataSetChanged asks the activity for a new one.
     */
    public void removeMediumRectangleViewView() {
        if (abstractSongList != null && abstractSongList.size() > 5 && advertisingItem != null) {
            final int position;
            if (context.getInAppPositionHolderId() == R.id.advertisingviewholder_top) {
                position = abstractSongList.size() - 1;
            } else {
                position = 0;
            }
            Utils.logForDebug(LOG_TAG, "size " + abstractSongList.size() + "   " + position);
            if (abstractSongList.get(position).getServerKind()
                    == 50) {
                abstractSongList.remove(position);
                notifyItemRemoved(position);
            }
            Utils.logForDebug(LOG_TAG, "size2 " + abstractSongList.size() + "   " + position);
            // The advertising view must leave its old parent before it can be shown in a new
            // holder.
            clearParentViews(advertisingItem.getAdvertisingView());
            ((InterceptRelativeLayout) advertisingItem.getAdvertisingView()).setAdvertiser(null, -1);
            advertisingItem = null;
        }
    }

    /**
     * Common base for the row, footer and advertising holders, each of which must supply its own
     * click handling.
     */
    private abstract class WebListViewHolder extends AbstractSongAdapter<RemoteTrack>.MySongsViewHolder
            implements View.OnClickListener {
        WebListViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Holder for a track row, adding download and load-progress views on top of the base song row.
     */
    private class WebListViewHolderBase extends WebListViewHolder {

        private View downloadTrack;
        private View downloadComplete;
        private ProgressBar prepareDownloadProgress;
        private CircularProgressInteractive downloadTrackProgress;
        private CircularProgressInteractive loadTrackProgressInteractive;
        private FrameLayout frame;

        WebListViewHolderBase(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View view) {
            super.initView(view);
            downloadTrack = view.findViewById(R.id.download_track);
            downloadTrack.setContentDescription(
                    SecureConstants.getInstance().DOWNLOAD_TRACK);
            downloadComplete = view.findViewById(R.id.download_complete);
            prepareDownloadProgress = (ProgressBar) view.findViewById(R.id.prepare_download_progress);
            downloadTrackProgress = (CircularProgressInteractive) view.findViewById(R.id.download_progress);
            loadTrackProgressInteractive = (CircularProgressInteractive)
                    view.findViewById(R.id.load_track_progress_interactive);
            // Makes the load ring take taps itself, so a tap cancels preparation instead of
            // reaching the row.
            loadTrackProgressInteractive.setClickable(true);
            frame = (FrameLayout) view.findViewById(R.id.frame);
        }

        @Override
        protected void bind(RemoteTrack track) {
            // Rows with server kind 50 are left unbound.
            if (track.getServerKind() == 50) {
                return;
            }
            super.bind(track);
            downloadTrack.setOnClickListener(this);
            loadTrackProgressInteractive.setOnClickListener(cancelListener);
            // Progress 0 makes a track in download status 4 show the indeterminate preparing
            // spinner.
            updateTrackListItemDownloadStatus(0, track);
            updateLoadTrackProgress(track);
        }

        @Override
        protected boolean bindPayloads(Object payload, RemoteTrack track) {
            // A non-Integer payload is reported as unhandled, so onBindViewHolder falls back to
            // the base bind.
            if (!(payload instanceof Integer)) {
                return false;
            }

            int progressChanged = (int) payload;
            // Payload ranges: negative values are status codes, 1001 to 1999 carry load progress
            // shifted by 1000, 0 to 1000 carry download progress, and 2000 or more is unhandled.
            if (progressChanged < 0) {
                updateTrackListItemDownloadStatus(0, track);
                // Download-status and -5 codes are fully handled by the icon refresh; other
                // negative codes also go to the base class.
                if (progressChanged == PAYLOADS_DOWNLOAD_STATUS_CHANGED ||
                        progressChanged == -5) {
                    return true;
                }
                return super.bindPayloads(payload, track);
            } else if (progressChanged < 2000) {
                // Values above 1000 carry the track load progress shifted by 1000
                if (progressChanged > 1000) {
                    // Example: 1150 is capped to 1100 and gives load progress 100, which hides the
                    // ring.
                    progressChanged = (progressChanged > 1100 ? 1100 : progressChanged);
                    updateLoadTrackProgress(track, progressChanged - 1000);
                    return true;
                }
                // Download progress is capped at 100; e.g. 250 is drawn as 100.
                progressChanged = progressChanged > 100 ? 100 : progressChanged;
                updateTrackListItemDownloadStatus(progressChanged, track);
                return true;
            } else {
                return false;
            }
        }

        private boolean updateTrackListItemDownloadStatus(int progressChanged, RemoteTrack track) {
            // The download button shows when the track has no local copy but a direct address is
            // known.
            boolean showRetryButton = track.getLocalDownloadedUri() == null && track.getDirectUri() != null;
            boolean showDownloadCompleteIcon;

            // Status 1 and 3 show the preparing spinner, 2 the completion icon, 4 the spinner or
            // ring by progress; 5, 6 and others decide the button and completion icon from the
            // track's addresses. Callers here ignore the return value.
            switch (track.downloadStatus) {
                case 1:
                case 3:
                    downloadTrackProgress.setVisibility(View.GONE);
                    downloadComplete.setVisibility(View.GONE);
                    downloadTrack.setVisibility(View.GONE);
                    prepareDownloadProgress.setVisibility(View.VISIBLE);
                    return true;
                case 2:
                    downloadComplete.setVisibility(View.VISIBLE);
                    downloadTrack.setVisibility(View.GONE);
                    prepareDownloadProgress.setVisibility(View.GONE);
                    downloadTrackProgress.setVisibility(View.GONE);
                    return true;
                case 4:
                    if (progressChanged == 0) {
                        prepareDownloadProgress.setVisibility(View.VISIBLE);
                        downloadTrackProgress.setVisibility(View.GONE);
                    } else {
                        downloadTrackProgress.setVisibility(View.VISIBLE);
                        downloadTrackProgress.invalidate(progressChanged);
                        prepareDownloadProgress.setVisibility(View.GONE);
                    }
                    downloadComplete.setVisibility(View.GONE);
                    downloadTrack.setVisibility(View.GONE);
                    return true;
                case 5:
                case 6:
                    // A track with YT_HELPER 8 gets a different button background when the
                    // download button shows.
                    if (showRetryButton && track.YT_HELPER == 8) {
                        downloadTrack.setBackgroundResource(R.drawable._va_dtsoa_ilkbcce);
                    }
                    downloadTrack.setVisibility(showRetryButton ? View.VISIBLE : View.GONE);
                    showDownloadCompleteIcon =
                            track.getLocalDownloadedUri() != null;
                    downloadComplete.setVisibility(showDownloadCompleteIcon ? View.VISIBLE : View.GONE);
                    prepareDownloadProgress.setVisibility(View.GONE);
                    downloadTrackProgress.setVisibility(View.GONE);
                    return true;

                default:
                    downloadTrack.setVisibility(showRetryButton ? View.VISIBLE : View.GONE);
                    if (showRetryButton && track.YT_HELPER == 8) {
                        downloadTrack.setBackgroundResource(R.drawable._va_dtsoa_ilkbcce);
                    }
                    showDownloadCompleteIcon =
                            track.getLocalDownloadedUri() != null;
                    downloadComplete.setVisibility(showDownloadCompleteIcon ? View.VISIBLE : View.GONE);
                    prepareDownloadProgress.setVisibility(View.GONE);
                    downloadTrackProgress.setVisibility(View.GONE);
                    break;
            }
            return false;
        }

        /**
         * Left empty so web rows set up no playlist add/remove button.
         */
        @Override
        protected void initPlayListFunctionalityFor_addremove_Button() {
        }

        /**
         * Draws load progress for the track being prepared, matched by id; other rows hide the
         * ring.
         */
        protected void updateLoadTrackProgress(RemoteTrack remoteTrack, int progressChanged) {
            if (remoteTrack == null) {
                return;
            }

            // Detaches the shared spinner from this frame and from any other row that still holds
            // it.
            frame.removeView(temp);
            if (temp.getParent() != null) {
                ((ViewGroup) temp.getParent()).removeView(temp);
            }
            if (remoteTrack.getLongId() == inst.getMusicServiceHelper().getPreparingTrackId()) {
                if (remoteTrack.getLocalDownloadedUri() != null) {
                    loadTrackProgressInteractive.setVisibility(View.GONE);
                    imTitle.setVisibility(View.VISIBLE);
                } else {
                    // Progress 1 to 99 draws the ring, 100 or more hides it, and 0 shows it at a
                    // small fixed value of 3.
                    if (progressChanged > 0) {
                        if (progressChanged >= 100) {
                            loadTrackProgressInteractive.setVisibility(View.GONE);
                        } else {
                            loadTrackProgressInteractive.setVisibility(View.VISIBLE);
                            loadTrackProgressInteractive.invalidate(progressChanged);
                        }
                    } else {
                        Utils.logForDebug(LOG_TAG, "progress " + progressChanged);
                        if (progressChanged == 0) {
                            loadTrackProgressInteractive.setVisibility(View.VISIBLE);
                            loadTrackProgressInteractive.invalidate(3);
                        } else {
                            loadTrackProgressInteractive.setVisibility(View.GONE);
                            frame.addView(frame);
                        }
                    }
                }
            } else {
                loadTrackProgressInteractive.setVisibility(View.GONE);
            }
        }

        @Override
        protected void updateLoadTrackProgress(RemoteTrack remoteTrack) {
            // The ring is hidden and the spinner detached first, so a recycled row never keeps
            // another track's progress.
            loadTrackProgressInteractive.setVisibility(View.GONE);
            frame.removeView(temp);
            if (remoteTrack == null) {
                return;
            }
            if (remoteTrack.getLongId() == inst.getMusicServiceHelper().getPreparingTrackId()) {
                if (remoteTrack.getLocalDownloadedUri() != null) {
                    if (imTitle.getVisibility() != View.VISIBLE) {
                        imTitle.setVisibility(View.VISIBLE);
                        titleBackground.setBackgroundResource(R.drawable.erplmiv_cekaws_tral);
                    }
                } else {
                        // addView throws when the shared spinner still belongs to another row's
                        // frame; the catch detaches it and adds it again.
                        try {
                            frame.addView(temp);
                            imTitle.setVisibility(View.GONE);
                            titleBackground.setBackgroundResource(0);
                        } catch (Exception e) {
                            if (temp.getParent() != null) {
                                ((ViewGroup) temp.getParent()).removeView(temp);
                            }
                            frame.addView(temp);
                            imTitle.setVisibility(View.GONE);
                            titleBackground.setBackgroundResource(0);
                        }
                }
            } else {
                // Rows not being prepared restore the title and its background.
                if (imTitle.getVisibility() != View.VISIBLE) {
                    imTitle.setVisibility(View.VISIBLE);
                    titleBackground.setBackgroundResource(R.drawable.erplmiv_cekaws_tral);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Attached to the download button; offline taps only show a toast.
            if (!inst.isOnline()) {
                CustomToast.makeText(context,
                        context.getCustomString(R.string.nooonecn_cnti), Toast.LENGTH_LONG).show();
                return;
            }

            // getAdapterPosition is -1 while the row is not bound to a position; the first two
            // misses are ignored silently.
            final int position = getAdapterPosition();
            if (position == -1) {
                INVALID_POSITION_COUNTER++;
                if (INVALID_POSITION_COUNTER < 3) {
                    return;
                }
                // Reports list size, item count and the first item's KIND to help trace the
                // mismatch.
                new DebugInfoSender().sendDebugMessage(253,
                        "l: " + abstractSongList.size() + " c: " + getItemCount() + " k: " +
                                (abstractSongList.size() > 0 ? abstractSongList.get(0).KIND : "null"));
                return;
            }
            INVALID_POSITION_COUNTER = 0;
            RemoteTrack remoteTrack = abstractSongList.get(position);
            // Status 3 makes the next status refresh show the preparing spinner.
            remoteTrack.downloadStatus = 3;
            if (view.getId() == R.id.download_track) {
                Downloader.getInstance().startDownload(remoteTrack);
                // Redraws the row so the new status shows at once.
                prepareToStartDownload(remoteTrack);
            }
        }
    }

    /**
     * Footer holder: the whole footer is clickable and its view is built in onCreateViewHolder, so
     * initView has nothing to look up.
     */
    private class FooterHolderClass extends WebListViewHolder {

        FooterHolderClass(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void initView(View view) {

        }

        @Override
        public void onClick(View v) {
            // Clicks while a track is preparing only show a wait message; otherwise the context
            // must be an AudioListActivity, since any other AbstractAudioListActivity fails the
            // cast.
            if (inst.getMusicServiceHelper().isPreparingNow()) {
                CustomToast.makeText(inst, SecureConstants
                        .getInstance().WAIT_WHILE_REQUEST_COMPLETED, Toast.LENGTH_LONG).show();
            } else {
                (((AudioListActivity) context)).showMoreClick();
            }
        }
    }


    /**
     * Holder for the advertising row; it binds nothing, ignores clicks and leaves all payloads
     * unhandled.
     */
    private class AdvertisingHolderClass extends WebListViewHolder {
        /**
         * Receives the view type passed to getAdvertisingHolder, not a list index.
         */
        private int position = -1;

        AdvertisingHolderClass(View advertisingView, int position) {
            super(advertisingView);
            this.position = position;
        }

        @Override
        public void bind(RemoteTrack track) {
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        protected boolean bindPayloads(Object payload, RemoteTrack track) {
            return false;
        }
    }

    public AdvertisingHolderClass getAdvertisingHolder(int viewType) {
        if (advertisingItem != null) {
            return new AdvertisingHolderClass(advertisingItem.getAdvertisingView(), viewType);
        }
        // Without an advertising item, an empty RelativeLayout stands in so the row still has a
        // view.
        return new AdvertisingHolderClass(new RelativeLayout(context), viewType);
    }

    /**
     * Empties the advertising layout and removes all children of its parent, which also detaches
     * the layout itself.
     */
    private void clearParentViews(View view) {
        InterceptRelativeLayout relativeLayout = ((InterceptRelativeLayout)view);
        relativeLayout.removeAllViews();
        ViewParent parentView = relativeLayout.getParent();
        if (parentView != null) {
            ((ViewGroup) parentView).removeAllViews();
        }
    }

    /**
     * The advertising row is taken out before the base class refreshes, so the base sees only
     * tracks, then put back at the same end.
     */
    @Override
    public void notifyDataSetChanged(int generationForFilterOrSort, ListHolder list) {
        if (abstractSongList != null && abstractSongList.size() > 5 && advertisingItem != null) {
            int mrIndex = abstractSongList.indexOf(advertisingItem);
            if (mrIndex >= 0) {
                abstractSongList.remove(mrIndex);
                // Tells the RecyclerView about the removal before the base refresh changes the
                // list.
                notifyDataSetChanged();
            }
        }
        super.notifyDataSetChanged(generationForFilterOrSort, list);
        if (advertisingItem != null) {
            if (context.getInAppPositionHolderId() == R.id.advertisingviewholder_bottom) {
                abstractSongList.add(0, advertisingItem);
            } else if (context.getInAppPositionHolderId() == R.id.advertisingviewholder_top) {
                abstractSongList.add(abstractSongList.size(), advertisingItem);
            }
        } else {
            // With no advertising item and more than 5 entries, the activity is asked to create
            // one.
            if (abstractSongList.size() > 5) {
                context.initMediumRectangle();
            }
        }
        // Final refresh so the RecyclerView reflects the reinserted row.
        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks are never consumed.
        return false;
    }
}
