/*
 * Holds the nine colors of the active theme, chosen by a numeric id: ids 0 to 5 read fixed color
 * resources from the application, while any larger id becomes CUSTOM and reads each color from a
 * string of decimal integers joined by a delimiter. The constructor splits that string and pads an
 * eight-entry list to nine. initValues then fills every field through one lookup method per color,
 * and each lookup falls back to a resource when no string was given. Setters change only the
 * in-memory fields. saveColorScheme writes the id, and for CUSTOM a rebuilt string, through
 * GlobalPreferences, then reloads the fields from that string.
 */
package com.mp3.music.player.invenio.preferences;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;

import java.util.Arrays;

public class ColorScheme {

    /**
     * Preset ids matched by every lookup switch; any id above DOWNLOADER_DARK is folded into
     * CUSTOM before a lookup runs.
     */
    public final int INDIGO = 0;
    public final int GREEN = 1;
    public final int PURPLE = 2;
    public final int ORANGE = 3;
    public final int GREY = 4;
    public final int DOWNLOADER_DARK = 5;
    public static final int CUSTOM = 6;

    /**
     * Slot of each color inside the split description. getColorSchemeString appends the fields in
     * exactly this order, so these indices and that writer must change together.
     */
    private final int PRIMARY_COLOR = 0;
    private final int PRIMARY_DARK_COLOR = 1;
    private final int PRIMARY_TEXT_COLOR = 2;
    private final int SECONDARY_TEXT_COLOR = 3;
    private final int ACCENT_COLOR = 4;
    private final int PRIMARY_LIGHT_COLOR = 5;
    private final int APPBAR_TEXT_COLOR = 6;
    private final int BACKGROUND_COLOR = 7;
    private final int PLAYER_BACKGROUND_COLOR = 8;
    /**
     * Separator written between colors and passed to String.split. A negative ARGB int such as
     * -16777216 holds a lone '-', never the full sequence, so it splits cleanly.
     */
    private final String DELIMITER = "@-@";

    private RingtoneApplication appInstance;
    /**
     * Split description kept after construction and reused by a forced changeColorScheme and by
     * saveColorScheme. It is null when the stored description was empty.
     */
    private String[] values;

    private int id;

    /**
     * Cached colors as packed ARGB ints. Getters return these directly and never re-read
     * resources.
     */
    private int primaryColor;
    private int primaryDarkColor;
    private int primaryTextColor;
    private int secondaryTextColor;
    private int accentColor;
    private int primaryLightColor;
    private int appBarTextColor;
    private int backgroundColor;
    private int playerBackgroundColor;

    /**
     * An empty colors string leaves values null, so a CUSTOM scheme then takes every color from
     * the resource fallbacks. A non-empty string with fewer than eight entries, or with any
     * non-integer entry, makes the CUSTOM lookups throw.
     */
    ColorScheme(int id, String colors) {
        appInstance = RingtoneApplication.getApplicationInstance();
        this.id = id;
        values = null;
        if (!colors.isEmpty()){
            values = colors.split(DELIMITER);
            // older descriptions have no player background; reuse the background color
            if (values.length == 8) {
                values = Arrays.copyOf(values, 9);
                values[8] = values[7];
            }
        }
        // Ids 6 and up all become CUSTOM. Negative ids are left as they are, and they reach the
        // default branch of every lookup just as CUSTOM does.
        if (this.id > 5) {
            this.id = CUSTOM;
        }
        // Uses the normalized id, not the raw argument, so an id such as 9 reads the custom
        // values.
        initValues(this.id, values);
    }

    /**
     * Each lookup is independent of the others, so the order of these calls does not affect the
     * result.
     */
    private void initValues(int id, String[] values) {
        primaryColor = getPrimaryColor(id, values);
        primaryDarkColor = getPrimaryDarkColor(id ,values);
        primaryLightColor = getPrimaryLightColor(id, values);
        accentColor = getAccentColor(id, values);
        primaryTextColor = getPrimaryTextColor(id, values);
        secondaryTextColor = getSecondaryTextColor(id, values);
        appBarTextColor = getAppBarTextColor(id, values);
        playerBackgroundColor = getPlayerBackgroundColor(id, values);
        backgroundColor = getBackgroundColor(id, values);
    }

    /**
     * Returns true only when the raw id differs from the current one, compared before folding, so
     * passing 9 while already at CUSTOM (6) still reports a change. Without force only the id
     * moves, and the color fields keep their old values until a later forced call, or
     * saveColorScheme for CUSTOM, runs initValues.
     */
    public boolean changeColorScheme(int id, boolean force) {
        if (id != this.id) {
            this.id = id;
            if (this.id > 5) {
                this.id = CUSTOM;
            }
            if (force) {
                // Reuses the stored split values, so switching back to CUSTOM restores the last
                // loaded custom colors, or the resource fallbacks when none were loaded.
                initValues(this.id, values);
            }
            return true;
        }
        return false;
    }

    public int getAppBarTextColor() {
        return appBarTextColor;
    }

    /**
     * Setters other than setPrimaryColor touch only their own field. Nothing reaches storage until
     * saveColorScheme runs.
     */
    public void setAppBarTextColor(int appBarTextColor) {
        this.appBarTextColor = appBarTextColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getPlayerBackgroundColor() {
        return playerBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setPlayerBackgroundColor(int backgroundColor) {
        this.playerBackgroundColor = backgroundColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    /**
     * Adds 0.4 × 255 = 102 to each RGB channel, capped at 255. For example, an accent of (0, 150,
     * 200) becomes (102, 252, 255).
     */
    public int getLightAccentColor() {
        return lightenColor(accentColor, 0.4f);
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * A different primary color also regenerates both derived shades, overwriting any dark or
     * light color set earlier. The same value leaves them untouched. Example: primary (100, 50,
     * 200) gives dark (80, 40, 160) and, after adding 204 per channel with a cap, light (255, 254,
     * 255).
     */
    public void setPrimaryColor(int primaryColor) {
        if (this.primaryColor != primaryColor) {
            this.primaryColor = primaryColor;
            primaryDarkColor = darkenColor(this.primaryColor, 0.8f);
            primaryLightColor = lightenColor(this.primaryColor, 0.8f);
        }
    }

    public int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public void setPrimaryDarkColor(int primaryDarkColor) {
        this.primaryDarkColor = primaryDarkColor;
    }

    public int getPrimaryLightColor() {
        return primaryLightColor;
    }

    public void setPrimaryLightColor(int primaryLightColor) {
        this.primaryLightColor = primaryLightColor;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public void setSecondaryTextColor(int secondaryTextColor) {
        this.secondaryTextColor = secondaryTextColor;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public void setPrimaryTextColor(int primaryTextColor) {
        this.primaryTextColor = primaryTextColor;
    }

    /**
     * Each preset id reads its own resource. The default branch serves CUSTOM and any unmatched
     * id: it parses the stored slot, or falls back to the DOWNLOADER_DARK resource when no
     * description exists.
     */
    private int getPrimaryColor(int id, String[] values) {
        int color;
        switch (id) {
            case INDIGO:
                color = appInstance.getResources().getColor(R.color.primaryIndigo);
                break;
            case GREEN:
                color = appInstance.getResources().getColor(R.color.primaryGreen);
                break;
            case PURPLE:
                color = appInstance.getResources().getColor(R.color.primaryPurple);
                break;
            case ORANGE:
                color = appInstance.getResources().getColor(R.color.primaryOrange);
                break;
            case GREY:
                color = appInstance.getResources().getColor(R.color.primaryGrey);
                break;
            case DOWNLOADER_DARK:
                color = appInstance.getResources().getColor(R.color.colorDownloaderPrimary);
                break;
            default:
                if (values != null) {
                    // Integer.parseInt accepts the signed decimal form written by
                    // getColorSchemeString, e.g. "-16777216" for opaque black.
                    color = Integer.parseInt(values[PRIMARY_COLOR]);
                } else {
                    color = appInstance.getResources().getColor(R.color.colorDownloaderPrimary);
                }
                break;
        }
        return color;
    }

    /**
     * Same pattern as getPrimaryColor, reading the PRIMARY_DARK_COLOR slot for custom schemes.
     */
    private int getPrimaryDarkColor(int id, String[] values) {
        int color;
        switch (id) {
            case INDIGO:
                color = appInstance.getResources().getColor(R.color.primaryIndigoDark);
                break;
            case GREEN:
                color = appInstance.getResources().getColor(R.color.primaryGreenDark);
                break;
            case PURPLE:
                color = appInstance.getResources().getColor(R.color.primaryPurpleDark);
                break;
            case ORANGE:
                color = appInstance.getResources().getColor(R.color.primaryOrangeDark);
                break;
            case GREY:
                color = appInstance.getResources().getColor(R.color.primaryGreyDark);
                break;
            case DOWNLOADER_DARK:
                color = appInstance.getResources().getColor(R.color.colorDownloaderPrimaryDark);
                break;
            default:
                if (values != null) {
                    color = Integer.parseInt(values[PRIMARY_DARK_COLOR]);
                } else {
                    color = appInstance.getResources().getColor(R.color.colorDownloaderPrimaryDark);
                }
                break;
        }
        return color;
    }

    /**
     * Same pattern as getPrimaryColor, reading the PRIMARY_LIGHT_COLOR slot for custom schemes.
     */
    private int getPrimaryLightColor(int id, String[] values) {
        int color;
        switch (id) {
            case INDIGO:
                color = appInstance.getResources().getColor(R.color.primaryIndigoLight);
                break;
            case GREEN:
                color = appInstance.getResources().getColor(R.color.primaryGreenLight);
                break;
            case PURPLE:
                color = appInstance.getResources().getColor(R.color.primaryPurpleLight);
                break;
            case ORANGE:
                color = appInstance.getResources().getColor(R.color.primaryOrangeLight);
                break;
            case GREY:
                color = appInstance.getResources().getColor(R.color.primaryGreyLight);
                break;
            case DOWNLOADER_DARK:
                color = appInstance.getResources().getColor(R.color.colorDownloaderPrimaryLight);
                break;
            default:
                if (values != null) {
                    color = Integer.parseInt(values[PRIMARY_LIGHT_COLOR]);
                } else {
                    color = appInstance.getResources().getColor(R.color.colorDownloaderPrimaryLight);
                }
                break;
        }
        return color;
    }

    /**
     * Same pattern as getPrimaryColor, reading the ACCENT_COLOR slot for custom schemes.
     */
    private int getAccentColor(int id, String[] values) {
        int color;
        switch (id) {
            case INDIGO:
                color = appInstance.getResources().getColor(R.color.indigoAccent);
                break;
            case GREEN:
                color = appInstance.getResources().getColor(R.color.greenAccent);
                break;
            case PURPLE:
                color = appInstance.getResources().getColor(R.color.purpleAccent);
                break;
            case ORANGE:
                color = appInstance.getResources().getColor(R.color.orangeAccent);
                break;
            case GREY:
                color = appInstance.getResources().getColor(R.color.greyAccent);
                break;
            case DOWNLOADER_DARK:
                color = appInstance.getResources().getColor(R.color.colorDownloaderAccent);
                break;
            default:
                if (values != null) {
                    color = Integer.parseInt(values[ACCENT_COLOR]);
                } else {
                    color = appInstance.getResources().getColor(R.color.colorDownloaderAccent);
                }
                break;
        }
        return color;
    }

    /**
     * The five light presets share one text color. DOWNLOADER_DARK has no case here, so it parses
     * the stored custom values when a description exists and uses the shared resource otherwise.
     */
    private int getPrimaryTextColor(int id, String[] values) {
        int color;
        switch (id) {
            case INDIGO:
            case GREEN:
            case PURPLE:
            case ORANGE:
            case GREY:
                color = appInstance.getResources().getColor(R.color.primary_text);
                break;
            default:
                if (values != null) {
                    color = Integer.parseInt(values[PRIMARY_TEXT_COLOR]);
                } else {
                    color = appInstance.getResources().getColor(R.color.primary_text);
                }
                break;
        }
        return color;
    }

    private int getSecondaryTextColor(int id, String[] values) {
        int color;
        switch (id) {
            case INDIGO:
            case GREEN:
            case PURPLE:
            case ORANGE:
            case GREY:
                color = appInstance.getResources().getColor(R.color.secondary_text);
                break;
            default:
                if (values != null) {
                    color = Integer.parseInt(values[SECONDARY_TEXT_COLOR]);
                } else {
                    color = appInstance.getResources().getColor(R.color.secondary_text);
                }
                break;
        }
        return color;
    }

    /**
     * As with the text colors, the presets share white, and DOWNLOADER_DARK takes the default
     * branch.
     */
    private int getAppBarTextColor(int id, String[] values) {
        int color;
        switch (id) {
            case INDIGO:
            case GREEN:
            case PURPLE:
            case ORANGE:
            case GREY:
                color = appInstance.getResources().getColor(R.color.white);
                break;
            default:
                if (values != null) {
                    color = Integer.parseInt(values[APPBAR_TEXT_COLOR]);
                } else {
                    color = appInstance.getResources().getColor(R.color.white);
                }
                break;
        }
        return color;
    }

    /**
     * The presets use a transparent player background. DOWNLOADER_DARK takes the default branch
     * and so may read a stored value.
     */
    private int getPlayerBackgroundColor(int id, String[] values) {
        int color;
        switch (id) {
            case INDIGO:
            case GREEN:
            case PURPLE:
            case ORANGE:
            case GREY:
                color = appInstance.getResources().getColor(android.R.color.transparent);
                break;
            default:
                if (values != null) {
                    color = Integer.parseInt(values[PLAYER_BACKGROUND_COLOR]);
                } else {
                    color = appInstance.getResources().getColor(android.R.color.transparent);
                }
                break;
        }
        return color;
    }

    /**
     * The presets share one resource here too, and DOWNLOADER_DARK again reaches the default
     * branch.
     */
    private int getBackgroundColor(int id, String[] values) {
        int color;
        switch (id) {
            case INDIGO:
            case GREEN:
            case PURPLE:
            case ORANGE:
            case GREY:
                color = appInstance.getResources().getColor(R.color.selection_border);
                break;
            default:
                if (values != null) {
                    color = Integer.parseInt(values[BACKGROUND_COLOR]);
                } else {
                    color = appInstance.getResources().getColor(R.color.selection_border);
                }
                break;
        }
        return color;
    }

    /**
     * Returns a new array on each call, in the order primary, accent, app bar text.
     */
    public int[] getPrimaryGroupColor() {
        return new int[]{primaryColor, accentColor, appBarTextColor};
    }

    /**
     * Returns a new array in the order primary text, secondary text, player background.
     */
    public int[] getPlayerGroupColor() {
        return new int[]{primaryTextColor, secondaryTextColor, playerBackgroundColor};
    }

    /**
     * Scales each RGB channel by value and keeps alpha. With a value below 1 the 255 cap never
     * binds, e.g. 200 × 0.8 = 160.
     */
    private int darkenColor(int color, float value) {
        int alpha = Color.alpha(color);
        int red = Math.round(Color.red(color) * value);
        int green = Math.round(Color.green(color) * value);
        int blue = Math.round(Color.blue(color) * value);
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    /**
     * Adds a fixed 255 × value to each channel instead of mixing toward white, so dark and bright
     * channels rise by the same amount until they reach 255.
     */
    private int lightenColor(int color, float value) {
        int alpha = Color.alpha(color);
        int red = Math.round(Color.red(color) + (255 * value));
        int green = Math.round(Color.green(color) + (255 * value));
        int blue = Math.round(Color.blue(color) + (255 * value));
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    /**
     * Scales only alpha. An opaque color (alpha 255) with value 0.5 comes out at alpha 128,
     * because Math.round(127.5f) is 128.
     */
    public int adjustAlpha(int color, float value) {
        int alpha = Math.round(Color.alpha(color) * value);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Persists first. For CUSTOM it then re-splits the string it just wrote and rebuilds every
     * field, so values matches what is stored. For a preset the stored description becomes empty,
     * while the in-memory values array is kept.
     */
    public void saveColorScheme() {
        GlobalPreferences.getInstance().saveColorScheme(id, getColorSchemeString());
        if (id == CUSTOM) {
            values = getColorSchemeString().split(DELIMITER);
            initValues(id, values);
        }
    }

    /**
     * Joins the nine fields in slot order with no trailing separator, so splitting in the
     * constructor yields exactly nine entries.
     */
    private String getColorSchemeString() {
        if (id != CUSTOM) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(primaryColor);
        sb.append(DELIMITER);
        sb.append(primaryDarkColor);
        sb.append(DELIMITER);
        sb.append(primaryTextColor);
        sb.append(DELIMITER);
        sb.append(secondaryTextColor);
        sb.append(DELIMITER);
        sb.append(accentColor);
        sb.append(DELIMITER);
        sb.append(primaryLightColor);
        sb.append(DELIMITER);
        sb.append(appBarTextColor);
        sb.append(DELIMITER);
        sb.append(backgroundColor);
        sb.append(DELIMITER);
        sb.append(playerBackgroundColor);
        return sb.toString();
    }

    public int getId() {
        return id;
    }

    /**
     * Luminance runs from 0 to 1, and anything under 0.5 counts as dark: pure black gives 0, white
     * gives 1.
     */
    public boolean isDark(int color) {
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    /**
     * Judges only backgroundColor, not playerBackgroundColor.
     */
    public boolean isDarkBackground() {
        return isDark(backgroundColor);
    }
}
