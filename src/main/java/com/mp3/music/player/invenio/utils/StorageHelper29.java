/*
 * Locates storage through the Storage Access Framework. The constructor records the primary volume
 * and the first removable volume. It then picks persisted tree grants whose URI contains the root
 * tree of the primary volume or of the card's uuid. Those grants drive the rest of the class:
 * document URIs under a grant are turned into "/storage/..." paths, free space is measured per
 * granted volume, and Music is looked up under a whole-volume primary grant. Grants are read only
 * at construction and by reinitUriPermission, so a newly granted tree is seen only after one of
 * those runs.
 */
package com.mp3.music.player.invenio.utils;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

class StorageHelper29 extends StorageHelper {
	
	private Uri internalStorageUri = null;
    private Uri exteranlStorageUri = null;
	private RingtoneApplication inst = null;
    private ApplicationPrefrences appPrefs = null;
    private StorageVolume primaryVolume = null;
    private StorageVolume externalVolume = null;
	private StorageHelper29(){
		inst = RingtoneApplication.getApplicationInstance();
        appPrefs = ApplicationPrefrences.getInstance();
        StorageManager manager = (StorageManager) inst.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> volumes = manager.getStorageVolumes();
        primaryVolume = manager.getPrimaryStorageVolume();
        for(StorageVolume volume : volumes){
            if(volume.isRemovable()){
                externalVolume = volume;
                break;
            }
        }
        List<UriPermission> persistedUriPermissions = inst.getContentResolver().getPersistedUriPermissions();
        // Sorting by toString makes the pick repeatable; because of the null checks the first
        // match in that order wins, and a subfolder grant such as ".../tree/primary%3AMusic" also
        // matches since the test is contains.
        persistedUriPermissions.sort(new Comparator<UriPermission>() {
            @Override
            public int compare(UriPermission o1, UriPermission o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        for(UriPermission permission : persistedUriPermissions){
            if(internalStorageUri == null && permission.getUri().toString().contains(buildVolumeUriPermission("primary"))){
                internalStorageUri = permission.getUri();
            } else if(externalVolume != null && exteranlStorageUri == null && permission.getUri().toString().contains(buildVolumeUriPermission(externalVolume.getUuid()))){
                exteranlStorageUri = permission.getUri();
            }
        }

	}

    public static StorageHelper getInstance(){
        if(instance == null){
            instance = new StorageHelper29();
        }
        return instance;
    }
	
	@Override
	public void reinitInstance(){
		instance = new StorageHelper29();
	}
	
	@Override
	public void reinitUriPermission() {
        List<UriPermission> persistedUriPermissions = inst.getContentResolver().getPersistedUriPermissions();
        persistedUriPermissions.sort(new Comparator<UriPermission>() {
            @Override
            public int compare(UriPermission o1, UriPermission o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        // Both URIs are cleared first so a revoked grant disappears, and without null checks in
        // the loop the last matching grant in sorted order wins, unlike the constructor.
        internalStorageUri = null;
        exteranlStorageUri = null;
        for(UriPermission permission : persistedUriPermissions){
            if(permission.getUri().toString().contains(buildVolumeUriPermission("primary"))){
                internalStorageUri = permission.getUri();
            } else if(externalVolume != null && permission.getUri().toString().contains(buildVolumeUriPermission(externalVolume.getUuid()))){
                exteranlStorageUri = permission.getUri();
            }
        }
	}

	@Override
	public boolean isSDCardPresent() {
		// Both checks only ask whether a removable volume was reported, not whether it is mounted.
		return externalVolume != null;
	}
	
	@Override
	public boolean isSdCardReadable() {
		return externalVolume != null;
	}

    @Override
    public Uri getInternalStorageUri() {
        return internalStorageUri;
    }

    @Override
    public Uri getExternalStorageUri() {
        return exteranlStorageUri;
    }

    public boolean isSdcardPresent(){
        // Stricter than isSDCardPresent: the removable volume must also be in the mounted state.
        return (externalVolume != null) && (externalVolume.getState().equals(Environment.MEDIA_MOUNTED));
    }

    private String buildVolumeUriPermission(String volume){
        return DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", volume + ":").toString();

    }

    @Override
    public DocumentFile getDefaultMusicDirectory(boolean notUseInput){
        // Only a grant on the whole primary volume is searched; otherwise, or when no child named
        // "Music" exists, the result is null.
        if(internalStorageUri == null || !internalStorageUri.toString().equals(buildVolumeUriPermission("primary"))) return null;
        Context context = RingtoneApplication.getApplicationInstance();
        DocumentFile docFile = DocumentFile.fromTreeUri(context, internalStorageUri);
        DocumentFile music = docFile.findFile("Music");
        return music;
    }

	@Override
	public String getDefaultMusicDirectory() {
        // Empty string when no Music folder is found; otherwise its document URI is converted to a
        // path.
        String pathname = "";
        DocumentFile musicDir = getDefaultMusicDirectory(true);
        if(musicDir != null){
            pathname = getFullPathFromDocumentTreeUri(musicDir.getUri());
        }
		return pathname;
	}

    @Override
    public StorageHelper.VolumeStorageData getVolumeStorageInfo(int volume) {
        StatFs stat = null;
        if(volume == 1){
            // Paths are fixed: volume 1 is primary emulated storage, any other value is the card
            // mounted under its uuid, and null comes back when no card was found.
            stat = new StatFs("/storage/emulated/0/");
        } else if (externalVolume != null) {
            String path = "/storage/" + externalVolume.getUuid() + "/";
            stat = new StatFs(path);
        }
        if(stat != null){
            long totalItems = stat.getTotalBytes();
            long availableItems = stat.getAvailableBytes();
            return new StorageHelper.VolumeStorageData(availableItems, totalItems);
        } else {
            return null;
        }
    }

    @Override
    public String getFullPathFromDocumentTreeUri(Uri sdRoot) {
        // Turns a document URI under a granted tree into a file path by removing the
        // "tree/.../document/<volume>%3A" prefix and decoding the escaped characters. Returns "<unknown>" when
        // no grant matches.
        if(sdRoot == null) return "<unknown>";
        String result = "<unknown>";
        // The internal grant is tested first, and a URI equal to the grant returns the volume root
        // directly.
        if(this.internalStorageUri != null && sdRoot.toString().contains(this.internalStorageUri.toString())){
            if(sdRoot.equals(internalStorageUri)){
                return "/storage/emulated/0/";
            }
            // suffix is the encoded volume part of the root id including its leading "/", for example "/primary%3A",
            // which repeats after "/document".
            String suffix = this.internalStorageUri.toString().substring(this.internalStorageUri.toString().lastIndexOf("/"), this.internalStorageUri.toString().indexOf("%3A", this.internalStorageUri.toString().lastIndexOf("/")) + 3);
            // Continuing the example, ".../tree/primary%3A/document/primary%3AMusic%2FRock" is cut
            // to "Music%2FRock", decoded to "Music/Rock", giving "/storage/emulated/0/Music/Rock".
            String cutedUri = sdRoot.toString().replace(this.internalStorageUri.toString() + "/document" + suffix, "");
            result = "/storage/emulated/0/" + Uri.decode(cutedUri);
        } else if (exteranlStorageUri != null && sdRoot.toString().contains(this.exteranlStorageUri.toString())){
            if(sdRoot.equals(exteranlStorageUri)){
                // The card root uses the volume uuid, or "unknown" when the volume has none.
                return "/storage/" + ((externalVolume.getUuid() == null) ? "unknown" : externalVolume.getUuid()) + "/";
            }
            String suffix = this.exteranlStorageUri.toString().substring(this.exteranlStorageUri.toString().lastIndexOf("/"), this.exteranlStorageUri.toString().indexOf("%3A", this.exteranlStorageUri.toString().lastIndexOf("/")) + 3);
            String cutedUri = sdRoot.toString().replace(this.exteranlStorageUri.toString() + "/document" + suffix, "");
            result = "/storage/" + ((externalVolume.getUuid() == null) ? "unknown" : externalVolume.getUuid()) + "/" + Uri.decode(cutedUri);
        }
        return result;
    }

    @Override
    public long getAvailableSize(Uri sdTreeFile) {
        Context context = RingtoneApplication.getApplicationInstance();
        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        long result = 0;
        try {
            // Primary free space comes from getAllocatableBytes for the default volume; a URI
            // under neither grant, or any exception, leaves the result at 0.
            if(this.internalStorageUri != null && sdTreeFile.toString().contains(this.internalStorageUri.toString())){
                result = storageManager.getAllocatableBytes(StorageManager.UUID_DEFAULT);
            } else if (exteranlStorageUri != null && sdTreeFile.toString().contains(this.exteranlStorageUri.toString())) {
                // Removable volumes such as FAT cards with ids like "1234-ABCD" are public volumes,
                // so the free space is read from their mount path.
                result = new StatFs("/storage/" + externalVolume.getUuid() + "/").getAvailableBytes();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getInternalStorageDirectory() {
        // Empty string when no grant exists; a whole-volume primary grant gives
        // "/storage/emulated/0/".
        return internalStorageUri != null ? getFullPathFromDocumentTreeUri(internalStorageUri) : "";
    }

    @Override
    public String getExternalStorageDirectory() {
        return exteranlStorageUri != null ? getFullPathFromDocumentTreeUri(exteranlStorageUri) : "";
    }

    @Override
    public boolean isSdCardReadable(boolean forceReinit) {
        // The flag is ignored; readability only means a removable volume was found.
        return isSdCardReadable();
    }
}
