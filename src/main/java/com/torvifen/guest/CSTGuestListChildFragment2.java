/*
 * Shows one list of guest groupings, chosen by checkType, loaded over the network for the account
 * held in returnResult. onCreateView binds the views and calls initData, which starts a
 * RequestThread on a background thread. That thread posts aid and advid, parses the reply into
 * gwcxReturn, and always sends the UIHandler a message: what 4 on success, or 30 on any exception.
 * The handler clears busy, hides the progress bar, and either fills the list through
 * GWCXListAdapter or shows a toast. Tapping a row opens CSTGuestListActivity with that row's id,
 * keyed by checkType.
 */
package com.torvifen.guest;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.adapter.GWCXListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GWCXReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTGuestListChildFragment2 extends Fragment implements
		AdapterView.OnItemClickListener {
	private View view;
	private ListView listView;
	private ProgressBar progressBar;
	private GWCXListAdapter adapter;
	private Context mContext;
	/**
	 * Written by the request thread and read by the handler and by onItemClick; list positions
	 * match getCheXingList() entries one to one because the adapter is built from that list.
	 */
	private GWCXReturn gwcxReturn;
	private RequestThread requestThread;
	/**
	 * Set while a request is in flight so a repeated initData() starts no second thread; cleared
	 * when result 4 or 30 is handled.
	 */
	private boolean busy;
	/**
	 * Created with the no-argument constructor, so it delivers to the looper of the thread that
	 * constructs the fragment; views are touched only from there, never from the request thread.
	 */
	private UIHandler handler = new UIHandler();
	private MainReturn returnResult;
	/**
	 * Picks both the request endpoint and the id onItemClick passes on; only "车型" and "等级" are
	 * tested.
	 */
	private String checkType;
	private View nodataView;

	/**
	 * Used when the platform re-creates the fragment; returnResult and checkType then stay null,
	 * and mContext is taken from getActivity() in onCreateView.
	 */
	public CSTGuestListChildFragment2() {
	}

	@SuppressLint("ValidFragment")
	public CSTGuestListChildFragment2(MainReturn returnResult, Context mContext,
			String checkType) {
		this.returnResult = returnResult;
		this.mContext = mContext; 
		this.checkType = checkType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The context is null when the empty constructor was used, so the hosting activity is used
		// before anything reads it.
		if (mContext == null) {
			mContext = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_guest_baoyang_list, container,
				false);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		nodataView = view.findViewById(R.id.nodata_view); 
		listView = (ListView) view.findViewById(R.id.callListView);
		listView.setOnItemClickListener(this);
		initData();
		return view;
	}

	/**
	 * Shows only a toast when CSTNet reports network type 0; otherwise it starts at most one
	 * request at a time, guarded by busy.
	 */
	public void initData() {
		if (CSTNet.getNetType(mContext) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
	}

	class RequestThread implements Runnable {

		public void run() {
			Message msg = new Message();
			try {
				String api = "";
				// The two check types post the same parameters to different endpoints.
				if(checkType.equals("车型"))
					api = "http://203.0.113.10/5/index.php?mod=user&code=smodel";
				else if(checkType.equals("等级"))
					api = "http://203.0.113.10/5/index.php?mod=user&code=stype"; 
				List<NameValuePair> parames = new ArrayList<NameValuePair>(); 
					parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
					parames.add(new BasicNameValuePair("advid",returnResult.getAdvid()));   

				// This is a blocking network call, which is why run executes off the main thread.
				String temp = Netlibrary.PostData2Url(api, parames);

				gwcxReturn = JsonHelper.toGWCXReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}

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
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A missing sys block, or any ret other than 100, counts as a failed request, and
				// the list is left as it was.
				if (gwcxReturn.getSys() == null
						|| 100 != gwcxReturn.getSys().getRet()) {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty but valid result shows the no-data view and still installs an empty
				// adapter.
				if(gwcxReturn.getCheXingList().size() == 0)
					nodataView.setVisibility(View.VISIBLE); 
				else
					nodataView.setVisibility(View.GONE);
				adapter = new GWCXListAdapter(mContext, gwcxReturn.getCheXingList());
				listView.setAdapter(adapter); 
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * position indexes directly into gwcxReturn's list, which holds while the shown adapter is the
	 * one built from it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(mContext,
				CSTGuestListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("checkType", checkType);
		bundle.putSerializable("returnResult", returnResult); 
		// The row's modelid is sent for "车型" and its ctype for "等级", each under its own key
		// alongside checkType.
		if(checkType.equals("车型"))
			bundle.putString("modelId",gwcxReturn.getCheXingList().get(position).getModelid());
		else if(checkType.equals("等级"))
			bundle.putString("cType", gwcxReturn.getCheXingList().get(position).getCtype());
		intent.putExtras(bundle);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
	}

}
