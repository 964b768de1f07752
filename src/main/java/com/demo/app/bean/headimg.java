/*
 * Gson bean for both image uploads; data.filepath is the path the server returned for the file.
 */
package com.demo.app.bean;

import java.io.Serializable;

/**
 * *图片上传结果
 */
public class headimg extends Base {
	public HeadImgModel data;

	public static class HeadImgModel implements Serializable {
		private String filepath;

		public String getFilepath() {
			return filepath;
		}
	}
}
