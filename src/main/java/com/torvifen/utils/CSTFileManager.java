/*
 * Manages the app's on-disk storage: a root folder, a system info file holding one JSON object
 * with login fields, per-user folders, and JPEG images. getInstance creates the single instance
 * and runs init, which sets the path manager and creates the root folder and info file; every path
 * comes from that path manager. writeInSystemInfo overwrites the info file, and getUserNGOID and
 * getUserLogininStatus read it back. Image saves share the myCaptureFile and file fields and the
 * static talkPicName, so each save overwrites what the previous one left there.
 */
package com.torvifen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CSTFileManager {
	/**
	 * Created and initialised on the first getInstance call, then returned by every later call.
	 */
	private static CSTFileManager ngoFileManager = null;
	/**
	 * Target file of the most recent image save; each save replaces it.
	 */
	private File file;
	/**
	 * Static, so it holds the last name produced by any of the three name methods, across all
	 * instances.
	 */
	public static String talkPicName;
	
	public File rootFolder;
	public File systemInfoFile; 				   //当前文件的路径，用于存储网络状况
	
	public File chatFolder;
	public File personalCenterFolder;
	public File userCenterFolder;
	public File iconsFolder;        					//保存头像图片的路径
	public File imagesFolder;       					//存放图片
 	/**
 	 * Folder of the most recent image save; saveBitmap keeps the previous value when the source
 	 * matches no branch.
 	 */
 	private File myCaptureFile;    					//保存Bitmap的目录
	private CSTPathManager ngoPathManager;

	/**
	 * Cached by getUserNGOID; they stay null until a read parses the file, and keep earlier values
	 * when a later read fails.
	 */
	String userngoid = null;
	String password = null;
	String loginstatus = null;

	//单例
	public static CSTFileManager getInstance() {
		if (ngoFileManager == null) {
			ngoFileManager = new CSTFileManager();
			ngoFileManager.init();
		}
		return ngoFileManager;
	}

	private void init() {
		// Must be set before createSystemFile, because both paths there come from it.
		this.ngoPathManager = CSTPathManager.getInstance();
		createSystemFile();
	}

	/*
	 * 创建根目录和系统信息文件
	 */
	public void createSystemFile() {
		rootFolder = new File(ngoPathManager.getrootPath());
		systemInfoFile = new File(ngoPathManager.getsystemInfoPath());

		if (!rootFolder.exists()) {
			rootFolder.mkdirs();
		}

		// A failed createNewFile is only printed; later reads then hit FileNotFoundException,
		// which they catch.
		if (!systemInfoFile.exists()) {
			try {
				systemInfoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	/*
	 * 创建个人中心、用户中心、图片、聊天图片和头像文件夹
	 */
	public void createPersonalFile(String UserNGOID) {
		// Reassigned on each call, so these fields point at the last user passed in.
		personalCenterFolder = new File(ngoPathManager.getpersonalCenterPath(UserNGOID));
		userCenterFolder = new File(ngoPathManager.getuserCenterPath(UserNGOID));
		imagesFolder = new File(ngoPathManager.getimagesPath(UserNGOID));
		chatFolder = new File(ngoPathManager.getchatImagePath(UserNGOID));
		iconsFolder = new File(ngoPathManager.getUserIconPath(UserNGOID));
		
		if (!personalCenterFolder.exists()) {
			personalCenterFolder.mkdirs();
		}

		if (!userCenterFolder.exists()) {
			userCenterFolder.mkdirs();
		}
		
		if (!imagesFolder.exists()) {
			imagesFolder.mkdirs();
		}
		
		if (!chatFolder.exists()) {
			chatFolder.mkdirs();
		}
		
		if (!iconsFolder.exists()) {
			iconsFolder.mkdirs();
		}

	}
	
	public void writeInSystemInfo(String ngoid, String password, String loginstatus) {
		try {
			//设置为false时，表示如果文件存在了，就覆盖原有数据，而不是在末尾添加新的数据
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(ngoPathManager.getsystemInfoPath()), false));

			JSONObject json = new JSONObject();
			// Key names differ from the values they hold: for ("u1","pw","1") the file holds
			// net=u1, time=pw, netstatus=1. The false flag above truncates the file first.
			json.put("net", ngoid);
			json.put("time", password);
			json.put("netstatus", loginstatus);
				
			bw.write(json.toString());
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getUserNGOID() {
		
		// Lines are appended without separators, so a JSON object split across lines still parses
		// as one string.
		StringBuffer buf = new StringBuffer();
		File file = new File(ngoPathManager.getsystemInfoPath());
		
		try {

			FileInputStream fis = new FileInputStream(file);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));
			String line = "";
			while ((line = in.readLine()) != null) {
				buf.append(line);
			}
			
			
			// An empty or whitespace-only file skips parsing and returns the cached fields.
			// getString throws on a missing key, so fields assigned before it stay updated:
			// loginstatus, then userngoid, then password.
			if( !buf.toString().trim().equals("") && buf.toString().trim() != null ){
				JSONObject jsonObject = new JSONObject(buf.toString());				
				this.loginstatus = jsonObject.getString("netstatus");
				this.userngoid = jsonObject.getString("net");
				this.password = jsonObject.getString("time");
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// After the write above this returns "u1:pw@1"; if nothing was ever parsed it returns
		// "null:null@null".
		return new StringBuilder(String.valueOf(this.userngoid)).append(":").append(this.password).append("@").append(this.loginstatus).toString();
	}
	
	public String getUserLogininStatus() {
		
		// Returns this empty string when the file is missing, empty, unparsable or lacks
		// netstatus.
		String loginstatus = "";
		
		StringBuffer buf = new StringBuffer();
		File file = new File(ngoPathManager.getsystemInfoPath());
		
		try {

			FileInputStream fis = new FileInputStream(file);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));
			String line = "";
			while ((line = in.readLine()) != null) {
				buf.append(line);
			}
			
			
			if( !buf.toString().trim().equals("") && buf.toString().trim() != null ){
				JSONObject jsonObject = new JSONObject(buf.toString());				
				loginstatus = jsonObject.getString("netstatus");
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		
		return loginstatus;
	}
	
	public void saveHeadBitmap(Bitmap bmp, String ngoid, String friendNgoid) {
		myCaptureFile = new File(ngoPathManager.getUserIconPath(ngoid));

		if (!myCaptureFile.exists()) {
			myCaptureFile.mkdirs();
		}
				
		// Path is the ngoid icon folder plus friendNgoid.jpg; FileOutputStream replaces any
		// existing file there.
		file = new File(myCaptureFile +"/"+ setHeadFileNames(friendNgoid));

		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// Quality 100 is the highest JPEG setting; any exception, including a null bitmap, is
			// only printed.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//生成文件名字
	public String setHeadFileNames(String friendNgoid) {
		
		// String.valueOf turns a null id into "null.jpg".
		talkPicName = new StringBuilder(String.valueOf(friendNgoid)).append(".jpg").toString();
		return talkPicName;
	}
	
	/* 从本地读取图片 */
	public Bitmap loadBitmapFromLocal(String ngoid, String friendNgoid) {
		
		// Stays null when no file exists at the path or decoding fails.
		Bitmap bm = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With this flag decodeFile fills only the image dimensions into opts and returns no
		// bitmap.
		opts.inJustDecodeBounds = true;

		String filePath = new StringBuilder(String.valueOf(CSTPathManager.getInstance().getUserIconPath(ngoid))).append("/").append(friendNgoid).append(".jpg").toString();
		File lastCaptureFile = new File(filePath);
		if (lastCaptureFile.exists())
			BitmapFactory.decodeFile(filePath, opts);
		opts.inSampleSize = 4;
		opts.inJustDecodeBounds = false;

		if (lastCaptureFile.exists())
			bm = BitmapFactory.decodeFile(filePath);

		return bm;
	}

	
    public void saveBitmap(Bitmap bmp, String source, String ngoid) {
		
		// "chat" uses the chat image folder; share, imageWall, personal and feedback all use the
		// icon folder.
		if(source.equals("chat"))
			myCaptureFile = new File(ngoPathManager.getchatImagePath(ngoid));
		else if(source.equals("share"))
			myCaptureFile = new File(ngoPathManager.getUserIconPath(ngoid));			
		else if(source.equals("imageWall"))
			myCaptureFile = new File(ngoPathManager.getUserIconPath(ngoid));			
		else if(source.equals("personal"))
			myCaptureFile = new File(ngoPathManager.getUserIconPath(ngoid));			
		else if(source.equals("feedback"))
			myCaptureFile = new File(ngoPathManager.getUserIconPath(ngoid));

		if (!myCaptureFile.exists()) {
			myCaptureFile.mkdirs();
		}
		
		// Chat images get a timestamped name; the other sources get a fixed name such as
		// share.jpg, so each new save for that source replaces the previous file.
		if(source.equals("chat"))
			file = new File(myCaptureFile +"/"+ setTalkFileNames(source));
		else if(source.equals("share"))
			file = new File(myCaptureFile +"/"+ setTalkNames(source));			
		else if(source.equals("imageWall"))
			file = new File(myCaptureFile +"/"+ setTalkNames(source));			
		else if(source.equals("personal"))
		    file = new File(myCaptureFile +"/"+ setTalkNames(source));			
		else if(source.equals("feedback"))
		    file = new File(myCaptureFile +"/"+ setTalkNames(source));	

		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//生成文件名字
	public String setTalkFileNames(String source) {
		SimpleDateFormat dateFormat;
		Date date = new Date(System.currentTimeMillis());
		// 重新设置日期格式 
		dateFormat = new SimpleDateFormat(("'IMG'_yyyyMMdd_HHmmss"));

		talkPicName = new StringBuilder(String.valueOf(dateFormat.format(date))).append("_").append(source).append(".jpg").toString();
		return talkPicName;
	}
	
	//生成文件名字
	public String setTalkNames(String source) {
		// For "feedback" this returns "feedback.jpg" and also stores it in talkPicName.
		talkPicName = new StringBuilder(String.valueOf(source)).append(".jpg").toString();
		return talkPicName;
	}
	
	
}
