/*
 * Wraps each backend endpoint in one static method. The method builds a parameter map with params
 * and sends it through HttpApi to the base address plus an action path. The shared Gson then turns
 * the reply into a bean. Plain calls go through get; image uploads go through upload and always
 * come back as headimg. A reply that fails to parse, or is empty, is thrown as AppException;
 * otherwise callers still have to check the bean's code.
 */
package com.demo.app.api;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.bean.AdvInfo;
import com.demo.app.bean.AlipayMessage;
import com.demo.app.bean.AreaInfo;
import com.demo.app.bean.ArticleInfo;
import com.demo.app.bean.BaseData;
import com.demo.app.bean.CommunityInfo;
import com.demo.app.bean.DisabilityInfo;
import com.demo.app.bean.MessageInfo;
import com.demo.app.bean.ServiceInfo;
import com.demo.app.bean.ServiceLog;
import com.demo.app.bean.Subscribe;
import com.demo.app.bean.TeacherInfo;
import com.demo.app.bean.UserInfo;
import com.demo.app.bean.UserLevelInfo;
import com.demo.app.bean.WithdrawalInfo;
import com.demo.app.bean.headimg;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.util.HashMap;

/**
 * 后台接口请求：每个方法请求一个接口，并把返回的 JSON 转为对应的 bean
 */
public final class ApiRequests {
	private static final String API_URL = "http://api.backend.example/api/";
	/**
	 * One Gson is shared by all calls; Gson instances are thread-safe, so several worker threads
	 * can use it at once. Field names map to JSON keys exactly as written.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Keys and values in turn: params("phone", phone, "code", code).
	 */
	private static HashMap<String, Object> params(Object... keyValues) {
		// Each even index is a key and the next one its value. Keys must be Strings, and an odd
		// count fails on the missing value. A repeated key keeps the later value, and ints and
		// longs are boxed as Integer and Long.
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/**
	 * A body that is not JSON of the bean's shape, or is empty, throws AppException.
	 */
	private static <T> T parse(String json, Class<T> type) throws AppException {
		try {
			// Gson returns null for an empty body; that case is turned into a JsonParseException
			// so it takes the same path to AppException as malformed JSON.
			T bean = gson.fromJson(json, type);
			if (bean == null) {
				throw new JsonParseException("empty response");
			}
			return bean;
		} catch (JsonParseException e) {
			throw AppException.fromException(e);
		}
	}

	private static <T> T get(AppContext appContext, String action, HashMap<String, Object> params,
			Class<T> type) throws AppException {
		// The action is appended to the base address, so "User/Login" becomes API_URL followed by
		// User/Login, with params passed alongside.
		return parse(HttpApi.get(appContext, API_URL + action, params), type);
	}

	private static headimg upload(AppContext appContext, String action, HashMap<String, Object> params,
			File file) throws AppException {
		HashMap<String, File> files = new HashMap<String, File>();
		// The file is sent under the key "file"; the other parameters go onto the URL through
		// appendParams.
		files.put("file", file);
		return parse(HttpApi.upload(appContext, HttpApi.appendParams(API_URL + action, params), files), headimg.class);
	}

	// 用户

	public static BaseData getSmsCode(AppContext appContext, String phone) throws AppException {
		return get(appContext, "User/GetSmsCode", params("phone", phone), BaseData.class);
	}

	public static BaseData getUserRegInfo(AppContext appContext, String userName, String phone, String pwd,
			String userType, String code) throws AppException {
		return get(appContext, "User/Register", params("username", userName, "phone", phone, "pwd", pwd,
				"usertype", userType, "code", code), BaseData.class);
	}

	public static UserInfo getLoginInfo(AppContext appContext, String userName, String pwd) throws AppException {
		return get(appContext, "User/Login", params("username", userName, "pwd", pwd), UserInfo.class);
	}

	public static BaseData getLoginOutInfo(AppContext appContext, String userId) throws AppException {
		return get(appContext, "User/Logout", params("uid", userId), BaseData.class);
	}

	/**
	 * With an empty token the user is looked up by name.
	 */
	public static UserInfo getUserInfo(AppContext appContext, String token, String userName) throws AppException {
		// Both token and userName are sent on every call; CommonUtils.checkUserLogin calls this
		// with the stored user's values.
		return get(appContext, "User/GetUserInfo", params("token", token, "username", userName), UserInfo.class);
	}

	/**
	 * userName asks about otherName; code 10005 carries a message for the asking user.
	 */
	public static UserInfo fetchUserInfo(AppContext appContext, String userName, String otherName)
			throws AppException {
		return get(appContext, "User/FetchUserInfo", params("username", userName, "othername", otherName),
				UserInfo.class);
	}

	public static BaseData resetPassword(AppContext appContext, String phone, String code, String pwd)
			throws AppException {
		return get(appContext, "User/ResetPassword", params("phone", phone, "code", code, "pwd", pwd),
				BaseData.class);
	}

	/**
	 * 签到
	 */
	public static BaseData getVisitInfo(AppContext appContext, String userId) throws AppException {
		return get(appContext, "User/Visit", params("uid", userId), BaseData.class);
	}

	public static BaseData submitFeedback(AppContext appContext, String userId, String content)
			throws AppException {
		return get(appContext, "User/Feedback", params("uid", userId, "content", content), BaseData.class);
	}

	public static MessageInfo getMessageList(AppContext appContext, String userId, int type, int pageIndex,
			int pageSize) throws AppException {
		// type is sent as given; the reply carries the page's messages and the page count in
		// MessageInfo.data.
		return get(appContext, "Message/GetMessageList", params("uid", userId, "type", type, "pageindex",
				pageIndex, "pagesize", pageSize), MessageInfo.class);
	}

	/**
	 * 上传头像：成功时 code 为 1
	 */
	public static headimg uploadHeadImage(AppContext appContext, String userId, File file) throws AppException {
		// Sends uid on the URL along with the image file; the path the server gives back is in
		// headimg.data.filepath.
		return upload(appContext, "Upload/HeadImg", params("uid", userId), file);
	}

	/**
	 * 上传证件照片，where 如 "username='name'"
	 */
	public static headimg uploadCertImage(AppContext appContext, String where, String table, String field,
			File file) throws AppException {
		// where, table and field are sent unchanged as URL parameters.
		return upload(appContext, "Upload/CertImg", params("where", where, "table", table, "field", field), file);
	}

	// 翻译员

	public static TeacherInfo getTeacherList(AppContext appContext, String areaId, int teacherType, int pageIndex,
			int pageSize) throws AppException {
		// Returns one page of teachers as TeacherInfo, the same bean type that getTeacherDetail
		// returns.
		return get(appContext, "Teacher/GetTeacherList", params("areaid", areaId, "type", teacherType,
				"pageindex", pageIndex, "pagesize", pageSize), TeacherInfo.class);
	}

	public static TeacherInfo getTeacherDetail(AppContext appContext, String userName) throws AppException {
		// CommonUtils.getTeacherDetail runs this on a worker thread and passes the bean to its
		// callback when code is 10000.
		return get(appContext, "Teacher/GetTeacherDetail", params("username", userName), TeacherInfo.class);
	}

	public static BaseData updateTeacherHits(AppContext appContext, String teacherId, int hits)
			throws AppException {
		// Sends the given hits value with the teacher id; nothing is counted locally.
		return get(appContext, "Teacher/UpdateHits", params("tid", teacherId, "hits", hits), BaseData.class);
	}

	/**
	 * action "set" saves the details, "cert" submits the certification.
	 */
	public static BaseData getTeacherInfo(AppContext appContext, String userName, String teacherName,
			String idCard, String company, String detail, String action) throws AppException {
		// Writes the details to Teacher/SetTeacherInfo; only code and msg come back.
		return get(appContext, "Teacher/SetTeacherInfo", params("username", userName, "teachername", teacherName,
				"idcard", idCard, "company", company, "detail", detail, "action", action), BaseData.class);
	}

	public static UserLevelInfo getUserLevelList(AppContext appContext) throws AppException {
		// Takes no parameters; params() gives an empty map.
		return get(appContext, "Teacher/GetUserLevelList", params(), UserLevelInfo.class);
	}

	// 残疾人、单位认证

	/**
	 * 通话前的检查：认证状态、剩余次数、是否会员
	 */
	public static DisabilityInfo getDisabilityInfo(AppContext appContext, String userName) throws AppException {
		// This overload reads Disability/GetCallInfo; the six-argument one with the same name
		// writes details instead.
		return get(appContext, "Disability/GetCallInfo", params("username", userName), DisabilityInfo.class);
	}

	public static DisabilityInfo getDisabilityDetail(AppContext appContext, String userName) throws AppException {
		return get(appContext, "Disability/GetDisabilityDetail", params("username", userName),
				DisabilityInfo.class);
	}

	/**
	 * action "set" saves the details, "cert" submits the certification.
	 */
	public static BaseData getDisabilityInfo(AppContext appContext, String userName, String realName,
			String idCard, String disableCard, String action) throws AppException {
		// Writes the details to Disability/SetDisabilityInfo and returns only code and msg, unlike
		// the two-argument overload, which returns DisabilityInfo.
		return get(appContext, "Disability/SetDisabilityInfo", params("username", userName, "realname", realName,
				"idcard", idCard, "disablecard", disableCard, "action", action), BaseData.class);
	}

	/**
	 * action "set" saves the details, "cert" submits the certification.
	 */
	public static BaseData getUnitInfo(AppContext appContext, String userName, String unitName,
			String contactPerson, String phone, String license, String action) throws AppException {
		// Writes unit details to Unit/SetUnitInfo; the reply has only code and msg.
		return get(appContext, "Unit/SetUnitInfo", params("username", userName, "unitname", unitName,
				"contactperson", contactPerson, "phone", phone, "license", license, "action", action),
				BaseData.class);
	}

	// 服务记录

	/**
	 * 成功时 msg 为新记录的 id，评价时回传
	 */
	public static BaseData addServiceLog(AppContext appContext, String userId, String userName, String teacherName,
			long duration, String color) throws AppException {
		// duration is a long and is boxed as Long; color is sent as given.
		return get(appContext, "ServiceLog/AddServiceLog", params("uid", userId, "username", userName,
				"teachername", teacherName, "duration", duration, "color", color), BaseData.class);
	}

	/**
	 * eval: 3 好评，2 中评，1 差评
	 */
	public static BaseData submitEvaluation(AppContext appContext, String logId, int eval) throws AppException {
		return get(appContext, "ServiceLog/Evaluate", params("lid", logId, "eval", eval), BaseData.class);
	}

	/**
	 * type "send": the user's calls, "receive": the translator's calls.
	 */
	public static ServiceLog getServiceLogList(AppContext appContext, String userName, int pageIndex, int pageSize,
			String type) throws AppException {
		// The reply splits the records into list1, list2 and list3 and adds the count for each
		// rating, all in ServiceLog.data.
		return get(appContext, "ServiceLog/GetServiceLogList", params("username", userName, "pageindex",
				pageIndex, "pagesize", pageSize, "type", type), ServiceLog.class);
	}

	// 服务、支付、预约、提现

	public static ServiceInfo getServiceInfoList(AppContext appContext, String userId, int pageIndex, int pageSize)
			throws AppException {
		return get(appContext, "Service/GetServiceList", params("uid", userId, "pageindex", pageIndex,
				"pagesize", pageSize), ServiceInfo.class);
	}

	public static AlipayMessage getAlipayConfig(AppContext appContext) throws AppException {
		return get(appContext, "Service/GetAlipayConfig", params(), AlipayMessage.class);
	}

	public static BaseData getSubscribeInfo(AppContext appContext, String userId, String userName, String phone,
			String orderTime, String address, String timeLength, String remark) throws AppException {
		// Adds a booking through Subscribe/AddSubscribe, with the time length under the key
		// timelen; only code and msg come back.
		return get(appContext, "Subscribe/AddSubscribe", params("uid", userId, "username", userName, "phone", phone,
				"ordertime", orderTime, "address", address, "timelen", timeLength, "remark", remark),
				BaseData.class);
	}

	public static Subscribe getSubscribeInfoList(AppContext appContext, String userId, int pageIndex, int pageSize)
			throws AppException {
		return get(appContext, "Subscribe/GetSubscribeList", params("uid", userId, "pageindex", pageIndex,
				"pagesize", pageSize), Subscribe.class);
	}

	public static BaseData getWithdrawalInfo(AppContext appContext, String userId, String alipayNo, String money,
			String remark) throws AppException {
		// money is a String and is sent exactly as given, with no local check or formatting.
		return get(appContext, "Withdrawal/AddWithdrawal", params("uid", userId, "alipayno", alipayNo,
				"money", money, "remark", remark), BaseData.class);
	}

	public static WithdrawalInfo getWithdrawalInfoList(AppContext appContext, String userId, int pageIndex,
			int pageSize) throws AppException {
		return get(appContext, "Withdrawal/GetWithdrawalList", params("uid", userId, "pageindex", pageIndex,
				"pagesize", pageSize), WithdrawalInfo.class);
	}

	// 首页内容

	public static AreaInfo getAreaList(AppContext appContext) throws AppException {
		// No parameters; the reply is the list of areas in AreaInfo.data.areas.
		return get(appContext, "Common/GetAreaList", params(), AreaInfo.class);
	}

	public static AdvInfo getAdvList(AppContext appContext, int categoryId) throws AppException {
		return get(appContext, "Common/GetAdvList", params("categoryid", categoryId), AdvInfo.class);
	}

	public static ArticleInfo getArticleList(AppContext appContext, int pageIndex, int pageSize)
			throws AppException {
		return get(appContext, "Article/GetArticleList", params("pageindex", pageIndex, "pagesize", pageSize),
				ArticleInfo.class);
	}

	// 社区

	public static CommunityInfo getCommunityList(AppContext appContext, int pageIndex, int pageSize, String userName)
			throws AppException {
		// Sends the paging values first and then userName, while getUserCommunityList takes
		// userName first; both return CommunityInfo.
		return get(appContext, "Community/GetCommunityList", params("pageindex", pageIndex, "pagesize", pageSize,
				"username", userName), CommunityInfo.class);
	}

	public static CommunityInfo getUserCommunityList(AppContext appContext, String userName, int pageIndex,
			int pageSize) throws AppException {
		return get(appContext, "Community/GetUserCommunityList", params("username", userName, "pageindex",
				pageIndex, "pagesize", pageSize), CommunityInfo.class);
	}
}
