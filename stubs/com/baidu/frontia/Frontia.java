/* Stand-in for Baidu's Frontia SDK, which no registry serves: statistics go nowhere. */
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaStatistics;

public class Frontia {

	public static FrontiaStatistics getStatistics() {
		return new FrontiaStatistics();
	}
}
