/*
 * Plain holder for a news item's id, title, first picture address and publish time, filled only
 * through its setters.
 */
package com.demo.app.bean;

/**
 * *资讯
 */
public class News {
	private String id;
	private String title;
	private String firstPicUrl;
	private String publishTime;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFirstPicUrl(String firstPicUrl) {
		this.firstPicUrl = firstPicUrl;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
}
