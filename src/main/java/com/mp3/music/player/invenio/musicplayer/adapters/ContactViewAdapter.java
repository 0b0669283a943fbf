/*
 * Shows contacts in a list and, on a tap, sets the given song as that contact's custom ringtone
 * through the contacts provider, then shows a toast with the contact's name. onClick stores the
 * tapped row's position and contact id in fields, and setContactRingtone reads them, so it must
 * run only after they are set. The RecyclerView is captured when holders are created, because the
 * shared click listener needs it to map a view to its row.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.Contact;
import com.mp3.music.player.invenio.utils.CustomToast;

import java.util.ArrayList;

public class ContactViewAdapter extends RecyclerView.Adapter<ContactViewAdapter.ContactViewHolder> implements View.OnClickListener {

    private ArrayList<Contact> contacts;
    private Uri songUri;
    private LayoutInflater inflater;
    private int position = -1;
    private String id;
    private int layout;
    private RecyclerView recyclerView;

    public ContactViewAdapter(int aLayout, LayoutInflater anInflater, Uri songUri, ArrayList<Contact> someContacts) {
        layout = aLayout;
        inflater = anInflater;
        contacts = someContacts;
        this.songUri = songUri;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(layout, parent, false);
        // Assumes the parent is a RecyclerView. A single listener, this adapter, serves every row.
        recyclerView = (RecyclerView) parent;
        v.setOnClickListener(this);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(contacts.get(position));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    private void setContactRingtone() {
        // Builds the contact's URI by appending the id that onClick stored to the contacts content
        // URI.
        Uri contactDestination = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
        if (contactDestination == null) return;

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, songUri.toString());

        // No selection is passed, so the update targets only the contact row that the URI names.
        // It writes the song URI string into that contact's custom ringtone column.
        RingtoneApplication.getApplicationInstance().getContentResolver().update(contactDestination, values, null, null);

        // The name comes from the same stored position, so the toast names the contact that was
        // just updated.
        CustomToast.makeText(inflater.getContext(), RingtoneApplication.getApplicationInstance().getCustomString(R.string._t__otngcaiacioode_ongtrgn_nmteidalsgs) + contacts.get(position).name, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // getChildAdapterPosition can return -1 while the layout is pending. Such a click is
        // ignored.
        position = recyclerView.getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION) return;
        id = contacts.get(position).id;
        setContactRingtone();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        private TextView tvContact;

        public ContactViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder and reused on each bind.
            tvContact = (TextView) itemView.findViewById(R.id.tvContact);
        }

        public void bind(Contact contact) {
            tvContact.setText(contact.name);
        }
    }
}
