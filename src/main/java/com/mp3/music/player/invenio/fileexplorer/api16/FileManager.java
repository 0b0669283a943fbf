/*
 * Provides file-browser operations on paths held as strings: moving between folders, listing and
 * sorting them, copying, zipping and unzipping, renaming, creating, deleting, searching and
 * finding MIME types. The navigation methods update the inherited currentDir, keep it ending in a
 * slash, and then call populate_list. That method refills mDirContent with names relative to
 * currentDir and sorts them with the comparators built in initSortComparators, chosen by
 * mSortType. Write operations try plain java.io access first and fall back to a DocumentFile tree
 * from Utils.getDocumentFileFromTree when the target is not writable. Copy, extract and zip first
 * call getEditedFileNameIfSameNameExistsInCurrentDirectory so that no existing name is
 * overwritten.
 */
package com.mp3.music.player.invenio.fileexplorer.api16;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.AbstractEventHandler;
import com.mp3.music.player.invenio.fileexplorer.AbstractFileManager;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Entries are plain strings: names relative to currentDir in listings, and full paths in the copy,
 * delete, zip and search operations.
 */
public class FileManager extends AbstractFileManager<String> {

	/**
	 * Every comparator resolves names against currentDir, so it only gives correct results while
	 * currentDir is the folder whose names are being sorted. Each one also puts directories before
	 * files.
	 */
	@Override
	protected void initSortComparators() {

		alph = new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				File o1 = new File(currentDir + lhs);
				File o2 = new File(currentDir + rhs);
				if (o1.isDirectory() && !o2.isDirectory())
					return -1;
				if (!o1.isDirectory() && o2.isDirectory())
					return 1;
			
				// mSortType 0 sorts names ascending, ignoring case, and any other value reverses
				// the order; for example, with "b" and "A" under type 0, "a" < "b" puts A first.
				if(mSortType == 0){
					return lhs.toLowerCase(Locale.ENGLISH).compareTo(
							rhs.toLowerCase(Locale.ENGLISH));
				}else{
					return rhs.toLowerCase(Locale.ENGLISH).compareTo(
							lhs.toLowerCase(Locale.ENGLISH));
				}
			}

		};

		size = new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				File f1 = new File(currentDir + lhs);
				File f2 = new File(currentDir + rhs);
				if (f1.isDirectory() && !f2.isDirectory())
					return -1;
				if (!f1.isDirectory() && f2.isDirectory())
					return 1;
				Long s1, s2;
				if (f1.isDirectory() && f2.isDirectory()) {
					s1 = f1.length();
					s2 = f1.length();
				} else {
					s1 = f1.length();
					s2 = f2.length();
				}
				// Sizes come out ascending only when mSortType is 2. Otherwise the sign is
				// flipped, so for sizes 10 and 20 compareTo gives -1, becomes 1, and the larger
				// file comes first.
				int sortType = mSortType;
				int res = s1.compareTo(s2);
				if(sortType != 2){
					res *= -1;
				}
				return res;
			}

		};

		type = new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				File o1 = new File(currentDir + lhs);
				File o2 = new File(currentDir + rhs);
				if (o1.isDirectory() && !o2.isDirectory())
					return -1;
				if (!o1.isDirectory() && o2.isDirectory())
					return 1;
				// Two directories are ordered by name alone: ascending for mSortType 3, descending
				// for anything else.
				if (o1.isDirectory() && o2.isDirectory()){
					
					if(mSortType == 3){
						return lhs.toLowerCase(Locale.ENGLISH).compareTo(
								rhs.toLowerCase(Locale.ENGLISH));
					}else{
						return rhs.toLowerCase(Locale.ENGLISH).compareTo(
								lhs.toLowerCase(Locale.ENGLISH));
					}
				}
				// The extension is the text after the last dot, lowercased. "Song.MP3" gives
				// "mp3", and a name without a dot gives lastIndexOf -1, so substring(0) returns
				// the whole name, e.g. "readme".
				String f1, f2;
				try {
					f1 = lhs.substring(lhs.lastIndexOf(".") + 1, lhs.length())
							.toLowerCase(Locale.ENGLISH);
					f2 = rhs.substring(rhs.lastIndexOf(".") + 1, rhs.length())
							.toLowerCase(Locale.ENGLISH);
				} catch (IndexOutOfBoundsException e) {
					return 0;
				}
				int sortType = mSortType;
				int res = f1.compareTo(f2);
				// Only mSortType 7 reverses the extension order; every other type keeps it
				// ascending.
				if (sortType == 7) {
					res *= -1;
				}
				// Files with equal extensions fall back to name order, using the same direction
				// rule as directories (ascending only for type 3).
				if (res == 0) {
					if(mSortType == 3){
						return lhs.toLowerCase(Locale.ENGLISH).compareTo(
								rhs.toLowerCase(Locale.ENGLISH));
					}else{
						return rhs.toLowerCase(Locale.ENGLISH).compareTo(
								lhs.toLowerCase(Locale.ENGLISH));
					}
				} else {
					return res;
				}
			}

		};

		date = new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				File f1 = new File(currentDir + lhs);
				File f2 = new File(currentDir + rhs);
				if (f1.isDirectory() && !f2.isDirectory())
					return -1;
				if (!f1.isDirectory() && f2.isDirectory())
					return 1;

				// Modification times sort ascending (oldest first) only for mSortType 1; all other
				// types put the newest first.
				Long s1 = f1.lastModified();
				Long s2 = f2.lastModified();
				int sortType = mSortType;
				int res = s1.compareTo(s2);
				if (sortType != 1) {
					res *= -1;
				}
				return res;
			}

		};

	}
	
	@Override
	public ArrayList<String> moveToHomeDir(String homeDirPref){
		// The trailing slash is needed because the comparators, isDirectory and populate_list
		// build paths as currentDir + name.
		currentDir = getHomeDir(homeDirPref);
		currentDir += currentDir.endsWith(Constants.getInstance().SLASH.toString()) ? "" : Constants.getInstance().SLASH.toString();
		return populate_list();
	}
	
	@Override
	public String getHomeDir(String homeDirPref) {
		
		// The preference is compared with three string resources, each mapped to a StorageHelper
		// location; any other value uses the folder stored under KEY_D_PATH.
		if(homeDirPref.equals(RingtoneApplication.getApplicationInstance().getCustomString(R.string.mnehrrmtleeon_ymo_ia))){
			return StorageHelper.getInstance().getSharedInternalStorageDirectory(false);
		}else if(homeDirPref.equals(RingtoneApplication.getApplicationInstance().getCustomString(R.string.mxehrrmtleeon_ymo_ea))){
			return StorageHelper.getInstance().getSharedSdCardDirectory(false);
		}else if(homeDirPref.equals(RingtoneApplication.getApplicationInstance().getCustomString(R.string.o_cldrie_smeomfuh))){
			return StorageHelper.getInstance().getDefaultMusicDirectory();
		}else{
			return appPrefsInstance.getHomeFolder(appPrefsInstance.KEY_D_PATH);
		}
	}
	
	@Override
	public ArrayList<String> getPreviousDir(
			AbstractEventHandler<String> eventHandler) {
		// Only the last path segment is dropped. The guard leaves currentDir unchanged when it is
		// null, contains no slash, or is a single character such as "/".
		if (currentDir != null && currentDir.contains(Constants.getInstance().SLASH) && currentDir.length() > 1) {		
				currentDir = DataLoader.getFolderPathFromFullPath(currentDir);	
		}
		return populate_list();
	}

	@Override
	public ArrayList<String> getNextDir(String next_path, boolean isAbsoluteDir,
			AbstractEventHandler<String> eventHandler) {
		// A relative next_path is appended to currentDir, which already ends in a slash. For
		// example, "/a/" plus "b" gives "/a/b", and the next step makes it "/a/b/".
		if(isAbsoluteDir){
			currentDir = next_path;
		}else{
			currentDir += next_path;
		}
		currentDir += currentDir.endsWith(Constants.getInstance().SLASH.toString())? "" : Constants.getInstance().SLASH.toString();
		return populate_list();
	}
	
	/**
	 * Returns 0 after a file is copied, -1 on failure, and 1 after copying a directory or when the
	 * source is neither a file nor a directory. Each copied file inserts its source and
	 * destination at indexes 0 and 1 of the key list, so later copies come before earlier ones.
	 */
	@Override
	public int copyToDirectory(String sourcePath, String destinationPath,
			ArrayList<String> successfulPasteIntentKeys) {
		File inputFile = new File(sourcePath);
		File outputPath = new File(destinationPath);
		FileOutputStream fileOut = null;
		FileInputStream fileIn = null;
		BufferedInputStream bufferedIn = null;
		BufferedOutputStream bufferedOut = null;
		byte[] buffer = new byte[2048];
		int count;
		// The clash-free name is found before anything is written; for example, an existing
		// "a.mp3" yields "a(COPY).mp3". It is null when the destination is not a readable
		// directory.
		String editedFileName = getEditedFileNameIfSameNameExistsInCurrentDirectory(sourcePath, destinationPath);
		
		if(inputFile.isFile()){
			Constants.getInstance();
			String destinationIntentKey = "";
			// Plain file access is tried when the destination exists or its path lacks
			// "externalstorage". Otherwise no output stream is opened before the copy loop.
			if(outputPath.exists() || !destinationPath.contains("externalstorage")){
				if (outputPath.canWrite()) {
					String destinFilePath = destinationPath
							+ (destinationPath.endsWith(Constants.getInstance().SLASH.toString()) ? ""
									: Constants.getInstance().SLASH)
							+ editedFileName;
					File destination = new File(destinFilePath);
					destinationIntentKey = destination.getPath();
					try {
						fileOut = new FileOutputStream(destination);
						bufferedOut = new BufferedOutputStream(fileOut);
					} catch (Exception e) {
						return -1;
					}
				} else if (StorageHelper.getInstance().isSDCardPresent() && StorageHelper.getInstance().isSdCardReadable()) {
					DocumentFile documentDirectory = Utils.getDocumentFileFromTree(destinationPath);
					if (documentDirectory == null)  return -1;
					DocumentFile destinationFile = documentDirectory.createFile(getMimeType(sourcePath), 
																				DataLoader.getFileNameFromPath(sourcePath, null));
					if (destinationFile == null)  return -1;
					Uri destinationURI = destinationFile.getUri();	
					// With a document URI, the path part of that URI is recorded as the
					// destination key.
					destinationIntentKey = destinationURI.getPath();
					OutputStream outPut;
					try {
						outPut = RingtoneApplication.getApplicationInstance().getContentResolver().openOutputStream(destinationURI);
						bufferedOut = new BufferedOutputStream(outPut);
					} catch (Exception e) {
						e.printStackTrace();
						return -1;
					}
				}
			}
			try {

				fileIn = new FileInputStream(inputFile);
				bufferedIn = new BufferedInputStream(fileIn);		
				// Copies in 2048-byte chunks until read returns -1. Any exception in this loop
				// returns -1 after the failure is logged.
				while ((count = bufferedIn.read(buffer, 0, 2048)) != -1) {
					bufferedOut.write(buffer, 0, count);
				}

				bufferedOut.flush();
				bufferedIn.close();
				bufferedOut.close();
				// Callers that don't need the source and destination pairs pass null, as
				// getUrisForExternalUsage does.
				if(successfulPasteIntentKeys != null){
					successfulPasteIntentKeys.add(0, sourcePath);
					successfulPasteIntentKeys.add(1, destinationIntentKey);
				}
			} catch (Exception io) {
				io.printStackTrace();
				return -1;
			}
			return 0;
		}else if(inputFile.isDirectory()){
			String[] dir = inputFile.list();
			Constants.getInstance();
			// The copied folder gets the edited name. Each child is then copied into it by
			// recursion, and the loop returns 1 whatever the children's results.
			String dirName = destinationPath + Constants.getInstance().SLASH + editedFileName;
			File creater = new File(dirName);
			String destinationIntentKey = dirName;
			if (outputPath.canWrite()) {
				if (creater.mkdir()) {
				} else {
					return -1;
				}
			}else if (StorageHelper.getInstance().isSDCardPresent() && StorageHelper.getInstance().isSdCardReadable()) {
					DocumentFile documentDirectory = Utils.getDocumentFileFromTree(destinationPath);
					if (documentDirectory != null) {
						DocumentFile createdDir = documentDirectory.createDirectory(editedFileName);
						if (createdDir == null) return -1;
						Uri dirDocUri = createdDir.getUri();
					}
				}
			if(destinationIntentKey == null) return -1;
				for (String dirItem : dir) {
					Constants.getInstance();
					copyToDirectory(sourcePath + Constants.getInstance().SLASH + dirItem, destinationIntentKey,successfulPasteIntentKeys);
				}

			return 1;
		}
		return 1;
	}

	/**
	 * Copies the stream into a file of the given name in the internal cache directory. Returns
	 * that file's absolute path, or null if any exception occurs.
	 */
	public String copyFileFromStream(InputStream source, String targetFileName){
		BufferedInputStream bufferedIn;
		BufferedOutputStream bufferedOut;
		FileOutputStream fileOut;
		try {
			bufferedIn = new BufferedInputStream(source);

			File file = new File(insternalCacheDirectory, targetFileName);
			fileOut = new FileOutputStream(file);
			bufferedOut = new BufferedOutputStream(fileOut);
			Constants.getInstance();
			int numRead;
			byte readBuffer[] = new byte[1024];
			while ((numRead = bufferedIn.read(readBuffer, 0, 1024)) >= 0) {
				bufferedOut.write(readBuffer, 0, numRead);
			}
			bufferedOut.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	/**
	 * Reduces the first argument to its file name, then checks it against the destination's
	 * listing, taken once. Each match inserts "(COPY)" before the extension, and the scan repeats
	 * until a full pass finds no match. With "a.mp3" and "a(COPY).mp3" present, the result is
	 * "a(COPY)(COPY).mp3".
	 */
	@Override
	public String getEditedFileNameIfSameNameExistsInCurrentDirectory(String toCopyFileName, String destinDirectory) {
		Constants.getInstance();
		if (toCopyFileName.contains(Constants.getInstance().SLASH)) {
			toCopyFileName = DataLoader.getFileNameFromPath(toCopyFileName, null);
		}
		File destinFile = new File(destinDirectory);
		// A destination that is not a readable directory returns null instead of a name, and
		// callers must handle that.
		if (!destinFile.isDirectory() || !destinFile.canRead()) return null;
		File[] contents = destinFile.listFiles();
		boolean fileNameExists = true;
		while(fileNameExists){
			fileNameExists = false;
			for (File currFile : contents) {
				String currFileName = DataLoader.getFileNameFromPath(currFile.getAbsolutePath(), null);
				if (currFileName.equals(toCopyFileName)) {
					try {
						// A name without a dot makes substring(-1) throw, so the catch appends
						// "(COPY)" at the end. A trailing dot gives an extension of length 1, so
						// "a." becomes "a.(COPY)".
						String extension = toCopyFileName.substring(toCopyFileName.lastIndexOf("."));
						if (extension.length() > 1) {
							toCopyFileName = toCopyFileName.substring(0, toCopyFileName.lastIndexOf(".")) +"(COPY)"+ extension;
						}else{
							toCopyFileName += "(COPY)";
						}
					} catch (Exception e) {
						e.printStackTrace();
						toCopyFileName += "(COPY)";
					}
					fileNameExists = true;
				}
				
			}
		}
		return toCopyFileName;
		
		}
	
	/**
	 * Extracts each entry in the order the archive stores it. Returns the path of the last entry
	 * handled, or null on an I/O error or when the last file entry could not be written.
	 */
	@Override
	public String extractZipFiles(String sourceZipFile, String destinationOfUnzipped) {
		String path = destinationOfUnzipped;
		Constants.getInstance();
		// The trailing slash lets the entry names below be appended directly to path.
		path += path.endsWith(Constants.getInstance().SLASH.toString()) ? "" : Constants.getInstance().SLASH;
		ZipInputStream zipInputStream;
		try {
			zipInputStream = new ZipInputStream(
					new BufferedInputStream(new FileInputStream(sourceZipFile)));
			ZipEntry zipEntry = null;
			int read;
			byte[] buffer = new byte[2048];
			OutputStream output;
			String outPathToReturn = null;
			String dirName = null;
			while ((zipEntry = (ZipEntry) zipInputStream.getNextEntry()) != null) {
				String zipEntryName = zipEntry.getName();
				// After the first directory entry sets dirName, an entry that contains a slash but
				// doesn't start with dirName gets its first segment replaced. For example, with
				// dirName "music(COPY)", "music/a.mp3" becomes "music(COPY)/a.mp3", so entries
				// follow a renamed top folder.
				if(dirName != null && !zipEntryName.startsWith(dirName) && zipEntryName.contains(Constants.getInstance().SLASH)){
					Constants.getInstance();
					zipEntryName = dirName + zipEntryName.substring(zipEntryName.indexOf(Constants.getInstance().SLASH));
				}
				// Entry names are checked by canonical path. A name such as "../x" resolves above
				// path and is skipped without being extracted.
				if (!isInsideDirectory(path, path + zipEntryName)) {
					zipInputStream.closeEntry();
					continue;
				}
				String unzippedPath = path + zipEntryName;
				// The edited result is only the possibly renamed file name, so the next line joins
				// it back onto the entry's parent folder.
				unzippedPath = getEditedFileNameIfSameNameExistsInCurrentDirectory(unzippedPath, DataLoader.getFolderPathFromFullPath(unzippedPath));
				String destinationPathName = DataLoader.getFolderPathFromFullPath(path + zipEntryName) + unzippedPath;
				outPathToReturn = destinationPathName;
				if (zipEntry.isDirectory()) {
					File unzipFile = new File(destinationPathName);
					if(dirName == null){
						dirName = unzippedPath;
					}
					// Paths under internal storage are written with java.io; any other path goes
					// through the document tree of its parent folder.
					if(destinationPathName.startsWith(StorageHelper.getInstance().getInternalStorageDirectory())){
						unzipFile.mkdirs();
					}else{
						DocumentFile documentDirectory = Utils.getDocumentFileFromTree(DataLoader.getFolderPathFromFullPath(destinationPathName));
						if (documentDirectory != null) documentDirectory.createDirectory(unzippedPath);
					}
					continue;
				} else {
					File destinationFile = new File(destinationPathName);
					if(destinationPathName.startsWith(StorageHelper.getInstance().getInternalStorageDirectory())){
						output = new FileOutputStream(destinationFile);
					}else{
						DocumentFile documentDirectory = Utils.getDocumentFileFromTree(DataLoader.getFolderPathFromFullPath(destinationPathName));
						 DocumentFile createdFile = documentDirectory == null ? null : documentDirectory.createFile(getMimeType(destinationPathName), unzippedPath);
						 if(createdFile != null){
							 try {
								OutputStream outPut = RingtoneApplication.getApplicationInstance().getContentResolver().openOutputStream(createdFile.getUri());
								 output = outPut;
							} catch (Exception e) {
								output = null;
								e.printStackTrace();
							}
						 }else{
							 output = null;
						 }
					}
					// When no output could be opened, the entry's data is not read and the return
					// value is cleared. A later successful entry can set it again.
					if (output != null) {
						while ((read = zipInputStream.read(buffer)) != -1)
							output.write(buffer, 0, read);

						output.close();
						zipInputStream.closeEntry();
					}else{
						outPathToReturn = null;
					}
				}
			}
			zipInputStream.close();
			return outPathToReturn;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Canonical forms resolve ".." and symbolic links before the paths are compared. The separator
	 * is added so that, with base "/a/b", a target "/a/bc" is not counted as inside.
	 */
	private boolean isInsideDirectory(String baseDir, String candidatePath) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(candidatePath).getCanonicalPath();
		String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(basePrefix);
	}

	/**
	 * Writes the zip beside the target as the target's name plus ".zip", renamed if that name
	 * exists. Returns the zip's path, or null when the source can't be read, no output opens, or
	 * zipping fails.
	 */
	@Override
	public String createZipFile(FileManagerActivity context, String targetPath) {
		int BUFFER = 2048;
		String zipPath = null;
		File sourceFile = new File(targetPath);
		OutputStream dest = null;
		ZipOutputStream zipOutput = null;
		String zipFileName = DataLoader.getFileNameFromPath(targetPath, null) + ".zip";
		Constants.getInstance();
		String parentDirectory = DataLoader.getFolderPathFromFullPath(targetPath)+ Constants.getInstance().SLASH;
		if (sourceFile.canRead()) {

				String editedZipName = getEditedFileNameIfSameNameExistsInCurrentDirectory(parentDirectory + zipFileName, parentDirectory);
				// A null edited name means the parent folder couldn't be listed, so the plain zip
				// name is used.
				if (editedZipName == null) editedZipName = zipFileName;
				zipPath = parentDirectory + editedZipName;
				File parentFile = new File(parentDirectory); 
				if(parentFile.canWrite()){
					try {
						dest = new FileOutputStream(parentDirectory+editedZipName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// A non-writable parent goes through its document tree. When no tree is
					// available, a toast reports the folder as not writable, and the method
					// returns null below.
					DocumentFile documentTreeFile = Utils.getDocumentFileFromTree(parentDirectory);
					if(documentTreeFile != null){
						DocumentFile zipDocumentFile = documentTreeFile.createFile("application/zip", editedZipName);
						OutputStream output;
						try {
							output = RingtoneApplication.getApplicationInstance().getContentResolver().openOutputStream(zipDocumentFile.getUri());
							dest = output;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						CustomToast.makeText(context, RingtoneApplication.getApplicationInstance().getCustomString(R.string.rrero) +"  : " + parentDirectory + "  (NOT WRITABLE)", Toast.LENGTH_LONG).show();
					}
					
				}
				
				if(dest != null){
					try {
						zipOutput = new ZipOutputStream(new BufferedOutputStream(dest, BUFFER));
						zip_folder(sourceFile, "", zipOutput);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					} finally {
						// Closing the zip stream writes the archive's central directory and also
						// closes dest. The close runs on success and on failure.
						if (zipOutput != null) {
							try {
								zipOutput.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}else{
					return null;
				}
		} else {
			return null;
		}
		return zipPath;
	}
	
	/**
	 * Entry names are paths relative to the zipped item's parent, and a directory's entry ends
	 * with a slash. Zipping "/x/music" produces "music/" before "music/a.mp3". Each file is
	 * streamed in 2048-byte chunks.
	 */
	private void zip_folder(File sourceFile, String folderName, ZipOutputStream zipOutput)
			throws IOException {
		int BUFFER = 2048;
		byte[] datas = new byte[BUFFER];
		BufferedInputStream bufferedIn = null;
		int count;

		if (sourceFile.isFile()) {
			ZipEntry zipInputStreanEntry = new ZipEntry(folderName + sourceFile.getName());
			zipOutput.putNextEntry(zipInputStreanEntry);
	
			bufferedIn = new BufferedInputStream(new FileInputStream(sourceFile));

			while ((count = bufferedIn.read(datas, 0, BUFFER)) != -1) {
				zipOutput.write(datas, 0, count);
			}
			bufferedIn.close();
		} else if (sourceFile.isDirectory()) {
			Constants.getInstance();
			String currentFolderName = folderName + sourceFile.getName() + Constants.getInstance().SLASH;
			ZipEntry zipInputStreanEntry = new ZipEntry(currentFolderName);
			zipOutput.putNextEntry(zipInputStreanEntry);
			File[] files = sourceFile.listFiles();
			if (files != null && files.length > 0) {
				for (int j = 0; j < files.length; j++) {
					zip_folder(files[j], currentFolderName, zipOutput);
				}
			}
		}
		zipOutput.closeEntry();
	}
	
	/**
	 * A file keeps its current extension, taken from the last dot of its path, so the new name "b"
	 * for "a.mp3" gives "b.mp3". Directories are renamed without an extension. Returns 0 on
	 * success and -1 for an empty name or a failed rename.
	 */
	public int renameTarget(String targetFilePath, String newName) {
		File targetFile = new File(targetFilePath);
		String extension = "";
		if (targetFile.isFile()) {
			int dotIndex = targetFilePath.lastIndexOf(".");
			if (dotIndex >= 0) {
				extension = targetFilePath.substring(
						dotIndex,
						targetFilePath.length());
			}
		}
		if (newName.length() < 1) {
			return -1;
		}
		String parentDirectory = DataLoader.getFolderPathFromFullPath(targetFilePath);
		if (targetFile.renameTo(new File(parentDirectory + newName+ extension))) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Returns 1 when the folder is created, -2 when the name already exists, and -1 otherwise.
	 */
	@Override
	public int createDir(FileManagerActivity context,String currDir, String userKeyedName) {
		Constants.getInstance();
		currDir += ( currDir.endsWith(Constants.getInstance().SLASH.toString())) ? "" : Constants.getInstance().SLASH;
		File currPathFile = new File(currDir);
		// The document tree is used only when the folder is not writable, the card is readable,
		// and the path lies under the external storage directory. If no tree is found, a toast is
		// shown and -1 is returned.
		if(!currPathFile.canWrite() && StorageHelper.getInstance().isSdCardReadable() && currDir.startsWith(StorageHelper.getInstance().getExternalStorageDirectory())){
			DocumentFile documentDirectory = Utils.getDocumentFileFromTree(currDir);
			if (documentDirectory != null) {
				DocumentFile[] docFiles = documentDirectory.listFiles();
				if (docFiles != null) {
					for (DocumentFile docFile : docFiles) {
						if (docFile.getName().equals(userKeyedName)) {
							return -2;
						}
					}
				}else{
					return -1;
				}
				 DocumentFile createdDir = documentDirectory.createDirectory(userKeyedName);
					if(createdDir != null){
						return 1;
					}else{
						return -1;
					}
			}else{
				CustomToast.makeText(context,RingtoneApplication.getApplicationInstance().getCustomString(R.string.on_aitoorblia_nie_ltswct ) + currDir,  Toast.LENGTH_LONG).show();
			}
			
		}else{
			// Name clashes are checked by exact, case-sensitive comparison against the current
			// listing before mkdir runs.
			File[] contents = currPathFile.listFiles();
			for (File currFile : contents) {
				String currFileName = DataLoader.getFileNameFromPath(currFile.getAbsolutePath(), null);
				if (currFileName.equals(userKeyedName)) {
					return -2;
				}
			}
			File folder = new File(currDir + userKeyedName);
			boolean success = folder.mkdir();
			if (success) {
				return 1;	
			}
		}
		return -1;
	}

	/**
	 * Returns 0 on success and -1 otherwise. Content URIs are refused, because this method only
	 * works on file-system paths.
	 */
	@Override
	public int deleteTarget(String currFile, Activity context) {
		if(currFile == null){
			return -1;
		}
		if(currFile.startsWith("content://")){
			return -1;
		}
		
		File fileOrDirectory = new File(currFile);

		if (fileOrDirectory.exists()) {
			// A file is removed directly when it is writable, or through its document tree when
			// the card is readable.
			if (fileOrDirectory.isFile()) {
				if (fileOrDirectory.canWrite()) {
					fileOrDirectory.delete();
				} else if (StorageHelper.getInstance().isSdCardReadable()) {
					DocumentFile documentFileFromTree = Utils.getDocumentFileFromTree(currFile);
					if (documentFileFromTree != null && documentFileFromTree.canWrite()) {
						documentFileFromTree.delete();
					}else{
						return -1;
					}
				} else {
					return -1;
				}
				return 0;
			} else if (fileOrDirectory.isDirectory()) {
				String[] children = fileOrDirectory.list();
				// An empty directory is deleted directly or through its document tree. If both
				// fail, control falls through to the -1 below.
				if (children != null && children.length == 0) {
					if (fileOrDirectory.canWrite()) {
						fileOrDirectory.delete();
						return 0;
					} else if (StorageHelper.getInstance().isSdCardReadable() ) {
						DocumentFile documentFileFromTree = Utils.getDocumentFileFromTree(currFile);
						if (documentFileFromTree != null ) {
							if(documentFileFromTree.exists()){
								if (documentFileFromTree.canWrite()) {
									if (documentFileFromTree.delete()) return 0;
								}
							}
						
						}
					}
				}else if(children != null && children.length > 0){
					// A non-empty directory is emptied by recursion first, so the delete that
					// follows works on an empty folder. Success is judged only by whether the
					// folder still exists afterwards.
					for (int i = 0; i < children.length; i++) {
						String childname = children[i];
						Constants.getInstance();
						String filePath = fileOrDirectory.getAbsolutePath() + Constants.getInstance().SLASH+ childname;
						File file = new File(filePath);
						deleteTarget(file.getAbsolutePath(), context);
					}
					if(fileOrDirectory.exists()){
						if (fileOrDirectory.canWrite()) {
							fileOrDirectory.delete();
						} else {
							DocumentFile documentFileFromTree = Utils.getDocumentFileFromTree(fileOrDirectory.getAbsolutePath());
							if (documentFileFromTree != null) {
								if (documentFileFromTree.canWrite()) {
									documentFileFromTree.delete();
								}
							}
						}
					}
					if (!fileOrDirectory.exists()) return 0;
					
				}
			}

		}
		return -1;

	}

	@Override
	public boolean isDirectory(String absolutePath) {
		// The argument is resolved as a name relative to currentDir, the same way the comparators
		// do it.
		return new File(currentDir + absolutePath).isDirectory();
	}
	
	@Override
	protected long getFolderSize(String path) {
		// Adds up file lengths, recursing into subfolders. A path that can't be listed counts as
		// 0.
		long size = 0;
		File f = new File(path);
		File[] fileList = f.listFiles();
		if(fileList == null) return 0;

		for (File file : f.listFiles()) {
			if (file.isFile()) {
				size += file.length();
			} else {
				size += getFolderSize(file.getPath());
			}
		}
		return size;
	}

	@Override
	protected ArrayList<String> populate_list() {
		// Rebuilds mDirContent from scratch on each call. A folder that doesn't exist or can't be
		// read leaves it empty.
		if (!mDirContent.isEmpty()) {
			mDirContent.clear();
		}
		File files;
		try {
			files = new File(currentDir);
		} catch (Exception e) {
			e.printStackTrace();
			// If currentDir can't be turned into a File, the list falls back to the home folder
			// chosen by this resource.
			moveToHomeDir(RingtoneApplication.getApplicationInstance().getCustomString(R.string.mnehrrmtleeon_ymo_ia));
			files = new File(currentDir);
		}
		if (files.exists() && files.canRead()) {
			String[] names = files.list();
			int length = (names == null) ? 0 : names.length;
			for (int i = 0; i < length; i++) {
				if(!mShowHiddenFiles){
					// Names starting with '.' are left out unless mShowHiddenFiles is set.
					if (names[i].toString().charAt(0) != '.') {
						mDirContent.add(names[i]);
					}
				}else{
					mDirContent.add(names[i]);
				}
			}
			// An mSortType of -1 leaves the names in the order File.list returns them.
			if (mSortType != -1) {
				mDirContent = sortDirContent();
			}
		}
		return mDirContent;
	}

	@Override
	protected void get_dir_size(String dir) {
		File[] f = new File(dir).listFiles();
		if (f != null) {
			int count = f.length;
			for (int i = 0; i < count; i++) {
				try {
					if (f[i].isFile() && f[i].canRead()) {
						mDirSize += f[i].length();
					} else if (f[i].isDirectory() && f[i].canRead() && !isSymlink(f[i])) {
						get_dir_size(f[i].getPath());
					}
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Tells whether the given file is a symlink. The parent directory is
	 * resolved canonically first, so only the last path element is compared
	 * between its canonical and absolute forms.
	 *
	 * @throws IOException
	 */
	private boolean isSymlink(File file) throws IOException {
		File tempFile = file;
		// A file with no parent is compared as it stands.
		if (file.getParent() == null) {
			tempFile = file;
		} else {
			File parentDir = file.getParentFile().getCanonicalFile();
			tempFile = new File(parentDir, file.getName());
		}
		return !tempFile.getCanonicalFile().equals(tempFile.getAbsoluteFile());
	}
	
	@Override
	protected void search_file(String dir, String name,ArrayList<String> foundFiles) {

		File fdir = new File(dir);

		String[] list = fdir.list();
		Constants.getInstance();
		dir += dir.endsWith(Constants.getInstance().SLASH.toString()) ? "" : Constants.getInstance().SLASH;
		if (list != null && fdir.canRead()) {
			for (int i = 0, len = list.length; i < len; i++) {
				File file = new File(dir + list[i]);
				String fname = file.getName();
				if (file.isFile()&& fname.toLowerCase(Locale.ENGLISH).contains(name.toLowerCase(Locale.ENGLISH))) {
					foundFiles.add(file.getPath());
				} else if (file.isDirectory()) {
					if (fname.toLowerCase(Locale.ENGLISH).contains(name.toLowerCase(Locale.ENGLISH))) {
						foundFiles.add(file.getPath());
						
					} else if (file.canRead()) {
						Constants.getInstance();
						// dir already ends with a slash here, so subfolders are not searched when
						// the search starts at the root "/".
						if (!dir.equals(Constants.getInstance().SLASH.toString())) {
							search_file(file.getAbsolutePath(), name, foundFiles);
						}

					}
				}

			}
		}
	}
	
	@Override
	public String getMimeType(String fileLocalOrNetworkPath) {
		String extension = null;
		
		if (fileLocalOrNetworkPath.endsWith(".mp3") || fileLocalOrNetworkPath.endsWith(".wma")) {
			return "audio/mp3";
		}

		Constants.getInstance();

		Constants.getInstance();
		if (fileLocalOrNetworkPath.startsWith(Constants.getInstance().SLASH.toString())) {
			Constants.getInstance();
			fileLocalOrNetworkPath = "file://" + fileLocalOrNetworkPath;
		}

		Uri uri = Uri.parse(fileLocalOrNetworkPath);

		String scheme = uri.getScheme();

		if (scheme != null) {
			if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
				extension = RingtoneApplication.getApplicationInstance().getContentResolver().getType(uri);
			} else {
				extension = MimeTypeMap.getFileExtensionFromUrl(fileLocalOrNetworkPath);
				String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
				if (mime == null) {
					mime = URLConnection.guessContentTypeFromName(fileLocalOrNetworkPath);
				}
				extension =  mime;
				// The stream is opened and closed without being read. Any exception here is only
				// logged and doesn't change the returned type.
				try {
					InputStream inputStream = null;
					if (scheme.equals(ContentResolver.SCHEME_FILE)) {
						Constants.getInstance();
						File f = new File(fileLocalOrNetworkPath.substring("file://".length()));
						inputStream = new FileInputStream(f);
					} else {
						inputStream = new URL(fileLocalOrNetworkPath).openStream();
					}
					inputStream = new BufferedInputStream(inputStream);
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return extension;
	
	}

	@Override
	public ArrayList<String> getUrisForExternalUsage(ArrayList<String> paths) {
		ArrayList<String> processedUris = new ArrayList<String>(paths.size());
		for (int i = 0; i < paths.size(); i++) {
			Uri permanentFileUri = null;
			String path = paths.get(i);
			if(Build.VERSION.SDK_INT > 23 ){
				// The clash-free cache name is found before the copy, so it matches the name
				// copyToDirectory will write.
				String cachedName = getEditedFileNameIfSameNameExistsInCurrentDirectory(path, insternalCacheDirectory);
				copyToDirectory(path, insternalCacheDirectory ,null);
				Constants.getInstance();
				String cacheFilePath = insternalCacheDirectory + Constants.getInstance().SLASH + (cachedName != null ? cachedName : DataLoader.getFileNameFromPath(path, null));
				try {
					permanentFileUri = FileProvider.getUriForFile(RingtoneApplication.getApplicationInstance(),"com.jamendoandoutly.mainpakage.provider",new File(cacheFilePath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				permanentFileUri = Uri.parse(path);	
			}
			if (permanentFileUri != null) {
				processedUris.add(permanentFileUri.toString());
			}
		}
		return processedUris;
	}

}
