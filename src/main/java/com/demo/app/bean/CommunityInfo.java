/*
 * Gson bean for one page of community posts; each CommunityModel carries its author, text, photo
 * list, likers and comments.
 */
package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *社区动态列表
 */
public class CommunityInfo extends Base {
	public CommunityInfoList data;

	public static class CommunityInfoList implements Serializable {
		public int pagecount;
		public List<CommunityModel> info;

		/**
		 * An inner class, not static, so serializing a CommunityModel also writes the
		 * CommunityInfoList that encloses it.
		 */
		public class CommunityModel implements Serializable {
			private String id;
			private String userName;
			private String userPic;
			private String detail;
			private String addTime;
			private List<String> photos;
			/**
			 * 点赞用户名，逗号分隔
			 */
			private String praise;
			/**
			 * Public and typed with the static CommentModel, so comments can be added to a post's
			 * list directly.
			 */
			public List<CommentInfo.CommentInfoList.CommentModel> comments;

			public String getId() {
				return id;
			}

			public String getUserName() {
				return userName;
			}

			public String getUserPic() {
				return userPic;
			}

			public String getDetail() {
				return detail;
			}

			public String getAddTime() {
				return addTime;
			}

			public List<String> getPhotos() {
				return photos;
			}

			public String getPraise() {
				return praise;
			}
		}
	}
}
