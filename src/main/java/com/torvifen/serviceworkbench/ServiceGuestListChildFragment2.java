/*
 * Fetches a single summary list in one request and shows it in a plain ListView. Tapping a row
 * opens GuestListActivity with that row's bystatus. RequestThread runs on a background thread,
 * stores the parsed SaBaoyangReturn in a field and posts a message to UIHandler, which reads that
 * field on the main thread. There is no paging or refresh, so the busy flag only stops initData
 * from starting a second request while one is running.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.adapter.SaBaoyangAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaBaoyangReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceGuestListChildFragment2 extends Fragment implements OnItemClickListener{

	private View view;
	private ProgressBar progressBar;
	private ListView listView;
	private View nodataView;
	private Context mContext;
	private UIHandler handler = new UIHandler();
	private RequestThread requestThread;
	private SaBaoyangReturn baoyangReturn;
	private MainReturn returnResult;
	/**
	 * Set just before the request thread starts and cleared in both handler branches, so a failed
	 * load still lets initData run again.
	 */
	private boolean busy;
	private SaBaoyangAdapter adapter;
	
	private int utype;
	private String checkType;

	public ServiceGuestListChildFragment2(){
	}
		
	public ServiceGuestListChildFragment2(MainReturn returnResult, Context mContext, String otype, int utype){
		this.returnResult = returnResult;
		this.mContext = mContext;
		// checkType is fixed to the same constant that the adapter receives, and it is forwarded
		// to the next screen.
		checkType = "保养";
		this.utype = utype;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to the hosting activity when no context was passed in.
		if (mContext == null) {
			mContext = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_guest_baoyang_list, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		nodataView = view.findViewById(R.id.nodata_view);
		listView = (ListView)view.findViewById(R.id.callListView);
		listView.setOnItemClickListener(this);
		// Runs after the views are bound, because it shows progressBar.
		initData();
		return view;
	}

	public void initData(){
		// A getNetType result of 0 means no connection; in that case only a toast is shown and no
		// request starts.
		if (CSTNet.getNetType(mContext) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	class UIHandler extends Handler {
		public UIHandler() {
		}
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}
		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// Return code 100 counts as success. On any other code the previous adapter stays
				// in place and a toast is shown.
				if(baoyangReturn.getSys() != null 
						&& 100 == baoyangReturn.getSys().getRet())
				{
					// The empty view follows the row count, and each successful response replaces
					// the adapter completely.
					if(baoyangReturn.getBaoyangList().size() == 0)
						nodataView.setVisibility(View.VISIBLE); 
					else
						nodataView.setVisibility(View.GONE); 
					adapter = new SaBaoyangAdapter(mContext, baoyangReturn.getBaoyangList(),"保养");
					listView.setAdapter(adapter);
				}
				else{
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Code 30 is posted when the request or the parsing threw.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(
						mContext,
						mContext.getResources().getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=abystatis";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("utype", utype + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Stored in a shared field that the handler reads after the message is delivered.
				baoyangReturn = JsonHelper.toSaBaoyangReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				// The finally block still runs after this return, so a message is posted on every
				// path.
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, GuestListActivity.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("checkType", checkType);
	    bundle.putInt("utype", utype);
	    // The position indexes the response list directly, with no header offset, and the row's
	    // bystatus goes to the next screen along with utype and returnResult.
	    bundle.putString("bystatus", ((SaBaoyangReturn.BaoyangEtity) baoyangReturn.getBaoyangList().get(position)).getBystatus());
	    bundle.putSerializable("returnResult", returnResult);
	    intent.putExtras(bundle);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
	}
}
