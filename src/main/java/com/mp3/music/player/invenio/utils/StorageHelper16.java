/*
 * Resolves where the app can store files on older Android versions. The constructor finds the
 * primary storage root and a removable SD card root from the app-specific external directories,
 * and falls back to the legacy external storage root when needed. On API 24+ it also picks the
 * first removable StorageVolume. It then reconciles the user's "shared" internal and SD
 * directories with preferences, which store each one as a path that carries a leading "000" marker
 * while it is disabled. The getters strip that marker and the toggle methods add or remove it,
 * while other methods use the resolved roots for SD access requests, tree URI to path conversion
 * and free-space queries.
 */
package com.mp3.music.player.invenio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.view.CustomDialog;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.io.File;

class StorageHelper16 extends StorageHelper{
	/**
	 * Marks a shared directory as disabled when stored in front of its path; enabling and
	 * disabling add or remove it instead of clearing the path, so the chosen directory is kept
	 * while switched off.
	 */
	private final String DISABLE_SHARED_DIRECTORY_PREFFIX = "000"; 
	private String LOG_TAG = this.getClass().getSimpleName();
	private Uri internalStorageUri = null;
	private Uri sdCardPathReadableUri = null;
	private Uri sdcardContentProviderUri = null;
	private String sharedInternalStorageDirectory = null;
	private String sharedExternalStorageDirectory = null;
	/**
	 * Holds a StorageVolume but is only set on API 24+ by initStorageVolumes; every cast to
	 * StorageVolume comes after a non-null check, so older devices never reach one.
	 */
	private Object storageVolumeForSdCard = null;
	private RingtoneApplication inst;
	private ApplicationPrefrences appPrefsInstance;
	
	private StorageHelper16() {
		inst = RingtoneApplication.getApplicationInstance();
		appPrefsInstance = ApplicationPrefrences.getInstance();
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){//from 4.4 above there is possibility to save to SD
			// Entry 0 is the app's directory on primary shared storage and later entries are on
			// secondary volumes; cutting at "/Android" turns, for example,
			// "/storage/emulated/0/Android/data/<package>/files" into "/storage/emulated/0".
			File[] dirs = inst.getExternalFilesDirs(null);
			if(dirs != null && dirs.length > 0){
				File internalStorage = dirs[0];
				if(internalStorage != null){
					String internalStorageStr = internalStorage.getAbsolutePath();
					if(internalStorageStr.contains(inst.getPackageName()))
						internalStorageStr = internalStorageStr.substring(0, internalStorageStr.indexOf("/Android"));
					internalStorageUri = Uri.parse(internalStorageStr);
				}
				if(dirs.length > 1){
					File sdCard = dirs[1];
					if(sdCard != null){
						String sdCardStr = sdCard.getAbsolutePath();
						Uri sdCardUri = Uri.parse(sdCardStr);
						// A secondary entry under "/storage" becomes the readable SD root, trimmed
						// the same way; otherwise it is kept only when DataLoader recognises it as
						// an external-storage document URI.
						if(sdCardStr.startsWith("/storage")){
							if(sdCardStr.contains(inst.getPackageName())){
								sdCardPathReadableUri = Uri.parse(sdCardStr.substring(0, sdCardStr.indexOf("/Android")));
							} else {
								sdCardPathReadableUri = sdCardUri;
							}
						} else if(DataLoader.isExternalStorageDocument(sdCardUri)) {
							sdcardContentProviderUri = sdCardUri;
						}
					}
				}
			}
		}
		
		// Reached below API 19 or when entry 0 was missing, so internalStorageUri is non-null from
		// here on.
		if(internalStorageUri == null){
			internalStorageUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
			initStorageVolumes();
		}
		// The stored shared directory is checked with its disabled marker stripped; if that folder
		// no longer exists the preference is reset to the internal root, which also drops any
		// disabled marker.
		sharedInternalStorageDirectory = appPrefsInstance.getSharedInternalStorageDirectory(internalStorageUri.toString());
		//check if shared exists
		File internalStorage = new File(getSharedInternalStorageDirectory(false));
		if(!internalStorage.exists()){
			sharedInternalStorageDirectory = internalStorageUri.toString();
			appPrefsInstance.setSharedInternalStorageDirectory(sharedInternalStorageDirectory);
		}
		
		// Keeps the SD preference consistent with the detected card: a card with nothing stored
		// gets its root saved, a stored value with no card is cleared, and when both exist a
		// stored folder that has vanished is reset to the card root. In that last branch both are
		// non-null, because when both are null getSharedSdCardDirectory returns null.
		sharedExternalStorageDirectory = appPrefsInstance.getSharedExternalStorageDirectory(sdCardPathReadableUri != null ? sdCardPathReadableUri.toString() : null);
		if((sharedExternalStorageDirectory == null) && sdCardPathReadableUri != null){
			sharedExternalStorageDirectory = sdCardPathReadableUri.toString();
			appPrefsInstance.setSharedExternalStorageDirectory(sharedExternalStorageDirectory);
		} else if(sharedExternalStorageDirectory != null && sdCardPathReadableUri == null){
			sharedExternalStorageDirectory = null;
			appPrefsInstance.setSharedExternalStorageDirectory(null);
		} else if(getSharedSdCardDirectory(false) != null){
			File sdCard = new File(getSharedSdCardDirectory(false));
			if(!sdCard.exists()){
				sharedExternalStorageDirectory = sdCardPathReadableUri.toString();
				appPrefsInstance.setSharedExternalStorageDirectory(sharedExternalStorageDirectory);
			}
		}
	}

    /**
     * Get instance of StorageHelper
     */
    public  static StorageHelper getInstance(){
        // Created once and kept in the inherited static field; later calls return the same object
        // until reinitInstance replaces it.
        if(instance == null){
            instance = new StorageHelper16();
        }
        return instance;
    }

	@Override
	public void reinitInstance() {
		// Builds a fresh helper so volumes, SD roots and stored shared directories are detected
		// again; code still holding the old object keeps its old values.
		instance = new StorageHelper16();
	}
	
	/**
	 * Keeps the first volume reported as removable; when none is found the field keeps its
	 * previous value.
	 */
	private void initStorageVolumes(){
		StorageManager sm = (StorageManager) inst.getSystemService(Context.STORAGE_SERVICE);
		for(StorageVolume sv : sm.getStorageVolumes()){
			if(sv.isRemovable()){
				storageVolumeForSdCard = sv;
				break;
			}
		}
	}
	
	@Override
	public boolean isSDCardPresent(){
		// A card counts as present when any of the three detection paths found one, even if it
		// cannot be read.
		return sdCardPathReadableUri != null || sdcardContentProviderUri != null || storageVolumeForSdCard != null;
	}
	
	@Override
	public boolean isSdCardReadable(boolean forceReinit) {
		boolean isReadable = false;
		// First tries the readable path found at construction. Failing that, on API 24+ it probes
		// "/storage/<uuid>" of the removable volume and, if that exists, adopts it as the readable
		// root so getExternalStorageDirectory returns it afterwards; forceReinit re-queries the
		// volumes before the probe.
		if(isSDCardPresent() && sdCardPathReadableUri != null)
			isReadable = new File(sdCardPathReadableUri.toString()).canRead();
		if(!isReadable && storageVolumeForSdCard != null){
			if(forceReinit)
				initStorageVolumes();
			String romovableSDCardPath = "/storage/"+((StorageVolume)storageVolumeForSdCard).getUuid();
			isReadable = new File(romovableSDCardPath).exists();
			if(isReadable){
				sdCardPathReadableUri = Uri.parse(romovableSDCardPath);
			}
			}
		return isReadable;
	}

	@Override
	public boolean isSdCardReadable(){
		return isSdCardReadable(false);
	}
	
	@Override
	public void runCheckSdkRootIntent(final NeedPermissionActivity activity){
		// Does nothing below API 21. On API 24+ with a removable volume it requests access to that
		// volume with request code 3; on API 21–23, or when no volume was found, it shows the
		// explanation dialog directly.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
				if(storageVolumeForSdCard != null){
					//SDCARD exists
					Intent intent = ((StorageVolume) storageVolumeForSdCard).createAccessIntent(null);
					try {
						activity.startActivityForResult(intent, 3);
					} catch (Exception e) {
						e.printStackTrace();
						// If the access intent cannot be started, the dialog offering the tree
						// picker takes its place.
						askPermissionToEditFile(activity);
						return;
					}
					
					// Runs off the UI thread so the 1.1 s pause does not block it; waiting on the
					// runnable's own monitor only acts as a delay. Afterwards the dialog is posted
					// to the UI thread only if the activity is not paused and no tree URI grant is
					// recorded.
					Runnable r = new Runnable(){
						public void run(){
							//wait a moment before checking whether access was granted
							synchronized(this){
								try{
									this.wait(1100);
								}
								catch (Exception ee){
									ee.printStackTrace();
								}
							}
							if(!activity.isInPauseNow()){
								//activity is in pause when it shows the dialog for choosing documentProvider app
								if(!appPrefsInstance.isTreeUriGranted()){
									activity.runOnUiThread(new Runnable(){
										public void run(){
											askPermissionToEditFile(activity);
										}
									});
								}
							}
						}
					};
					Thread t = new Thread(r);
					t.setName("if_activity_started");
					t.setPriority(Thread.MIN_PRIORITY);
					t.start();
					return;
				}
			}
			askPermissionToEditFile(activity);
		}
	}

	
	public void askPermissionToEditFile(final HasAdvertisingActivity activity){
		final CustomDialog customDialog = new CustomDialog(activity);
		// One listener serves both buttons: id 1 launches the tree picker, any other id only
		// dismisses.
		CustomDialog.OnClickListener listener = (dialog, id) -> {
            if (id == 1) {
                openDocumentTree(activity);
            }
            dialog.dismiss();
        };
				// On API 19–20 no positive button is added, so the dialog can only be cancelled;
				// other versions offer a button that opens the picker.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				String message = activity.getCustomString(R.string.gnllsg_aeiroog_lpecftt_sao__enrdmiy_iaot);
				String title = activity.getCustomString(R.string.tidt_ete_rlsigind_iieeao_ilodkpmtnsak);
				customDialog.setTitle(title).setMessage(message);
				} else {
					String title = activity.getCustomString(R.string.et_prdelroieqigaise_soliimru_tn);
					String readableSDCardPermissionMessage = activity.getCustomString(R.string.tipn__qode_esdii_ogwiemo_rmstilgarserru);
					customDialog.setTitle(title).setMessage(readableSDCardPermissionMessage).setPositiveButton(activity.getCustomString(R.string.otunt_bko), listener);
				}
				
				customDialog.setNegativeButton(activity.getCustomString(R.string.nuoe_ctbtalnc), listener)
						.setCancelable(true);

				activity.showCustomDialog(customDialog);
	}

	@Override
	public void openDocumentTree(Activity activity) {
		// Uses request code 3, the same as the volume access intent, and the persistable flag
		// allows the returned tree grant to be persisted.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

		intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
		intent.putExtra("android.content.extra.FANCY", true);
		intent.putExtra("android.content.extra.SHOW_FILESIZE", true);

		activity.startActivityForResult(intent, 3);
	}

	@Override
	public String getInternalStorageDirectory() {
		return internalStorageUri.toString();
	}

	@Override
	public String getExternalStorageDirectory() {
		return sdCardPathReadableUri == null ? null : sdCardPathReadableUri.toString();
	}

	@Override
	public String getDefaultMusicDirectory() {
		// Always the public Music folder on primary storage, independent of the shared directory
		// settings.
		String pathname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
		return pathname;
	}

	@Override
	public String getFullPathFromDocumentTreeUri(Uri sdRoot){
		if(sdRoot == null){
			return null;
		}
		Uri treeDocumentFileUri = DocumentsContract.buildDocumentUriUsingTree(sdRoot, DocumentsContract.getTreeDocumentId(sdRoot));
		String alembicPath;
		// For a tree on the SD root the path is rebuilt from the tree document id:
		// "1234-ABCD:Music" splits to give sdCardPathReadableUri + "/Music", while "1234-ABCD:"
		// splits to a single element and yields the root plus "/". Other trees go through
		// DataLoader.getPath on the tree's root document URI.
		if(Utils.checkIsSDCardRoot(sdRoot)){
			String additionalPath;
			additionalPath = File.separator;
			String[] documnetId = DocumentsContract.getTreeDocumentId(sdRoot).split(":");
			if(documnetId.length >=2){
				if(documnetId[1] != null){
					additionalPath = additionalPath + documnetId[1];
				}
			}
			alembicPath = sdCardPathReadableUri +  additionalPath;
		} else {
			alembicPath = DataLoader.getPath(treeDocumentFileUri);
		}
		return alembicPath;
	}

	@Override
	public void changeSharedInternalStorageDiractoryStatus(boolean enabled) {
		// Disabling "/storage/emulated/0/Music" stores "000/storage/emulated/0/Music" and enabling
		// removes the leading "000"; repeating the same flag changes nothing, a null directory is
		// left alone, and the result is written back to preferences.
		if(sharedInternalStorageDirectory != null){
			if(enabled && sharedInternalStorageDirectory.startsWith(DISABLE_SHARED_DIRECTORY_PREFFIX)){
				sharedInternalStorageDirectory = sharedInternalStorageDirectory.replaceFirst(DISABLE_SHARED_DIRECTORY_PREFFIX, "");
			} else if (!enabled && !sharedInternalStorageDirectory.startsWith(DISABLE_SHARED_DIRECTORY_PREFFIX)){
				sharedInternalStorageDirectory = DISABLE_SHARED_DIRECTORY_PREFFIX + sharedInternalStorageDirectory;
			}
			appPrefsInstance.setSharedInternalStorageDirectory(sharedInternalStorageDirectory);
		}
	}

    @Override
    public void changeSharedExternalStorageDiractoryStatus(boolean enabled) {
        // Same toggle as the internal directory, applied to the SD directory.
        if (sharedExternalStorageDirectory != null) {
        	if(enabled && sharedExternalStorageDirectory.startsWith(DISABLE_SHARED_DIRECTORY_PREFFIX)){
        		sharedExternalStorageDirectory = sharedExternalStorageDirectory.replaceFirst(DISABLE_SHARED_DIRECTORY_PREFFIX, "");
        	} else if (!enabled && !sharedExternalStorageDirectory.startsWith(DISABLE_SHARED_DIRECTORY_PREFFIX)){
        		sharedExternalStorageDirectory = DISABLE_SHARED_DIRECTORY_PREFFIX + sharedExternalStorageDirectory;
        	}
        	appPrefsInstance.setSharedExternalStorageDirectory(sharedExternalStorageDirectory);
        }
    }

    @Override
    public void setSharedInternalStorageDirectory(String internalSharedDirectory) {
        // Stored verbatim, so a path passed with the "000" prefix is saved as disabled.
        sharedInternalStorageDirectory = internalSharedDirectory;
        appPrefsInstance.setSharedInternalStorageDirectory(sharedInternalStorageDirectory);
    }

    @Override
    public void setSharedExternalStorageDirectory(String externalSharedDirectory) {
        sharedExternalStorageDirectory = externalSharedDirectory;
    	appPrefsInstance.setSharedExternalStorageDirectory(sharedExternalStorageDirectory);
    }

    @Override
    public String getSharedInternalStorageDirectory(boolean forceReinit) {
        // The flag here means "return null when disabled"; without it a disabled directory is
        // still returned, with only a leading marker removed thanks to the "^" anchor, and a null
        // field falls back to the storage root.
        if(forceReinit && !isSharedInternEnabled())
                return null;
        if(sharedInternalStorageDirectory == null){
            if(internalStorageUri != null)
                return internalStorageUri.toString();
            else
                return null;
        }
        return sharedInternalStorageDirectory.replaceFirst("^" + DISABLE_SHARED_DIRECTORY_PREFFIX, "");
    }

    @Override
    public String getSharedSdCardDirectory(boolean forceReinit) {
        // Same rules as the internal getter, falling back to the readable SD root, which may
        // itself be null.
        if(forceReinit && !isSharedExternalEnabled())
            return null;
        if(sharedExternalStorageDirectory == null){
        	if(sdCardPathReadableUri != null)
        		return sdCardPathReadableUri.toString();
        	else 
        		return null;
        }
        return sharedExternalStorageDirectory.replaceFirst("^" + DISABLE_SHARED_DIRECTORY_PREFFIX, "");
    }

    @Override
    public boolean isSharedInternEnabled() {
        // A null field counts as disabled, even though the getter falls back to the root in that
        // case.
        return sharedInternalStorageDirectory != null && !sharedInternalStorageDirectory.startsWith(DISABLE_SHARED_DIRECTORY_PREFFIX);
    }

    @Override
    public boolean isSharedExternalEnabled() {
        return sharedExternalStorageDirectory != null && !sharedExternalStorageDirectory.startsWith(DISABLE_SHARED_DIRECTORY_PREFFIX);
    }

	@Override
	public StorageHelper.VolumeStorageData getVolumeStorageInfo(int volume) {
		StatFs stat = null;
		try {
			// Volume 1 means internal storage and any other value means the SD card, giving null
			// when the card is not readable. A StatFs failure is reported with the volume, both
			// paths and the readability state, and the method then returns null.
			if(volume == 1){
				stat = new StatFs(getInternalStorageDirectory());
			} else if (isSdCardReadable()) {
				stat = new StatFs(getExternalStorageDirectory());
			}
		} catch (Exception e) {
			Utils.printStackTraceOnlyForDebug(e);
			new DebugInfoSender().sendDebugMessage(256, "vol: " + volume +";" + getInternalStorageDirectory() + "|" + getExternalStorageDirectory() + "|" + isSdCardReadable() + "|" + storageVolumeForSdCard);
		}
		if(stat != null){
			// The block-count branch only runs below API 18, so it uses the int getters that exist
			// there.
			long totalItems = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? (long) stat.getBlockCount() * stat.getBlockSize() : stat.getTotalBytes();
			long availableItems = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? (long) stat.getAvailableBlocks() * stat.getBlockSize() : stat.getAvailableBytes();
			return new StorageHelper.VolumeStorageData(availableItems, totalItems);
		} else {
			return null;
		}
	}
}
