/*
 * Holds payment settings returned with a BaseResult. The nested PayData carries partner, key and
 * seller fields, each public and also reachable through a get/set pair. The setters only assign,
 * so null or empty values pass through unchanged.
 */
package com.demo.app.bean;

/**
 * *支付宝支付信息
 */
public class AlipayMessage extends BaseResult {
	public PayData data;
	
	/**
	 * Capitalised field names carry into the accessor names, e.g. getMD5_KEY and getPartnerID.
	 */
	public static class PayData  {
		//合作商户ID
		public String PartnerID;
		//商户的私钥
		public String PartnerPrivKey;
		//支付宝的公钥
		public String AlipayPubKey;
		//md5加密的key
		public String MD5_KEY;
		//商户的收款帐号
		public String Seller;
		public String Addrres;
		
		public String getPartnerID() {
			return PartnerID;
		}
		public void setPartnerID(String partnerID) {
			PartnerID = partnerID;
		}
		public String getPartnerPrivKey() {
			return PartnerPrivKey;
		}
		public void setPartnerPrivKey(String partnerPrivKey) {
			PartnerPrivKey = partnerPrivKey;
		}
		public String getAlipayPubKey() {
			return AlipayPubKey;
		}
		public void setAlipayPubKey(String alipayPubKey) {
			AlipayPubKey = alipayPubKey;
		}
		public String getMD5_KEY() {
			return MD5_KEY;
		}
		public void setMD5_KEY(String mD5_KEY) {
			MD5_KEY = mD5_KEY;
		}
		public String getSeller() {
			return Seller;
		}
		public void setSeller(String seller) {
			Seller = seller;
		}
		public String getAddrres() {
			return Addrres;
		}
		public void setAddrres(String addrres) {
			Addrres = addrres;
		}
	}
}
