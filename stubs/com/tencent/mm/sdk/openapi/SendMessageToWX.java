/* Stand-in for the WeChat SDK's send request, which no registry serves. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		/** To a friend. */
		public static final int WXSceneSession = 0;
		/** To Moments. */
		public static final int WXSceneTimeline = 1;
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
