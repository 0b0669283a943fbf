/*
 * Shows the tracks of one group Item (an album, artist or folder) on a screen of its own, with a
 * header image, a back button, a select-all toggle and a vertical list driven by the adapter
 * passed in. The select toggle flips the group's isChecked and pushes that state to every row
 * through MyAdapter.selectAll. It then recounts the checked children, so the "(n)" label and the
 * group's checkedCount agree.
 */
package com.mp3.music.player.invenio.backup.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpContentActivity;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomLinearLayoutManager;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;

public class BackUpContentView implements View.OnClickListener {
    private BackUpContentActivity activity;
    private View view;
    /**
     * Label showing how many child tracks are checked; it is found once in the constructor.
     */
    private final TextView tvSelected;
    private Item item;
    private MyAdapter adapter;

    public BackUpContentView(BackUpContentActivity ctx, Item item, MyAdapter adapter) {
        activity = ctx;
        this.item = item;
        LayoutInflater inflater = LayoutInflater.from(activity);
        view = inflater.inflate(R.layout.backup_entity_content, null);
        // The top bar takes the primary colour of the application's current colour scheme.
        view.findViewById(R.id.top_bar).setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor());
        View backButton = view.findViewById(R.id.btn_home);
        View selectButton = view.findViewById(R.id.btn_select);
        backButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        tvSelected = view.findViewById(R.id.tv_selected);
        RecyclerView recyclerView = view.findViewById(R.id.listView);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(ctx));
        recyclerView.setHasFixedSize(true);
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        loadHeaderImage();

        // Filled at construction so the label reflects selections made before the panel opened.
        showSelectedInfo();
    }

    private void loadHeaderImage() {
        ImageView titleImage = view.findViewById(R.id.imTitle);
        TextView titleText = view.findViewById(R.id.tv_curr_title);

        // The title text is hidden first and shown again only for folders, so albums and artists
        // show just the image.
        titleText.setVisibility(View.GONE);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Each branch passes its own placeholder drawable and load type to ImageLoader; an entity
        // that is not a folder and has a KIND other than 0 or 2 gets no header image.
        if (EntityUtils.getInstance().isFolder(item.entity)) {
            imageLoader.loadImage(imageLoader.new ImageLoadData(titleImage, activity, item.entity,
                    R.drawable.gol_firbed, 20));
            titleText.setText(item.entity.getPath());
            titleText.setVisibility(View.VISIBLE);
        } else if (item.entity.KIND == 0) {
            imageLoader.loadImage(imageLoader.new ImageLoadData(titleImage, activity, item.entity,
                    R.drawable.iul_bbagm, 22));
        } else if (item.entity.KIND == 2) {
            imageLoader.loadImage(imageLoader.new ImageLoadData(titleImage, activity, item.entity,
                    R.drawable.grt_aitbsi, 21));
        }
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                // The position stored on the Item by MyAdapter.onBindViewHolder tells the activity
                // which row the panel was opened from.
                activity.hideEntityContentView(item.____position);
                break;
            case R.id.btn_select:
                // The toggle acts on all children at once: selectAll empties the activity's shared
                // selection list first, then either refills it with every row's track or leaves it
                // empty.
                item.isChecked = !item.isChecked;

                adapter.selectAll(item.isChecked);
                showSelectedInfo();
                break;
        }
    }

    public void showSelectedInfo() {

        int selected = 0;

        // Counts from the children rather than reading checkedCount, because selections made
        // through the adapter change isChecked on the child Items; for example 4 checked tracks
        // out of 12 give "(4)". item.entities must be non-null here.
        for (Item it : item.entities) {
            if (it.isChecked)
                selected += 1;
        }
        item.checkedCount = selected;

        String text = activity.getCustomString(R.string.bl_c_tstaietakrt);
        tvSelected.setText(text + " (" + item.checkedCount + ")");
    }

    public int getItemPosition() {
        return item.____position;
    }
}
