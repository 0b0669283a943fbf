/*
 * Shows the online search tab: it builds the search-mode radio buttons for the selected music
 * server, sends searches to the shared RequestManager and fills the list from the DataLoader's
 * cached web list. RequestManager reports progress back through the main-thread handler, whose
 * messages toggle the progress view, refresh the adapter and open error dialogs. Download events,
 * connectivity changes and search-view text changes also reach this fragment through the listener
 * interfaces and public methods. The fragment registers itself with RequestManager, the
 * application connectivity listeners and the Downloader in its constructor, and
 * destroyThisFragment undoes those registrations.
 */
package com.mp3.music.player.invenio.musicplayer.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.CompoundButtonCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.AbstractSongAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.ViewPagerAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.WebListAdapter;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.services.MusicServiceCallback;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;
import com.mp3.music.player.invenio.web.RequestManager;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.WebPreferences;
import com.mp3.music.player.invenio.web.adapter.ExtraSearchAdapter;
import com.mp3.music.player.invenio.web.brotli.Decode;
import com.mp3.music.player.invenio.web.downloader.Custom_CBReceiver;
import com.mp3.music.player.invenio.web.downloader.DownloadCallback;
import com.mp3.music.player.invenio.web.downloader.Downloader;
import com.mp3.music.player.invenio.web.musicServers.MSH;
import com.mp3.music.player.invenio.web.musicServers.MusicServersList;
import com.mp3.music.player.invenio.web.musicServers.yt.CaptchaWebView;

import java.util.ArrayList;
import java.util.Arrays;

public final class WebListFragment extends AbstractSongFragment implements MusicServiceCallback, DownloadCallback, Custom_CBReceiver.ConnectivityOrNotificationEvent {
    private static final int SEARCH_VIEW_DEFAULT_HEIGHT_DP = 50;
    private static final int RANDOM_VIEW_ID = 222;
    private int[] colors;
    private RadioButton[] searchModBtns;
    private LinearLayout propertiesSearchHolder;
    private View progressbarHolder;
    private LinearLayout extraSearchHolder;
    private View[] extraSearchViews;
    /**
     * Suggestions from the latest onQueryTextChanged call, in the same order as the cursor rows,
     * so that getSuggestByPosition can map a cursor position back to its text.
     */
    private ArrayList<String> suggestionsResult = new ArrayList<>();
    /**
     * Every query searched so far, without duplicates; it is loaded from and saved to
     * ApplicationPrefrences.
     */
    private ArrayList<String> suggestions = new ArrayList<>();
    private ExtraSearchAdapter navDrawerExtraSearchAdapter;

    public WebListFragment(AbstractAudioListActivity context, ViewPagerAdapter viewPagerAdapter, SparseIntArray allPositions) {
        super(context, viewPagerAdapter, 5, R.layout.web_fragment, allPositions);
        showActivityMenuButton = true;
        // The handler field initializer runs right after the super constructor returns and before
        // this body, so the handler passed here is already non-null.
        RequestManager.getInstance().setHandler(handler);
        RingtoneApplication.getApplicationInstance().addConnectivityListener(this);
        Downloader.getInstance().addDownloadCallback(this);
        // Replaces the empty list from the field initializer with the stored suggestions.
        suggestions = ApplicationPrefrences.getInstance().getWebSuggestions();
    }

    @Override
    public WebListAdapter getAdapter() {
        return new WebListAdapter(context, positionsArray);
    }

    @Override
    public View createView(int layout) {
        super.createView(layout);
        propertiesSearchHolder = view.findViewById(R.id.propertiesHolder);
        progressbarHolder = view.findViewById(R.id.progressbarHolder);
        extraSearchHolder = view.findViewById(R.id.extraSearchHolder);
        colors = new int[]{R.color.colorBrown, R.color.colorGreen, R.color.colorOrange, R.color.coolorDeepPurple, R.color.colorDarkGrey};
        String stringServerList = WebPreferences.getInstance().getServerConfig();
        int[] listMusicServers;
        try {
            // All pieces but the last two of the stored server config are server numbers. For
            // example, four pieces whose first two are "1" and "3" give {1, 3}. A non-numeric
            // piece, a null config or fewer than two pieces throws, and the catch falls back to a
            // single server 3.
            String[] strings = Utils.splitNonRegex(stringServerList, SecureConstants.getInstance().DYNAMIC_DATA_DIVIDER);
            listMusicServers = new int[strings.length - 2];
            for (int i = 0; i < strings.length - 2; i++) {
                listMusicServers[i] = Integer.valueOf(strings[i]);
            }
        } catch (Exception e) {
            listMusicServers = new int[]{3};
        }
        initMusicServers(listMusicServers);
        fillPropertiesHolder();
        DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        // A web list cached by the DataLoader is shown again straight away; without one, the
        // extra-search area is filled.
        if (dataLoader.getSongWebList() != null && dataLoader.getSongWebList().size() > 0) {
            ListHolder<RemoteTrack> results = dataLoader.getSongWebList();
            if (results.size() > 0)
                adapter.showFooter();
            adapter.notifyDataSetChanged(3, results);
        } else
            fillExtraSearchHolder();
        return this.view;
    }

    public void destroyThisFragment() {
        super.destroyThisFragment();
        // Undoes the registrations from the constructor. Queued handler messages are removed and
        // the handler is unset, because the handler works on this fragment's views.
        Downloader.getInstance().removeDownloadCallback(this);
        handler.removeCallbacksAndMessages(null);
        RequestManager.getInstance().setHandler(null);
        RequestManager.getInstance().stopProcessing();
        RingtoneApplication.getApplicationInstance().removeConnectivityListener(this);
        if (Decode.checkInstance() != null)
            Decode.destroyInstace();
    }

    @Override
    public int cancelDownloadProcess(long songID, boolean dlCancel) {
        // Always returns -1; this fragment does not cancel downloads.
        return -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        Downloader.getInstance().removeDownloadCallback(this);
        CaptchaWebView.getInstance().cancel(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        Downloader.getInstance().addDownloadCallback(this);
        CaptchaWebView.getInstance().cancel(true);
    }

    @Override
    public void onDownloadEvent(RemoteTrack track, int status) {
        if (adapter != null) {
            // The adapter action depends on the track's own downloadStatus. The status argument is
            // passed on only as the progress value for status 4.
            switch (track.downloadStatus) {
                case 1:
                    ((WebListAdapter) adapter).startDownloadTrack(track);
                    break;
                case 4:
                    ((WebListAdapter) adapter).updateTrackDownloadProgress(track, status);
                    break;
                case 2:
                case 5:
                case 6:
                    ((WebListAdapter) adapter).completeDownload(track);
                    break;
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected, boolean isWifi) {
        ListHolder<RemoteTrack> list = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getSongWebList();
        // Acts only when the new connection is Wi-Fi and a non-empty web list is cached.
        if (isConnected && list != null && list.size() > 0 && isWifi) {
            boolean toClearChache = false;
            // Clears the direct URIs of tracks from the start of the list until the first track
            // whose server kind is 3. With kinds [1, 1, 3, 1], only the first two are cleared, and
            // the adapter is refreshed with code 4 only if at least one was cleared.
            for (RemoteTrack track : list) {
                if (track.getServerKind() == 3)
                    break;
                track.clearDirectUri();
                toClearChache = true;
            }
            if (toClearChache)
                adapter.notifyDataSetChanged(4, list);
        }
    }

    public void performSearch(String querry) {
        // Only non-empty queries that are new are added to the suggestions and saved, so repeating
        // a search adds no duplicate.
        if (null != querry && (!querry.isEmpty()) && !suggestions.contains(querry)) {
            suggestions.add(querry);
            Utils.logForDebug(LOG_TAG, "suggestions " + suggestions.size());
            ApplicationPrefrences.getInstance().saveSuggestions(suggestions);
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Without an active network the search is not sent and a toast is shown. With one, the
        // current song is stopped and its preparation cancelled before the request is sent.
        if (networkInfo != null) {
            ((AbstractSongAdapter) adapter).stopSong(RingtoneApplication.getApplicationInstance().getMusicServiceHelper().getSong());
            RingtoneApplication.getApplicationInstance().getMusicServiceHelper().cancelPreparationThread();
            MSH server = MusicServersList.getInstance().getSelectedServer();
            server.setSearchTags(querry, getSelectedSearchMode());
            // A null query is sent as request kind 11 and any other query as kind 10. The handler
            // receives its messages under the same kind in msg.what.
            RequestManager.getInstance().performRequest(server, querry == null ? 11 : 10);
            getActivity().getSearchView().clearFocus();
            getActivity().getSearchView().setFocusable(false);
            hideViews(progressbarHolder, extraSearchHolder);
        } else
            CustomToast.makeText(context, context.getCustomString(R.string.nooonecn_cnti), 1).show();
    }

    private int getSelectedSearchMode() {
        // Returns 10000 when the selected server has no search properties.
        // getCheckedSearchModeRadioButton also returns 10000 when no button is checked, and 10000
        // is the id of the default radio button.
        return MusicServersList.getInstance().getSelectedServer().hasSearchProperties() ? getCheckedSearchModeRadioButton() : 10000;
    }

    private int getCheckedSearchModeRadioButton() {
        // Each button's id was set to its mode index, or to 10000 for the default button, so the
        // id of the checked button is the selected mode.
        for (RadioButton radioButton : searchModBtns)
            if (radioButton.isChecked())
                return radioButton.getId();
        return 10000;
    }

    /**
     * Rebuilds the radio buttons for the currently selected server. It runs after a server switch
     * so that the buttons match the new server.
     */
    private void fillPropertiesHolder() {
        propertiesSearchHolder.removeAllViews();
        MSH server = MusicServersList.getInstance().getSelectedServer();
        if (server.hasSearchProperties()) {
            String[] titles = server.getSearchModesTitleStringArray(getActivity());
            // One extra slot holds the default button with id 10000, which is added after the last
            // title and starts checked.
            searchModBtns = new RadioButton[titles.length + 1];
            LinearLayout linearLayout = getNewLinearLayout();
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            for (int i = 0; i < titles.length; i++) {
                // A new row starts at indices 4, 8, and so on, unless that index is the last
                // title, so a lone last title stays in the current row with the default button.
                // For example, 5 titles give one row of six buttons, while 6 titles give rows of 4
                // and 2 + 1.
                if (i != 0 && i % 4 == 0 && i != titles.length - 1) {
                    propertiesSearchHolder.addView(linearLayout);
                    linearLayout = getNewLinearLayout();
                }
                RadioButton radioButton = getNewRadioButton(i, titles[i], params, false);
                searchModBtns[i] = radioButton;
                linearLayout.addView(radioButton);
                // The last row is attached only here, together with the default button.
                if (i == titles.length - 1) {
                    RadioButton radioNone = getNewRadioButton(10000, context.getCustomString(R.string.e_lhodlapelrlac), params, true);
                    radioNone.setChecked(true);
                    linearLayout.addView(radioNone);
                    searchModBtns[i + 1] = radioNone;
                    propertiesSearchHolder.addView(linearLayout);

                }
            }
        }
    }

    /**
     * The id i is the search mode index and is also the value returned as the selected mode, so
     * two buttons must never share it.
     */
    private RadioButton getNewRadioButton(int i, String title, LinearLayout.LayoutParams params, boolean checked) {
        RadioButton radioButton = new AppCompatRadioButton(getActivity());
        radioButton.setText(title);
        radioButton.setId(i);
        radioButton.setLayoutParams(params);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                correctCheckRadioButtons(view.getId());
            }
        });
        radioButton.setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryTextColor());
        CompoundButtonCompat.setButtonTintList(radioButton, ColorStateList.valueOf(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor()));
        radioButton.setChecked(checked);
        return radioButton;
    }

    /**
     * The buttons are spread over several LinearLayouts rather than one RadioGroup, so this loop
     * keeps only one button checked. The clicked button stays checked because it is skipped.
     */
    private void correctCheckRadioButtons(int id) {
        for (RadioButton radioButton : searchModBtns) {
            if (radioButton.getId() != id)
                radioButton.setChecked(false);
        }
    }

    public void showSearchPropertiesDialog(int position) {
        if (getActivity() == null) return;
        MSH server = MusicServersList.getInstance().getSelectedServer();
        // Mode 10001 sends the request at once with an empty tag. Any other mode first opens a
        // dialog for choosing tags.
        int searchModeId = server.getSearchModeByAdapterPosition(position);
        SearchView searchView = getActivity().getSearchView();
        if (searchModeId == 10001) {
            server.setSearchTags("", 10001);
            RequestManager.getInstance().performRequest(server, 10);
            hideView(extraSearchHolder);
            showView(progressbarHolder);
            if (searchView != null) searchView.setQuery("", false);

        } else {
            String[] arr = server.getSearchModeTags(getActivity(), searchModeId);
            boolean[] checked = new boolean[arr.length];
            Arrays.fill(checked, false);
            // searchPropertyList holds the chosen tag strings and itemsCheckedCount their dialog
            // positions. The two lists grow and shrink together, and their size limits the choice
            // to three tags.
            final ArrayList<String> searchPropertyList = new ArrayList<>();
            final ArrayList<Integer> itemsCheckedCount = new ArrayList<>();
            CustomDialog builder = new CustomDialog(getActivity());
            builder.setTitle(context.getCustomString(R.string.ttciteelslsgta_e_)).setMultiChoiceItems(arr, checked, (dialogInterface, Position, chkd, btn) -> {
                if (chkd) {
                    if (itemsCheckedCount.size() < 3) {
                        itemsCheckedCount.add(Position);
                        searchPropertyList.add(arr[Position]);
                    } else {
                        // A fourth check is reverted in both the local array and the dialog, so
                        // the dialog never shows more than three items checked.
                        checked[Position] = false;
                        dialogInterface.setItemChecked(Position, false);
                        CustomToast.makeText(context, "Only 3 items allowed", 1).show();
                    }
                } else {
                    if (searchPropertyList.contains(arr[Position])) {
                        searchPropertyList.remove(arr[Position]);
                        // Removes the Integer position by value; remove(int) would instead remove
                        // by index.
                        itemsCheckedCount.remove(Integer.valueOf(Position));
                    }
                }
            }).setNegativeButton(context.getCustomString(R.string.nuoe_ctbtalnc), null)
            .setPositiveButton(context.getCustomString(R.string.otunt_bko), (dialog, which) -> {
                // Joins the chosen tags with a space after each; choosing "A" then "B" gives "A B
                // ". The same string fills the search view and is sent as the server's search
                // tags.
                String searchString = "";
                for (String s : searchPropertyList)
                    searchString += s + " ";
                if (searchView != null) searchView.setQuery(searchString, false);
                server.setSearchTags(searchString, searchModeId);
                RequestManager.getInstance().performRequest(server, 10);
                dialog.dismiss();
                hideView(extraSearchHolder);
                showView(progressbarHolder);
            });

            context.showCustomDialog(builder);
        }
    }

    /**
     * Lets the user pick a music server. Picking the server that is already selected does nothing.
     */
    protected void showMenuOptions() {
        String[] extraListNamesPositions = MusicServersList.getInstance().getNames();
        CustomDialog builder = new CustomDialog(getActivity());
        builder.setTitle(context.getCustomString(R.string.oicersosleet_e_thvr)).setSingleChoiceItems(extraListNamesPositions, MusicServersList.getInstance().getSelectedServerNumber(), (dialog, position, button) -> {
            if (position != MusicServersList.getInstance().getSelectedServerNumber()) {
                // The choice is stored both in MusicServersList and in WebPreferences, so that
                // initMusicServers selects it again later.
                MusicServersList.getInstance().setSelectedServerId(position);
                WebPreferences.getInstance().putActiveServer(position);
                dialog.dismiss();
                // Clears the list with an empty holder, then resets the drawer's extra-search
                // names, the search view and the visible views to match the new server.
                adapter.notifyDataSetChanged(6, new ListHolder<>());
                String[] names = MusicServersList.getInstance().getSelectedServer().getSearchExtraModesTitleStringArray(getActivity());
                ExtraSearchAdapter extraAdapter = navDrawerExtraSearchAdapter;
                if (extraAdapter != null) extraAdapter.setList(names);
                SearchView searchView = getActivity().getSearchView();
                if (searchView != null) {
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                }
                hideView(recyclerView);
                showView(extraSearchHolder);
                fillExtraSearchHolder();
                fillPropertiesHolder();
            }
        }).setNegativeButton(context.getCustomString(R.string.nuoe_ctbtalnc), null);
        context.showCustomDialog(builder);
    }

    @Override
    public void onOrientationChanged() {
        // Refills the extra-search area only while it is visible and no web list is cached.
        if (extraSearchHolder != null && extraSearchHolder.getVisibility() == View.VISIBLE && RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getSongWebList() == null) {
            fillExtraSearchHolder();
        }
    }

    public void fillExtraSearchHolder() {
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
        // bringToFront also raises the view above its siblings in its parent's drawing order.
        view.bringToFront();
    }

    private void showPropertiesHolder() {
        if (MusicServersList.getInstance().getSelectedServer().hasSearchProperties()) {
            // Builds the buttons on first use, if createView has not built them yet.
            if (searchModBtns == null) fillPropertiesHolder();
            showView(propertiesSearchHolder);
        }
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    private void showViews(View... views) {
        for (View view : views)
            showView(view);
    }

    private void hideViews(View... views) {
        for (View view : views)
            hideView(view);
    }

    private LinearLayout getNewLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        return linearLayout;
    }

    /**
     * Shows the message as the title of a dialog that has only a negative button.
     */
    private void showErrorDialog(String message, final int errorId) {
        CustomDialog builder = new CustomDialog(getActivity()).setTitle(message).setNegativeButton(getActivity().getCustomString(R.string.nuoe_ctbtalnc), null);
        getActivity().showCustomDialog(builder);
    }

    /**
     * Runs on the main looper, so RequestManager may send it messages from any thread. msg.what is
     * the request kind (10 or 11), arg1 is the stage (1, 2 or 13), arg2 is nonzero when results
     * came back, and obj is an optional error text.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int state = msg.what;
            int callback = msg.arg1;
            int arg2 = msg.arg2;
            String message = null;
            if (msg.obj != null)
                message = msg.obj.toString();
            boolean showAd = false;
            DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
            switch (state) {
                case 11:
                    switch (callback) {
                        case 1:
                            progressbarHolder.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            progressbarHolder.setVisibility(View.GONE);
                            // For kind 11, nonzero results refresh the adapter with code 6 from
                            // the cached list, while zero results only hide the footer.
                            if (arg2 != 0)
                                adapter.notifyDataSetChanged(6, dataLoader.getSongWebList());
                            else
                                adapter.hideFooter();
                            // Set for every kind-11 stage-2 message, whether or not results
                            // arrived.
                            showAd = true;
                            break;
                        case 13:
                            progressbarHolder.setVisibility(View.GONE);
                            adapter.hideFooter();
                            // A stage-13 message without text shows the default error string.
                            if (message == null) message = context.getCustomString(R.string.imorgok_nro_lsngrude_wan);
                            showErrorDialog(message, 11);
                            break;
                    }
                    break;
                case 10:
                    switch (callback) {
                        case 1:
                            progressbarHolder.setVisibility(View.VISIBLE);
                            // Kind 10 also hides the list while it loads and shows it again only
                            // when results arrive.
                            recyclerView.setVisibility(View.GONE);
                            break;
                        case 2:
                            progressbarHolder.setVisibility(View.GONE);
                            if (arg2 != 0) {
                                adapter.showFooter();
                                adapter.notifyDataSetChanged(5, dataLoader.getSongWebList());
                                recyclerView.setVisibility(View.VISIBLE);
                                showAd = true;
                            } else {
                                adapter.hideFooter();
                                // Kind 10 with zero results hides the footer and opens an error
                                // dialog instead of showing the list.
                                showErrorDialog(context.getCustomString(R.string._odngmc_leeuishottifa_tdalno_), 10);
                            }
                            break;
                        case 13:
                            progressbarHolder.setVisibility(View.GONE);
                            adapter.hideFooter();
                            if (message == null) message = context.getCustomString(R.string.imorgok_nro_lsngrude_wan);
                            showErrorDialog(message, 10);
                            break;
                    }
                    break;
            }
            // Runs only after a successful stage-2 message and only while the activity is not
            // paused.
            if (showAd && context != null && !context.isInPauseNow()) {
                if (!RingtoneApplication.getApplicationInstance().getMusicServiceHelper().isPlaying())
                    RingtoneApplication.getApplicationInstance().getMusicServiceHelper().pausePlayer();
                context.showFullScreenBannerIfAvailable();
            }
        }
    };

    /**
     * Shows the search-mode buttons, building them if needed, or hides them, depending on the
     * flag.
     */
    public void invalidatePropertySearch(boolean hasProperties) {
        if (hasProperties)
            showPropertiesHolder();
        else
            hideView(propertiesSearchHolder);
    }

    public void initMusicServers(int[] servers) {
        // The activity menu button is shown only when more than one server is configured, and the
        // menu is invalidated to pick up the change.
        showActivityMenuButton = servers != null && servers.length > 1;
        context.invalidateOptionsMenu();
        WebPreferences preferences = WebPreferences.getInstance();
        // A stored active server index that is at or beyond the number of servers is reset to 0
        // before the list is filled. For example, index 2 with servers {1, 3} becomes 0.
        if (servers.length <= preferences.getActiveServer()) {
            preferences.putActiveServer(0);
            MusicServersList.getInstance().setSelectedServerId(0);
        }
        MusicServersList.getInstance().add(servers);
        MusicServersList.getInstance().setSelectedServerId(preferences.getActiveServer());
    }

    public void onQueryTextChanged(String s, CursorAdapter cursorAdapter) {
        if (suggestionsResult == null)
            suggestionsResult = new ArrayList<>();
        else
            suggestionsResult.clear();
        // Keeps suggestions that start with s, ignoring case. The row _ID is the suggestion's
        // index in the full list. With suggestions ["Rock", "rap", "Jazz"] and s "r", the rows are
        // (0, Rock) and (1, rap).
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{BaseColumns._ID, "text"});
        for (int i = 0; i < suggestions.size(); i++) {
            if ((suggestions.get(i).toLowerCase().startsWith(s.toLowerCase()))) {
                matrixCursor.addRow(new Object[]{i, suggestions.get(i)});
                suggestionsResult.add(suggestions.get(i));
            }
        }

        // changeCursor swaps in the new cursor and closes the old one.
        cursorAdapter.changeCursor(matrixCursor);
    }

    public CharSequence getSuggestByPosition(int position) {
        // A position past the end returns the last match, and an empty result returns "". With
        // matches ["Rock", "rap"], position 5 gives "rap".
        if (position >= suggestionsResult.size()) {
            if (suggestionsResult.size() > 0)
                return suggestionsResult.get(suggestionsResult.size() - 1);
            else
                return "";
        } else
            return suggestionsResult.get(position);
    }

    @Override
    public void setMediumRectangleView(View mediumRectangle) {
        if(adapter!=null){
            adapter.setMediumRectangleView(mediumRectangle);
        }
    }

    @Override
    public void removeMediumRectangleView() {
        if(adapter!=null)
            adapter.removeMediumRectangleView();
    }

    @Override
    public void initMediumRectangleIfAdapterInitializeAndHasResults() {
        // Asks the activity for the medium rectangle only when the adapter has more than 5 items.
        if (adapter != null && adapter.getItemCount() > 5)
            context.initMediumRectangle();
    }
}
