/*
 * Holds a single unit record under data. The record has an id, user name, unit name, contact
 * person, telephone, licence picture path and an ispass flag, each private behind a get/set pair.
 */
package com.demo.app.bean;

import java.io.Serializable;

/**
 * *单位信息
 */
public class UnitInfo extends Base {
	public UnitInfoModel data;
	
	/**
	 * Static and Serializable, so a record can be created and serialized without a UnitInfo
	 * instance.
	 */
	public static class UnitInfoModel implements Serializable  {
			private String unitid;
			private String userName;
			private String unitName;
			private String contacePerson;
			private String tel;
			private String licensepicture;
			/**
			 * A primitive int, so it is 0 when not set, unlike the String fields, which stay null.
			 */
			private int ispass;
			
			public String getUnitid() {
				return unitid;
			}
			public void setUnitid(String unitid) {
				this.unitid = unitid;
			}
			public String getUserName() {
				return userName;
			}
			public void setUserName(String userName) {
				this.userName = userName;
			}
			public String getUnitName() {
				return unitName;
			}
			public void setUnitName(String unitName) {
				this.unitName = unitName;
			}
			public String getContacePerson() {
				return contacePerson;
			}
			public void setContacePerson(String contacePerson) {
				this.contacePerson = contacePerson;
			}
			public String getTel() {
				return tel;
			}
			public void setTel(String tel) {
				this.tel = tel;
			}
			public String getLicensepicture() {
				return licensepicture;
			}
			public void setLicensepicture(String licensepicture) {
				this.licensepicture = licensepicture;
			}
			public int getIspass() {
				return ispass;
			}
			public void setIspass(int ispass) {
				this.ispass = ispass;
			}
			
	}
	
}
