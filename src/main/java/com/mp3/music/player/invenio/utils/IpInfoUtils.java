/*
 * Looks up the device's country code from one of three public IP geolocation services and stores
 * it on the application object. It must run on a background thread; on the main thread it only
 * logs and returns.
 */
package com.mp3.music.player.invenio.utils;

import android.os.Looper;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class IpInfoUtils
{
	private String[] servers = { "https://tools.keycdn.com/geo.json", "https://api.myip.com", "http://www.ip-api.com/json" };

	public void getIpInfo()
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			Utils.logForDebug(getClass().getSimpleName(), "WRONG THREAD!");
			return;
		}

		HttpURLConnection conn = null;
		// The bound 3 matches the length of servers, so a server added to the array is never
		// chosen unless this bound changes too.
		int randomIndex = new Random().nextInt(3);
		String server = servers[randomIndex];
		try
		{
			conn = (HttpURLConnection) new URL(server).openConnection();
			conn.setRequestMethod(SecureConstants.getInstance().GET);
			conn.setDoInput(true);
			conn.connect();

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line;
			StringBuilder response = new StringBuilder();

			while ((line = reader.readLine()) != null)
				response.append(line);

			reader.close();

			// Each server reports the country code under a different key
			JSONObject resultObj = new JSONObject(response.toString());
			String cc;
			// isNull is true for a missing key as well as a JSON null, so the chain tries cc, then
			// countryCode, then data.geo.country_code; if all are absent the last lookup throws
			// and no country is stored.
			if (!resultObj.isNull("cc"))
				cc = resultObj.getString("cc");
			else if (!resultObj.isNull("countryCode"))
				cc = resultObj.getString("countryCode");
			else
				cc = resultObj.getJSONObject("data").getJSONObject("geo").getString("country_code");

			Utils.logForDebug(getClass().getSimpleName(), server + "  " + cc);
			RingtoneApplication.getApplicationInstance().setIpCountry(cc);
		}
		catch (Exception e)
		{
			// Any network or parse failure is only printed, leaving the application's country
			// unchanged.
			e.printStackTrace();
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}
}
