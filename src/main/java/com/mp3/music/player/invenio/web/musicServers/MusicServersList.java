/*
 * Single shared registry of music sources, holding parallel arrays of source identifiers and of
 * MSH instances, each instance created only when first selected. selectedServer indexes both
 * arrays, and getSelectedServer builds the chosen entry on demand through getServer, which maps an
 * identifier to JMS or YTS and falls back to JMS. Either add overload replaces the whole list and
 * builds only the selected entry.
 */
package com.mp3.music.player.invenio.web.musicServers;

import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.musicServers.jam.JMS;
import com.mp3.music.player.invenio.web.musicServers.yt.YTS;

public class MusicServersList
{

    private final String LOG_TAG = getClass().getSimpleName();

    private static MusicServersList instance;
    private String[] musicServersIdentificators;
    private MSH[] musicServers;
    private int selectedServer = 0;

    private MusicServersList()
    {

        // Starts with a single JM entry so getSelectedServer works before any add call.
        musicServers = new MSH[]{new JMS()};
        musicServersIdentificators = new String[]{SecureConstants.getInstance().JM};

    }



    public static MusicServersList getInstance()
    {
        if (instance == null)
        {
            instance = new MusicServersList();
        }
        return instance;
    }


    /**
     * No range check is made here; the index must be valid for the current arrays.
     */
    public void setSelectedServerId(int selectedServer)
    {
        this.selectedServer = selectedServer;
    }

    /**
     * A null entry is created from its identifier on first request; if that throws, a new JMS
     * takes its place.
     */
    public MSH getSelectedServer()
    {
        try
        {
            if (musicServers[selectedServer] == null)
                musicServers[selectedServer] = getServer(musicServersIdentificators[selectedServer]);
        } catch (Exception e)
        {
            e.printStackTrace();
            musicServers[selectedServer] = new JMS();
        }
        return musicServers[selectedServer];
    }

    public int getSelectedServerNumber()
    {
        return selectedServer;
    }


    /**
     * Entries other than the selected one stay null until they are selected.
     */
    public void add(String[] m)
    {
        musicServersIdentificators = m;
        musicServers = new MSH[musicServersIdentificators.length];
        musicServers[selectedServer] = getServer(musicServersIdentificators[selectedServer]);
    }

    /**
     * Codes other than JM and YT become JM, so {3, 4, 99} gives the identifiers {JM, YT, JM}; ano
     * is used only for its length.
     */
    public void add(int[] m)
    {
        musicServersIdentificators = new String[m.length];
        int[] ano = new int[m.length];
        for (int i = 0; i < m.length; i++)
        {
            switch (m[i])
            {

                case MusicServers.JM:
                {
                    ano[i] = MusicServers.JM;
                    musicServersIdentificators[i] = SecureConstants.getInstance().JM;
                    break;
                }
                case MusicServers.YT:
                {
                    musicServersIdentificators[i] = SecureConstants.getInstance().YT;
                    ano[i] = MusicServers.YT;
                    break;
                }

                default:
                {
                    ano[i] = MusicServers.JM;
                    musicServersIdentificators[i] = SecureConstants.getInstance().JM;
                }
            }


        }

        musicServers = new MSH[ano.length];
        musicServers[selectedServer] = getServer(musicServersIdentificators[selectedServer]);
    }

    /**
     * Any identifier other than JM or YT yields JMS; if the comparison throws, null is returned.
     */
    private MSH getServer(String str)
    {
        MSH mzs = null;

        try
        {
            if (str.equals(SecureConstants.getInstance().JM))
            {
                mzs = new JMS();
            } else if (str.equals(SecureConstants.getInstance().YT))
            {
                mzs = new YTS();
            } else mzs = new JMS();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return mzs;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public String[] getNames()
    {
        return musicServersIdentificators;
    }


}
