/* Stand-in for Baidu's Frontia statistics, which no registry serves: it records nothing. */
package com.baidu.frontia.api;

import android.content.Context;

import com.baidu.mobstat.SendStrategyEnum;

public class FrontiaStatistics {

	public void setReportId(String reportId) {
	}

	public void setAppDistributionChannel(String channel) {
	}

	public void start(SendStrategyEnum strategy, int delay, int interval, boolean wifiOnly) {
	}

	public void pageviewStart(Context context, String page) {
	}

	public void pageviewEnd(Context context, String page) {
	}
}
