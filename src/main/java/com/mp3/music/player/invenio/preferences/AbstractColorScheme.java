/*
 * Declares what a colour scheme must supply: an id, a background colour with a dark-background
 * flag, primary, accent, text and player colours, and a helper for adjusting a colour's alpha.
 */
package com.mp3.music.player.invenio.preferences;

public abstract class AbstractColorScheme
{
	public static final int ID_USE_BACKGROUND_COLOR = -2;
	public abstract int getId();
	
	public abstract int getBackgroundColor();

	public abstract boolean isDarkBackground();
	
	public abstract int getPrimaryColor();
	public abstract int getPrimaryDarkColor();
	public abstract int getPrimaryLightColor();
	
	public abstract int getAccentColor();
	
	public abstract int getAppBarTextColor();
	public abstract int getPrimaryTextColor();
	public abstract int getSecondaryTextColor();
	
	public abstract int getPlayerBackgroundColor();
	

	public abstract int adjustAlpha(int color, float adjustBy);
}
