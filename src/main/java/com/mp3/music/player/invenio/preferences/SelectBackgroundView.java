/*
 * Builds the background picker page of the theme screen: two preview images of the current
 * background, a horizontal strip of choices, and an app bar tinted from the colour scheme. The
 * choices live in one list shared by the constructor, the adapter and addUserImage. Slot 0 is the
 * user's own image, slot 1 is the plain background colour, and the remaining slots are bundled
 * drawables looked up by name. Tapping a choice repaints both previews, stores the new id through
 * GlobalPreferences, and rebinds the old and new rows so only the stored id shows its selection
 * marker.
 */
package com.mp3.music.player.invenio.preferences;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.utils.Constants;

import java.io.File;
import java.util.ArrayList;

public class SelectBackgroundView {

    /**
     * Negative so these two ids cannot clash with the bundled choices, whose ids run from 1 to 10
     * and are turned into resource names.
     */
    public static final int ID_USE_USER_IMAGE = -1;
    public static final int ID_USE_BACKGROUND_COLOR = -2;
    /**
     * Name of the file in the app's files directory that holds the user's image; the constructor
     * and addUserImage both build the path from it.
     */
    public static final String FILE_NAME_PREFF = "background";
    /**
     * Backing list of the strip, where list index equals adapter position; slot 0 is replaced
     * rather than inserted, so positions stay fixed.
     */
    ArrayList<BackgroundItem> list;
    private final RecyclerView recyclerView;
    private final MyAdapter adapter;
    private View view;
    private ThemeActivity context;
    private ImageView backgroundView;
    private ImageView backgroundViewSmall;
    private final int ids[] = {R.drawable.cu1bdkrgona,
            R.drawable.cu2bdkrgona,
            R.drawable.cu3bdkrgona,
            R.drawable.cu4bdkrgona,
            R.drawable.cu5bdkrgona,
            R.drawable.cu6bdkrgona,
            R.drawable.cu7bdkrgona,
            R.drawable.cu8bdkrgona,
            R.drawable.cu9bdkrgona,
            R.drawable.akd0g1urocbn};


    SelectBackgroundView(ThemeActivity context, ViewGroup container) {
        this.context=context;
        view = LayoutInflater.from(context).inflate(R.layout.background_picker_view, container, false);
        LinearLayout ll=view.findViewById(R.id.track_list_holder);
        // Adds three identical sample rows with fixed texts to the preview's track list.
        for (int i=0;i<3;i++){
            View v = LayoutInflater.from(context).inflate(R.layout.list_track_item_small, ll, false);
            ((TextView)v.findViewById(R.id.upper_text)).setText(context.getCustomString(R.string.lheiteclrapetd_lo));
            ((TextView)v.findViewById(R.id.lower_text)).setText(context.getCustomString(R.string.loc_etriaahtrpslde));
            ll.addView(v);
        }


        // Order matters: the user image sits at 0, the colour at 1, and bundled ids 1 to 10 at
        // positions 2 to 11.
        list = new ArrayList<>();
        list.add(new BackgroundItem(ID_USE_USER_IMAGE, null));
        list.add(new BackgroundItem(ID_USE_BACKGROUND_COLOR, null));
        for (int i = 1; i <= 10; i++) {
            list.add(new BackgroundItem(i, null));
        }

        // Slot 0 gets a path only when the saved image file exists and is readable; otherwise its
        // path stays null and bind shows a tinted placeholder.
        File file = new File(RingtoneApplication.getApplicationInstance().getFilesDir(), FILE_NAME_PREFF);
        if (file.exists()&&file.canRead()){
            list.set(0,new BackgroundItem(ID_USE_USER_IMAGE,file.getPath()));
        }

        backgroundView = view.findViewById(R.id.background_image);
        backgroundViewSmall = view.findViewById(R.id.background_image_preview);

        // Paints both previews from the stored id. If the stored id is the user image but no
        // usable file exists, it falls back to the colour and rewrites the preference, so the
        // strip marks the colour choice instead.
        switch (GlobalPreferences.getInstance().getBackgroundImageId()) {
            case ID_USE_BACKGROUND_COLOR:
                backgroundView.setImageDrawable(null);
                backgroundViewSmall.setImageDrawable(null);
                backgroundView.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
                backgroundViewSmall.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
                break;
            case ID_USE_USER_IMAGE:
                if (list.get(0).path==null){
                    backgroundView.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
                    backgroundViewSmall.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
                    GlobalPreferences.getInstance().setBackgroundImageId(ID_USE_BACKGROUND_COLOR);
                }else{
                    backgroundView.setImageDrawable(null);
                    backgroundViewSmall.setImageDrawable(null);
                    backgroundView.setImageDrawable(BitmapDrawable.createFromPath(list.get(0).path));
                    backgroundViewSmall.setImageDrawable(BitmapDrawable.createFromPath(list.get(0).path));
                }
                break;

            default:
                // Bundled backgrounds are found by name: id 4 becomes the resource "background4"
                // of the type given by Constants in this package, and getIdentifier returns 0 when
                // no such resource exists.
                int id = context.getResources().getIdentifier("background" + GlobalPreferences.getInstance().getBackgroundImageId(), Constants.getInstance().DRAWABLE, context.getPackageName());
                backgroundView.setImageResource(id);
                backgroundViewSmall.setImageResource(id);
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);


        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(context.getCustomString(R.string.bl_u_tsabietamlt)));
        tabLayout.addTab(tabLayout.newTab().setText(context.getCustomString(R.string.bl_c_tstaietakrt)));


        RelativeLayout rl = view.findViewById(R.id.app_bar);
        rl.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor());
        // Tints each app bar child with the app bar text colour: API 21 and lower apply a colour
        // filter to the child's background drawable, and newer versions set a background tint
        // list.
        for (int j = 0; j < rl.getChildCount(); j++) {
            if (Build.VERSION.SDK_INT <= 21) {
                rl.getChildAt(j).getBackground().setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor(), PorterDuff.Mode.SRC_IN);
            } else {
                ViewCompat.setBackgroundTintList(rl.getChildAt(j), ColorStateList.valueOf(RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor()));
            }
        }
    }

    View getView() {
        return view;
    }

    /**
     * Adapter over list; it is also the click listener of each item view, so tapping a row selects
     * that row.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder<BackgroundItem>> implements View.OnClickListener {

        @Override
        public MyHolder<BackgroundItem> onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.background_item_list, parent, false);
            view.setOnClickListener(this);
            return new MyHolder<>(view);
        }

        @Override
        public void onBindViewHolder(MyHolder<BackgroundItem> holder, int position) {
            holder.bind(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onClick(View v) {
            // Maps the tapped item view back to its adapter position, which is also its index in
            // list.
            int position = recyclerView.getChildAdapterPosition(v);
            int currentselectedId = 0;
            BackgroundItem item = list.get(position);
            switch (item.id) {
                case ID_USE_BACKGROUND_COLOR:
                    backgroundView.setImageDrawable(null);
                    backgroundViewSmall.setImageDrawable(null);
                    backgroundView.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
                    backgroundViewSmall.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
                    break;
                case ID_USE_USER_IMAGE:
                    if (item.path==null){
                        backgroundView.setImageDrawable(null);
                        backgroundViewSmall.setImageDrawable(null);
                        backgroundView.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
                        backgroundViewSmall.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
                    }else{
                        backgroundView.setImageDrawable(BitmapDrawable.createFromPath(item.path));
                        backgroundViewSmall.setImageDrawable(BitmapDrawable.createFromPath(item.path));
                    }
                    break;
                default:
                    int id = context.getResources().getIdentifier("background" + item.id, Constants.getInstance().DRAWABLE, context.getPackageName());
                    backgroundView.setImageResource(id);
                    backgroundViewSmall.setImageResource(id);
            }

            // Must run before the new id is stored, because it finds the previous choice's row by
            // scanning for the stored id; if nothing matches, currentselectedId stays 0 and row 0
            // is refreshed.
            for (int i = 0; i < list.size(); i++) {
                if (GlobalPreferences.getInstance().getBackgroundImageId() == list.get(i).id) {
                    currentselectedId = i;
                    break;
                }
            }


            GlobalPreferences.getInstance().setBackgroundImageId(item.id);
            // Rebinding both rows makes bind re-read the preference, which hides the marker on the
            // old row and shows it on the new one.
            adapter.notifyItemChanged(currentselectedId);
            adapter.notifyItemChanged(position);
        }


        /**
         * Holds one strip entry: a thumbnail, a marker shown only for the stored id, and a bottom
         * bar that opens the gallery, shown only on the user-image entry.
         */
        class MyHolder<T extends BackgroundItem> extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView image;
            View bottomView;
            View selected;

            public MyHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                bottomView = itemView.findViewById(R.id.bottom_view);
                // The bottom bar has its own listener, so tapping it asks ThemeActivity for a
                // gallery image instead of selecting the row.
                bottomView.setOnClickListener(this);
                TextView tvbottomTile = (TextView) itemView.findViewById(R.id.bottom_view_title);
                tvbottomTile.setText(context.getCustomString(R.string.tiscdie_itmegegt_olala_le));
                selected = itemView.findViewById(R.id.holder);
            }

            void bind(T item) {

                // Thumbnails are set as view backgrounds, whereas the previews use image
                // drawables; a user-image entry without a file shows the color_tint colour.
                switch (item.id) {
                    case ID_USE_BACKGROUND_COLOR:
                        image.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
                        break;
                    case ID_USE_USER_IMAGE:
                        if (item.path==null) {
                            image.setBackgroundColor(context.getResources().getColor(R.color.color_tint));
                        }else{
                            image.setBackground(BitmapDrawable.createFromPath(item.path));
                        }
                        break;
                    default:
                        int id = RingtoneApplication.getApplicationInstance().getResources().getIdentifier("background" + item.id, Constants.getInstance().DRAWABLE, RingtoneApplication.getApplicationInstance().getPackageName());
                        image.setBackgroundResource(id);
                }
                // Compares against the live preference on every bind, so notifyItemChanged alone
                // is enough to move the marker.
                if (item.id == GlobalPreferences.getInstance().getBackgroundImageId()) {
                    selected.setVisibility(View.VISIBLE);
                } else {
                    selected.setVisibility(View.GONE);
                }
                if (item.id==ID_USE_USER_IMAGE) {
                    bottomView.setVisibility(View.VISIBLE);
                }else{
                    bottomView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onClick(View v) {
                context.getImageFromGallery();
            }
        }

    }

    /**
     * An id and an optional file path; path is non-null only for the user-image entry in slot 0.
     */
    class BackgroundItem {
        int id;
        String path;

        BackgroundItem(int id, String path) {
            this.id = id;
            this.path = path;
        }

    }

    /**
     * Points slot 0 at the FILE_NAME_PREFF file in the files directory, selects it, and shows it
     * in both previews.
     */
    public void addUserImage(Uri uri){
        list.set(0,new BackgroundItem(ID_USE_USER_IMAGE, RingtoneApplication.getApplicationInstance().getFilesDir().getPath()+"/"+SelectBackgroundView.FILE_NAME_PREFF));
        int currentselectedId=0;
        // Same lookup as in onClick: the old row is found before the preference changes, and row 0
        // is refreshed twice if the user image was already selected or nothing matched.
        for (int i = 0; i < list.size(); i++) {
            if (GlobalPreferences.getInstance().getBackgroundImageId() == list.get(i).id) {
                currentselectedId = i;
                break;
            }
        }
        GlobalPreferences.getInstance().setBackgroundImageId(list.get(0).id);
        adapter.notifyItemChanged(currentselectedId);
        adapter.notifyItemChanged(0);
        // createFromPath returns null if the file cannot be decoded, and then the previews show no
        // image.
        backgroundView.setImageDrawable(BitmapDrawable.createFromPath(list.get(0).path));
        backgroundViewSmall.setImageDrawable(BitmapDrawable.createFromPath(list.get(0).path));

    }
}
