package com.demo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * *用户消息
 */
public class MessageInfo extends Base {
	public MessageInfoList data;

	public static class MessageInfoList implements Serializable {
		public int pagecount;
		public List<MessageInfoModel> msgs;

		/**
		 * A non-static inner class: serializing one (MsgDetailActivity gets it through a Bundle)
		 * also writes its enclosing list.
		 */
		public class MessageInfoModel implements Serializable {
			private String msgId;
			private String msg;
			private String addTime;

			public String getMsgId() {
				return msgId;
			}

			public String getMsg() {
				return msg;
			}

			public String getAddTime() {
				return addTime;
			}
		}
	}
}
