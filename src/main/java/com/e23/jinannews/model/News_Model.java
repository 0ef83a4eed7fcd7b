package com.e23.jinannews.model;

import java.util.List;

/** One item of a category's feed. */
public class News_Model {
	private String id;
	private String title;
	private String url;
	private String thumb;
	private String description;
	private String copyfrom;
	private String inputtime;
	private List<Image> images;

	public News_Model(String id, String title, String url, String thumb,
			String description, String copyfrom, String inputtime,
			List<Image> images) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.thumb = thumb;
		this.description = description;
		this.copyfrom = copyfrom;
		this.inputtime = inputtime;
		this.images = images;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/** The thumbnail's URL, or the empty string when the item has none. */
	public String getThumb() {
		return thumb;
	}

	public String getDescription() {
		return description;
	}

	public String getCopyfrom() {
		return copyfrom;
	}

	public String getInputtime() {
		return inputtime;
	}

	/** The item's picture set: exactly three makes a row of three images. */
	public List<Image> getImages() {
		return images;
	}

	public static class Image {
		private String url;

		public Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
