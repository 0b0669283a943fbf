/*
 * Lists ConverterHelper's worked items in a RecyclerView and copies the helper's list into a local
 * one on every reload. While the screen exists it is registered as the helper's callback: it
 * receives progress through updateConvertProgress and a final refresh through releaseObjects, and
 * it unregisters in onDestroy. Each row shows the file name, a state text and, only while the item
 * is still queued, a remove button.
 */
package com.mp3.music.player.invenio.audioconverter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversion queue: each file with its state and progress, or its result once done. A queued
 * file can be removed, and the whole run cancelled.
 */
public class ConvertListActivity extends NeedPermissionActivity {
    private final List<ConvertedItem> items = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and window feature must come before super.onCreate and any content, because
        // requestWindowFeature fails once content is set.
        setTheme(appInstance.getThemeNoActionBar_());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The base class has already sent the user to LaunchActivity and finished this screen, so
        // no layout is built.
        if (terminateActivity)
            return;
        setContentView(R.layout.convert_list_layout);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflated with attachToRoot false, because the RecyclerView attaches the row
                // itself.
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.converterd_file_item, parent, false);
                // An empty anonymous subclass, since ViewHolder is abstract; the row's views are
                // looked up again on each bind.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Items from a content URI have no path, so the URI string is shown instead; for a
                // file, only its last path segment is shown.
                ConvertedItem item = items.get(position);
                ((TextView) holder.itemView.findViewById(R.id.file_name)).setText(
                        item.path != null ? new File(item.path).getName() : String.valueOf(item.uri));
                ((TextView) holder.itemView.findViewById(R.id.file_extension)).setText(stateText(item));
                View remove = holder.itemView.findViewById(R.id.btn_delete);
                // Only items still waiting can be removed; once conversion starts, the button is
                // hidden.
                remove.setVisibility(item.status == ConverterHelper.STATUS_NEED_CONVERT ? View.VISIBLE : View.GONE);
                // The listener captures this row's item, so it is set again on every bind as rows
                // are recycled.
                remove.setOnClickListener(v -> {
                    // Removal goes through the helper by ID, and the whole list is then reloaded
                    // from the helper, because the local copy is never edited directly.
                    ConverterHelper.getInstance().removeConvertItem(item.ID);
                    reload();
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        list.setAdapter(adapter);
        // Stops the helper's run when one exists, then closes the screen either way.
        findViewById(R.id.btn_cancel_conversion).setOnClickListener(v -> {
            if (ConverterHelper.hasInstance())
                ConverterHelper.getInstance().stopConversion();
            finish();
        });
        // Registered before the first reload, so progress reports reach the screen for the items
        // about to be shown.
        if (ConverterHelper.hasInstance())
            ConverterHelper.getInstance().setActivityCallback(this);
        reload();
    }

    /** Queued, the progress while running, then the output path or the error. */
    static String stateText(ConvertedItem item) {
        // Example: a running item at 42 shows "42%", a finished or failed one shows its result
        // message or "" when there is none, and a queued item shows "".
        switch (item.status) {
            case ConverterHelper.STATUS_STARTED:
            case ConverterHelper.STATUS_RUNNING:
                return item.progress + "%";
            case ConverterHelper.STATUS_COMPLETED:
            case ConverterHelper.STATUS_ERROR:
                return item.result == null || item.result.message == null ? "" : item.result.message;
            default:
                return "";
        }
    }

    private void reload() {
        // The helper can be gone or have no list yet; either way the list shows empty.
        items.clear();
        if (ConverterHelper.hasInstance() && ConverterHelper.getInstance().getWorkedList() != null)
            items.addAll(ConverterHelper.getInstance().getWorkedList());
        adapter.notifyDataSetChanged();
    }

    /** progress is 0 to 100, or ConverterHelper.STATUS_NEED_CONVERT when only the state changed. */
    public void updateConvertProgress(ConvertedItem item, int progress) {
        // Example: (item, 57) stores 57 and redraws that row, while (item, STATUS_NEED_CONVERT)
        // keeps the old progress and redraws the row only for its new state.
        if (progress != ConverterHelper.STATUS_NEED_CONVERT)
            item.progress = progress;
        // indexOf looks the item up in the local copy; when it is not there, the whole list is
        // reloaded from the helper.
        int position = items.indexOf(item);
        if (position >= 0)
            adapter.notifyItemChanged(position);
        else
            reload();
    }

    /** The helper is gone: nothing more will change. */
    public void releaseObjects() {
        // Posted to the UI thread, so the helper can call it from any thread.
        runOnUiThread(this::reload);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after the base class's teardown, so the helper stops calling back into a
        // destroyed screen.
        if (ConverterHelper.hasInstance())
            ConverterHelper.getInstance().setActivityCallback(null);
    }
}
