/*
 * Hosts a registration web page in a WebView and lets the page upload an image, either taken with
 * the camera or picked from storage. A file-chooser request stores its callback in mUploadMessage,
 * shows a choice dialog and launches the camera or a picker. onActivityResult passes the resulting
 * Uri, or null, back to that callback and clears it, so only one request is pending at a time.
 * RequestThread posts form fields from a worker thread. UIHandler then reads the parsed result on
 * the main thread and may load a URL taken from it. The back key walks the WebView history before
 * returning to RegisterActivity.
 */
package com.torvifen.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.InteGral;
import com.torvifen.model.IntegralListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.FileUtils;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterDetailActivity extends Activity implements View.OnClickListener{

	private ImageButton gobackButton;
	
	private WebView loadwebView;
	
	private UIHandler handler;
	
	/**
	 * Stops a second request from starting while one is running. It is set before the thread
	 * starts and cleared when the success message arrives.
	 */
	private boolean busy;

	private RequestThread requestThread;
	
	private String userid;
	
	private InteGral inteGral;
	
	private MainReturn returnResult;
	
	private IntegralListReturn integralListReturn;
	private View nodataView;
	private TextView noData;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_detail);
		initView();
	}
	
	private void initView(){
		gobackButton=(ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		loadwebView=(WebView) findViewById(R.id.functionwebview);
		nodataView=findViewById(R.id.nodata_view);
		noData=(TextView)findViewById(R.id.reply_item_empty);
		
		progressBar=(ProgressBar) findViewById(R.id.login_processbar);
		WebSettings wSet=loadwebView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setAllowFileAccess(false);
		
		wSet.setBuiltInZoomControls(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wSet.setSupportZoom(true);
		loadwebView.setWebChromeClient(new MyWebChromeClient());
		loadwebView.loadUrl("http://register.example/reg.html");
		loadwebView.setWebViewClient(new MyWebViewClient(this));
	}
	
	private void initData(){
		userid=getIntent().getExtras().getString("id");
		returnResult=(MainReturn) getIntent().getExtras().getSerializable("returnResult");
		
		inteGral=(InteGral) getIntent().getExtras().getSerializable("inteGral");
		requestData();
	}
	
	/** 
	 * 判断网络       
	 */
	private void requestData() {
		// Created here, on the calling thread, so UIHandler uses that thread's looper. It must
		// exist before the worker starts, because run() posts to it.
		handler = new UIHandler();
		// A net type of 0 counts as offline and only shows a toast.
		if (CSTNet.getNetType(this) != 0) {
			if (busy)
				return;
			busy = true;
			progressBar.setVisibility(View.VISIBLE);
			requestThread = new RequestThread();
			new Thread(requestThread).start();
		} else
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT)
					.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		}
	}
	
	/**
	 * Builds POST fields from returnResult and inteGral, which must both be set. Any exception,
	 * including a null one of these, becomes message 30 with its text. finally always sends a
	 * message, so the UI gets either 4 or 30.
	 */
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=sysmsg&code=info";
				 List<NameValuePair> parames = new ArrayList<NameValuePair>(); 
				 parames.add(new BasicNameValuePair("aid",returnResult.getAid())); 
				 parames.add(new BasicNameValuePair("advid",returnResult.getAdvid())); 
				 parames.add(new BasicNameValuePair("id",inteGral.getId()));
				 // An item whose isread is "0" also sends isread=1 with the request.
				 if(inteGral.getIsread().equals("0")){
					 parames.add(new BasicNameValuePair("isread","1"));
				 }
				String temp = Netlibrary.PostData2Url(api, parames);
				// Written on the worker thread and read by the handler only after the message is
				// delivered.
				integralListReturn = JsonHelper.toMyMessageDetailReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
	
	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				if(progressBar!=null){
					progressBar.setVisibility(View.INVISIBLE);
				}
				// The result is accepted only when sys is present and its ret equals 100; anything
				// else shows the request-error toast.
				if (integralListReturn.getSys() == null
						|| 100 != integralListReturn.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				} else {
					// No items shows the empty view; otherwise the first item's content is loaded
					// as a URL.
					if (integralListReturn.getItems().size() == 0) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						WebSettings wSet = loadwebView.getSettings();
						wSet.setJavaScriptEnabled(true);
						wSet.setAllowFileAccess(false);
						wSet.setBuiltInZoomControls(true);
						wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
						wSet.setSupportZoom(true);
						loadwebView.setWebChromeClient(new WebChromeClient(){
							public void onProgressChanged(WebView view, int progress) {
							}
						});
						loadwebView.loadUrl(integralListReturn.getItems().get(0).getContent());
						loadwebView.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								// Keeps followed links inside this WebView.
								view.loadUrl(url);
								return true;
							}
						});
					}
				}
				break;
			case 30:
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	/**
	 * Non-null while a chooser request is pending. openFileChooser ignores new requests while it
	 * is set, so every exit path must deliver a value and clear it.
	 */
	ValueCallback<Uri> mUploadMessage; 
    public final static int FILECHOOSER_RESULTCODE=1; 
    String imagePaths; 
    /**
     * Destination for the compressed copy. It is rebuilt after each dialog choice as a
     * millisecond-timestamped .jpg in a temp folder.
     */
    String compressPath="";
    
    private class MyWebChromeClient extends WebChromeClient { 
		
		/**
		 * The one-argument and three-argument forms forward here, with the accept type and capture
		 * dropped.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {  
            if(mUploadMessage==null){ 
                    mUploadMessage = uploadMsg; 
                    selectImage();//选择图片 
            } 
		} 
		public void openFileChooser(ValueCallback<Uri> uploadMsg){ 
              openFileChooser(uploadMsg,""); 
		} 
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,  String capture) {
			
            openFileChooser(uploadMsg,acceptType); 
        }

		// Android 5.0 起网页的文件选择走这里，转给上面的选择图片
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// Adapts the single-Uri callback to the array callback; a null Uri stays null and
			// reports a cancel. Returning true means a result will always come through
			// filePathCallback.
			openFileChooser(new ValueCallback<Uri>() {
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			}, "");
			return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Hidden once loading reaches 100; shown at any lower value.
			if(progress == 100){
				progressBar.setVisibility(View.GONE);
			}else{
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
		
	//检查SD卡是否可用 
	public final boolean checkSDcard(){ 
		boolean canUse = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
		//如果不可用 
		if(canUse == false){ 
				Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show(); 
		} 
		return canUse; 
	} 
		
	//调用照相机和本地图片 
	protected final void selectImage(){ 
		if(!checkSDcard()){ 
				return; 
		} 
			String[] selectPicTypeStr = {"手机拍照","相册图片"}; 
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setItems(selectPicTypeStr, new DialogInterface.OnClickListener() { 
				@Override 
				public void onClick(DialogInterface dialog, int which) { 
					switch(which){ 
						case 0: 
							//选择照相机 
							openCarcme(); 
							break; 
						case 1: 
							//选择图片 	
							chosePic(); 
							break; 
					} 
							// This runs after openCarcme or chosePic has launched its activity.
							// That is why chosePic deletes the previous choice's compressed file;
							// the new path is set before the result comes back.
							compressPath = Environment.getExternalStorageDirectory().getPath()+"/fuiou_wmp/temp"; 
							new File(compressPath).mkdirs();
							compressPath = compressPath + File.separator + System.currentTimeMillis() + ".jpg";
				} 
		}).setOnKeyListener(new DialogInterface.OnKeyListener() { 
	
				@Override 
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
					// Back dismisses the dialog and delivers null, so the page sees a cancel and a
					// later chooser can open. setCancelable(false) keeps other dismissals out.
					if(keyCode == KeyEvent.KEYCODE_BACK){ 
						dialog.dismiss(); 
						mUploadMessage.onReceiveValue(null); 
						mUploadMessage = null; 
					} 
					return false; 
				} 
		}).setCancelable(false).show(); 
	}
	
	/*************** *a app调用相机并保存 ********************/ 
	
	Uri cameraUri; 
	private static final int REQ_CAMERA = 0x2; 
	//调用手机照相机 
	private void openCarcme(){ 
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			// Each photo gets a new millisecond-timestamped file: missing parent folders are
			// created, and an existing file at that path is deleted.
			imagePaths = Environment.getExternalStorageDirectory().getPath()+"/fuiou_wmp/temp/" + System.currentTimeMillis() + ".jpg"; 
			 
				File vFile = new File(imagePaths); 
				if(!vFile.exists()){ 
						File vDirPath = vFile.getParentFile();
						vDirPath.mkdirs(); 
				} 
				else{ 
						if(vFile.exists()){ 
								vFile.delete();
						} 
				} 
	
			cameraUri = Uri.fromFile(vFile);
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", vFile) : cameraUri); 
			
			startActivityForResult(intent, REQ_CAMERA); 
	} 
	
	//照相结束后 
	private void afterOpenCamera(){ 
		// Adds the photo to the media store and writes a compressed copy to compressPath. The page
		// still receives cameraUri, the uncompressed file.
		File f = new File(imagePaths); 

		addImageGallery(f);//把照相的图片加入手机相册中

		// 照相结束后压缩文件 
		File newfile = FileUtils.compressFile(f.getPath(), compressPath); 
			
	}
	
	/** 
	* 让Gallery上能马上看到该图片 
	*/
	private void addImageGallery(File file) {   
		ContentValues values = new ContentValues();   
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());   
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");   
		// Inserting a row with the file path makes the photo show up in gallery apps.
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
	
	} 
	
	/*************** *-- app调用相机并保存 ********************/ 
	
	
	/************** *b 调用本地图片 ********************/ 
	
	private static final int REQ_CHOOSE = 0x3;
	
	//选择本地图片 
	private void chosePic(){ 
			//删除临时文件 
			FileUtils.delFile(compressPath);
			// A chooser with no title wraps the image picker, so the user can pick any app that
			// returns image content.
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); 
			String IMAGE_UNSPECIFIED = "image/*"; 
			innerIntent.setType(IMAGE_UNSPECIFIED); 
			Intent wrapperIntent = Intent.createChooser(innerIntent, null); 
			startActivityForResult(wrapperIntent, REQ_CHOOSE);			 
	} 
	
	//调用本地图片后 
	@SuppressLint("NewApi")
	private Uri afterChosePic(Intent data){ 
		Uri uri = null; 
		String[] proj = {MediaStore.Images.Media.DATA}; 
		
		Cursor cursor = null; 
		int column_index = 0; 
		String path = null; 
		
		// On API 19 and up, a document from the external storage provider has an id such as
		// "primary:DCIM/a.jpg". Splitting at the first colon gives the storage root +
		// "/DCIM/a.jpg". The id must contain a colon.
		if(Build.VERSION.SDK_INT >= 19 && isExternalStorageDocument(data.getData())){ 
			path = Environment.getExternalStorageDirectory() + "/" + DocumentsContract.getDocumentId(data.getData()).split(":", 2)[1];
		} else {
			
			// Other Uris are queried for the file-path column. A null cursor shows the format
			// toast and returns null.
			cursor = this.managedQuery(data.getData(), proj, null, null, null);
			if(cursor == null){ 
				
					Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show(); 
					return uri; 
			} 
		
			column_index = cursor. getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
			cursor.moveToFirst();		
			path = cursor.getString(column_index); 
		}
		
		// Only the exact endings .png, .PNG, .jpg and .JPG pass; ".jpeg" or ".Jpg" gets the toast
		// and a null Uri. An accepted file is compressed to compressPath, and that copy's Uri is
		// returned.
		if ( path == null || (!path.endsWith(".png") && !path.endsWith(".PNG") && !path.endsWith(".jpg") && !path.endsWith(".JPG") )){
			 
				Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show(); 
				 
		} else { 
				File newfile = FileUtils.compressFile(path, compressPath); 
				uri = Uri.fromFile(newfile); 			 
		} 
		 
		return uri; 
	} 
	
	/**
	   * 判断文件类型，主要是判断URI的authority
	   * 
	   * @param uri The Uri to check.
	   * @return Whether the Uri authority is ExternalStorageProvider.
	   */
	  private boolean isExternalStorageDocument(Uri uri) {
	      return "com.android.externalstorage.documents".equals(uri.getAuthority());
	  }
	
	/**
	 * 图片处理结束后执行的方法
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Results that arrive with no pending chooser are ignored.
		if (null == mUploadMessage)
		    return;
		Uri uri=null; 
		// A cancel, or any other request code, passes null, so the page's callback always gets a
		// value.
		if(resultCode!=RESULT_CANCELED){
			if (requestCode == REQ_CAMERA) { 			
				// 照相结束后的路径 			 
				afterOpenCamera(); 
				uri = cameraUri;			
			}else if (requestCode == REQ_CHOOSE) { 
				uri = afterChosePic(data); 
			}
		}
		
		mUploadMessage.onReceiveValue(uri); 
		
		// Clearing the callback lets the next chooser request through.
		mUploadMessage = null; 
		super.onActivityResult(requestCode, resultCode, data); 
	} 
	
	// 返回上一级
	private void onBack() {
		
		// Opens a new RegisterActivity carrying id and returnResult, then finishes this screen.
		Intent intent=new Intent(this,RegisterActivity.class);
		Bundle extras = new Bundle();
		extras.putString("id",userid);
		extras.putSerializable("returnResult",returnResult);
		intent.putExtras(extras); 
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back through the WebView history and consumes the key. Only on the
		// first page does it leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadwebView.canGoBack() == true) {
				loadwebView.goBack();
				return true;
			} else
				onBack();
		}
		return false;

	}
	
	private boolean gotoNext = false;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// A set gotoNext picks the slide-left exit; otherwise the right-push pair is used. The
		// flag is cleared after every pause.
		if (gotoNext == true)
			overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		gotoNext = false;
	}
	
	/**
	 * Keeps every followed link inside the WebView. The page start and finish hooks only defer to
	 * the defaults.
	 */
	private class MyWebViewClient extends WebViewClient {  
	    private Context mContext;  
	    
	    public MyWebViewClient(Context mContext){  
	        this.mContext = mContext;  
	    }  
	  
	    @Override  
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);  
	    }  
	  
	    @Override  
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);  
	    }  
	  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        view.loadUrl(url); //让webView自己内部加载  
	        return true;  
	    }
	}  
}
