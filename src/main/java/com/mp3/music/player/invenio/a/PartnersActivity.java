/*
 * Shows a vertical list of partner apps, each starting with only a store package id and a
 * description, and fills in each app's name and icon lazily. onCreate builds a fixed list of
 * Partner objects and hands it to PartnersAdapter. Each view holder's bind shows the description
 * at once. If the partner has no name yet, bind starts a worker thread that reads the app's Google
 * Play page, cuts the name and icon URL out of the HTML by fixed markup patterns, downloads the
 * icon and posts both back to the UI thread. The thread writes its results into the shared Partner
 * object, so later binds reuse them without fetching again.
 */
package com.mp3.music.player.invenio.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class PartnersActivity  extends NeedPermissionActivity {
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partners_activity_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Only marketId and description are set here; name, imageUrl and icon stay null until the
        // worker thread in bind fills them.
        Partner p = new Partner("com.mp3.music.player.invenio.z", "Test test");
        ArrayList<Partner> arrayList = new ArrayList<>();
        arrayList.add(p);
        arrayList.add(new Partner("com.appzzdd.searchmusicsuper.reborn", "test 2 test 2"));
        PartnersAdapter adapter = new PartnersAdapter(arrayList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps the list reference it is given; item count and positions come straight from that list.
     */
    class PartnersAdapter extends RecyclerView.Adapter<PartnersAdapter.PartnersViewHolder> {

        private ArrayList<Partner> list;

        public PartnersAdapter(ArrayList<Partner> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public PartnersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.partner_item, parent, false);
            return new PartnersViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PartnersViewHolder holder, int position) {
            holder.bind(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class PartnersViewHolder extends RecyclerView.ViewHolder{
            private ImageView imageView;
            private TextView title;
            private TextView description;
            /**
             * The partner this holder last displayed; the UI-thread callback compares against it
             * so a recycled holder is not given another row's title and icon.
             */
            private Partner bound;

            public PartnersViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.description);
            }

            public void bind(Partner partner){
                bound = partner;
                description.setText(partner.description);
                // A non-null name marks a partner whose page was already read, so no new thread is
                // started for it.
                if (partner.name != null){
                    // Only reached once name is set; the icon may still be null while the
                    // scraping thread downloads it.
                    imageView.setImageBitmap(partner.icon);
                    title.setText(partner.name);
                }else{
                    // The page and icon reads run on their own thread because Android forbids
                    // network I/O on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            InputStream inputStream = null;
                            try {
                                 // The page is requested in the device language, e.g. "&hl=en" for
                                 // an English default locale.
                                 URL url = new URL("https://play.google.com/store/apps/details?id="+partner.marketId+"&hl="+Locale.getDefault().getLanguage());
                                 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                 conn.connect();
                                 inputStream = conn.getInputStream();
                                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                 String s = null;
                                 String name =  null;
                                 String imageUrl = null;
                                 // Each pattern is matched within a single line, so a start marker
                                 // and its closing text must arrive on the same line to be found.
                                 while ( ( s = bufferedReader.readLine()) != null){
                                     String startPattern = "<h1 class=\"AHFaub\" itemprop=\"name\"><span >";
                                     if (name == null && s.contains(startPattern)) {
                                         String sUrlPatter = "</span>";
                                         // Takes the text after the start marker up to the
                                         // following "</span>", e.g. a line holding the marker
                                         // then "Foo</span>" gives "Foo"; without a closing tag
                                         // indexOf returns -1, substring throws and the catch
                                         // below ends this fetch.
                                         String substring = s.substring(s.indexOf(startPattern) + startPattern.length(), s.indexOf(sUrlPatter, s.indexOf(startPattern) + startPattern.length()+1));
                                         name = substring;
                                     }
                                     String imagePattern = "<div class=\"hkhL9e\"><div class=\"xSyT2c\"><img src=\"";
                                     if (imageUrl == null && s.contains(imagePattern)) {
                                         String sUrlPatter = "\"";
                                         // Same extraction for the icon: the src value between the
                                         // marker and the next double quote.
                                         String substring = s.substring(s.indexOf(imagePattern) + imagePattern.length(), s.indexOf(sUrlPatter, s.indexOf(imagePattern) + imagePattern.length()+1));
                                         imageUrl = substring;
                                     }
                                     // Both values must be found before anything is stored;
                                     // reading stops here with the break below, so the rest of the
                                     // page is not read.
                                     if (imageUrl != null && name != null){
                                         partner.imageUrl = imageUrl;
                                         // The name is stored HTML-escaped by
                                         // TextUtils.htmlEncode, and it becomes non-null before
                                         // the icon download finishes.
                                         partner.name = TextUtils.htmlEncode(name);

                                         BitmapFactory.Options options = new BitmapFactory.Options();

                                         // The icon download also runs on this worker thread;
                                         // decodeStream returns null when the data cannot be
                                         // decoded, leaving icon null.
                                         Bitmap bitmap = BitmapFactory.decodeStream(new URL(partner.imageUrl).openStream(), null, options);
                                         partner.icon = bitmap;
                                         Utils.logForDebug(LOG_TAG, "  "+imageUrl);
                                         // Skips the UI update when the activity is closing or
                                         // the holder now shows another row.
                                         if (!isFinishing())
                                             runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     if (bound != partner) return;
                                                     title.setText(partner.name);
                                                     imageView.setImageBitmap(bitmap);
                                                 }
                                             });
                                         break;
                                     }
                                 }
                                 bufferedReader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }finally {
                                // Runs on success and on any exception, so the page stream is
                                // closed in both cases.
                                if (inputStream != null)
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                            }

                        }
                    }).start();
                }
            }

        }
    }

    /**
     * Mutable record shared between the adapter and the worker threads: the constructor sets
     * marketId and description, and the fetch fills name, imageUrl and icon.
     */
    class Partner{
        String marketId;
        String name;
        String imageUrl;
        String description;
        Bitmap icon;

        Partner(String marketId, String description) {
            this.marketId = marketId;
            this.description = description;
        }
    }


}
