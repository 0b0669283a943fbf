/*
 * Holds app-wide settings kept in two SharedPreferences files, a main one and a separate one for
 * the first-launch flag. The constructor reads each value once into fields, and the getters return
 * those cached fields. Setters write through setInt and then update the cache. Subclasses supply
 * the colour scheme, background image, scanner parameters and the first-launch test.
 */
package com.mp3.music.player.invenio.preferences;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.util.Map;

public abstract class AbstractGlobalPreferences
{
	public static final String PREFS_NAME = "s_p_p";
	private final String LAUNCH_PREF_NAME = "l_p_n";
	
	protected final String PAGER_POSITION = "PP";
	protected final String PLAYER_MODE = "PM";
	
	
	protected final String ALBUMS_SORT_MODE = "alb_s_m";
	protected final String ARTISTS_SORT_MODE = "art_s_m";
	protected final String TRACKS_SORT_MODE = "ltr_s_m";
	protected final String FOLDERS_SORT_MODE = "fol_s_m";

	protected final String FIRST_LAUNCH = "FL";
	
	protected final String VERSION_CODE = "vrsn_cd";
	
	protected SharedPreferences prefs;
	protected SharedPreferences launchPrefs;
	
	protected int viewPagerPosition;
	protected int playerMode;
	
	protected int albumSortMode;
	protected int artistSortMode;
	protected int trackSortMode;
	protected int folderSortMode;
	
	protected int firstLaunch;
	
	private int versionCode;

	
	protected AbstractGlobalPreferences()
	{
		// Mode 0 is Context.MODE_PRIVATE. Both files are opened through the application instance,
		// so that instance must be available before any subclass is built.
		prefs            = RingtoneApplication.getApplicationInstance().getSharedPreferences(PREFS_NAME, 0);
		launchPrefs = RingtoneApplication.getApplicationInstance().getSharedPreferences(LAUNCH_PREF_NAME, 0);
		
		viewPagerPosition = prefs.getInt(PAGER_POSITION, 0);
		playerMode       = prefs.getInt(PLAYER_MODE, 3);
		
		albumSortMode  = prefs.getInt(ALBUMS_SORT_MODE, 1);
		artistSortMode = prefs.getInt(ARTISTS_SORT_MODE, 1);
		trackSortMode  = prefs.getInt(TRACKS_SORT_MODE, 2);
		folderSortMode = prefs.getInt(FOLDERS_SORT_MODE, 1);
		
		firstLaunch = prefs.getInt(FIRST_LAUNCH, 0);
		
		// Zero means the main file holds no flag, so the launch file is read instead. A nonzero
		// value is copied to the launch file and removed from the main file. For example, 114
		// found in the main file ends up only in the launch file.
		if(firstLaunch == 0)
		{
			firstLaunch = launchPrefs.getInt(FIRST_LAUNCH, 0);
		}
		else
		{
			// move the first-launch flag from the main prefs to the launch prefs
			Editor e = launchPrefs.edit();
			e.putInt(FIRST_LAUNCH, firstLaunch);
			e.apply();
			
			Editor pE = prefs.edit();
			pE.remove(FIRST_LAUNCH);
			pE.apply();
		}
		
		// Defaults to -1 when never stored, so isNewVersion reports true on the first run.
		versionCode = prefs.getInt(VERSION_CODE, -1);
	}
	
	public int getFolderssSortMode(){ return folderSortMode; }
	public void setFoldersSortMode(int mode){ folderSortMode = setInt(FOLDERS_SORT_MODE, mode); }

	
	public abstract ColorScheme getColorScheme();
	public abstract boolean isUseBackgroundImage();
	public abstract int getBackgroundImageId();
	
    public SharedPreferences getPreferences() { return prefs; }
    
    public int getViewPagerPosition(){ return viewPagerPosition < 0 ? 0 : viewPagerPosition;}
    
    public int getPlayerMode(){ return playerMode; }
    public void setPlayerMode(int mode)
    {
    	playerMode = setInt(PLAYER_MODE, mode);
    }
    
    public abstract String getScannerParams();
    
    public int getAlbumsSortMode(){ return albumSortMode; }
    public void setAlbumsSortMode(int mode)
    {
    	albumSortMode = setInt(ALBUMS_SORT_MODE, mode);
    }
    
    public int getArtistsSortMode(){ return artistSortMode; }
    public void setArtistsSortMode(int mode)
    {
    	artistSortMode = setInt(ARTISTS_SORT_MODE, mode);
    }
    
    public int getTracksSortMode(){ return trackSortMode; }
    public void setTracksSortMode(int mode)
    {
    	trackSortMode = setInt(TRACKS_SORT_MODE, mode);
    }
    
    
    public abstract boolean isFirstLaunch();
    
    public void completeFirstLaunch()
    {
    	// 114 marks the first launch as completed, while dropFirstLaunch writes 1. Only the launch
    	// file is updated, and apply makes the write asynchronous.
    	firstLaunch = 114;
    	Editor e = launchPrefs.edit();
		e.putInt(FIRST_LAUNCH, firstLaunch);
		e.apply();
    }
    
    /**
     * Uses commit, which blocks until written, unlike the apply calls elsewhere. It returns val so
     * each setter can persist and cache in one assignment.
     */
    protected int setInt(String pref, int val)
    {
    	Editor e = prefs.edit();
	    e.putInt(pref, val);
	    e.commit();
	    
	    return val;
    }
    
    public void dropFirstLaunch()
    {
    	firstLaunch = 1;
    	Editor e = launchPrefs.edit();
		e.putInt(FIRST_LAUNCH, firstLaunch);
		e.apply();
    }
    
    public boolean isNewVersion()
    {
    	// True until updateVersionCode has stored 114, including the -1 default.
    	return versionCode != 114;
    }
    
    public void updateVersionCode()
    {
    	versionCode = 114;
    	Editor e = prefs.edit();
    	e.putInt(VERSION_CODE, versionCode);
    	e.apply();
    }
    
    public Map<String, ?> convertToMap()
    {
        // Covers only the main file, so the first-launch flag kept in the launch file is not
        // included.
        return prefs.getAll();
    }

}
