/*
 * Holds one page of teacher records: pagecount plus a list of TeacherInfoModel entries. Each entry
 * keeps profile text, verification picture paths, contact details and several int status fields,
 * all private behind get/set pairs. Some accessor names differ from their fields, e.g.
 * getIdCardPic reads idcardpic and getIsPass reads ispass.
 */
package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *用户教师信息
 */
public class TeacherInfo extends Base {
	public TeacherInfoList data;
	
	public static class TeacherInfoList implements Serializable  {
	 /**
	  * A primitive int, so it reads 0 when the data never sets it.
	  */
	 public int pagecount;
		public  List<TeacherInfoModel> teachers;
		/**
		 * A non-static inner class: creating one needs a TeacherInfoList instance, and serializing
		 * it also writes that enclosing list.
		 */
		public class TeacherInfoModel implements Serializable {
			/**
			 * Read and written only through getTeacherId and setTeacherId.
			 */
			private String tearcherId;
			private String userName;
			private String teacherName;
			private String photo;
			private String idcardpic;
			private String teachercardpic;
			/**
			 * ispass, profesion, isonline, star and hits are primitive ints, so an unset value
			 * reads as 0 and can't be told apart from a real 0.
			 */
			private int ispass;
			private int profesion;
			private String company;
			private int isonline;
			private String areaId;
			private int star;
			private int hits;
			private String idcard;
			private String phone;
			private String datail;
			
			
			public String getTeacherId() {
				return tearcherId;
			}

			public void setTeacherId(String teacherId) {
				this.tearcherId = teacherId;
			}

			public String getUserName() {
				return userName;
			}

			public void setUserName(String userName) {
				this.userName = userName;
			}

			public String getTeacherName() {
				return teacherName;
			}

			public void setTeacherName(String teacherName) {
				this.teacherName = teacherName;
			}

			public String getPhoto() {
				return photo;
			}

			public void setPhoto(String photo) {
				this.photo = photo;
			}

			public int getProfesion() {
				return profesion;
			}

			public void setProfesion(int profesion) {
				this.profesion = profesion;
			}

			public String getAreaId() {
				return areaId;
			}

			public void setAreaId(String areaId) {
				this.areaId = areaId;
			}

			public int getStar() {
				return star;
			}

			public void setStar(int star) {
				this.star = star;
			}

			public int getHits() {
				return hits;
			}

			public void setHits(int hits) {
				this.hits = hits;
			}

			public String getIdCardPic() {
				return idcardpic;
			}

			public void setIdCardPic(String idCardPic) {
				this.idcardpic = idCardPic;
			}

			public String getTeacherCardPic() {
				return teachercardpic;
			}

			public void setTeacherCardPic(String teacherCardPic) {
				this.teachercardpic = teacherCardPic;
			}

			public String getIdcard() {
				return idcard;
			}

			public void setIdcard(String idcard) {
				this.idcard = idcard;
			}

			public String getPhone() {
				return phone;
			}

			public void setPhone(String phone) {
				this.phone = phone;
			}

			public String getCompany() {
				return company;
			}

			public void setCompany(String company) {
				this.company = company;
			}

			public String getDatail() {
				return datail;
			}

			public void setDatail(String datail) {
				this.datail = datail;
			}

			public int getIsPass() {
				return ispass;
			}

			public void setIsPass(int isPass) {
				this.ispass = isPass;
			}

			
			
			public int getIsonline() {
				return isonline;
			}

			public void setIsonline(int isonline) {
				this.isonline = isonline;
			}
			
		}
	}
}
