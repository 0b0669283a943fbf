package com.mp3.music.player.invenio.keyvalue;

import java.util.HashMap;

public class KeyValueParser
{

	// Each entry is "key@@@value"; a missing value is stored as an empty string
	public void parsePairs(String[] data, HashMap<String, String> map)
	{
		String key;
		String value;

		for (String item : data)
		{
			if (!item.isEmpty())
			{
				// split drops trailing empty strings, so "key@@@" yields one element and the value
				// stays empty; extra "@@@" segments beyond the second are ignored.
				String[] datas = item.split("@@@");
				key = datas[0];
				value = "";

				try
				{
					value = datas[1];
				}
				catch (Exception e)
				{
				}

				// A later entry with the same key overwrites the earlier one.
				map.put(key, value);
			}
		}
	}
}
