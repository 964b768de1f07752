/*
 * Gson bean for the two disability reads in ApiRequests; data holds the pass state, the remaining
 * free calls and the vip flag as ints.
 */
package com.demo.app.bean;

import java.io.Serializable;

/**
 * *残疾人认证信息
 */
public class DisabilityInfo extends BaseData {
	public DisabilityInfoModel data;

	public static class DisabilityInfoModel implements Serializable {
		private int ispass;
		/**
		 * 剩余的免费通话次数
		 */
		private int leftcount;
		private int isvip;

		public int getIspass() {
			return ispass;
		}

		public int getLeftcount() {
			return leftcount;
		}

		public int getIsvip() {
			return isvip;
		}
	}
}
