/*
 * Picks one root directory on first use and builds per-user subpaths under it as plain strings; no
 * directory is created here. getInstance creates the single instance and runs init once. Each
 * getter appends to rootPath and stores its result in the matching public field, so a field holds
 * only the latest call's value.
 */
package com.torvifen.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class CSTPathManager {
	private static CSTPathManager ngoPathManager = null;
	public String rootPath;
	public String personalCenterPath;
	public String userCenterPath;
	public String imagesPath;
	public String iconsPath;
	public String chatPath;
	public String talkPicName;
	public String systemInfoPath;

	public static CSTPathManager getInstance() {
		if (ngoPathManager == null) {
			ngoPathManager = new CSTPathManager();
			ngoPathManager.init();
		}
		return ngoPathManager;
	}

	private void init() {
		// 如果SDcard处于存在状态
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment
					.getExternalStorageDirectory();// 取得sd卡文件路径
			rootPath = sdcardDir.getPath() + "/CST";
		}
		// 如果SDcard处于不存在的状态
		else {
			String telsize = "";
			File paths = Environment.getDataDirectory();
			StatFs stat = new StatFs(paths.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			telsize = String.valueOf(blockSize * availableBlocks / 1024 / 1024);

			// Free space is counted in whole megabytes after integer division. For example,
			// 4096-byte blocks times 2560 free blocks gives 10, which passes, while 5.9 MB
			// truncates to 5 and fails. When it fails, rootPath stays null and every derived path
			// begins with the text "null".
			if (Integer.valueOf(telsize) > 5) // 剩余容量大于5M时候
			{
				rootPath = "data/data/com.torvifen.managerclient/CST";
			}
		}
		systemInfoPath = rootPath + "/systemInfo.txt";

	}

	public String getrootPath() {
		return rootPath;
	}

	public String getsystemInfoPath() {
		return systemInfoPath;
	}

	public String getpersonalCenterPath(String UserNGOID) {
		personalCenterPath = rootPath + "/" + UserNGOID;
		return personalCenterPath;
	}

	public String getuserCenterPath(String UserNGOID) {
		userCenterPath = rootPath + "/" + UserNGOID + "/userCenter";
		return userCenterPath;
	}

	public String getimagesPath(String UserNGOID) {
		imagesPath = rootPath + "/" + UserNGOID + "/userCenter/Images";
		return imagesPath;
	}

	public String getUserIconPath(String UserNGOID) {
		iconsPath = rootPath + "/" + UserNGOID + "/userIcons";
		return iconsPath;
	}

	// 返回保存图片的文件名
	public String setTalkFileNames(String type) {
		Date getCurrentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// Only the second and the type keep names apart, so two calls in the same second with the
		// same type return the same name. For type "img" the result is eight date digits, an
		// underscore, six time digits and "_img.jpg".
		talkPicName = dateFormat.format(getCurrentTime) + "_" + type + ".jpg";
		return talkPicName;
	}

	public String getchatImagePath(String UserNGOID) {
		chatPath = rootPath + "/" + UserNGOID + "/userCenter/Images/chat";
		return chatPath;
	}

}
