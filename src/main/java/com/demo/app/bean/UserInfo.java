/*
 * Gson bean for login and user-info replies; data holds the account, its type and certification
 * state, the tokens and the balance. The setters let code update a stored copy, and Gson fills
 * each field by its exact name.
 */
package com.demo.app.bean;

import java.io.Serializable;

/**
 * *用户信息
 */
public class UserInfo extends Base {
	public UserInfoModel data;

	public static class UserInfoModel implements Serializable {
		private String userId;
		private String userName;
		private String mobile;
		/**
		 * 1 残疾人用户，3 翻译员（教师），4 单位
		 */
		private int userType;
		/**
		 * 认证状态：0 未填写，1 已填写资料，2 审核中，3 审核通过，其它为未通过
		 */
		private int isPass;
		private String token;
		/**
		 * Has a getter but no setter, so within this class it is set only by parsing.
		 */
		private String nimToken;
		private String photo;
		private String score;
		/**
		 * Spelled with a capital V because Gson's default naming maps it to the JSON key with that
		 * same spelling; renaming it stops that value from being parsed.
		 */
		private String VisitNumLastTime;
		private int isOnline;
		/**
		 * Read-only here, like leftCount and nimToken.
		 */
		private float balance;
		/**
		 * 剩余的免费通话次数
		 */
		private int leftCount;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		/**
		 * mobile can be set but has no getter in this class.
		 */
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public int getUserType() {
			return userType;
		}

		public void setUserType(int userType) {
			this.userType = userType;
		}

		public int getIsPass() {
			return isPass;
		}

		public void setIsPass(int isPass) {
			this.isPass = isPass;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getNimToken() {
			return nimToken;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public String getVisitNumLastTime() {
			return VisitNumLastTime;
		}

		public void setVisitNumLastTime(String visitNumLastTime) {
			this.VisitNumLastTime = visitNumLastTime;
		}

		public int getIsOnline() {
			return isOnline;
		}

		public void setIsOnline(int isOnline) {
			this.isOnline = isOnline;
		}

		public float getBalance() {
			return balance;
		}

		public int getLeftCount() {
			return leftCount;
		}
	}
}
