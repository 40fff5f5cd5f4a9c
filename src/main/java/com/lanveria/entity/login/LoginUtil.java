/*
 * Keeps a device GUID for each login-server type in two copies: a hidden folder on external
 * storage and the app's private files folder. initPath fixes both folder paths and creates the
 * folders and empty files. getGUID and saveGUID call it first, so the static path fields are set
 * before the read and write helpers join them into file paths. verifyGuid compares the two copies,
 * returns one, and writes it over the other where they differ.
 */
package com.lanveria.entity.login;

import android.content.Context;
import android.os.Environment;

import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LoginUtil {

	/**
	 * Both fields are set together on the first initPath call and stay null until then.
	 */
	private static String GUID_SDCARD_DIR = null;
	private static String GUID_SYSAPP_DIR = null;

	private static void initPath(Context context) {
		if (GUID_SDCARD_DIR == null) {
			// The paths are worked out only once, so a later change in storage mount state does
			// not change them.
			GUID_SDCARD_DIR = getSDPath() + "/.lanveria"+ "/"
					+ context.getPackageName() + "/sysdata" + "/";
			GUID_SYSAPP_DIR = context.getFilesDir() + "/";
		}

		try {
			File guid_dir = new File(GUID_SDCARD_DIR);

			if (!guid_dir.exists()) {

				guid_dir.mkdirs();
			}
			// Creating an empty file lets later reads open it; an empty file reads back as "".
			File file = new File(GUID_SDCARD_DIR + getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			File guid_dir = new File(GUID_SYSAPP_DIR);
			if (guid_dir != null && !guid_dir.exists()) {
				guid_dir.mkdirs();
			}
			File file = new File(GUID_SYSAPP_DIR + getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			if (file != null && !file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * DEMO, ONLINE and GUANGZHOU each get their own file name; any other type falls back to the
	 * ONLINE name "guid.txt".
	 */
	public static String getGuidName(LanveriaApp.LoginServerType serverType) {
		String serverTypeStr;
		switch (serverType) {
			case DEMO:
				serverTypeStr = "demo_guid.txt";
				break;
			case ONLINE:
				serverTypeStr = "guid.txt";
				break;
			case GUANGZHOU:
				serverTypeStr = "gz_guid.txt";
				break;
			default:
				serverTypeStr = "guid.txt";
		}
		return serverTypeStr;
	}

	public static String getGUID(LoginType type) {
		String guid;
		// SINA, QQ, WECHAT and FB return "" without touching the files; every other login type
		// returns the reconciled stored GUID.
		switch (type) {
		case SINA:
			guid = "";
			break;
		case QQ:
			guid = "";
			break;
		case WECHAT:
			guid = "";
			break;
		case FB:
			guid =  "";
			break;
		default:

			initPath(Game.mgame);

			guid = verifyGuid();
			break;
		}
		return guid;
	}

	/**
	 * Writes only when external storage is mounted and the value is non-empty, and it replaces the
	 * whole file content.
	 */
	private static void saveSDGUID(String uuidStr) {
		if (isHasUseableSDCard()) {
			if (uuidStr != null && !"".equals(uuidStr)) {
				try {
					File file = new File(GUID_SDCARD_DIR
							+ getGuidName(LanveriaApp.getApplication().getLoginServerType()));
					FileOutputStream fos = new FileOutputStream(file);
					byte[] uuid = uuidStr.getBytes();

					fos.write(uuid);

					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void saveAppDirGUID(String uuidStr) {
		if (uuidStr != null && !"".equals(uuidStr)) {
			try {
				File file = new File(GUID_SYSAPP_DIR + getGuidName(LanveriaApp.getApplication().getLoginServerType()));
				FileOutputStream fos = new FileOutputStream(file);
				byte[] uuid = uuidStr.getBytes();
				fos.write(uuid);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 验证guid
	 */
	private static String verifyGuid() {
		// With no external storage, the app-folder copy is returned, or "" when it could not be
		// read.
		String appsysGuidStr = getSysAppDirGuid();
		if (!isHasUseableSDCard()) {
			if (appsysGuidStr == null) {
				appsysGuidStr = "";
			}
			return appsysGuidStr;
		}
		String sdcardGuidStr = getSdcardGuid();
		// If either read failed or both copies match, the app copy is kept. When only one of them
		// failed, nothing is written back.
		if (sdcardGuidStr == null || appsysGuidStr == null
				|| sdcardGuidStr.equals(appsysGuidStr)) {
			if (appsysGuidStr == null) {
				appsysGuidStr = "";
			}
		} else {
			// If they differ and the app copy is empty, the external copy wins. For example, app
			// "" and external "abc" returns "abc" and writes it into the app folder. A non-empty
			// app copy instead overwrites the external file.
			if (appsysGuidStr.equals("")) {
				appsysGuidStr = sdcardGuidStr;
				saveAppDirGUID(sdcardGuidStr);
			} else {
				saveSDGUID(appsysGuidStr);
			}

		}
		return appsysGuidStr;

	}

	/**
	 * Returns null when external storage is not mounted or the read throws. Otherwise it returns
	 * the full file content, decoded with the platform default charset and not trimmed.
	 */
	private static String getSdcardGuid() {
		String sdcardGuid = null;
		if (!isHasUseableSDCard())
			return sdcardGuid;
		try {
			File file = new File(GUID_SDCARD_DIR + getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			FileInputStream fis = new FileInputStream(file);
			// Reads the file in 1 KB chunks so files of any length are read whole.
			byte[] bytes = new byte[1024];
			int len;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((len = fis.read(bytes)) != -1) {
				baos.write(bytes, 0, len);
			}
			fis.close();
			baos.close();
			byte[] uuid = baos.toByteArray();
			sdcardGuid = new String(uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdcardGuid;
	}

	/**
	 * Same read as getSdcardGuid but from the app's files folder; it returns null on any
	 * exception, such as a missing file.
	 */
	private static String getSysAppDirGuid() {
		String appDirGuid = null;
		try {
			File file = new File(GUID_SYSAPP_DIR + getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			FileInputStream fis = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((len = fis.read(bytes)) != -1) {
				baos.write(bytes, 0, len);
			}
			fis.close();
			baos.close();
			byte[] uuid = baos.toByteArray();
			appDirGuid = new String(uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appDirGuid;
	}

	/**
	 * A null or empty value is skipped by both writers, so it never clears a stored GUID.
	 */
	public static void saveGUID(Context context, String uuidStr) {
		initPath(context);
		saveSDGUID(uuidStr);
		saveAppDirGUID(uuidStr);
	}

	private static String getSDPath() {
		String sdDir = null;
		if (isHasUseableSDCard()) {
			sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return sdDir;
	}

	/**
	 * Only the MEDIA_MOUNTED state counts as usable; read-only and other states do not.
	 */
	private static boolean isHasUseableSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
