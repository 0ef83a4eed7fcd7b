/* Stand-in for the WeChat SDK, which no registry serves: the WeChat app is not here. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
