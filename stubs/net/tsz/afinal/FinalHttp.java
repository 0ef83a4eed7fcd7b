/*
 * Stand-in for afinal's FinalHttp, which no registry serves: a small HTTP client with the
 * members this app calls. Each request runs on a thread of its own; its callbacks come back
 * on the main thread. An HTTP error or a failed connection calls onFailure.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {
	private Handler handler = new Handler(Looper.getMainLooper());
	private String charset = "utf-8";

	/** The charset that response bodies of get are decoded with. */
	public void configCharset(String charset) {
		this.charset = charset;
	}

	/** Fetches url; onSuccess gets the body as a String. */
	public void get(String url, AjaxCallBack<Object> callBack) {
		request(url, null, callBack);
	}

	/** Saves what url serves to the file target; onSuccess gets that File. */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		request(url, new File(target), callBack);
	}

	private <T> void request(final String url, final File target, final AjaxCallBack<T> callBack) {
		callBack.onStart();
		new Thread() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					code = conn.getResponseCode();
					if (code >= 400) {
						throw new IOException("HTTP " + code + " for " + url);
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = conn.getInputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					in.close();
					Object result = target;
					if (target == null) {
						result = body.toString(charset);
					} else {
						FileOutputStream out = new FileOutputStream(target);
						body.writeTo(out);
						out.close();
					}
					final T t = (T) result;
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(t);
						}
					});
				} catch (final IOException e) {
					final int errorNo = code;
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
