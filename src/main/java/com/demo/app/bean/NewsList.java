/*
 * Turns a JSON reply into News items. Each element of data.course maps course_id, name, pic and
 * addtime to id, title, first picture URL and publish time.
 */
package com.demo.app.bean;

import com.demo.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * *资讯列表对象
 */
public class NewsList extends Base {

	private int catalog;
	private int pageSize;
	private int newsCount;
	private List<News> newslist = new ArrayList<News>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getNewsCount() {
		return newsCount;
	}

	public List<News> getNewslist() {
		return newslist;
	}

	/**
	 * A null jsonObject gives an empty list with newsCount 0. A missing key or non-string value
	 * makes org.json throw JSONException, which is passed on to the caller.
	 */
	public static NewsList parse(JSONObject jsonObject) throws IOException,
	AppException, JSONException {
		NewsList list = new NewsList();
       
     
		if (jsonObject != null) {

			            // The count equals the array length, so 5 courses give newsCount 5 and 5
			            // list entries in array order.
			            list.newsCount = jsonObject.getJSONObject("data").getJSONArray("course").length();
				for(int i=0;i<list.newsCount;i++){
					
					    JSONObject jsonObj = jsonObject.getJSONObject("data").getJSONArray("course").getJSONObject(i);
						News news = new News();
						news.setId(jsonObj.getString("course_id"));
						news.setTitle(jsonObj.getString("name"));
						news.setFirstPicUrl(jsonObj.getString("pic"));
						news.setPublishTime(jsonObj.getString("addtime"));
						list.newslist.add(news);
				}

		}

		return list;
	}
}
