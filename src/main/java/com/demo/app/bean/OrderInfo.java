/*
 * Wraps a reply whose data holds one order number, which is "" rather than null until it is set.
 */
package com.demo.app.bean;

/**
 * *订单信息
 */
public class OrderInfo extends Base {
	public OrderInfoModel data;
	public static class OrderInfoModel  {
			public String orderno = "";

			public String getOrderno() {
				return orderno;
			}

			public void setOrderno(String orderno) {
				this.orderno = orderno;
			}
	}
}
