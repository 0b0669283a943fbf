/*
 * Adapts the shared file-explorer event handling to Storage Access Framework document trees, with
 * CustomDocumentFile as the item type. An incoming location extra is resolved to a document inside
 * the internal storage tree by walking document IDs down from the tree root. Root checks, path
 * labels and free-space checks go through StorageHelper's internal and external tree URIs. Clicks
 * become directory updates, audio playback through MediaStore media URIs, or launches of other
 * activities. Sharing, renaming and audio conversion work on the items' document URIs, and
 * conversion first expands folders recursively into file URIs.
 */
package com.mp3.music.player.invenio.fileexplorer.api29;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.AbstractEventHandler;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class EventHandler29 extends AbstractEventHandler<CustomDocumentFile> {

    public EventHandler29(Bundle outState, FileManagerActivity context) {
        super(outState, context);
    }

    @Override
    protected CustomDocumentFile processIntent(Bundle savedState, Intent intent) {
        try {
            // The location extra is passed to MediaStore.getDocumentUri, which maps a media URI to
            // its documents-provider URI so its document ID can be compared with IDs listed from
            // the granted tree.
            Uri uriPath = Uri.parse(intent.getStringExtra(FileManagerActivity.EXTRA_LOCATION));
            Uri uri = MediaStore.getDocumentUri(mContext, uriPath);
            Uri iniUri = StorageHelper.getInstance().getInternalStorageUri();
            // Only locations whose document URI string contains the internal tree URI are
            // resolved; anything else skips the walk and returns null.
            if (uri.toString().contains(iniUri.toString())) {
                DocumentFile documentFile = DocumentFile.fromTreeUri(mContext, iniUri);
                CustomDocumentFile file = new CustomDocumentFile(documentFile);
                String targetId = DocumentsContract.getDocumentId(uri);
                boolean dirAvailable;
                // descend the tree until the entry matching the requested uri is reached
                do {
                    dirAvailable = false;
                    CustomDocumentFile[] files = file.listFiles();
                    for (CustomDocumentFile df : files) {
                        String dfId = DocumentsContract.getDocumentId(df.getUri());
                        if (targetId.equals(dfId)) {
                            return df;
                        }
                        // Document IDs are path-like, e.g. target "primary:Music/Rock/a.mp3" and
                        // child "primary:Music": the child is a prefix of the target followed by
                        // "/", so the walk descends into it; the added slash keeps a sibling such
                        // as "primary:Mus" from matching.
                        if (targetId.startsWith(dfId + "/") && df.isDirectory()) {
                            file = df;
                            dirAvailable = true;
                            break;
                        }
                    }
                } while (dirAvailable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean canWriteHere() {
        CustomDocumentFile file = (CustomDocumentFile) getFileManager().getCurrentDir();
        // Writing is allowed only when the current entry is a directory that also reports write
        // permission.
        return file.isDirectory() && file.canWrite();
    }

    @Override
    protected void processDialogItemClick(String path) {
        ArrayList<CustomDocumentFile> list = mFileMang.moveToHomeDir(path);
        // When the file manager returns no list, the view is left as is and the user is sent
        // through StorageHelper.openDocumentTree to pick a tree.
        if (list != null) {
            updateDirectory(list);
            mPathLabel.setText(getCurrentDirToString());
        } else {
            StorageHelper.getInstance().openDocumentTree(mContext);
        }
    }

    @Override
    public Intent processSelectFolderClick(View v) {
        return null;
    }

    @Override
    protected String objectToString(CustomDocumentFile items) {
        // A null item yields an empty string instead of a path.
        if (items != null) {
            return StorageHelper.getInstance().getFullPathFromDocumentTreeUri(items.getUri());
        }else{
            return "";
        }
    }

    @Override
    protected String getUrisFromList(ArrayList<CustomDocumentFile> targetFile) {
        // Only the first item's URI is returned, however many are in the list; an empty list makes
        // get(0) throw.
        return String.valueOf(targetFile.get(0).getUri());
    }

    @Override
    protected void deleteFileFromLocalAndSystemMediastore(CustomDocumentFile targetFile) {
    }

    @Override
    protected String getFileName(CustomDocumentFile targetFile) {
        return targetFile.getName();
    }

    @Override
    protected CustomDocumentFile getItemFromLocation(CustomDocumentFile location) {
        // Items are already document files, so the location is its own item.
        return location;
    }

    @Override
    public CustomDocumentFile getPath(int value) {
        return adapter.getItem(value);
    }

    @Override
    protected void clickOnItemMultiselectOff(CustomDocumentFile targetFile) {
        // Readable directories are opened in place, unreadable ones only show a toast, and files
        // go to openFile.
        if (targetFile.isDirectory()) {
            if (targetFile.canRead()) {
                updateDirectory(targetFile, false);
            } else {
                CustomToast.makeText(mContext, inst.getCustomString(R.string.miren_pcts_saeioarsnd), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            openFile(targetFile);
        }
    }

    @Override
    protected boolean clickOnFolderMultiselectOn(CustomDocumentFile targetFile) {
        // Returns true for every directory, readable or not, so the click counts as navigation;
        // files return false and are left to the caller.
        if (targetFile.isDirectory()) {
            if (targetFile.canRead()) {
                updateDirectory(targetFile, false);
            } else {
                CustomToast.makeText(mContext, mContext.getCustomString(R.string.miren_pcts_saeioarsnd), Toast.LENGTH_SHORT)
                        .show();
            }
            return true;
        } else{
            return false;
        }
    }

    @Override
    protected void processOpenAss(CustomDocumentFile targetFile, String type) {
        // Non-audio types are launched with the document URI; audio is first mapped to its
        // MediaStore media URI because playSong receives that form.
        if (!type.startsWith("audio")) {
            launchRelevantActivity(targetFile.getUri(), type);
        } else {
            Uri uri = MediaStore.getMediaUri(RingtoneApplication.getApplicationInstance(), targetFile.getUri());
            playSong(uri);
        }
    }

    @Override
    public boolean isRootDirectory() {
        // The current directory is a root when its URI equals the root document of the internal or
        // the external tree; the internal check runs first and returns at once on a match.
        if (getCurrentDir() != null) {
            Uri iniUri = StorageHelper.getInstance().getInternalStorageUri();
            if (iniUri != null) {
                DocumentFile file = DocumentFile.fromTreeUri(mContext, iniUri);
                if (file.getUri().equals(getCurrentDir().getUri())) {
                    return true;
                }
            }
            Uri extUri = StorageHelper.getInstance().getExternalStorageUri();
            if (extUri != null) {
                DocumentFile file = DocumentFile.fromTreeUri(mContext, extUri);
                return file.getUri().equals(getCurrentDir().getUri());
            }
        }
        return false;
    }

    @Override
    protected void runAudioConverterActivity(ArrayList<CustomDocumentFile> finalSelectedFilesInDir) {
        ArrayList<Uri> selectedItems = new ArrayList<>();
        // Files add their own URI; directories are expanded by populateList, so only the files
        // inside them reach the converter and the folder URIs themselves do not.
        for (CustomDocumentFile customDocumentFile : finalSelectedFilesInDir) {
            if (customDocumentFile.isFile()) {
                selectedItems.add(customDocumentFile.getUri());
            } else {
                ArrayList<Uri> uriDir = new ArrayList<>();
                populateList(customDocumentFile, uriDir);
                selectedItems.addAll(uriDir);
            }
        }
        try {
            // The converter is found by class name and called reflectively with the activity, two
            // null arguments and the URI list; if the class or method is absent the exception goes
            // to Utils.printStackTraceOnlyForDebug and nothing starts.
            Class cc = Class.forName("com.mp3.music.player.invenio.audioconverter.ConverterItemWrapper");
            Object obj = cc.newInstance();
            Method method = cc.getDeclaredMethod("callAudioConverterActivity", new Class[]{NeedPermissionActivity.class, ArrayList.class, long[].class, ArrayList.class});
            method.invoke(obj, mContext, null, null, selectedItems);
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    /**
     * Depth-first walk that appends file URIs only; a null listing counts as an empty folder.
     */
    private void populateList(CustomDocumentFile finalSelectedFilesInDir, ArrayList<Uri> selectedItems) {
        CustomDocumentFile[] files = finalSelectedFilesInDir.listFiles();
        if (files == null) return;
        for (CustomDocumentFile customDocumentFile : files) {
            if (customDocumentFile.isDirectory()) {
                populateList(customDocumentFile, selectedItems);
            } else {
                selectedItems.add(customDocumentFile.getUri());
            }
        }
    }

    @Override
    protected void postProcessShareMultiple(ArrayList<CustomDocumentFile> list) {
        ArrayList<Uri> selectedItems = new ArrayList<>(list.size());
        for (CustomDocumentFile customDocumentFile : list) {
            selectedItems.add(customDocumentFile.getUri());
        }
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("audio/*");
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedItems);
        Intent chooser = Intent.createChooser(emailIntent, mContext.getCustomString(R.string.twasm_rudrhoinden_e_me));
        chooser = Intent.createChooser(chooser, "Email using...");
        mContext.startActivity(chooser);
    }

    @Override
    protected ArrayList<CustomDocumentFile> processOpenFile(Object[] args) {
        ArrayList<CustomDocumentFile> list = new ArrayList<>();
        // Every argument must be a CustomDocumentFile or the cast throws.
        for (Object obj : args) {
            list.add((CustomDocumentFile) obj);
        }
        return mFileMang.getUrisForExternalUsage(list);
    }

    @Override
    protected ArrayList<CustomDocumentFile> processRename(Object[] args) {
        // args[0] is the file and args[1] the new name; the URI is kept from before renaming so
        // the content resolver refresh targets the entry's previous URI.
        CustomDocumentFile targetFile = (CustomDocumentFile) args[0];
        Uri oldUri = targetFile.getUri();
        if (targetFile.renameTo((String) args[1])) {
            ArrayList<CustomDocumentFile> renamedList = new ArrayList<>();
            renamedList.add(targetFile);
            mContext.getContentResolver()
                    .refresh(oldUri, null, null);
            return renamedList;
        } else {
            // A null result signals that the rename did not succeed.
            return null;
        }
    }

    @Override
    protected void postProcessOpenFileType(ArrayList<CustomDocumentFile> openAsList) {
        CustomDocumentFile targetFile = openAsList.get(0);
        String type = targetFile.getType();
        // Audio is checked first, then a ".zip" name ignoring case, so an audio-typed file ending
        // in ".zip" would still be played.
        if (type.startsWith("audio")) {
            Uri uri = MediaStore.getMediaUri(RingtoneApplication.getApplicationInstance(), targetFile.getUri());
            playSong(uri);
        } else if (targetFile.getName()
                .toLowerCase()
                .endsWith(".zip")) {
            createUnzipDialog(targetFile);
        } else {
            launchRelevantActivity(targetFile.getUri(), type);
        }
    }

    @Override
    protected boolean volumeHasAnoughSpace(CustomDocumentFile dest, ArrayList<CustomDocumentFile> selectedItems) {
        long diskSize = StorageHelper.getInstance().getAvailableSize(dest.getUri());
        long required = 0;
        for (CustomDocumentFile item : selectedItems) {
            required += item.length();
        }
        // The comparison is strict: with 100 bytes available and 100 required the check fails and
        // a toast is shown.
        boolean hasEnoughSpace = diskSize > required;
        if (!hasEnoughSpace) {
            CustomToast.makeText(mContext, mContext.getCustomString(R.string.rohr_runsagtoto_eneoe_rg), Toast.LENGTH_LONG)
                    .show();
        }
        return hasEnoughSpace;
    }

    @Override
    protected void postProcessSearchFile(ArrayList<CustomDocumentFile> commandList) {
    }

    @Override
    protected String getCurrentDirToString() {
        // The path label shows the full path derived from the current directory's tree URI.
        return StorageHelper.getInstance().getFullPathFromDocumentTreeUri(getCurrentDir().getUri());
    }
}
