/*
 * Properties set that is filled at construction with the ten user.* keys that
 * AppContext.loadUserInfo reads and clearUserSession removes. The mobile number comes from its own
 * argument and the rest comes from the model.
 */
package com.demo.app;

import com.demo.app.bean.UserInfo.UserInfoModel;

import java.util.Properties;

/**
 * 用户信息的配置文件
 */
public final class UserProperties extends Properties {

	/**
	 * The context, mobile and model are kept on the instance next to the copied values.
	 */
	final AppContext context;
	final String mobile;
	final UserInfoModel model;

	public UserProperties(final AppContext context, final String mobile, final UserInfoModel model) {
		this.context = context;
		this.mobile = mobile;
		this.model = model;
		//通过javabean把数据绑定到properties里面。
		this.setProperty("user.mobile", mobile);
		// For object values, String.valueOf turns null into the text "null", which loadUserInfo
		// later reads back as that text rather than as empty; a number such as userType 2 is
		// stored as "2".
		this.setProperty("user.userid", String.valueOf(model.getUserId()));
		this.setProperty("user.userType", String.valueOf(model.getUserType()));
		this.setProperty("user.isPass", String.valueOf(model.getIsPass()));
		this.setProperty("user.token", String.valueOf(model.getToken()));
		this.setProperty("user.name", String.valueOf(model.getUserName()));
		this.setProperty("user.photo", String.valueOf(model.getPhoto()));
		this.setProperty("user.score", String.valueOf(model.getScore()));
		this.setProperty("user.VisitNumLastTime", String.valueOf(model.getVisitNumLastTime()));
		this.setProperty("user.isonline", String.valueOf(model.getIsOnline()));
	}

}
