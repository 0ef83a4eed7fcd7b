package com.e23.jinannews.utils;

import android.os.Environment;

import java.io.File;

/** The app's picture folder on external storage, where images to share are downloaded. */
public class PictureUtil {

	/** Makes the folder if it is missing, and returns it. */
	public static File getAlbumDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "jinannews");
		dir.mkdirs();
		return dir;
	}

	/** The folder's path, ending in a separator. */
	public static String getAlbumPath() {
		return getAlbumDir().getAbsolutePath() + File.separator;
	}
}
