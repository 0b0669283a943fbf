/*
 * Screen listing device contacts that have a phone number, each row built with the song Uri passed
 * in the song_uri extra. After the theme, layout direction and layout are set, both the
 * write-storage and write-contacts checks must pass or the screen stops. Contacts are then read
 * once into contactList and given to a ContactViewAdapter along with the song Uri. Each change to
 * the search text builds a new adapter from a case-insensitive name filter over that loaded list,
 * without querying the provider again.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.adapters.ContactViewAdapter;
import com.mp3.music.player.invenio.musicplayer.models.Contact;

import java.util.ArrayList;

public class ChooseContactActivity extends NeedPermissionActivity {
    private RecyclerView recyclerView;
    private ArrayList<Contact> contactList;
    private Uri songUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (terminateActivity)
            return;

        // set theme
        setTheme(appInstance.getThemeNoActionBar_());
        if (appPrefsInstance.isUseRTLFlag()) {
            getWindow().getDecorView().setLayoutDirection(appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        // The theme is set before this call because views take their style attributes when they
        // are inflated.
        setContentView(R.layout.contact_layout);

        // && short-circuits, so the contacts check runs only after the storage check passes; if
        // either fails, the screen stops before loading contacts or reading the intent.
        if (!(checkWriteStoragePermission(false) && checkWriteContactPermission(true))) {
            forcedStop();
            return;
        }

        loadContacts();


        Intent intent = getIntent();
        // The caller must supply song_uri as a string extra; it is parsed once, and the same Uri
        // is shared by every adapter built here.
        songUri = Uri.parse(intent.getStringExtra("song_uri"));

        recyclerView = (RecyclerView) findViewById(R.id.listView);
        // The list is given fixed size, a 50-item view cache and drawing cache, so scrolling back
        // over recent rows can reuse views already built.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);

        ContactViewAdapter adapter = new ContactViewAdapter(R.layout.contact_list_item, getLayoutInflater(), songUri, contactList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);


        SearchView searchView = (SearchView) findViewById(R.id.search);
        if (searchView != null)
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    refreshContactList(newText);
                    return false;
                }
            });
    }

    /**
     * Lower-cases the query and keeps contacts whose lower-cased name contains it; for example,
     * "an" matches both "Plant" and "ANNEX". A new adapter replaces the current one on every
     * change.
     */
    private void refreshContactList(String newText) {
        newText = newText.toLowerCase();
        if (newText != "") {
            ArrayList<Contact> list = new ArrayList<>();
            for (int i = 0; i < contactList.size(); i++) {
                if (contactList.get(i).name.toLowerCase().contains(newText)) {
                    list.add(contactList.get(i));
                }
            }
            recyclerView.setAdapter(new ContactViewAdapter(R.layout.contact_list_item, getLayoutInflater(), songUri, list));
        } else
            recyclerView.setAdapter(new ContactViewAdapter(R.layout.contact_list_item, getLayoutInflater(), songUri, contactList));
    }


    /**
     * Runs on the calling thread, querying all contacts sorted by display name ascending, and
     * keeps only rows whose HAS_PHONE_NUMBER parses to a number above zero, storing id and display
     * name. contactList is reset first, an exception leaves the contacts added so far, and the
     * cursor is closed in finally in either case.
     */
    public void loadContacts() {
        contactList = new ArrayList<>();

        ContentResolver cr = RingtoneApplication.getApplicationInstance().getContentResolver();
        Cursor cur = null;
        try {
            cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name ASC");
            if (cur != null && cur.moveToFirst()) {
                do {
                    if (Integer.parseInt(cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        contactList.add(new Contact(id, name));
                    }


                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    /**
     * Returns true so the base activity's hook identifies this screen as the contact one.
     */
    @Override
    protected boolean isContactActivity() {
        return true;
    }
}
