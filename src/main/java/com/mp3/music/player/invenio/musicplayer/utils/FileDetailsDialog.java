/*
 * Builds a details dialog for one library entity: a title line and its size, plus, for tracks, an
 * estimated quality figure, a modification date and clickable artist and album rows. The
 * constructor fills every view up front from the entity and hides rows that have no data. onClick
 * then dismisses the dialog and acts on the row that was tapped. The artist and album ids taken in
 * the constructor are kept in fields so onClick can pass them to the hosting activity's
 * setActivityResultRedirect.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.HasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.models.Album;
import com.mp3.music.player.invenio.musicplayer.models.Artist;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileDetailsDialog extends CustomDialog implements OnClickListener {

	private TextView title;
	private TextView size;
	private TextView quality;
	private TextView lastModified;
	private LocalTrack track;

	public FileDetailsDialog(HasMenuItemActivity context, Entity entity) {
		super(context);
		// Picks the dark or light layout from the current color scheme.
		contentView = LayoutInflater.from(context).inflate(
				(RingtoneApplication.getApplicationInstance().getColorScheme().isDarkBackground()) ? R.layout.entity_details_layout_dark : R.layout.entity_details_layout, null);

		title = (TextView) contentView.findViewById(R.id.edd_frame_entity_title);
		size = (TextView) contentView.findViewById(R.id.edd_entity_size);
		quality = (TextView) contentView.findViewById(R.id.edd_entity_quality);
		lastModified = (TextView) contentView.findViewById(R.id.edd_entity_last_modified);
		View trackDataHolder = contentView.findViewById(R.id.edd_track_data_frame);

		// Only entities whose KIND is 3 are treated as LocalTrack. For all others track stays null
		// and the non-track branch below runs.
		track = (entity.KIND == 3) ? (LocalTrack) entity : null;

		// This view may be absent from the inflated layout, hence the null checks here and further
		// down.
		View showInFileBrowser = contentView.findViewById(R.id.edd_show_in_filebrowser);
		if (showInFileBrowser != null)
			showInFileBrowser.setOnClickListener(this);

		title.setText(EntityUtils.getInstance().getReadableClassName(context, entity) + " : " + entity.getName());

		long bytes = entity.getSize();
		// The size row is filled only for positive sizes. Above 1 MiB it shows megabytes, above 50
		// KiB kilobytes, otherwise raw bytes; for example, 60000 bytes gives 60000/1024, shown as
		// "58.59 KB". String.format uses the default locale, so the decimal separator can vary.
		if ( bytes > 0) {
			String size1;
			String size2;
			float floatBytes = bytes;
			float bytesInMB = (1024 * 1024);

			if ( floatBytes > bytesInMB ) {
				size1 = String.format("%.02f",(floatBytes/ bytesInMB));
				size2 = " MB";
			} else if ( bytes > (50 * 1024)) {
				size1 = String.format("%.02f", (floatBytes / 1024));
				size2 = " KB";
			} else {
				size1 = String.valueOf(bytes);
				size2 = " B";
			}

			String text = context.getCustomString(R.string.size);
			SpannableStringBuilder sb = new SpannableStringBuilder().append(text);
			sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			size.setText(sb + " : " + size1 + size2);
		}

		if (track != null) {
			if (track.duration > 0) {
				// The long quotient is cut to int before scaling. For example, 5,000,000 bytes and
				// a duration of 300,000 give 16*8000/1024 = 125. Values outside 2..1023 hide the
				// row.
				int value = ((int) (bytes/track.duration)*8000/1024);

				if (value > 1 && value < 1024){
					quality.setText(String.format(context.getCustomString(R.string.yuiqlta), value));
				} else {
					quality.setVisibility(View.GONE);
				}
			} else {
				quality.setVisibility(View.GONE);
			}


			if (track.lastModified > 0) {
				String lastModifiedString = "";

				// Formats with the default locale and time zone as abbreviated month, day, then
				// year and 24-hour time.
				SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy HH:mm");
				Date resultDate = new Date(track.lastModified);
				lastModifiedString = df.format(resultDate);

				lastModified.setText(context.getCustomString(R.string.date) + " : " + lastModifiedString);
			} else {
				lastModified.setVisibility(View.GONE);
			}

			String artistTitle = track.artist;
			String albumTitle = track.album;

			int hidenCount;
			hidenCount = 0;
			TextView artist = (TextView) trackDataHolder.findViewById(R.id.edd_track_data_artist);

			// Compared by reference with the NO_NAME placeholder. Any other value is shown
			// underlined in the accent color, makes its holder row clickable and stores artistID
			// for onClick.
			if ( artistTitle != Artist.NO_NAME ) {
				artist.setText(context.getCustomString(R.string.loc_etriaahtrpslde) + " : " + artistTitle);
				artist.setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
				artist.setPaintFlags(artist.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				clickedTrackArtistId = track.artistID;
				trackDataHolder.findViewById(R.id.edd_track_artist_holder).setOnClickListener(this);

			} else {
				hidenCount++;
				artist.setVisibility(View.GONE);
			}

			TextView album = (TextView) trackDataHolder.findViewById(R.id.edd_track_data_album);

			if ( albumTitle != Album.NO_NAME ) {
				album.setText(context.getCustomString(R.string.lhelbmcurapead_lo) + " : " + albumTitle);
				album.setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
				album.setPaintFlags(album.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				clickedTrackAlbumId = track.albumID;
				trackDataHolder.findViewById(R.id.edd_track_album_holder).setOnClickListener(this);
			} else {
				hidenCount++;
				album.setVisibility(View.GONE);
			}

			// hidenCount reaches 2 only when both the artist and album rows are hidden, and then
			// the whole frame is hidden; otherwise the delimiter is tinted with the accent color.
			if (hidenCount == 2) {
				trackDataHolder.setVisibility(View.GONE);
			} else {
				trackDataHolder.findViewById(R.id.edd_delimiter)
						.setBackgroundColor(RingtoneApplication.getApplicationInstance()
								.getColorScheme().getAccentColor());
			}

		} else { // entity is not a track

			// Non-track entities reuse the quality view for their item count, and a negative count
			// hides it. The file-browser link, date and track frame are hidden, so onClick's
			// file-browser branch runs only for tracks.
			if (entity.itemCount >= 0)
				quality.setText("Items : " + entity.itemCount);
			else
				quality.setVisibility(View.GONE);

			if (showInFileBrowser != null)
				showInFileBrowser.setVisibility(View.GONE);
			lastModified.setVisibility(View.GONE);
			trackDataHolder.setVisibility(View.GONE);
		}

		this.setContentView(contentView)
		.setPositiveButton(context.getCustomString(R.string.nuoe_ctbtalnc), null);

	}

	/**
	 * Set in the constructor only when the matching row is shown and clickable, so onClick reads
	 * each one only after a tap on that row.
	 */
	private long clickedTrackArtistId;
	private long clickedTrackAlbumId;

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before any action, whichever view was tapped.
		dismiss();

		if (v.getId()==R.id.edd_track_artist_holder) {
			context.setActivityResultRedirect(clickedTrackArtistId, 2) ;
		} else if (v.getId()==R.id.edd_track_album_holder) {
			context.setActivityResultRedirect(clickedTrackAlbumId, 0) ;
		} else if (v.getId()==R.id.edd_show_in_filebrowser) {
			Intent intent = new Intent(context, FileManagerActivity.class);
			// On newer APIs the location is the track's content URI as text, built from its id;
			// otherwise it is the plain file path.
			intent.putExtra(FileManagerActivity.EXTRA_LOCATION,
					Utils.isHigherThenQApi() ? String.valueOf(Utils.getUri(track.getLongId())) : track.getPath());
			intent.putExtra(FileManagerActivity.PURPOSE, FileManagerActivity.PURPOSE_FILE_DETAILS);
			context.startActivity(intent);
		}
	}


}
