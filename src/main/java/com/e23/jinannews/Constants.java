package com.e23.jinannews;

public class Constants {

	public static class Config {
		/** The distribution channel reported to the statistics service. */
		public static final String CHANNEL = "e23";
		/** The screen width in pixels, set by MainActivity at start. */
		public static int s_width;
	}
}
