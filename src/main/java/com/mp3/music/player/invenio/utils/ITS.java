/*
 * Queries the iTunes Search endpoint for up to five music tracks matching a free-text term. Each
 * hit becomes an ITSItem holding artist, album, track, genre and an enlarged cover URL.
 * getMatchImageUrlList runs the whole request synchronously and returns an empty list rather than
 * null on any failure.
 */
package com.mp3.music.player.invenio.utils;

import android.graphics.Bitmap;

import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ITS implements Serializable
{
	private final String BASE_URL = "https://itunes.apple.com/search?term=";
	private final String URL_PARAMS = "&entity=musicTrack&limit=5";

	private final String JSON_RESULTS = "results";
	private final String JSON_ARTIST_NAME = "artistName";
	private final String JSON_ALBUM_NAME = "collectionName";
	private final String JSON_TRACK_NAME = "trackName";
	private final String JSON_GENRE_NAME = "primaryGenreName";
	private final String JSON_ARTWORK_URL = "artworkUrl100";
	/**
	 * Artwork links carry their pixel size in the path, so replacing 100x100 with 500x500 in a
	 * returned URL asks for the larger image.
	 */
	private final String JSON_ARTWORK_ORIGIN_SIZE = "100x100";
	private final String JSON_ARTWORK_FINAL_SIZE = "500x500";

	/**
	 * Because the class is not static, each item refers to its enclosing ITS, so serializing an
	 * item also writes that ITS object.
	 */
	public class ITSItem implements Serializable
	{
		public String artist;
		public String album;
		public String track;
		public String genre;
		public String coverUrl;
		/**
		 * Transient, so serialization keeps only the text fields and a deserialized item has a
		 * null bitmap.
		 */
		public transient Bitmap bitmap;

		ITSItem(String artist, String album, String track, String genre, String coverUrl)
		{
			this.artist = artist;
			this.album = album;
			this.track = track;
			this.genre = genre;
			this.coverUrl = coverUrl;
		}

	}

	public ArrayList<ITSItem> getMatchImageUrlList(String query)
	{
		final ArrayList<ITSItem> matches = new ArrayList<>();
		HttpURLConnection connection = null;
		BufferedReader reader = null;

		String debugMsg = "|: " + query;
		try
		{
			// The term is URL-encoded, so spaces and symbols in a song title cannot break the
			// query string; on Android this blocking call must run off the main thread, otherwise
			// the exception is caught below and the list comes back empty.
			URL url = new URL(BASE_URL + URLEncoder.encode(query, SecureConstants.getInstance().UTF8) + URL_PARAMS);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(false);
			connection.setDoInput(true);
			connection.setRequestMethod(SecureConstants.getInstance().GET);
			connection.setConnectTimeout(10000);

			int responseCode = connection.getResponseCode();
			debugMsg += "  resp: " + responseCode;

			// Any status other than 200 skips parsing and returns the empty list.
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), SecureConstants.getInstance().UTF8));
				StringBuilder sb = new StringBuilder();
				String line;

				while ((line = reader.readLine()) != null)
				{
					sb.append(line);
				}

				JSONObject jsonObject = new JSONObject(sb.toString());
				JSONArray results = jsonObject.getJSONArray(JSON_RESULTS);

				for (int i = 0; i < results.length(); i++)
				{
					JSONObject item = results.getJSONObject(i);
					// getString throws when a key is missing, which ends the loop through the
					// outer catch: items added before that result are kept and later ones are
					// lost.
					String itsArtist = item.getString(JSON_ARTIST_NAME);
					String itsAlbum = item.getString(JSON_ALBUM_NAME);
					String itsTrack = item.getString(JSON_TRACK_NAME);
					String itsGenre = item.getString(JSON_GENRE_NAME);
					String itsArtworkUrl = item.getString(JSON_ARTWORK_URL).replace(JSON_ARTWORK_ORIGIN_SIZE, JSON_ARTWORK_FINAL_SIZE);

					if (!itsArtworkUrl.isEmpty())
						matches.add(new ITSItem(itsArtist, itsAlbum, itsTrack, itsGenre, itsArtworkUrl));
				}
			}
		}
		catch (Exception e)
		{
			e.getMessage();
			Utils.printStackTraceOnlyForDebug(e);
		}
		finally
		{
			// Close failures are swallowed so they cannot stop the list already built from being
			// returned.
			try
			{
				if (reader != null)
					reader.close();
				if (connection != null)
					connection.disconnect();
			}
			catch (Exception ignored)
			{
			}
		}

		return matches;
	}
}
