/*
 * Serializable style data whose getTotalCount sums the count of every Style row once and caches
 * the result.
 */
package com.lorvilio.jxtp.mobile;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GoodsStyleInfo implements Serializable {

	public List<Style> stylelist;

	public Map<String, List<String>> style1;
	public Map<String, List<String>> style2;

	private int totalCount = -1;

	public int getTotalCount() {
		// -1 means the total has not been computed yet. A null list yields 0, counts 2 and 3 yield
		// 5, and later changes to the list are ignored.
		if (totalCount == -1) {
			totalCount = 0;
			if (stylelist != null) {
				for (Style style : stylelist) {
					totalCount = totalCount + style.count;
				}
			}
		}
		return totalCount;
	}

	public static final class Style {

		public String nID;

		public String mulspec1Name;
		public String mulspec1Value;

		public String mulspec2Name;
		public String mulspec2Value;

		public int count;
	}
}
