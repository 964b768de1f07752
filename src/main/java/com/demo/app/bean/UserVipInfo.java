/*
 * Holds VIP data under data as five private fields, P0 to P4, each with a plain get/set pair.
 */
package com.demo.app.bean;

import java.io.Serializable;

/**
 * *用户vip信息
 */
public class UserVipInfo extends Base {
	public UserVipInfoModel data;
	
	public static class UserVipInfoModel implements Serializable  {
			/**
			 * P0 and P2 are boxed Integers, so they stay null when unset, and unboxing a null one
			 * throws NullPointerException.
			 */
			private Integer P0 ;
			private String P1;
			private Integer P2;
			private String P3;
			private String P4;
			public Integer getP0() {
				return P0;
			}
			public void setP0(Integer p0) {
				P0 = p0;
			}
			public String getP1() {
				return P1;
			}
			public void setP1(String p1) {
				P1 = p1;
			}
			public Integer getP2() {
				return P2;
			}
			public void setP2(Integer p2) {
				P2 = p2;
			}
			public String getP3() {
				return P3;
			}
			public void setP3(String p3) {
				P3 = p3;
			}
			public String getP4() {
				return P4;
			}
			public void setP4(String p4) {
				P4 = p4;
			}	
	}
	
}
