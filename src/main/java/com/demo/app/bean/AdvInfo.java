/*
 * Gson bean for the ad list reply: code and msg from Base, plus data.advs, where each ad has a
 * name, an image and a url read through getters.
 */
package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *广告列表
 */
public class AdvInfo extends Base {
	public AdvInfoList data;

	public static class AdvInfoList implements Serializable {
		public List<AdvInfoModel> advs;

		public class AdvInfoModel implements Serializable {
			private String advName;
			private String img;
			private String url;

			public String getAdvName() {
				return advName;
			}

			public String getImg() {
				return img;
			}

			public String getUrl() {
				return url;
			}
		}
	}
}
