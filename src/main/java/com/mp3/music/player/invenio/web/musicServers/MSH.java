/*
 * Base type for music search sources. Subclasses fetch the track list, take search tags and a
 * mode, report seek and search support, cancel requests and supply an id; the base gives empty
 * search-mode defaults and stream helpers. parseStringFromCustomStream reads one field from a
 * response stream up to a delimiter and returns it URL-decoded and HTML-unescaped, and
 * skipStrimToChar skips ahead to a delimiter. errorMessage is handed out once by getErrorMessage.
 */
package com.mp3.music.player.invenio.web.musicServers;

import android.content.Context;
import android.os.Build;
import android.text.Html;

import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.RequestManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public abstract class MSH
{
    private final String LOG_TAG = getClass().getSimpleName();
    public static final int SEARCH_CUSTOM = 10000;
    public static final int SEARCH_POPULARITY = 10001;
    protected String urlString;
    protected String errorMessage;
    protected StringBuilder debugger = new StringBuilder();
    protected String lastSearchTag = null;
    protected int lastSearchMode = -1;
    protected CustomHttpClient client;

    public MSH()
    {
    }

    public abstract ListHolder getTrackList(final RequestManager manager) throws IOException;

    /**
     * These defaults return empty arrays, and getSearchModeByAdapterPosition returns mode 0, for
     * sources without selectable search modes.
     */
    public String[] getSearchModesTitleStringArray(Context context)
    {
        return new String[0];
    }

    public String[] getSearchExtraModesTitleStringArray(Context context)
    {
        return new String[0];
    }

    public String[] getSearchModeTags(Context context, int position)
    {
        return new String[0];
    }

    /**
     * URL-encodes in UTF-8, so "a b&c" becomes "a+b%26c"; if encoding throws, the text is returned
     * unchanged.
     */
    protected String convertTags(String original)
    {
        try
        {
            original = URLEncoder.encode(original, Constants.getInstance().UTF_8);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return original;
    }

    public abstract void setSearchTags(String tags, int searchMode);

    public abstract boolean hasSearchProperties();

    public abstract boolean supportPlayerSeek();

    public abstract void cancelRequest();

    /**
     * Read-once: the message is cleared, so a second call returns null until a new error is
     * stored.
     */
    public String getErrorMessage()
    {
        String ans = errorMessage;
        errorMessage = null;
        return ans;
    }


    public int getSearchModeByAdapterPosition(int position)
    {
        return 0;
    }

    public abstract int getId();

    public String updateTrackTags(Track track, int position)
    {
        return null;
    }

    /**
     * Reads until stopChar, which is consumed but not kept, or until bufferSize bytes are held;
     * reaching end of stream first returns null. With stopChar '|', the input "Rock%20%26amp%3B
     * Roll|" becomes "Rock &amp; Roll" after URL decoding and "Rock & Roll" after fromHtml. If URL
     * decoding throws, the undecoded text is returned.
     */
    protected String parseStringFromCustomStream(InputStream inputStream, char stopChar, int bufferSize) throws IOException
    {

        String ansString;
        byte buff[] = new byte[bufferSize];
        int counter = 0;
        do
        {
            int b = inputStream.read();
            if (b == stopChar)
            {
                break;
            } else
            {
                buff[counter] = (byte) b;
                if (b == -1)
                {
                    return null;
                }
            }
            counter++;
            if (counter == buff.length)
            {
                break;
            }
        } while (true);


        // Copies only the bytes actually read, so the string has no trailing zero bytes.
        byte[] buff2 = new byte[counter];
        for (int i = 0; i < buff2.length; i++)
        {
            buff2[i] = buff[i];
        }

        ansString = new String(buff2, Constants.getInstance().UTF_8);

        try
        {
            ansString = URLDecoder.decode(ansString, Constants.getInstance().UTF_8);
            ansString = fromHtml(ansString).toString();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return ansString;
    }


    /**
     * Consumes bytes up to and including the first stopChar or backupStopChar and returns 1, or
     * returns -1 at end of stream.
     */
    protected int
    skipStrimToChar(InputStream inputStream, char stopChar, char backupStopChar) throws IOException
    {
        do
        {

            int b = inputStream.read();
            if (b == stopChar || b == backupStopChar)
            {
                return 1;
            } else if (b == -1)
            {
                return -1;
            }
        } while (true);
    }

    /**
     * A null source or a failing conversion gives Entity.NO_NAME. Above API 23 the overload with
     * FROM_HTML_MODE_LEGACY is used; older releases use the single-argument form.
     */
    protected String fromHtml(String source)
    {
        String ans = Entity.NO_NAME;
        try
        {
            if (source == null)
            {
                ans = Entity.NO_NAME;
            } else
            {
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M)
                {
                    ans = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY).toString();
                } else
                    ans = Html.fromHtml(source).toString();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return ans;
    }

    public String getDebugger()
    {
        return debugger.toString();
    }
}
