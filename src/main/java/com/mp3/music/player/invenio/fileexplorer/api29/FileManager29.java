/*
 * Implements the file explorer's storage operations over document-tree entries
 * (CustomDocumentFile) instead of plain paths: browsing, sorting, copying, deleting, creating
 * folders, searching, sizing, and zipping or unzipping. Navigation methods set the shared
 * currentDir and then call populate_list. populate_list refills the shared mDirContent list from
 * that directory, drops hidden names and sorts with one of the comparators built in
 * initSortComparators when mSortType is not -1. Byte transfers go through the application's
 * ContentResolver using each entry's URI. Failures are mostly caught, printed and turned into -1,
 * null or a skipped entry rather than thrown.
 */
package com.mp3.music.player.invenio.fileexplorer.api29;

import android.app.Activity;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.AbstractEventHandler;
import com.mp3.music.player.invenio.fileexplorer.AbstractFileManager;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.utils.StorageHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileManager29 extends AbstractFileManager<CustomDocumentFile> {

    @Override
    protected void initSortComparators() {
        // The four comparators all put directories before files first. This one then orders by
        // name, ignoring case with English rules, so "alpha" sorts before "Beta" among folders or
        // among files. If reading a name throws, the pair is reported as less-than (-1).
        alph = new Comparator<CustomDocumentFile>() {
            @Override
            public int compare(CustomDocumentFile lhs, CustomDocumentFile rhs) {
                // If both A and B are folders, we use the
                //  alphabetical approach
                if (lhs.isDirectory() && !rhs.isDirectory()) {
                    return -1;
                } else if (!lhs.isDirectory() && rhs.isDirectory()) {
                    return 1;
                }

                try {
                    String str1 = lhs.getName();
                    String str2 = rhs.getName();
                    return str1.toLowerCase(Locale.ENGLISH).compareTo(str2.toLowerCase(Locale.ENGLISH));
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }

            }
        };

        // Folders come first but compare equal to each other, so their relative order is left to
        // the sort; files are ordered by byte length, smallest first.
        size = new Comparator<CustomDocumentFile>() {
            @Override
            public int compare(CustomDocumentFile lhs, CustomDocumentFile rhs) {
                if (lhs.isDirectory() && !rhs.isDirectory()) {
                    return -1;
                } else if (!lhs.isDirectory() && rhs.isDirectory()) {
                    return 1;
                }
                // This comparison is only used for files
                if (lhs.isDirectory() && rhs.isDirectory()) {
                    return 0;
                } else {
                    return ((Long) (lhs.length())).compareTo(rhs.length());
                }
            }
        };

        // Orders files by extension and then by full name within the same extension; folders still
        // come first and are compared by name alone.
        type = (lhs, rhs) -> {
            if (lhs.isDirectory() && !rhs.isDirectory()) {
                return -1;
            } else if (!lhs.isDirectory() && rhs.isDirectory()) {
                return 1;
            }


            String s1;
            String s2;

            if (lhs.isDirectory() && rhs.isDirectory()) {
                try {
                    s1 = lhs.getName();
                    s2 = rhs.getName();
                    return s1.toLowerCase(Locale.ENGLISH).compareTo(s2.toLowerCase(Locale.ENGLISH));
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }
            try {
                s1 = lhs.getName();
                s2 = rhs.getName();
                // The extension is the text after the last dot, lower-cased. With no dot,
                // lastIndexOf gives -1 and +1 makes it 0, so the whole name is used: "readme"
                // compares as "readme" while "Song.MP3" compares as "mp3".
                s1 = s1.substring(s1.lastIndexOf(".") + 1, s1.length()).toLowerCase(Locale.ENGLISH);
                s2 = s2.substring(s2.lastIndexOf(".") + 1, s2.length()).toLowerCase(Locale.ENGLISH);
            } catch (IndexOutOfBoundsException e) {
                return 0;
            }
            int comped = s1.compareTo(s2);
            // If they are on the same category, sort them alphabetic way
            if (comped == 0) {
                try {
                    s1 = lhs.getName();
                    s2 = rhs.getName();
                    return s1.toLowerCase(Locale.ENGLISH).compareTo(s2.toLowerCase(Locale.ENGLISH));
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            } else {
                return comped;
            }
        };

        // Folders first, then by lastModified value, oldest first; folders are also ordered by
        // time among themselves.
        date = (lhs, rhs) -> {
            if (lhs.isDirectory() && !rhs.isDirectory()) {
                return -1;
            } else if (!lhs.isDirectory() && rhs.isDirectory()) {
                return 1;
            }

            return (Long.valueOf(lhs.lastModified())).compareTo(rhs.lastModified());
        };

    }

    /**
     * Resolves the named root into currentDir and lists it. When the root cannot be resolved it
     * returns null without listing and leaves currentDir null.
     */
    @Override
    public ArrayList<CustomDocumentFile> moveToHomeDir(String path) {
        currentDir = getHomeDir(path);

        if (currentDir == null)
            return null;
        else
            return populate_list();
    }

    /**
     * Maps one of the resource-defined root names to a document tree. The first two names go
     * through StorageHelper tree URIs and give null when that URI is null. The third name and any
     * other string both fall back to the default music directory.
     */
    @Override
    public CustomDocumentFile getHomeDir(String path) {
        Uri uri = null;
        if (path.equals(RingtoneApplication.getApplicationInstance().getCustomString(R.string.mnehrrmtleeon_ymo_ia))) {
            uri = StorageHelper.getInstance().getInternalStorageUri();
        } else if (path.equals(RingtoneApplication.getApplicationInstance().getCustomString(R.string.mxehrrmtleeon_ymo_ea))) {
            uri = StorageHelper.getInstance().getExternalStorageUri();
        } else if (path.equals(RingtoneApplication.getApplicationInstance().getCustomString(R.string.o_cldrie_smeomfuh))) {
            return new CustomDocumentFile(StorageHelper.getInstance().getDefaultMusicDirectory(true));
        } else {
            return new CustomDocumentFile(
                    StorageHelper.getInstance().getDefaultMusicDirectory(true)
            );
        }
        if (uri != null)
            return new CustomDocumentFile(DocumentFile.fromTreeUri(RingtoneApplication.getApplicationInstance(), uri));
        else
            return null;
    }

    /**
     * Steps up to the parent when there is one. At a root the same folder is listed again; when
     * currentDir is null, populate_list falls back to the home root.
     */
    @Override
    public ArrayList<CustomDocumentFile> getPreviousDir(AbstractEventHandler<CustomDocumentFile> callback) {
        if (currentDir != null) {
            if (currentDir.getParentFile() != null)
                currentDir = currentDir.getParentFile();
        }

        return populate_list();
    }

    /**
     * Passing a file instead of a folder lists the folder that holds it, so callers can pass
     * either kind; newDir must not be null.
     */
    @Override
    public ArrayList<CustomDocumentFile> getNextDir(CustomDocumentFile newDir, boolean topInFolder,
                                                    AbstractEventHandler<CustomDocumentFile> callback) {
        currentDir = newDir;

        if (currentDir.isFile())
            currentDir = currentDir.getParentFile();

        return populate_list();
    }

    /**
     * Copies one file or a whole folder tree into newPath and returns 0 on success or -1 on
     * failure; a target that cannot be written fails without copying anything. A folder is
     * recreated by name in the target, and each child is copied by a recursive call with the new
     * folder as its target.
     */
    @Override
    public int copyToDirectory(CustomDocumentFile current, CustomDocumentFile newPath,
                               ArrayList<CustomDocumentFile> selectedFiles) {
        OutputStream fos = null;
        InputStream fis = null;
        try {
            if (current.isFile()) {
                if (newPath.canWrite()) {
                    String name = current.getName();
                    // The new file takes the source's MIME type and name, and the bytes are
                    // streamed in 2048-byte chunks through the ContentResolver.
                    fis = RingtoneApplication.getApplicationInstance().getContentResolver().openInputStream(current.getUri());

                    CustomDocumentFile f = newPath.createFile(current.getType(), name);
                    fos = RingtoneApplication.getApplicationInstance().getContentResolver().openOutputStream(f.getUri());

                    try {
                        BufferedInputStream bis = new BufferedInputStream(fis);
                        int inByte;
                        byte[] buf = new byte[2048];
                        while ((inByte = bis.read(buf, 0, buf.length)) != -1) {
                            fos.write(buf, 0, inByte);
                        }

                        RingtoneApplication.getApplicationInstance().getContentResolver().refresh(
                                current.getUri(),
                                null,
                                null
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    } finally {
                        // Both streams are closed here whether the copy finished or threw. Each
                        // close has its own try, so a failing close does not stop the other.
                        try {
                            if (fos != null) fos.close();
                        } catch (Exception ignored) {

                        }
                        try {
                            fis.close();
                        } catch (Exception ignored) {

                        }
                    }
                } else
                    return -1;
            } else if (current.isDirectory()) {

                if (newPath.canWrite()) {
                    CustomDocumentFile f = newPath.createDirectory(current.getName());
                    CustomDocumentFile[] files = current.listFiles();

                    // A failed child sets the result to -1 but the loop keeps going, so the
                    // remaining children are still copied before the failure is reported.
                    int result = 0;
                    for (CustomDocumentFile file : files) {
                        if (copyToDirectory(file, f, selectedFiles) != 0) result = -1;
                    }
                    if (result != 0) return -1;
                } else
                    return -1;

            }

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reduces a path to its bare file name via DataLoader and returns it; no existing-name check
     * or renaming happens here.
     */
    @Override
    public String getEditedFileNameIfSameNameExistsInCurrentDirectory(String filePath, String newFilePath) {
        if (filePath.contains(File.separator))
            filePath = DataLoader.getFileNameFromPath(filePath, null);

        return filePath;
    }

    /**
     * Unpacks every entry of sourceZip under destinationDir and returns destinationDir even when
     * reading the archive fails. An IOException on one entry is printed and extraction moves on to
     * the next entry.
     */
    @Override
    public CustomDocumentFile extractZipFiles(CustomDocumentFile sourceZip, CustomDocumentFile destinationDir) {
        try {

            InputStream fis = RingtoneApplication.getApplicationInstance().getContentResolver().openInputStream(sourceZip.getUri());
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fis);
            ZipInputStream zis = new ZipInputStream(bufferedInputStream);
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[10000];
            while ((ze = zis.getNextEntry()) != null) {
                try {
                    // Both slash styles become File.separator, so an entry written as a\b/c.mp3
                    // creates the same folder chain as a/b/c.mp3.
                    String fileName = ze.getName().replace("\\", File.separator).replace("/", File.separator);
                    int index = fileName.lastIndexOf(File.separator);

                    // every entry is resolved relative to the destination directory
                    CustomDocumentFile newPath = destinationDir;
                    if (index >= 0) {
                        String[] folders = fileName.split(File.separator);
                        for (int i = 0; i < folders.length; i++) {
                            // Every path part except the last is a folder to find or create. The
                            // last part is a folder only for directory entries: "a/b/c.mp3" walks
                            // into a and b and leaves c.mp3 for the file step.
                            if (i != folders.length - 1 || ze.isDirectory()) {
                                CustomDocumentFile file = newPath.findFile(folders[i]);
                                if (file == null) {
                                    // create directory
                                    newPath = newPath.createDirectory(folders[i]);
                                } else {
                                    newPath = file;
                                }
                            }
                        }
                    }

                    if (!ze.isDirectory()) {
                        fileName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                        String originalFileName = fileName;
                        int iteration = 0;
                        // Taken names get a counter prefix until one is free: with song.mp3 and
                        // (1) song.mp3 present, the new file becomes (2) song.mp3.
                        while (newPath.findFile(fileName) != null) {
                            // file exist, add a number
                            fileName = "(" + (++iteration) + ") " + originalFileName;
                        }
                        // The MIME type is guessed from the extension by getMimeType(String).
                        CustomDocumentFile newFile = newPath.createFile(getMimeType(fileName), fileName);
                        OutputStream fileOutputStream = RingtoneApplication.getApplicationInstance().getContentResolver().openOutputStream(newFile.getUri());

                        BufferedOutputStream bufferOutStream =
                                new BufferedOutputStream(fileOutputStream);
                        // getSize returns -1 when the entry declares no uncompressed size, and the
                        // loop treats that as no limit.
                        long size = ze.getSize();
                        long totalRead = 0;
                        // Copying stops at the end of the entry's data or, when a size is
                        // declared, once that uncompressed size has been written.
                        while ((count = zis.read(buffer, 0, buffer.length)) > 0 && (size < 0 || totalRead < size)) {
                            bufferOutStream.write(buffer, 0, count);
                            totalRead += (long) count;
                        }
                        bufferOutStream.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }

            fis.close();
            bufferedInputStream.close();
            zis.close();
        } catch (
                IOException e) {
            e.printStackTrace();
        }

        return destinationDir;
    }

    /**
     * Writes source, a file or a folder, into a new "<name>.zip" created beside it in its parent
     * folder. Returns that entry on success or null after any exception. Closing the
     * ZipOutputStream writes the archive's central directory, so the zip is only complete after
     * that close.
     */
    @Override
    public CustomDocumentFile createZipFile(FileManagerActivity activity, CustomDocumentFile source) {
        String zipFileName = source.getName() + ".zip";

        try {
            CustomDocumentFile zipFile = source.getParentFile().createFile("application/zip", zipFileName);

            OutputStream fos = RingtoneApplication.getApplicationInstance().getContentResolver().openOutputStream(zipFile.getUri());
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fos, 2048));

            zip_folder(source, "", zipOutputStream);
            zipOutputStream.close();
            return zipFile;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // error creating zip
        return null;

    }


    /**
     * Adds srcFile to the archive under parentPath and recurses into folders. A folder gets its
     * own entry ending in "/", and its children are named under it: folder Music holding a.mp3
     * yields entries "Music/" and "Music/a.mp3". putNextEntry closes any entry still open, and the
     * closeEntry at the end closes the current one if it is still open.
     */
    private void zip_folder(CustomDocumentFile srcFile, String parentPath, ZipOutputStream zStream) throws IOException {
        byte[] buf = new byte[2048];
        int len;
        if (srcFile.isFile()) {
            zStream.putNextEntry(new ZipEntry(parentPath + srcFile.getName()));
            BufferedInputStream in = new BufferedInputStream(
                    RingtoneApplication.getApplicationInstance().getContentResolver().openInputStream(srcFile.getUri()));
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                zStream.write(buf, 0, len);
            }
            in.close();
        } else if (srcFile.isDirectory()) {
            String str = srcFile.getName();
            str = parentPath + str + "/";
            zStream.putNextEntry(new ZipEntry(str));
            CustomDocumentFile[] directories = srcFile.listFiles();

            if (directories.length > 0) {
                for (CustomDocumentFile file : directories) {
                    zip_folder(file, str, zStream);
                }
            }
        }

        zStream.closeEntry();
    }

    /**
     * Returns 1 when the folder was created, -2 when any child of where already has that name, and
     * -1 when where is not writable, cannot be listed, or createDirectory returns null.
     */
    @Override
    public int createDir(FileManagerActivity activity, CustomDocumentFile where, String name) {

        if (where.canWrite()) {
            // verify if a file with same name exists
            CustomDocumentFile[] files = where.listFiles();
            if (files != null) {
                for (CustomDocumentFile file : files) {
                    if (file.getName().equals(name)) return -2;
                }
                CustomDocumentFile f = where.createDirectory(name);
                return f != null ? 1 : -1;
            }

            return -1;
        }

        return -1;
    }

    /**
     * Returns 0 if the delete succeeded and -1 otherwise, including when the target cannot be
     * written. The URI is read before deleting so the refresh can still name the removed entry.
     */
    @Override
    public int deleteTarget(CustomDocumentFile deleteTarget, Activity activity) {
        int temp = -1;
        if (deleteTarget.canWrite()) {
            Uri uri = deleteTarget.getUri();
            boolean result = deleteTarget.delete();
            temp = result ? 0 : -1;
            RingtoneApplication.getApplicationInstance().getContentResolver().refresh(uri, null, null);
        }

        return temp;
    }

    @Override
    public boolean isDirectory(CustomDocumentFile file) {
        return file.isDirectory();
    }

    /**
     * Rebuilds the shared mDirContent from currentDir and returns it. When currentDir is null it
     * resolves the home root named by the first resource string instead. An unreadable directory
     * yields an empty list.
     */
    @Override
    protected ArrayList<CustomDocumentFile> populate_list() {
        if (!mDirContent.isEmpty()) {
            mDirContent.clear();
        }

        if (currentDir == null)
            return moveToHomeDir(RingtoneApplication.getApplicationInstance().getCustomString(R.string.mnehrrmtleeon_ymo_ia));

        if (currentDir.canRead()) {
            CustomDocumentFile[] list = currentDir.listFiles();

            for (CustomDocumentFile aList : list) {
                // Hidden entries are those whose name starts with '.', and they are kept only when
                // mShowHiddenFiles is set.
                if (!mShowHiddenFiles) {
                    if (aList.getName().charAt(0) != '.')
                        mDirContent.add(aList);
                } else mDirContent.add(aList);
            }

            // -1 means no sort; any other mSortType goes to the inherited sortDirContent, whose
            // result replaces the list.
            if (mSortType != -1) {
                mDirContent = sortDirContent();
            }
        }

        return mDirContent;
    }

    /**
     * Adds the byte length of every readable file below f onto the mDirSize field, recursing into
     * readable folders. It never resets mDirSize, so the total builds on whatever the field held.
     * A child that throws is printed and skipped.
     */
    @Override
    protected void get_dir_size(CustomDocumentFile f) {
        CustomDocumentFile[] files = f.listFiles();

        if (files != null) {
            for (CustomDocumentFile blob : files) {
                try {
                    if (blob.isFile() && blob.canRead()) {
                        mDirSize += blob.length();
                    } else if (blob.isDirectory() && blob.canRead()) {
                        get_dir_size(blob);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects entries below dir whose name contains key, ignoring case. A matching folder is
     * added but not searched further, while a non-matching readable folder is searched
     * recursively. With key "rock", a folder named Rock is returned and its contents are not
     * scanned.
     */
    @Override
    protected void search_file(CustomDocumentFile dir, String key, ArrayList<CustomDocumentFile> results) {
        CustomDocumentFile[] list = dir.listFiles();
        for (CustomDocumentFile custRef : list) {
            if (custRef.isFile() && custRef.getName().toLowerCase().contains(key.toLowerCase()))
                //file matched
                results.add(custRef);
            else if (custRef.isDirectory()) {
                if (custRef.getName().toLowerCase().contains(key.toLowerCase())) {
                    //folder found
                    results.add(custRef);
                } else if (custRef.canRead())
                    search_file(custRef, key, results);
            }
        }
    }

    @Override
    public String getMimeType(CustomDocumentFile customRef) {
        return customRef.getType();
    }

    /**
     * Looks up the MIME type for the text after the last dot; without a dot the whole string is
     * used as the extension. MimeTypeMap returns null for unknown extensions.
     */
    public String getMimeType(String filePath) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf(".") + 1));
    }

    /**
     * Document-tree folders always report size 0 here.
     */
    @Override
    protected long getFolderSize(CustomDocumentFile f) {
        return 0;
    }

    @Override
    public ArrayList<CustomDocumentFile> getUrisForExternalUsage(ArrayList<CustomDocumentFile> input) {
        return input;
    }
}
