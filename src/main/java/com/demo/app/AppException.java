/*
 * Checked exception for request failures that records a byte category and an integer code. Its
 * constructors are private, so other classes get instances through the static factories, and
 * showErrorToast maps the category back to a localized toast. fromException sorts a raw exception
 * into network, socket or general HTTP categories, while httpStatusError carries an HTTP status as
 * the code. As an uncaught-exception handler, it builds a crash report from package info, device
 * info and the stack trace, and passes anything it does not handle to the default handler captured
 * at construction.
 */
package com.demo.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.sjin.sign.demo.R;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * APP异常类：需要处理的异常都通过该类抛出
 * 通过 try - catch捕获的异常类需要使用该类抛出
 *
 */

public final class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	/**
	 * Category values read by showErrorToast; the factories set code to the HTTP status for
	 * TYPE_HTTP_CODE and to 0 for the others.
	 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_HTTP_ERROR = 0x04;
	public final static byte TYPE_IO = 0x06;
	public final static byte TYPE_RUN = 0x07;

	private byte type;
	private int code;
	//定义默认的异常处理器，因为异常处理类会覆盖UncaughtException
	private Thread.UncaughtExceptionHandler defExHandler;

	/** 当前的构建方法是私有的，目的是为了让其他人都不能直接 new 本类的实例。就要通过封装的方法来实现功能。 */
	private AppException() {
		//获取系统默认的对象
		this.defExHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * App自定义异常处理。传输三个参数：异常类型，异常代码和异常Exception
	 *
	 * @param type  异常的类型
	 * @param code  异常代码
	 * @param excp  原生的异常信息
	 */
	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}


	public static AppException httpStatusError(int code) {
		// No cause is attached; showErrorToast puts the status, for example 404, into the message.
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException httpError(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException fromException(Exception e) {
		//网络相关异常
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		}
		//其它网络异常
		if (e instanceof SocketException) {
			// ConnectException is a subclass of SocketException, so the network check above must
			// run first, or refused connections would be reported as socket errors.
			return new AppException(TYPE_SOCKET, 0, e);
		}
		// Everything else, including a null argument, becomes TYPE_HTTP_ERROR.
		return httpError(e);
	}

	/**
	 * 接受未捕获的异常提示
	 */

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The crash is passed on only when handleException returns false and a default handler was
		// captured; defExHandler is set only by the no-argument constructor.
		if (!handleException(ex) && defExHandler != null) {
			//如果需要处理的异常没有得到处理，则进行标准处理。
			defExHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 自定义异常处理:收集错误信息
	 *
	 * @param ex
	 * @return true:处理了该异常信息;否则返回false
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			// A null throwable is left to the default handler.
			return false;
		}
		//当前活动的最后一个Activity
		AppManager.getInstance();
		// The top activity of AppManager's stack supplies the context used to reach AppContext;
		// when it is null, the exception counts as unhandled.
		final Activity activity = AppManager.activityStack.lastElement();

		if (activity != null) {
			//收集信息(设备信息、错误报告)
			//获取当前异常的对象 应用信息
			PackageInfo pi = ((AppContext) activity.getApplicationContext()).getPackageInfo();

			// The report holds the version from getPackageInfo, the Android release and model, the
			// message, and one line per stack frame.
			StringBuffer errorInfo = new StringBuffer();
			errorInfo.append("Version: " + pi.versionName + "(" + pi.versionCode + ")" + "\n");
			errorInfo.append("Android: " + Build.VERSION.RELEASE + "(" + Build.MODEL + ")" + "\n");
			errorInfo.append("Exception: " + ex.getMessage() + "\n");
			StackTraceElement[] elements = ex.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				errorInfo.append(elements[i].toString() + "\n");
			}

			//开启带消息循环的子线程
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					Looper.loop();
				}
			}.start();

			// Returning true stops uncaughtException from calling the default handler.
			return true;
		}
		return false;
	}

	/**
	 * 处理异常提示
	 *
	 * @param ctx
	 */
	public void showErrorToast(Context ctx) {
		// A type with no matching case, such as the default 0, shows nothing.
		switch (type) {
			case TYPE_HTTP_CODE:
				Toast.makeText(ctx, ctx.getString(R.string.http_status_code_error, code), Toast.LENGTH_SHORT).show();
				break;
			case TYPE_HTTP_ERROR:
				Toast.makeText(ctx, R.string.http_exception_error, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_SOCKET:
				Toast.makeText(ctx, R.string.socket_exception_error, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_NETWORK:
				Toast.makeText(ctx, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_IO:
				Toast.makeText(ctx, R.string.io_exception_error, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_RUN:
				Toast.makeText(ctx, R.string.app_run_code_error, Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
