/* Stand-in for Baidu statistics' send strategies, which no registry serves. */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	SET_TIME_INTERVAL
}
