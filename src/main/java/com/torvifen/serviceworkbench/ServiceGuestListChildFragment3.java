/*
 * Loads one list of records on a background thread, shows it in a ListView, and opens a detail
 * screen when a row is tapped. onCreateView inflates the layout and calls initData. initData reads
 * the stored role code, checks for a network and starts RequestThread unless a load is already
 * running. RequestThread posts three form fields to an endpoint chosen by role code, parses the
 * reply into liushiReturn, and sends message 4, or 30 if anything throws. UIHandler then clears
 * busy, hides the progress bar, and either fills the list or shows a toast. onItemClick reads the
 * same liushiReturn by row position.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.adapter.SaLiushiAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaLiushiReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceGuestListChildFragment3 extends Fragment implements AdapterView.OnItemClickListener{
	private MainReturn returnResult;
	private Context mContext;
	private ListView listView;
	private SaLiushiAdapter adapter;
	/**
	 * Guards against overlapping requests. It is set just before the thread starts and cleared
	 * only in the handler's cases 4 and 30.
	 */
	private boolean busy;
	private View view,nodataView;
	private ProgressBar progressBar;
	private RequestThread requestThread;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * fragment, so handleMessage runs there and may touch views.
	 */
	private UIHandler handler = new UIHandler();
	private SaLiushiReturn liushiReturn;
	private String otype;
	private String roleCode;
	private int utype; 
	public ServiceGuestListChildFragment3(){
		
	}
	/**
	 * returnResult supplies aid and advid for the request, and utype is sent as a form field.
	 */
	public ServiceGuestListChildFragment3(MainReturn returnResult, Context	 mContext,String otype, int utype) {
		this.returnResult = returnResult;
		this.mContext = mContext;
		this.otype = "流失";
		this.utype = utype;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Covers the no-argument constructor, where no context was given, by falling back to the
		// host activity.
		if (mContext == null) {
			mContext = getActivity();
		}
		view = inflater
				.inflate(R.layout.fragment_guest_baoyang_list, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		nodataView = view.findViewById(R.id.nodata_view);
		listView = (ListView) view.findViewById(R.id.callListView);
		listView.setOnItemClickListener(this);
		initData();
		return view;
	}
	
	public void initData() {
		roleCode = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("rolecode", "");
		// A network type of 0 skips the request and only shows a toast.
		if (CSTNet.getNetType(mContext) != 0) {
			// A call made while a load is in flight is ignored, so at most one RequestThread runs
			// at a time.
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(mContext,mContext.getResources().getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(mContext, GuestListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("checkType", "流失");
		// The role code picks the utype and the row field passed on. For example, "9" sends utype
		// 3 and the row's xbstatus. Any other role code sends only checkType and returnResult.
		// arg2 indexes the same list the adapter was built from.
		if (roleCode.equals("10")) {
			bundle.putInt("utype", 1);
			bundle.putString("uloss", liushiReturn.getLiushiList().get(arg2)
					.getUloss());
		} else if (roleCode.equals("9")) {
			bundle.putInt("utype", 3);
			bundle.putString("xbstatus", liushiReturn.getLiushiList().get(arg2)
					.getXbstatus());
		} else if (roleCode.equals("15")) {
			bundle.putInt("utype", 2);
			Log.e("", "xbstatus-1->"+liushiReturn.getLiushiList().get(arg2).getXbstatus());
			bundle.putString("xbstatus", liushiReturn.getLiushiList().get(arg2)
					.getXbstatus());
		}
		
		bundle.putSerializable("returnResult", returnResult);
		intent.putExtras(bundle);
		// The transition call below casts mContext to Activity, so the context given to this
		// fragment must be one.
		mContext.startActivity(intent);	
		((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
	}
	

	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

	    @Override    
        public void handleMessage(Message msg) {    
            switch (msg.what) {
            // Sent after a reply was parsed. Only a sys block with ret 100 counts as success. An
            // empty list still gets an adapter, with nodataView shown over it.
            case 4:
    			busy = false;
				progressBar.setVisibility(View.GONE);
				if (liushiReturn.getSys() != null && 100==liushiReturn.getSys().getRet()) {
					if (liushiReturn.getLiushiList().size() == 0) {
						nodataView.setVisibility(View.VISIBLE);
	                }else{
	                	nodataView.setVisibility(View.GONE);
	                }
					adapter = new SaLiushiAdapter(mContext,liushiReturn.getLiushiList(),"保养");
					listView.setAdapter(adapter);
				}else{
					Toast.makeText(mContext,mContext.getResources().getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
                break;
				// Sent when the request or parsing threw. The message text placed in obj is not
				// read here.
				case 30:
					busy = false;
					progressBar.setVisibility(View.GONE);
					Toast.makeText(mContext,mContext.getResources().getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
					break;
            }    
        }     
    }  
	
	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api;
				// Roles "9" and "15" use one endpoint; every other role uses the other.
				if (roleCode.equals("9") || roleCode.equals("15")) {
					 api = "http://203.0.113.10/5/index.php?mod=user&code=axbstatis";
				}else{
					 api = "http://203.0.113.10/5/index.php?mod=user&code=lstatis";
				}
				
				// 定义请求网络参数化
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames.add(new BasicNameValuePair("utype", utype +""  ));
				String temp = Netlibrary.PostData2Url(api, parames);
				// liushiReturn is written here on the worker thread and read by the handler only
				// after the message below is sent.
				liushiReturn = JsonHelper.toSaLiushiReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sending from finally means every run posts exactly one message, so busy is
				// always reset on one of the two paths.
				handler.sendMessage(msg);
			}
		}
	}
}
