/*
 * Gson bean for one page of bookings, each with a contact name, phone, address, remark, time
 * length, date and an int status.
 */
package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *预约列表
 */
public class Subscribe extends Base {
	public SubscribeList data;

	public static class SubscribeList implements Serializable {
		public int pagecount;
		public List<SubscribeModel> info;

		/**
		 * An inner class, so serializing one SubscribeModel also writes its enclosing
		 * SubscribeList with every booking in it.
		 */
		public class SubscribeModel implements Serializable {
			private String realname;
			private String mobile;
			private String address;
			private String remark;
			private String timelen;
			private String subscribeDate;
			/**
			 * 2 预约成功，其它为预约中
			 */
			private int status;

			public String getRealname() {
				return realname;
			}

			public String getMobile() {
				return mobile;
			}

			public String getAddress() {
				return address;
			}

			public String getRemark() {
				return remark;
			}

			public String getTimelen() {
				return timelen;
			}

			public String getSubscribeDate() {
				return subscribeDate;
			}

			public int getStatus() {
				return status;
			}
		}
	}
}
