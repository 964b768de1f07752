/*
 * Helpers used by activities: toasts, two background requests that report back on the main thread,
 * and a logout dialog. Each request builds a main-looper Handler, runs its ApiRequests call on a
 * new Thread and posts back a Message. The Message's what is 1 with the bean in obj, or -1 with
 * the AppException. The Handler shows the error or the server's msg, and only a reply with code
 * 10000 reaches the callback.
 */
package com.demo.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.TeacherInfo;
import com.demo.app.bean.UserInfo;
import com.demo.app.ui.LoginActivity;
import com.netease.nim.demo.DemoCache;

public final class CommonUtils {

    public interface UserInfoCallback {
        void onUserInfo(UserInfo.UserInfoModel model);
    }

    public interface TeacherInfoCallback {
        void onTeacherInfo(TeacherInfo info);
    }

    public static void showToast(Context context, String text) {
        ToastUtils.showToast(context, text);
    }

    public static void showParseError(Context context) {
        ToastUtils.showToast(context, "数据解析异常");
    }

    /**
     * 从服务器获取当前用户的最新信息，在主线程交给callback(可为null)
     */
    public static void checkUserLogin(final Activity activity, final AppContext appContext,
            final UserInfo.UserInfoModel userInfo, final UserInfoCallback callback) {
        // Bound to the main looper, so handleMessage runs on the UI thread whatever thread called
        // checkUserLogin, and the toasts and callback may touch views.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    ((AppException) msg.obj).showErrorToast(activity);
                    return;
                }
                UserInfo info = (UserInfo) msg.obj;
                // A reply with any other code shows the server's msg and skips the callback, so
                // the caller hears nothing in that case.
                if (info.getCode() != 10000) {
                    ToastUtils.showToast(activity, info.getMsg());
                } else if (callback != null) {
                    callback.onUserInfo(info.data);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Runs off the main thread because the request blocks; both the token and the
                    // name of the passed user are sent.
                    msg.obj = ApiRequests.getUserInfo(appContext, userInfo.getToken(), userInfo.getUserName());
                    msg.what = 1;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // Sent once whether the request succeeded or threw AppException.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 获取老师详情，成功时在主线程交给callback
     */
    public static void getTeacherDetail(final String userName, final TeacherInfoCallback callback) {
        // AppContext.onCreate把应用对象交给了DemoCache
        final AppContext appContext = (AppContext) DemoCache.getContext();
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // No activity is passed in here, so errors and server messages are shown with the
                // application context.
                if (msg.what == -1) {
                    ((AppException) msg.obj).showErrorToast(appContext);
                    return;
                }
                TeacherInfo info = (TeacherInfo) msg.obj;
                if (info.getCode() == 10000) {
                    // callback is called without a null check, so it must not be null.
                    callback.onTeacherInfo(info);
                } else {
                    ToastUtils.showToast(appContext, info.getMsg());
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    msg.obj = ApiRequests.getTeacherDetail(appContext, userName);
                    msg.what = 1;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 提示已退出登录，确定后打开登录页面
     */
    public static void showLogoutDialog(final Activity activity) {
        // Not cancelable, so Back or a touch outside cannot close it; the only way out is the
        // button.
        new AlertDialog.Builder(activity)
                .setMessage("您已退出登录")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK clears the existing task, so the login page
                        // starts alone and Back cannot return to the logged-out screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }
                }).show();
    }
}
