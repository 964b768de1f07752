package com.demo.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用程序属性配置文件辅助类
 */
public final class ConfigStore {

	public static boolean debugEnabled = true;

	private Context context;

	private static ConfigStore instance;

	/**
	 * 获取实例对象
	 */
	public static ConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigStore();
			instance.context = context;
		}
		return instance;
	}

	/**
	 * 加载文件信息
	 */
	public Properties loadProperties() {
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			//获取文件名为 config 的配置文件。
			File dirConf = context.getDir("config", Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + "config");
			//将配置文件加载到 props 实例上面，以备后用。
			props.load(fis);
		} catch (Exception e) {
			// 读取失败时返回已加载的内容
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * 保存配置信息，失败时返回 false
	 */
	public boolean saveProperties(Properties ps) {
		FileOutputStream fos = null;
		try {
			File dirConf = context.getDir("config", Context.MODE_PRIVATE);
			File conf = new File(dirConf, "config");
			fos = new FileOutputStream(conf);
			ps.store(fos, null);
			fos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
}
