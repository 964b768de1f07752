/*
 * Gson bean for one page of services; each entry gives a remark and a cost, with cost kept as a
 * String exactly as it arrives.
 */
package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *可开通的服务列表
 */
public class ServiceInfo extends Base {
	public ServiceInfoList data;

	public static class ServiceInfoList implements Serializable {
		public int pagecount;
		public List<ServiceInfoModel> services;

		public class ServiceInfoModel implements Serializable {
			private String remark;
			private String cost;

			public String getRemark() {
				return remark;
			}

			public String getCost() {
				return cost;
			}
		}
	}
}
