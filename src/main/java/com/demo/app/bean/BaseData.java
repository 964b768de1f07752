package com.demo.app.bean;

/**
 * *只带 code 和 msg 的接口返回
 */
public class BaseData extends Base {
}
