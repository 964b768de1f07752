package com.demo.app.bean;

import java.io.Serializable;

/**
 * *社区评论
 */
public class CommentInfo {

	public static class CommentInfoList {

		/**
		 * Static, since the adapters create one for a comment just typed.
		 */
		public static class CommentModel implements Serializable {
			public String commentid;
			public String username;
			public String comment;

			public String getCommentid() {
				return commentid;
			}

			public String getUserName() {
				return username;
			}

			public String getComment() {
				return comment;
			}
		}
	}
}
