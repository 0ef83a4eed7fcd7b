package com.e23.jinannews.utils;

import com.e23.jinannews.model.News_Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * Reads a feed page: a JSON array of items, each with id, title and url, and optionally
	 * thumb, description, copyfrom, inputtime and images (an array of objects with url).
	 * An unreadable page gives an empty list.
	 */
	public static List<News_Model> parseJsonBackStr(String str) {
		List<News_Model> list = new ArrayList<News_Model>();
		try {
			JSONArray items = new JSONArray(str);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				List<News_Model.Image> images = new ArrayList<News_Model.Image>();
				JSONArray imgs = item.optJSONArray("images");
				for (int j = 0; imgs != null && j < imgs.length(); j++) {
					images.add(new News_Model.Image(imgs.getJSONObject(j).getString("url")));
				}
				list.add(new News_Model(item.getString("id"), item.getString("title"),
						item.getString("url"), item.optString("thumb"),
						item.optString("description"), item.optString("copyfrom"),
						item.optString("inputtime"), images));
			}
		} catch (JSONException e) {
			list.clear();
		}
		return list;
	}
}
