/*
 * Holds a user's bank cards as a list under data. Each entry keeps snake_case private fields
 * behind camel-case accessors, e.g. logo through getBankLogo and card_num through getCardNum.
 */
package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *用户银行账号信息
 */
public class BankCardInfo extends Base {
	public BankCardInfoList data;
	
	public static class BankCardInfoList implements Serializable  {

		public List<BankCardInfoModel> banks;

		/**
		 * A non-static inner class, so each card needs an enclosing list instance to be created,
		 * and serializing a card also writes that enclosing list.
		 */
		public class BankCardInfoModel implements Serializable {
			private String bank_name;
			private String logo;
			private String card_num;
			private String real_name;
			
			public String getBankName() {
				return bank_name;
			}
			public void setBankName(String bankName) {
				this.bank_name = bankName;
			}
			public String getBankLogo() {
				return logo;
			}
			public void setBankLogo(String bankLogo) {
				this.logo = bankLogo;
			}
			public String getCardNum() {
				return card_num;
			}
			public void setCardNum(String cardNum) {
				this.card_num = cardNum;
			}
			public String getRealName() {
				return real_name;
			}
			public void setRealName(String realName) {
				this.real_name = realName;
			}
		}
	}
}
