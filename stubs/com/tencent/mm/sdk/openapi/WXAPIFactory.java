/*
 * Stand-in for the WeChat SDK, which no registry serves. The WeChat app is not here: sendReq
 * hands nothing over and logs what it was given under the tag WXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				Log.i("WXAPI", "sendReq scene=" + req.scene + " url=" + msg.mediaObject.webpageUrl
						+ " title=" + msg.title + " description=" + msg.description
						+ " thumb=" + msg.thumbData.length + " bytes");
				return false;
			}
		};
	}
}
