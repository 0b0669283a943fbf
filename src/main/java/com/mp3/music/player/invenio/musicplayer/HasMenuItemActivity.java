/*
 * Provides the playlist and deletion actions of menu activities. Each playlist change is made in
 * two places: the app's own database through DataBaseHelper, and the MediaStore playlist members
 * table. MediaStore identifies a track by its own id when Utils.isHigherThenQApi is true, and
 * otherwise by the id that DataLoader finds for its path. Adding tracks chains dialogs: choosing a
 * playlist adds the tracks, while creating a new playlist reloads the playlists and reopens the
 * chooser. Deletion first checks write access, then asks for confirmation, then deletes on a
 * worker thread and reports back to removeEntityCallback on the UI thread. The empty callbacks are
 * hooks that subclasses can override.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.audioconverter.AudioConverterActivity;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.imageloader.BitmapCache;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.Playlist;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.musicplayer.utils.TimerDialog;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.LoadLibrary;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.util.ArrayList;

public abstract class HasMenuItemActivity extends AbstractHasMenuItemActivity {

	@Override
	public void removeFromPlaylistCallback(Entity playlist, Track track) {
		// Only the app database row is removed here; removeFromPlaylist calls this after deleting
		// the MediaStore member.
		DataBaseHelper.getInstance(this).deleteSongFromPlaylist(playlist, track);
	}

	@Override
	public void setActivityResultRedirect(long entityId, int resultType){
		// The caller reads the result type and the entity id back under these two extras, and the
		// activity closes at once.
		Intent intent = new Intent();
		intent.putExtra("redirect_id", resultType);
		intent.putExtra("redirect_ent_id", entityId);
		setResult(5820784, intent);
		finish();
	}

	protected void callTimerDialog() {				
		new TimerDialog(this).show();		
	}

	private boolean correctTimerValues(String minutes, String seconds, String milliseconds) {
		// Rejects only the case where all three fields are empty; one filled field is enough.
		return !minutes.isEmpty() || !seconds.isEmpty() || !milliseconds.isEmpty();
	}

	/**
	 * Returns false only when the track is already a member. A failed query or a thrown insert
	 * still returns true, so callers receive true whenever the track was not found to be a
	 * duplicate.
	 */
	protected boolean addToPlaylist(Track track, Entity playlist) {
		boolean rv;

		// The database add runs first and whether or not MediaStore already lists the track.
		DataBaseHelper.getInstance(appInstance).addSongToPlaylist(playlist, track);

		ContentResolver resolver = appInstance.getContentResolver();

		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getLongId());
		Cursor defCursor = null;
		boolean isInPlaylist = false;

		try {
			defCursor = resolver.query(uri, null, null, null, null, null);
			// add track to playlist only if it does not exist in it
			if (defCursor != null && defCursor.moveToFirst()) {
				do {
					long ID = defCursor.getLong(defCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
					// The id compared must follow the same API rule as the id inserted below, or a
					// duplicate would go undetected.
					if(Utils.isHigherThenQApi() ? track.getLongId() == ID: DataLoader.getIdFromPath(track.getPath()) == ID){
						isInPlaylist = true;
						break;
					}
				} while (defCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			if (defCursor != null) {
				defCursor.close();
			}		
			// Runs in finally, so the playlist's cached cover is dropped even when the member
			// query fails.
			BitmapCache.getInstance().removeFromBitmapCache(playlist);
		}

		if (!isInPlaylist) {
			String[] cols = new String[] {"audio_id", "play_order"};
			Cursor cur = null;

			try {
				cur = resolver.query(uri, cols, null, null, null);

				// With no cursor no row is inserted, but the method still reports success.
				if (cur == null) {
					rv = true;
				} else {
					// The new entry goes after the last play_order, for example 7 becomes 8; in an
					// empty playlist it is the first, 0.
					int base = cur.moveToLast() ? cur.getInt(cur.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER)) + 1 : 0;
					cur.close();
					ContentValues values = new ContentValues();
					values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base));
					// The same API-dependent id as in the duplicate check.
					values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Utils.isHigherThenQApi() ? track.getLongId() : DataLoader.getIdFromPath(track.getPath()));
					Uri newUri = resolver.insert(uri, values);
					if (newUri != null) {
						resolver.notifyChange(newUri, null);
					}
					rv = true;
				}
			} catch (Exception e) {
				rv = true;
				e.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
					
				}				
			}     
		} else {
			rv = false;
		}    
		return rv;
	}

	/**
	 * Deletes every member row whose AUDIO_ID equals the track's id, chosen by the same API rule
	 * as when adding; the id is a long joined straight into the selection.
	 */
	public void removeFromPlaylist(Track track, Entity playlist) {
		appInstance.getContentResolver().delete(
				MediaStore.Audio.Playlists.Members.getContentUri("external", 
						playlist.getLongId()), 
						MediaStore.Audio.Playlists.Members.AUDIO_ID + " = "
						+ (Utils.isHigherThenQApi() ? track.getLongId() : DataLoader.getIdFromPath(track.getPath())), null);

		removeFromPlaylistCallback(playlist, track);

		BitmapCache.getInstance().removeFromBitmapCache(playlist);
	}

	@Override
	public void showAddSongToPlaylistDialog(final ArrayList<? extends Entity> tracks) {
		CustomDialog dialog = new CustomDialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_listview, null);
		dialog.setContentView(layout);
		dialog.setTitle(getCustomString(R.string.wtd_ndd_r_iautaes_lnop_eydmlmtoi));

		ListView playlistList = (ListView) layout.findViewById(R.id.listView);
		playlistList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		DataLoader dataloader = appInstance.getDataLoaderInstance();
		// The names list is built parallel to this list, so the clicked position indexes both.
		final ArrayList<Playlist> playlist = dataloader.getPlaylistSList();

		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < playlist.size(); i++) {
			names.add(playlist.get(i).getName());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, names);        
		playlistList.setAdapter(adapter);
		playlistList.setOnItemClickListener( (parent, view, position, id) -> {				
			// More than one track counts as a multi-check add.
			addTracksToPlaylist(tracks, playlist, names, position, tracks.size() > 1);
			dialog.dismiss();
		});

		// Kept so that cancelling the new-playlist dialog can show this chooser again.
		final CustomDialog dialogFinal = dialog;

		dialog.setPositiveButton(getCustomString(R.string.ot__tadni__tleaisalgwperyetlecli),  (cdialog, which) -> {

			cdialog.dismiss();

			final CustomDialog newPlaylist = new CustomDialog(this);
			newPlaylist.setTitle(getCustomString(R.string.ot__tadni__tleaisalgwperyetlecli));
			final EditText initText = new EditText(HasMenuItemActivity.this);
			initText.setHint(getCustomString(R.string.ti_l_htn_elangeeplwy_rs_fneodit_eomaa));
			initText.setFocusable(true);

			initText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			newPlaylist.setContentView(initText);

			newPlaylist.setPositiveButton(getCustomString(R.string.otunt_bko), (fdialog, which1) -> {
				String pname = initText.getText().toString();
				// createPlaylist returns null for an empty name after showing a toast, and then
				// the chooser is not reopened.
				Playlist newList = createPlaylist(pname);
				fdialog.dismiss();

				if (newList != null) {
					// Reloading before reopening the chooser makes the new playlist appear in its
					// list.
					appInstance.getDataLoaderInstance().reloadPlaylists();
					addPlaylistCallback(newList);
					showAddSongToPlaylistDialog(tracks);
				}
			});

			newPlaylist.setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), (dialog1, which1) -> {
				dialog1.dismiss();
				showCustomDialog(dialogFinal);
			});
			showCustomDialog(newPlaylist);
		});

		dialog.setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), null);

		showCustomDialog(dialog);
	}

	protected void addTracksToPlaylist(ArrayList<? extends Entity> tracks,ArrayList<Playlist> playlists, ArrayList<String> names,int which,boolean isMulticheck) {
		// Every entity passed in is added to the selected playlist.
		Playlist selected = playlists.get(which);
		for (Entity entity : tracks) {
			// Each entity must be a Track, or this cast throws ClassCastException.
			Track track = (Track)entity;
			// True gives a success toast and the callback; false means the track was already there
			// and only a different toast is shown.
			if(addToPlaylist(track, selected)){
				CustomToast.makeText(HasMenuItemActivity.this, 
						String.format(getCustomString(R.string.amcsu_aso_slrycdl_l_dli_ietuflketoscaapdgs_ygtd),track.displayName,names.get(which)), 
						Toast.LENGTH_SHORT).show();
				addToPlaylistCallback(selected, track);
			}else{
				CustomToast.makeText(HasMenuItemActivity.this, 
						String.format(getCustomString(R.string.pian__aidl_tyska_lgyiimoaress_lgatdrl_c),track.displayName,names.get(which)), 
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void deleteEntities(final ListHolder<Entity> entities){
		// With nothing to delete, the multi-check group is cleared and the callback is told that
		// no tracks were removed, without any dialog.
		if(entities == null || entities.size() < 1){
			removeMulticheckedGroup();
			removeEntityCallback(entities, null);
			return;
		}
		
		for(Entity entity : entities){
			// A single entity without a writable path, on a device needing document permission,
			// stops the whole request: access to the SD card is requested and nothing is deleted.
			if(!EntityUtils.getInstance().hasWritablePath(entity) && Utils.needDocumentPermission()){
				getSdcardWrittableUri();
				return;
			}
		}
		
		// The first entity's class name sets the title, even when several entities are selected.
		Entity entity = entities.get(0);
		String title = getCustomString(R.string.routidmd__eetemleenn_dw)
				+ " " + EntityUtils.getInstance().getReadableClassName(this, entity).toLowerCase();
	    String description ;
	    
	    // A one-element array lets the checkbox listener change the flag the confirm lambda reads.
	    // It starts true and can only change when auto-backup shows the checkbox.
	    final boolean[] deleteFromCloud = new boolean[]{true};
	    FrameLayout frame = null;
	    if(BackUpHelper.getInstance().needToStarAutoBackup()){
	    	frame = new FrameLayout(this);
	    	frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	    	frame.setPadding(20, 0, 0, 0);
	    	CheckBox checkBox = new CheckBox(this);
	    	checkBox.setText(getCustomString(R.string.l_megod_dlleegsdum_citoor_af));
	    	checkBox.setChecked(true);
	    	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					deleteFromCloud[0] = isChecked;
				}
			});
	    	frame.addView(checkBox);
	    }
	    
	    // Several entities get a count with a type name, for example 3 and "track"; one entity
	    // gets its own name, and the whole message is lower-cased.
	    if(entities.size() > 1){
	    	String entityName = EntityUtils.getInstance().getReadableClassName(this, entity).toLowerCase();
	    	description = String.format(getCustomString(R.string.gsa_eia_eide_lcoy_li_wuttevnsocu_monthm_dtioemkgort_),entities.size(),entityName);
	    }else{
	      description = String.format(getCustomString(R.string.__t_ogdeevu_iyns_dw_o_aaothemoolrmgt),entity.getName(),EntityUtils.getInstance().getReadableClassName(this, entity)).toLowerCase();	
	    }
	    
        CustomDialog removeFromPlaylist = new CustomDialog(this)
			.setTitle(title)
			.setMessage(description)		
			.setPositiveButton(getCustomString(R.string.sut_benyot), (dialog, which) -> {
				// The cloud flag is read when the user confirms, so the checkbox's final state
				// applies.
				runEntityDeleteRunnable(entities, deleteFromCloud[0]);				
				dialog.dismiss();	
			}).setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), null);
        
        if(frame != null){
        	removeFromPlaylist.setContentView(frame);
        }        
        
         
        showCustomDialog(removeFromPlaylist);
	}
	
	private void runEntityDeleteRunnable(final ListHolder<Entity> entitiesParam, final boolean deleteFromCloud){
		// The progress dialog opens on the calling thread before the worker starts and is
		// dismissed only in the UI runnable posted after every entity is processed.
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {			
				long start = System.currentTimeMillis();
				final ListHolder<Track> deletedTracks = new ListHolder<Track>();
				ListHolder<Entity> anotherEntites = null;
				for(Entity entity : entitiesParam){
					// A non-null result lists the tracks this entity's deletion removed. Entities
					// returning null are collected separately and are not counted among the
					// deleted tracks.
					ListHolder<Track> deleted = EntityUtils.getInstance().delete(entity, HasMenuItemActivity.this);
					if(deleted != null){
						deletedTracks.addAll(deleted);	
						if(deleteFromCloud){
							BackUpHelper.getInstance().initAutoBackupIfNeeded(deleted, 2);
						}
					}else{
						if(anotherEntites == null){
							anotherEntites = new ListHolder<Entity>();
						}						
						anotherEntites.add(entity);					
					}
					
				}				
				
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {	
						// The callback receives the original selection together with every track
						// removed, all tracks in one list.
						removeEntityCallback(entitiesParam, (ListHolder) deletedTracks);
						dismissProgressDialog();
					}
				});							
			}
		}).start();
	}
	
	public Playlist createPlaylist(final String name){
		if (name.length() == 0) {
			// Posting the toast through runOnUiThread lets this method run on or off the UI
			// thread; nothing is inserted for an empty name.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CustomToast.makeText(HasMenuItemActivity.this, appInstance.getCustomString(R.string.pin_dmearengnagw_otami_ly), Toast.LENGTH_LONG).show();							
				}
			});
			return null;
		}			
		
		DataLoader dataloader = appInstance.getDataLoaderInstance();

		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, name);
		values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());

		ContentResolver resolver = appInstance.getContentResolver();
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		Uri newUri = null;
		try {
			newUri = resolver.insert(uri, values);
			if (newUri != null) {
				resolver.notifyChange(newUri, null);
			}
		} catch (Exception e) {
			Utils.printStackTraceOnlyForDebug(e);
			String msg = "uri: " + uri + ", newUri: " + newUri + ", values: " + values + ", err: " + e.getMessage();
		}

		// The playlist takes the id that the media store gave it; only when that insert failed is
		// it one more than the largest known playlist id, or 0 when there are none.
		long ID = -1;
		if (newUri != null) {
			// Subtracting 1 here pairs with the ++ID below, so the media store id is kept: a uri
			// ending in 42 gives 41, then 42. In the fallback, known ids 3, 7 and 5 give 8, and
			// with no playlists -1 becomes 0.
			ID = ContentUris.parseId(newUri) - 1;
		} else if(appInstance.getDataLoaderInstance().getPlaylistSList().size() > 0){
			ID = dataloader.getPlaylistSList().get(0).getLongId();
			for(Playlist list : dataloader.getPlaylistSList()){
				if(list.getLongId() > ID){
					ID = list.getLongId();
				}
			}						
		}
		Playlist newList = new Playlist(++ID, name);
		DataBaseHelper.getInstance(appInstance).createPlaylist(newList, null, 1);
		// Appended to the loader's in-memory list, so the list and its size reflect the new
		// playlist right away.
		dataloader.getPlaylistSList().add(newList);
		// From now on the database holds the playlists, this one too.
		if (!GlobalPreferences.getInstance().arePlaylistsParsed())
			GlobalPreferences.getInstance().setPlaylistsAlreadyParsedFromContentResolver(dataloader.getPlaylistSList().size());		
		CustomToast.makeText(this, String.format(
				getCustomString(R.string.gsylceltfeaclgsta_pisr_sao__dludmiycsleu),newList.getName()), 
				Toast.LENGTH_SHORT).show();		

		return newList;
	}

	/**
	 * Empty hook that subclasses override to react to a successful add.
	 */
	public void addToPlaylistCallback(Entity playlist, Track track) {
		// does nothing
	}

	public void addPlaylistCallback(Entity playlist) {
		// does nothing
	}

	public void showNotSupportedFormatDialog(Track track) {
		if(track != null){
			String fullPath = null;
			
			// kind 3 is a regular track, kind 100 is a track addressed by a direct uri
			if(track.KIND == 3){
				fullPath = track.getPath();
			} else if(track.KIND == 100){
				// For a direct uri the file path is looked up from that uri; when neither kind
				// applies, fullPath stays null and no conversion is offered.
				fullPath = DataLoader.getPath(Uri.parse(track.getDirectUri()));				
			}			
			
			String message = getCustomString(R.string.utpritts_mofdneu_ao_doproa);
			// The extra sentence about conversion is appended only when a file path is known.
			message += fullPath != null ? " " + getCustomString(R.string.il_loaetr_svnimfe_ggcdo) : "";
			CustomDialog dialog = new CustomDialog(this)
				.setMessage(message)
				.setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), null);
			
			// The convert button needs both a known path and the transcode library.
			if(fullPath != null && LoadLibrary.getInstance().isLibAvailable("transcode")){		
				final ArrayList<String> paths = new ArrayList<String>();
				paths.add(fullPath);
				dialog.setPositiveButton(getCustomString(R.string.ndmrrutw_mtfcd_voaroee_non),(adialog, which) -> {
					Intent intent = new Intent(HasMenuItemActivity.this, AudioConverterActivity.class);
					// The converter receives a one-item path list under "paths" and is started
					// with request code 66.
					intent.putStringArrayListExtra("paths", paths);
					startActivityForResult(intent, 66);
					adialog.dismiss();
				});
			}
			
			showCustomDialog(dialog);			        
		}
	}
}
