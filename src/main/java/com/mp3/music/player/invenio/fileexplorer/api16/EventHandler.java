/*
 * Drives a file browser that works on String paths. It picks the starting folder from saved state
 * or from the launching intent's purpose, and it handles clicks on folders and files. It writes
 * chosen folders back to the preferences or into a result intent. Rename, copy and delete are
 * mirrored into the app's in-memory song list and the system media store, and the player and
 * converter modules are reached through reflection. Opening a single file takes two steps:
 * processOpenFile builds a four-entry list, and postProcessOpenFileType reads that list back by
 * position.
 */
package com.mp3.music.player.invenio.fileexplorer.api16;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.AbstractEventHandler;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Items are bare file names, and the location is the file manager's current directory as an
 * absolute path.
 */
public class EventHandler extends AbstractEventHandler<String> {

	public EventHandler(Bundle savedState, FileManagerActivity callbackContext) {
		super(savedState, callbackContext);
	}

	/**
	 * Saved state comes first, so a recreated screen goes back to its last folder. For the
	 * file-details and conversion-output purposes the extra holds a file path, and only its parent
	 * is kept: "/sdcard/Music/a.mp3" becomes "/sdcard/Music". For the default-folder purpose, the
	 * id in "CH_T" chooses which stored home folder to open and which prompt to show. An id that
	 * matches no case leaves both the folder and the prompt null.
	 */
	@Override
	protected String processIntent(Bundle savedState, Intent intent) {
		String path = null;
		String purposeMsg = null;
		if (savedState != null) {
			path = savedState.getString(FileManagerActivity.EXTRA_LOCATION);
		} else if (purpose == FileManagerActivity.PURPOSE_FILE_DETAILS) {
			path = intent.getStringExtra(FileManagerActivity.EXTRA_LOCATION);
			if (path != null)
				path = path.substring(0,
						path.lastIndexOf("/"));
		} else if (purpose == FileManagerActivity.PURPOSE_CHANGE_DEFAULT_FOLDER) {
			// -1 is the value when the extra is missing, and it matches none of the cases below.
			int viewId = intent.getIntExtra("CH_T", -1);
			String temp = mContext
					.getCustomString(R.string.ctsgd_utre_oreeli_eienymmcit_ts_stttii);
			String temp2 = mContext
					.getCustomString(R.string.ftsgd_otre_oreeli_eienymncit_tt_stttii);
			String temp3 = mContext
					.getCustomString(R.string.mtsgd_ltre_oreelr_eienymacit_ta_stttii);
			String temp4 = mContext
					.getCustomString(R.string.me_eiontnete_gtyt_so_rnetrgtdiciisttl_eri);
			String temp5 = SecureConstants.getInstance().DOWNLOAD_FOLDER;
			switch (viewId) {
				case R.id.musicHolder:
					path = appPrefs.getHomeFolder("music_path");
					purposeMsg = temp;
					break;
				case R.id.notifHolder:
					path = appPrefs.getHomeFolder("notif_path");
					purposeMsg = temp2;
					break;
				case R.id.dnHolder:
					path = appPrefs.getHomeFolder("d_path");
					purposeMsg = temp5;
					break;
				case R.id.alarmHolder:
					path = appPrefs.getHomeFolder("alarm_path");
					purposeMsg = temp3;
					break;
				case  R.id.ringtoneHolder:
					path = appPrefs.getHomeFolder("ringtone_path");
					purposeMsg = temp4;
					break;
				case R.id.external_storage_holder:
					path = StorageHelper.getInstance().getExternalStorageDirectory();
					purposeMsg = "Set shared external storage directory";
					break;
				case R.id.internal_storage_holder:
					path = StorageHelper.getInstance().getInternalStorageDirectory();
					purposeMsg = "Set shared internal storage directory";
					break;

				default:
					break;
			}
			// This runs even when no case matched. processSelectFolderClick later switches on an
			// Integer view tag that uses these same ids.
			mContext.initSelectFolderTextView(purposeMsg, viewId);
		} else if (purpose == FileManagerActivity.PURPOSE_CHANGE_CONVERSION_OUTPUT_FOLDER) {
			path = intent.getStringExtra(FileManagerActivity.EXTRA_LOCATION);
			if (path != null) {
				path = path.substring(0,
						path.lastIndexOf("/"));
			}
			mContext.initSelectFolderTextView(mContext.getCustomString(R.string.rcnbioitlscpet_eketrr_dcy_e), 0);
		} else {
			// Any other purpose starts at the shared internal storage root.
			path = StorageHelper.getInstance().getSharedInternalStorageDirectory(false);
		}
		return path;
	}

	@Override
	protected String getItemFromLocation(String entry) {
		return DataLoader.getFileNameFromPath(entry, null);
	}

	@Override
	public boolean canWriteHere() {
		File f = new File(mFileMang.getCurrentDir());
		if (f.isDirectory()) {
			if (f.canWrite()) {
				return true;
			} else {
				// not directly writable; on the sd card, access may be granted through a tree uri
				String sdcardPath = StorageHelper.getInstance().getExternalStorageDirectory();
				// The test uses contains, not startsWith, so any absolute path that includes the
				// card root string counts as being on the card.
				if (StorageHelper.getInstance().isSDCardPresent() && sdcardPath != null && f.getAbsolutePath().contains(sdcardPath)) {
					if (appPrefs.isTreeUriGranted()) {
						if (StorageHelper.getInstance().isSdCardReadable()) {
							return true;
						}
						return false;
					} else {
						CustomToast.makeText(
								mContext,
								mContext.getCustomString(R.string.tipn__qode_esdii_ogwiemo_rmstilgarserru), Toast.LENGTH_LONG)
								.show();
						mContext.getSdcardWrittableUri();
						return false;
					}
				} else {
					CustomToast.makeText(
							mContext,
							mContext.getCustomString(R.string.on_aitoorblia_nie_ltswct)
									+ f.getAbsolutePath(), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
		return false;
	}

	@Override
	protected void processDialogItemClick(String location) {
		updateDirectory(mFileMang.moveToHomeDir(location));
		mPathLabel.setText(getCurrentDirToString());
	}

	@Override
	protected boolean volumeHasAnoughSpace(String folder,
			ArrayList<String> divideAux) {
		long spaceUsed = 0l;
		long sdcardAvailable = -1;
		for (String path : divideAux) {
			File f = new File(path);
			if (!f.exists())
				continue;
			spaceUsed += f.length();
			if (sdcardAvailable < 0) {
				// Free space is read from the target folder's volume once an existing source file
				// is seen.
				sdcardAvailable = new File(folder).getUsableSpace();
			}
		}
		boolean out = sdcardAvailable > spaceUsed;
		if (!out) {
			CustomToast.makeText(mContext, mContext.getCustomString(R.string.rohr_runsagtoto_eneoe_rg),
					Toast.LENGTH_LONG).show();
		}
		return out;
	}

	@Override
	protected String getCurrentDirToString() {
		return mFileMang.getCurrentDir();
	}

	@Override
	protected String getFileName(String item) {
		return DataLoader.getFileNameFromPath(item, null);
	}

	@Override
	public String getPath(int index) {
		String item = adapter.getItem(index);
		if (item == null) {
			return null;
		}
		String res = mFileMang.getCurrentDir() + "/" + item;
		return res;
	}

	@Override
	public Intent processSelectFolderClick(View v) {
		Intent i = null;
		if (purpose == FileManagerActivity.PURPOSE_CHANGE_DEFAULT_FOLDER) {
			if (canWriteHere()) {
				i = new Intent();	
				int viewId = (Integer) v.getTag();
				switch (viewId) {
				case R.id.musicHolder:
					appPrefs.putHomeFolder("music_path", getCurrentDir());
					break;
				case R.id.ringtoneHolder:
					appPrefs.putHomeFolder("ringtone_path", getCurrentDir());
					break;	
				case R.id.alarmHolder:
					appPrefs.putHomeFolder("alarm_path", getCurrentDir());
					break;
				case R.id.notifHolder:
					appPrefs.putHomeFolder("notif_path", getCurrentDir());
					break;
				case R.id.dnHolder:
					appPrefs.putHomeFolder("d_path", getCurrentDir());
					break;

				default:
					break;
				}
				try {
					i.putExtra("cd", getCurrentDir());
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		} else if (purpose == FileManagerActivity.PURPOSE_CHANGE_CONVERSION_OUTPUT_FOLDER) {
			if (canWriteHere()) {
				i = new Intent();	
				try {
					Class<?> clazz = Class.forName("com.mp3.music.player.invenio.audioconverter.ConverterItemWrapper");
					Object instance = clazz.getConstructor().newInstance();
					Method method = clazz.getDeclaredMethod("initResultIntent", Intent.class, String.class);
					method.invoke(instance, i, getCurrentDir());
				} catch (Exception e) {
					Utils.printStackTraceOnlyForDebug(e);
				}
			}
		}
		return i;
	}

	@Override
	protected boolean clickOnFolderMultiselectOn(String path) {
		File check = new File(path);
		if (check.isDirectory()) {
			if (check.canRead()) {
				updateDirectory(DataLoader.getFileNameFromPath(path, null), false);
			} else {
				CustomToast.makeText(mContext, mContext.getCustomString(R.string.miren_pcts_saeioarsnd),
						Toast.LENGTH_SHORT).show();
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void clickOnItemMultiselectOff(String path) {
		File check = new File(path);
		if (check.isDirectory()) {
			// A path ending in "emulated" is sent on to its "/0" child, which is the primary
			// user's storage. The readability check below is then made on that child.
			if (path.endsWith("emulated")) {
				path += "/0";
				check = new File(path); 
			}
			if (check.canRead()) {
				updateDirectory(DataLoader.getFileNameFromPath(path, null), false);
			} else {
				CustomToast.makeText(mContext, inst.getCustomString(R.string.miren_pcts_saeioarsnd),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			openFile(check.getAbsolutePath());
		}
	}

	@Override
	protected ArrayList<String> processRename(Object[] args) {
		String newName = (String) args[1];
		boolean success = false;
		String path = (String) args[0];
		File check = new File(path);
		String newPath = DataLoader.getFolderPathFromFullPath(path)
				+ newName;
		if (check.canWrite()) {
			success = check.renameTo(new File(newPath));
			if (success && !path.equalsIgnoreCase(newPath)) {
				check.delete();
			}
		} else {
			DocumentFile df = Utils.getDocumentFileFromTree(path);
			if (df != null) {
				success = df.renameTo(newName);
			}
		}
		if (success) {
			ArrayList<String> out = new ArrayList<String>(1);
			out.add(newPath);
			renameFileInLocalAndSystemMediaStore(path, newPath);
			return out;
		}
		return null;
	}

	@Override
	protected ArrayList<String> processOpenFile(Object[] args) {
		String[] paths = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			paths[i] = (String) args[i];
		}
		String local_mUrisForExternalUsage = paths[0];
		String type = null;
		try {
			type = mFileMang.getMimeType(local_mUrisForExternalUsage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String extension = "";
		try {
			extension = local_mUrisForExternalUsage.substring(
					local_mUrisForExternalUsage.lastIndexOf("."),
					local_mUrisForExternalUsage.length());
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		ArrayList<String> out = null;
		// Audio needs no external uri. The null placeholder keeps type, extension and path at
		// indexes 1 to 3.
		if (type != null && type.startsWith("audio")) {
			out = new ArrayList<String>();
			out.add(null);
		} else {
			out = mFileMang.getUrisForExternalUsage(new ArrayList<String>(Arrays.asList(paths)));
		}
		out.add(type);
		out.add(extension);
		out.add(local_mUrisForExternalUsage);
		return out;
	}

	@Override
	protected void postProcessOpenFileType(ArrayList<String> list) {
		String uri = list.get(0);
		String type = list.get(1);
		String extension = list.get(2);
		String path = list.get(3);
		if (type == null) {
			CustomDialog d = new CustomDialog(mContext);
			showOpenAsDialog(d, path);
		} else {
			if (type.startsWith("audio")) {
				playSong(Uri.parse(path));
			} else if (extension.equalsIgnoreCase(".zip")) {
				createUnzipDialog(path);
			} else {
				if (uri.startsWith("/")) {
					uri = "file://" + uri;
				}
				launchRelevantActivity(Uri.parse(uri), type);
			}
		}
	}

	@Override
	protected void postProcessSearchFile(final ArrayList<String> list) {
		int length = 0;
		if (list != null) {
			length = list.size();
		}
		if (length != 0) {
			final String[] names = new String[length];
			for (int i = 0; i < length; i++) {
				String path = list.get(i);
				names[i] = path.substring(path.lastIndexOf("/") + 1,
						path.length());
			}
			CustomDialog d = new CustomDialog(mContext);
			d.setItems(names, (dialog, which, id) -> {
				String path = list.get(which);
				updateDirectory(mFileMang.getNextDir(
						path.substring(0, path.lastIndexOf("/")),
						true, EventHandler.this));
			});

			mContext.showCustomDialog(d);
		}
	}

	@Override
	protected void postProcessShareMultiple(ArrayList<String> list) {
		ArrayList<Uri> mUrisForExternalUsage = new ArrayList<Uri>(list.size());
		final Intent intentNoChooser = new Intent();
		intentNoChooser.setAction(Intent.ACTION_SEND_MULTIPLE);
		intentNoChooser.putParcelableArrayListExtra(
				android.content.Intent.EXTRA_STREAM, mUrisForExternalUsage);
		intentNoChooser.setType("audio/*");
		Intent shareIntent = Intent.createChooser(intentNoChooser,
				mContext.getCustomString(R.string.twasm_rudrhoinden_e_me));

		for (String path : list) {
			mUrisForExternalUsage.add(Uri.parse(path));
		}
		mContext.startActivity(Intent.createChooser(shareIntent,
				"Email using..."));
	}

	/**
	 * For a file, it finds the first song with the old path and points it at the new path. It
	 * gives the song a new id built from the file's modification time and new path, and tells the
	 * player module through reflection. For a folder it recurses into each child, rebuilding the
	 * child's old path by replacing the new folder prefix with the old one. For example, renaming
	 * "/m/A" to "/m/B" visits "/m/B/x.mp3" with the old path "/m/A/x.mp3". Both paths are then
	 * rescanned in the system media store, and the activity result is set to OK.
	 */
	private void renameFileInLocalAndSystemMediaStore(final String path, final String newPath) {
		File check = new File(newPath);
		if (check.isFile()) {
			ListHolder<LocalTrack> allSongs2 = RingtoneApplication.getApplicationInstance().getDataLoaderInstance()
					.getFullSongList();
			for (LocalTrack lt : allSongs2) {
				if (lt.getPath().equals(path)) {
					lt.___setPath(newPath);
					try {
						//and change its id
						lt.setId(EntityUtils.getInstance().getLocalTrackUniqueId(
								new File(newPath).lastModified(), newPath), null);
						Class<?> clazz = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
						Object instance = clazz.newInstance();
						Method method = clazz.getDeclaredMethod("changePath",
								Context.class, String.class, LocalTrack.class);
						method.invoke(instance, mContext, path, lt);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
			}
		} else if (check.isDirectory()) {
			File[] temp = check.listFiles();
			if (temp != null) {
				for (File file : temp) {
					renameFileInLocalAndSystemMediaStore(file.getPath().replace(newPath, path), file.getPath());
				}
			}
		}
		MediaScannerConnection.scanFile(
				mContext, new String[]{path, newPath}, new String[]{"audio/*", "audio/*"},
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {

					}
				}
				);
		mContext.setResult(Activity.RESULT_OK);
	}

	@Override
	protected void processOpenAss(String p, String type) {
		final ArrayList<String> dummy = new ArrayList<String>();
		dummy.add(p);
		ArrayList<String> temp = mFileMang.getUrisForExternalUsage(dummy);
		if (temp != null && temp.size() > 0) {
			String path = temp.get(0);
			Uri local_mUrisForExternalUsage = null;
			local_mUrisForExternalUsage = Uri.parse(path);
			if (type.startsWith("audio")) {
				if (p.startsWith("/")) {
					p = "file://" + p;
				}
				playSong(Uri.parse(p));
			} else {
				launchRelevantActivity(local_mUrisForExternalUsage, type);
			}
		}
	}

	@Override
	protected String getUrisFromList(ArrayList<String> list) {
		String out = null;
		if (list != null && list.size() != 0) {
			out = list.get(0);
		}
		return out;
	}

	@Override
	protected String objectToString(String item) {
		return item;
	}

	@Override
	public boolean isRootDirectory() {
		return getFileManager().getCurrentDir().equals("/");
	}

	@Override
	protected void deleteFileFromLocalAndSystemMediastore(final String path) {
		ListHolder allSongs2 = RingtoneApplication.getApplicationInstance().getDataLoaderInstance()
				.getFullSongList();
		int index = -1;
		for (int k = 0 ; k < allSongs2.size(); k++) {
			LocalTrack song = (LocalTrack) allSongs2.get(k);
			if (song.getPath().equals(path)) {
				index = k;
				try {
					Class<?> clazz = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
					Object instance = clazz.newInstance();
					Method method = clazz.getDeclaredMethod("deleteTrack", Context.class, LocalTrack.class);
					method.invoke(instance, mContext, song);

				} catch (Exception e) {
					e.printStackTrace();
				}
				Uri uri = Utils.getUri(allSongs2.get(k));
				try {
					RingtoneApplication.getApplicationInstance().getContentResolver().delete(uri, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		if (index >= 0) {
			allSongs2.remove(index);
			mContext.setResult(Activity.RESULT_OK);	

		}
	}

	@Override
	protected void copyFileInLocalAndSystemMediaStore(
			ArrayList<String> newPathsList) {
		ListHolder<LocalTrack> allSongs2 = RingtoneApplication.getApplicationInstance().getDataLoaderInstance()
				.getFullSongList();
		for (LocalTrack lt : allSongs2) {
			if (lt.getPath().equals(newPathsList.get(0))) {
				LocalTrack newCopyOfLt = lt.clone();
				newCopyOfLt.___setPath(newPathsList.get(1));
				newCopyOfLt.setId(EntityUtils.getInstance().getLocalTrackUniqueId(
						new File(newCopyOfLt.getPath()).lastModified(), newCopyOfLt.getPath()), null);
				MediaScannerConnection.scanFile(
						mContext, new String[]{newPathsList.get(1)}, new String[]{"audio/*"}, null);
				try {
					Class<?> clazz = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
					Object instance = clazz.newInstance();
					Method method = clazz.getDeclaredMethod("addNewPathToDownloadedTable",
							Context.class, String.class, String.class, LocalTrack.class);
					method.invoke(instance, mContext, newPathsList.get(0), newPathsList.get(1), newCopyOfLt);
				} catch (Exception e) {
					e.printStackTrace();
				}

				RingtoneApplication.getApplicationInstance().getDataLoaderInstance().addNewTrackToMediaStore(
						newCopyOfLt);
				mContext.setResult(Activity.RESULT_OK);
				break;
			}
		}
	}

	/**
	 * Walks the targets breadth-first, using the list as a queue. Files are kept, folders are
	 * replaced by their children, and folders where listFiles returns null are dropped. For
	 * example, [song.mp3, Album], where Album holds a.mp3 and Disc2/b.mp3, gives song.mp3, a.mp3
	 * and then b.mp3. The paths go to the converter module through reflection with null for the
	 * long[] and second list arguments. Any failure is passed to
	 * Utils.printStackTraceOnlyForDebug.
	 */
	@Override
	protected void runAudioConverterActivity(ArrayList<String> targetFiles) {
		// As EventHandler29 does with its Uris: folders are expanded to the files beneath them.
		ArrayList<String> paths = new ArrayList<>();
		ArrayList<File> pending = new ArrayList<>();
		for (String target : targetFiles)
			pending.add(new File(target));
		while (!pending.isEmpty()) {
			File file = pending.remove(0);
			if (file.isFile()) {
				paths.add(file.getPath());
			} else if (file.listFiles() != null) {
				pending.addAll(Arrays.asList(file.listFiles()));
			}
		}
		try {
			Class cc = Class.forName("com.mp3.music.player.invenio.audioconverter.ConverterItemWrapper");
			Object obj = cc.newInstance();
			Method method = cc.getDeclaredMethod("callAudioConverterActivity", new Class[]{NeedPermissionActivity.class, ArrayList.class, long[].class, ArrayList.class});
			method.invoke(obj, mContext, paths, null, null);
		} catch (Exception e) {
			Utils.printStackTraceOnlyForDebug(e);
		}
	}
}
