/*
 * Gson bean for one page of withdrawal records, each with a remark, an add time and an int status.
 */
package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *提现记录列表
 */
public class WithdrawalInfo extends Base {
	public WithdrawalInfoList data;

	public static class WithdrawalInfoList implements Serializable {
		public int pagecount;
		/**
		 * The records for the requested page; pagecount gives the number of pages.
		 */
		public List<WithdrawalInfoModel> info;

		public class WithdrawalInfoModel implements Serializable {
			private String remark;
			private String addTime;
			/**
			 * 2 提现成功，0 提现失败，其它为提现中
			 */
			private int status;

			public String getRemark() {
				return remark;
			}

			public String getAddTime() {
				return addTime;
			}

			public int getStatus() {
				return status;
			}
		}
	}
}
