/*
 * Static helpers for the music player. They split strings, strip characters out of tokens, spot
 * text made mostly of Latin-1 accented letters, format durations, find MediaStore URIs for audio
 * paths, test folders for write access, walk a stored document tree, read static fields by
 * reflection and create notification channels. isHigherThenQApi always returns false, so
 * getUri(Entity) and pathIsWritable always take their file-path branches.
 * printStackTraceOnlyForDebug, logForDebug and writeToFile have empty bodies, so calls to them do
 * nothing.
 */
package com.mp3.music.player.invenio.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.HasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {


    private static final Object lock = new Object();

    /**
     * Widens the String hashCode, so results stay within int range; equal strings give equal ids,
     * and distinct strings can collide.
     */
    public static long getLongIdFromString(String s) {
        return s.hashCode();
    }

    /**
     * Splits on the literal separator instead of a regex. Empty pieces between separators are
     * kept, but a trailing empty piece is dropped. For example, "a,,b," split on "," gives "a",
     * "", "b": the final substring(5) is empty and is not added. An empty input gives an empty
     * array.
     */
    public static String[] splitNonRegex(String s, String separator) {
        int c = 0;
        List<String> result = new ArrayList<>();
        while (true) {
            int i = s.indexOf(separator, c);
            if (i == -1)
                break;
            result.add(s.substring(c, i));
            c = i + separator.length();
        }
        if (!s.substring(c).isEmpty())
            result.add(s.substring(c));
        return result.toArray(new String[0]);
    }

    /**
     * The digits give removal positions 0, 2 and 5, applied one after another to each
     * space-separated token as it shrinks. For example, "abcdefgh" becomes "bcdefgh", then
     * "bcefgh", then "bcefg". A position is skipped when it lies past the last character, or when
     * the token contains & or %. Because && binds tighter than ||, it is also skipped when the
     * token contains \' and the position lies after it. Tokens are rejoined with single spaces.
     */
    public static String decryptString(String encrypted) {
        StringBuilder tracksString = new StringBuilder();
        int seqq[] = new int[3];
        String seqString = "025";
        for (int i = 0; i < seqq.length; i++) {
            seqq[i] = seqString.charAt(i) - '0';
        }
        String tracks[] = encrypted.split(" ");
        boolean firstPass = true;
        for (String track : tracks) {
            for (int i = 0; i < seqq.length; i++) {
                if (seqq[i] > track.length() - 1 || track.contains("&") || track.contains("%") ||
                        track.contains("\\'") && seqq[i] > track.indexOf("\\'")) {
                    continue;
                }
                track = track.substring(0, seqq[i]) + track.substring(seqq[i] + 1, track.length());
            }
            if (!firstPass)
                tracksString.append(" ");
            tracksString.append(track);
            firstPass = false;
        }
        return tracksString.toString();
    }

    /**
     * Returns true as soon as the count of listed Latin-1 accented letters exceeds half the
     * trimmed length, using integer division. For example, in "ÀÁb" the limit is 1 and the second
     * character pushes the count to 2. Empty or blank input gives false.
     */
    public static boolean isBadCyrillic(String s) {
        int count = 0;
        int max = s.trim().length() / 2;
        for (char c : s.trim().toCharArray()) {
            if ("ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõöøùúûüýþÿ".contains(c + ""))
                count++;
            if (count > max)
                return true;
        }
        return false;
    }

    public static boolean isHigherThenQApi(){
        return false;
    }

    public static boolean doesPackagePresentOnDevice(String app) {
        PackageManager pm = RingtoneApplication.getApplicationInstance().getPackageManager();
        boolean app_installed = false;
        // Flags 0 asks for the basic list; the loop needs an exact package-name match.
        List<ApplicationInfo> list = pm.getInstalledApplications(0);
        for (ApplicationInfo item : list)
            if (item.packageName.equals(app)) {
                app_installed = true;
                break;
            }
        return app_installed;
    }

    public static void printStackTraceOnlyForDebug(Throwable throwable){
    }

    public static boolean checkIsSDCardRoot(Uri path) {
        String docId;
        // Android version >= Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            docId = DocumentsContract.getTreeDocumentId(path);
        } else {
            docId = path.toString();
        }
        // True only for the external-storage documents authority when the document id lacks
        // "primary". For example, an id like "primary:Music" gives false, while a volume id such
        // as "1234-5678:" gives true.
        return ("com.android.externalstorage.documents".equals(path.getAuthority()) && !docId.contains("primary"));
    }

    public static Uri getUri(Entity it) {
        Uri ret;
        if(isHigherThenQApi()) {
            ret = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, it.getLongId());
        }else{
            ret =  getUri(it.getPath());
            if(ret == null)
                ret = Uri.fromFile(new File(it.getPath()));
        }

        return ret;

    }
    public static Uri getUri(long id) {
        return ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Uses hh:mm:ss from one hour (3,600,000 ms) upward, otherwise mm:ss. For example, 3,725,000
     * ms gives 01:02:05 and 125,000 ms gives 02:05. Hours do not wrap, so 90,000,000 ms gives
     * 25:00:00.
     */
    public static String convertMiliseconds(long millis) {
        if (millis >= 3600000) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        } else {
            return String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        }
    }

    public static Uri getUri(String path) {
        Cursor ret = null;
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = RingtoneApplication.getApplicationInstance().getContentResolver();
            // The path is the LIKE pattern, so % or _ in it act as wildcards; only the first
            // matching row is used.
            ret = resolver.query(uri, new String[]{MediaStore.Audio.Media._ID},
                    "_data LIKE?",
                    new String[]{path}, null, null);
            if (ret != null && ret.moveToFirst()) {
                int column_index1 = ret.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                long id = ret.getLong(column_index1);
                return getUri(id);
            } else return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (ret != null)
                ret.close();
        }
    }

    public static boolean needDocumentPermission() {
        return !ApplicationPrefrences.getInstance().isTreeUriGranted();
    }


    public static boolean pathIsWritable(String path){
        if(isHigherThenQApi()) return true;
        File file;
        // For a path that is not a directory, the check runs on its parent folder. The probe
        // creates a uniquely named temp file there and deletes it; an IOException means the folder
        // is not writable.
        if(!new File(path).isDirectory()){
            String folderPath = DataLoader.getFolderPathFromFullPath(path);
            file = new File(folderPath, "temp.mp3");
        }else file =  new File(path+"/temp.mp3");
        try {
            File probe = File.createTempFile("temp", ".mp3", file.getParentFile());
            probe.delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void showErrorDialog(HasMenuItemActivity context, Entity entity, String message){
        // The entity name is appended in parentheses only when an entity is given.
        String append = entity == null ? "" : " ("+entity.getName()+")";
        context.showCustomDialog(new CustomDialog(context)
                .setTitle(context.getCustomString(R.string.rrero)+" "+append)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(context.getCustomString(R.string.nuoe_ctbtalnc),
                        (dialog, which) -> dialog.dismiss())
        );
    }

    @Nullable
    public static DocumentFile getDocumentFileFromTree(String path){
        String treeUri = ApplicationPrefrences.getInstance().getTreeUri();
        if(treeUri != null) {
            Uri t_uri = Uri.parse(treeUri);
            DocumentFile tree = DocumentFile.fromTreeUri(RingtoneApplication.getApplicationInstance(), t_uri);

            if(path != null) {
                if(path.startsWith("file://"))
                    path = path.substring(7);
                String[] parts = path.split("/");
                for (String i : parts)
                    if( !i.equals("")){
                        DocumentFile f = tree.findFile(i);
                        if(f == null)
                            continue;
                        if(f.isDirectory())
                            tree = f;
                        else if(f.isFile())
                            return f;
                    }
            }
            return tree;
        } else return null;
    }

    /**
     * Reads a static field by reflection. On any failure, the fallback depends on clazz: "" for
     * String.class, -1 for int.class, and null otherwise.
     */
    public static Object getStaticDeclaredField(String className, String fieldName, Class clazz){
        Object ret = null;
        try {
            ret = Class.forName(className).getDeclaredField(fieldName).get(null);
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
            if(clazz == String.class)
                ret = "";
            else if(clazz == int.class)
                ret = -1;
        }
        return ret;
    }

    /**
     * Only on API 26 and later, and only when channel is null, creates a low-importance channel
     * with the given id and registers it. Otherwise the argument is returned unchanged. The Object
     * type keeps NotificationChannel out of the signature.
     */
    public static Object resolveNotificationChannel(Object channel, String channelId, NotificationManager mNotificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel == null) {
            NotificationManager notificationManager = mNotificationManager;
            if (notificationManager == null)
                notificationManager = (NotificationManager)RingtoneApplication.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, "dnc_name", importance);
            mChannel.setDescription("dnc_description");
            mChannel.enableLights(true);

            notificationManager.createNotificationChannel(mChannel);
            channel = mChannel;
        }
        return channel;
    }

    public static void logForDebug(String tag, String message){
    }
    public static void writeToFile(String message){
    }

}
