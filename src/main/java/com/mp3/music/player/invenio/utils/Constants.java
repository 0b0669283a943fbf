/*
 * Gathers string and size constants in one lazily created object reached through getInstance.
 * Several fields are aliases that copy an earlier field's value.
 */
package com.mp3.music.player.invenio.utils;

public class Constants
{
	/**
	 * Set on the first getInstance call and reused after that; the private constructor leaves
	 * getInstance as the only way to get an object.
	 */
	private static Constants instance;

	public final String FILE = "file://";
	public final String INTENT_TEXT_TYPE = "text/plain";
	public final String SONG_URI = "song_uri";
	public final String PATH = "path";
	public final String AUDIO_TYPE = "audio/*";
	public final String AUDIO_MP3_TYPE = "audio/mp3";
	public final String ACCESS_DENIED = "denied";
	public final String IMAGE_TYPE = "image/*";
	public final String MP3_EXTENSION = ".mp3";
	public final String WMA_EXTENSION = ".wma";
	public final String WEBM_EXCTENSION = ".webm";
	public final String WEB_SEARCH_SUFFIX = "A";
	public final String UTF8 = "UTF-8";
	public final String PATH_DELIMITER = "/";
	/**
	 * Built from PATH_DELIMITER, giving "/cachedmedia/"; INTERNAL_STORAGE_FOLDER likewise becomes
	 * "emulated/0".
	 */
	public final String CACHED_MEDIA_FOLDER = PATH_DELIMITER + "cachedmedia" + PATH_DELIMITER;
	public final String INTERNAL_STORAGE_FOLDER = "emulated" + PATH_DELIMITER + "0";
	public final String WEBM_EXTENSION = ".webm";
	public final String M4A_EXTENSION = ".m4a";
	/**
	 * Unlike the entries above, MP4_EXTENSION and FLV_EXTENSION hold the bare extension with no
	 * leading dot.
	 */
	public final String MP4_EXTENSION = "mp4";
	public final String FLV_EXTENSION = "flv";
	public final String ARRAY_DELIMITER = "|";
	public final int KB = 1024;
	public final String DRAWABLE_RESOURCE_TYPE = "drawable";
	public final String DRAWABLE = DRAWABLE_RESOURCE_TYPE;
	public final String SLASH = PATH_DELIMITER;
	public final String FILE_SEPARATOR = PATH_DELIMITER;
	public final String UTF_8 = UTF8;
	public final String ENCODING = UTF8;
	public final String DENY_TREE_URI = ACCESS_DENIED;
	public final int BYTES = KB;
	/**
	 * Sizes in bytes: MG is 1024 × 1024 = 1,048,576 and GB is 1,073,741,824, which still fits in
	 * an int (max 2,147,483,647); one more factor of KB would overflow.
	 */
	public final int MG = KB * KB;
	public final int GB = KB * KB * KB;
	/**
	 * Copied from StorageHelper so callers can read volume ids through the same object.
	 */
	public final int VOLUME_INTERNAL = StorageHelper.INTERNAL_VOLUME;
	public final int VOLUME_EXTERNAL = StorageHelper.EXTERNAL_VOLUME;

	private Constants()
	{
	}

	public static Constants getInstance()
	{
		if (instance == null)
			instance = new Constants();

		return instance;
	}

}
