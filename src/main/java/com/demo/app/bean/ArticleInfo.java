/*
 * Gson bean for one page of articles: data.pagecount and data.article, each article with an id,
 * title, image, page address and add time, all as Strings.
 */
package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *文章列表
 */
public class ArticleInfo extends Base {
	public ArticleInfoList data;

	public static class ArticleInfoList implements Serializable {
		/**
		 * Number of pages reported by the server for the requested page size.
		 */
		public int pagecount;
		public List<ArticleInfoModel> article;

		public class ArticleInfoModel implements Serializable {
			private String id;
			private String title;
			private String img;
			/**
			 * 文章页面的地址
			 */
			private String content;
			private String addTime;

			public String getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getImg() {
				return img;
			}

			public String getContent() {
				return content;
			}

			public String getAddTime() {
				return addTime;
			}
		}
	}
}
