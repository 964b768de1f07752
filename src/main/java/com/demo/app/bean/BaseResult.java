package com.demo.app.bean;

/**
 * *接口返回结果，code 直接读取
 */
public class BaseResult {
	public int code;
}
