/*
 * Gson bean for getUserLevelList; data.levels lists each level's number, evaluation count, time
 * length text and remark.
 */
package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *翻译员等级说明
 */
public class UserLevelInfo extends Base {
	public UserLevelInfoList data;

	public static class UserLevelInfoList implements Serializable {
		public List<UserLevelInfoModel> levels;

		/**
		 * An inner class, so each UserLevelInfoModel keeps a reference to the UserLevelInfoList it
		 * belongs to.
		 */
		public class UserLevelInfoModel implements Serializable {
			private int levelNum;
			private int evalNum;
			private String timeLen;
			private String remark;

			public int getLevelNum() {
				return levelNum;
			}

			public int getEvalNum() {
				return evalNum;
			}

			public String getTimeLen() {
				return timeLen;
			}

			public String getRemark() {
				return remark;
			}
		}
	}
}
