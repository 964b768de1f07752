/*
 * Gson bean for the area list reply; data.areas holds each area's id and name as Strings.
 */
package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *地区列表
 */
public class AreaInfo extends Base {
	public AreaInfoList data;

	public static class AreaInfoList implements Serializable {
		public List<AreaInfoModel> areas;

		public class AreaInfoModel implements Serializable {
			private String areaId;
			private String areaName;

			public String getAreaId() {
				return areaId;
			}

			public String getAreaName() {
				return areaName;
			}
		}
	}
}
