/*
 * Gson bean for getServiceLogList; data carries the three record lists, the three rating counts
 * and the page count.
 */
package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *服务记录：list1 当天，list2 本周，list3 一周以前；eval1 差评、eval2 中评、eval3 好评数
 */
public class ServiceLog extends Base {
	public ServiceLogList data;

	public static class ServiceLogList implements Serializable {
		public int pagecount;
		public int eval1;
		public int eval2;
		public int eval3;
		public List<ServiceLogModel> list1;
		public List<ServiceLogModel> list2;
		public List<ServiceLogModel> list3;

		/**
		 * Static and with setters for timeName and timeType, so a title row can be made with new
		 * ServiceLogModel() and placed between records without an enclosing list object.
		 */
		public static class ServiceLogModel implements Serializable {
			private String remark;
			private String eva;
			private String timeName;
			/**
			 * "1000" marks a section title row.
			 */
			private String timeType;

			public String getRemark() {
				return remark;
			}

			public String getEva() {
				return eva;
			}

			public String getTimeName() {
				return timeName;
			}

			public void setTimeName(String timeName) {
				this.timeName = timeName;
			}

			public String getTimeType() {
				return timeType;
			}

			public void setTimeType(String timeType) {
				this.timeType = timeType;
			}
		}
	}
}
