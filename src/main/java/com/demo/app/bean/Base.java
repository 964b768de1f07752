package com.demo.app.bean;

import java.io.Serializable;

/**
 * *接口返回的基础信息：code 10000 为成功，其它 code 时 msg 为提示
 */
public class Base implements Serializable {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
