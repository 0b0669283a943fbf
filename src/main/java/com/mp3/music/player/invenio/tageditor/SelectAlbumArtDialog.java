/*
 * Lets the user pick album art found online for the entity that the application holds as its
 * temporary entity. The constructor builds the views and at once starts a background thread. That
 * thread searches using the first track's album and artist, downloads and decodes the cover
 * images, and then either fills a horizontal list on the UI thread or closes the dialog with a
 * no-match result. The worker and the cancel button share the thread and stopLoading fields to
 * stop loading early. Confirming scales the selected bitmap, saves it as a private JPEG file and
 * hands its file Uri to changeAlbumImage with code -1; no entity or no match reports code 0 with
 * no data.
 */
package com.mp3.music.player.invenio.tageditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.musicplayer.AbstractHasMenuItemActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.HasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.ITS;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

class SelectAlbumArtDialog extends CustomDialog {

    /**
     * Stays null until initUI runs, which happens only after at least one image has loaded.
     */
    private MyAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView imageView;
    private Thread thread;
    private ProgressBar progressBar;
    /**
     * Set by the cancel button and read by the worker before each item and after the loop, so a
     * cancelled search never posts to the UI.
     */
    private boolean stopLoading = false;

    SelectAlbumArtDialog(HasMenuItemActivity activity) {
        super(activity);
        // Reads the entity that TagItemWrapper stored with setTempEntity just before opening this
        // dialog.
        final Entity entity = RingtoneApplication.getApplicationInstance().getTempEntity();
        if (entity != null) {
            setContentView(R.layout.select_album_art_layout);
            imageView = contentView.findViewById(R.id.album_image);
            recyclerView = contentView.findViewById(R.id.image_list);
            progressBar = contentView.findViewById(R.id.progress_bar);
            setPositiveButton(activity.getCustomString(R.string.tsebvtno_au), (dialog, which) -> {
                // If the user confirms before any image has loaded, no image is sent and the
                // dialog only closes.
                if (adapter != null) {
                    activity.changeAlbumImage(-1,
                            new Intent().setData(bitmapToUriConverter(adapter.getSelectedBitmap())));
                }
                dialog.dismiss();
            })
                    .setNegativeButton(activity.getCustomString(R.string.nuoe_ctbtalnc), (dialog, which) -> {
                        // The flag is set before the interrupt so the worker's next check ends the
                        // loop even if the interrupt does not stop a download in progress.
                        if (thread.isAlive()) {
                            stopLoading = true;
                            thread.interrupt();
                        }
                        dialog.dismiss();
                    });
            // Loading starts from the constructor, before show, so results may arrive while the
            // dialog is still opening.
            loadAlbumArts(entity);
        } else {
            // With no entity nothing is built or loaded; the activity is told at once, with code 0
            // and no data.
            initFailed = true;
            activity.changeAlbumImage(0, null);
        }
    }

    @Override
    public boolean show() {
        if (super.show()) {
            // The button at index 1 stays hidden until initUI shows it, once there are images to
            // choose from.
            getButton(1).setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void loadAlbumArts(final Entity entity) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ListHolder<Track> songList = RingtoneApplication.getApplicationInstance()
                            .getDataLoaderInstance()
                            .getCurrentSongListLocal(entity);
                    // An empty song list makes this call throw; the outer catch turns that into
                    // the no-match result.
                    Track track = songList.get(0);
                    String query = "";
                    // Placeholder names are skipped. Album "A" with artist NO_NAME gives the query
                    // "A ", and when both are NO_NAME the query is empty and no search runs.
                    query += track.album.equals(Entity.NO_NAME) ? "" : track.album + " ";
                    query += track.artist.equals(Entity.NO_NAME) ? "" : track.artist;
                    if (!query.isEmpty()) {
                        final ArrayList<ITS.ITSItem> list = new ITS().getMatchImageUrlList(query);
                        if (list.size() > 0) {
                            int counter = 0;
                            for (Iterator<ITS.ITSItem> iterator = list.iterator(); iterator.hasNext(); ) {
                                // The counter rises before the stop check, so the first item is
                                // counted as 1; with four results, items 1 and 3 are kept if they
                                // decode, and items 2 and 4 are removed after their download.
                                counter ++;
                                if (stopLoading) {
                                    break;
                                }
                                try {
                                    ITS.ITSItem item = iterator.next();
                                    Bitmap b = null;
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    InputStream in = new URL(item.coverUrl).openStream();
                                    b = BitmapFactory.decodeStream(in, null, options);
                                    // every second result is dropped
                                    if (counter % 2 == 0) {
                                        iterator.remove();
                                        continue;
                                    }
                                    // A stream that does not decode to a bitmap yields null, and
                                    // that item is removed so the list holds only images that can
                                    // be shown.
                                    if (b != null) {
                                        item.bitmap = b;
                                    } else {
                                        iterator.remove();
                                    }
                                } catch (Exception e) {
                                    Utils.printStackTraceOnlyForDebug(e);
                                }
                            }
                            if (stopLoading) {
                                return;
                            }
                            if (list.size() > 0) {
                                // The views may only be touched on the main thread, so building
                                // the list is posted there.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initUI(list);
                                    }
                                });
                            } else {
                                setNoMatchFoundResult();
                            }
                        } else {
                            setNoMatchFoundResult();
                        }
                    } else {
                        setNoMatchFoundResult();
                    }
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                    setNoMatchFoundResult();
                }
            }
        });
        thread.start();
    }

    private void setNoMatchFoundResult() {
        // Posted to the UI thread because both the worker and the outer catch call it from the
        // background; it closes the dialog and reports code 0 with no data, as the constructor
        // does when there is no entity.
        context.runOnUiThread(() -> {
            dismiss();
            ((AbstractHasMenuItemActivity) context).changeAlbumImage(0, (Intent) null);
        });
    }

    private void initUI(ArrayList<ITS.ITSItem> list) {
        // The large preview starts on the first image, matching the adapter's default selection of
        // 0.
        imageView.setImageBitmap(list.get(0).bitmap);
        adapter = new MyAdapter(list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        getButton(1).setVisibility(View.VISIBLE);
    }

    private Uri bitmapToUriConverter(Bitmap mBitmap) {
        Uri uri = null;
        try {
            Bitmap newBitmap;
            BitmapFactory.Options options=new BitmapFactory.Options();
            // Scales to exactly 500 by 500 pixels whatever the source's aspect ratio.
            newBitmap = Bitmap.createScaledBitmap(mBitmap, 500,500, true);
            // The time in milliseconds keeps the names of successive saves apart; openFileOutput
            // writes into the same getFilesDir directory, so the absolute path built below points
            // at the written file.
            File file = new File(context.getFilesDir(), "Image"
                    + System.currentTimeMillis() + ".jpeg");
            FileOutputStream out = context.openFileOutput(file.getName(),
                    Context.MODE_PRIVATE);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            String filepath = file.getAbsolutePath();
            uri = Uri.fromFile(new File(filepath));
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
        // Returns null when scaling or writing fails, and the null goes straight into the Intent's
        // data.
        return uri;
    }

    /**
     * Serves as the click listener for every item view and tracks which image the positive button
     * will save.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> implements View.OnClickListener {

        private final ArrayList<ITS.ITSItem> list;
        private int selected = 0;

        MyAdapter(ArrayList<ITS.ITSItem> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cover_image_item, parent, false);
            view.setOnClickListener(this);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
            holder.bind(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Maps the tapped view back to its position and updates the large preview only when the
         * selection actually changes.
         */
        @Override
        public void onClick(View v) {
            int i = recyclerView.getChildAdapterPosition(v);
            if (i != selected) {
                selected = i;
                ITS.ITSItem item = list.get(i);
                imageView.setImageBitmap(item.bitmap);
            }
        }

        Bitmap getSelectedBitmap() {
            return list.get(selected).bitmap;
        }

        class MyHolder extends RecyclerView.ViewHolder {

            private ImageView image;

            MyHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
            }

            public void bind(ITS.ITSItem item) {
                image.setImageBitmap(item.bitmap);
            }
        }
    }
}
