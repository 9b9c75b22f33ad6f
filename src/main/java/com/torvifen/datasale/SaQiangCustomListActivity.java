/*
 * Shows a paged list of customers fetched from a server and lets the user claim one after a
 * confirmation dialog. initData starts RequestThread on a background thread, which posts what 4
 * with the parsed page or 30 on any exception. UIHandler then appends the items to allitemsList,
 * builds a fresh QiangContactsAdapter and attaches load-more paging. The adapter's button stores
 * the chosen uid under saManagerUserUid in the default SharedPreferences; UpdateThread reads it
 * back and posts 8 or 7. The busy and update flags are read and written on the main thread and
 * keep at most one list request and one claim request running; a successful claim resets paging
 * and reloads page 1.
 */
package com.torvifen.datasale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.home.SAWorkBenchMainActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.DCCSmallItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.model.ManagerUserListReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//抢客户
public class SaQiangCustomListActivity extends Activity implements
		View.OnClickListener {
	private TextView title;
	private ImageButton gobackButton;
	private ProgressBar progressBar;
	private TextView historytv;
	private UIHandler handler;
	private View listview_header_title_view;
	/**
	 * busy guards the list request and update guards the claim request; each is set before its
	 * thread starts and cleared only in UIHandler, and both threads post in their finally block,
	 * so a started request always clears its flag.
	 */
	private boolean busy, update;
	private RequestThread requestThread;
	private UpdateThread updateThread;
	/**
	 * Supplies aid and advid to both requests; read from the launching intent and handed on
	 * unchanged by goBack.
	 */
	private MainReturn returnResult;
	/**
	 * Last parsed list response, written by RequestThread on its worker thread and read by
	 * UIHandler after message 4 arrives.
	 */
	private ManagerUserListReturn ir;
	private DCCSmallItem dccItem;
	private String count;
	private boolean ontoprefresh;
	/**
	 * True once a load-more request has been issued; decides whether the handler shows the whole
	 * accumulated list and whether a failed page rolls index back.
	 */
	private boolean onbottomrefresh;
	private QiangContactsAdapter adapter;
	private CustomListView mCustomListView;
	/**
	 * Written by UpdateThread and read only in the handler's case 8.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	private View nodataView;
	private ManagerUser tempManagerUser;
	private boolean gotoNext = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreport_userreport_customlist);
		initView();
		initData();
	}

	private void initView() {
		// getExtras() must not be null. A missing returnResult is not caught here: both worker
		// threads call getAid on it, so it surfaces later as the 30 or 7 failure path.
		this.returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		this.dccItem=(DCCSmallItem) getIntent().getExtras().getSerializable("dccItem");
		this.count=getIntent().getExtras().getString("count");
		title = (TextView) findViewById(R.id.title);
		title.setText("抢客户");
		gobackButton = (ImageButton) findViewById(R.id.goback);
		gobackButton.setOnClickListener(this);
		nodataView=findViewById(R.id.nodata_view);
		this.progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// Pull-to-refresh stays off; only load-more paging, enabled by the handler, is used.
		mCustomListView.setCanRefresh(false);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	public void initData() {
		// The handler must exist before any worker starts, because every worker posts its result
		// to it.
		handler = new UIHandler();
		int type = CSTNet.getNetType(this);
		// Type 0 from CSTNet.getNetType is treated as no network, and nothing is requested.
		if (type == 0) {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The adapter sets gotoNext when an avatar opens the guest screen; it picks the slide-out
		// animation. It is then cleared so the next pause uses the default animation.
		if (adapter != null && adapter.getGoToNext()) {
			this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// 设置跳转下个页面为false
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
	}

	/**
	 * 1-based page number sent as page. Load-more increments it, a failed load-more decrements it
	 * but never below 1, and a successful claim resets it to 1. E.g. if loading page 3 fails,
	 * index goes from 3 back to 2, so the next scroll asks for page 3 again.
	 */
	private int index = 1;
	private int selectionType = 0;
	/**
	 * Accumulates every page loaded so far. It is shown only after load-more, since the first
	 * display uses ir.getItems() directly.
	 */
	public ArrayList<ManagerUser> allitemsList = new ArrayList<ManagerUser>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {// 按钮点击事件
		case R.id.goback:
			goBack();
			break;
		}
	}

	/**
	 * Back is consumed and routed to goBack, so the workbench is started again rather than this
	 * activity simply being popped.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/*
	 * 返回工作台页面
	 */
	private void goBack() {
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Starts the workbench with the same returnResult, the stored id and position 2, then
		// finishes so this screen does not stay on the back stack.
		Intent intent = new Intent(SaQiangCustomListActivity.this,
				SAWorkBenchMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("returnResult", returnResult);
		bundle.putString("id", sprefs.getString("id", ""));
		bundle.putInt("position", 2);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
		finish();
	}

	/*
	 * 
	 * 
	 * **************************客户列表适配器************************************
	 */
	class QiangContactsAdapter extends BaseAdapter {
		/**
		 * Set when an avatar click launches the guest screen; the activity's onPause reads it and
		 * then clears it.
		 */
		private boolean gotoNext;
		private final Context mContext;
		/**
		 * Held by reference: after load-more this is allitemsList itself, so appending to that
		 * list changes what getCount reports.
		 */
		private final List<ManagerUser> managerUser;
		private NGOImageLoader imageLoader;
		private MainReturn returnResult;
		private String selectionType;

		public QiangContactsAdapter(Context context,
				List<ManagerUser> contact, MainReturn returnResult,
				String selectionType) {
			this.mContext = context;
			this.managerUser = contact;
			imageLoader = new NGOImageLoader(context);
			this.returnResult = returnResult;
			this.selectionType = selectionType;

		}

		public void setGoToNext(boolean gotoNext) {
			this.gotoNext = gotoNext;
		}

		public boolean getGoToNext() {
			return gotoNext;
		}

		public int getCount() {
			return managerUser.size();
		}

		public Object getItem(int position) {
			return managerUser.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call and ignores convertView, so each row's listeners
		 * capture that row's own ManagerUser.
		 */
		public View getView(int position, View convertView, final ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.nocontacts_item, null);
			final ManagerUser taManagerUser = managerUser.get(position);
			final TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(taManagerUser.getName());
			TextView number = (TextView) view.findViewById(R.id.message);
			// Builds the second line from model and regdate, skipping null or empty parts. Model X
			// with regdate Y shows X/Y, a single present part shows alone, and neither leaves the
			// layout's default text.
			if (!(taManagerUser.getModel() == null)
					&& !taManagerUser.getModel().equals("")) {
				if (!(taManagerUser.getRegdate() == null)
						&& !taManagerUser.getRegdate().equals("")) {
					number.setText(taManagerUser.getModel() + "/"
							+ taManagerUser.getRegdate());
				} else {
					number.setText(taManagerUser.getModel());
				}
			} else if (!(taManagerUser.getRegdate() == null)
					&& !taManagerUser.getRegdate().equals("")) {
				number.setText(taManagerUser.getRegdate());
			}
			TextView source = (TextView) view.findViewById(R.id.source);
			// Source is made visible only when it is non-empty; otherwise the layout's own
			// visibility stays.
			if (!(taManagerUser.getSource() == null)
					&& !taManagerUser.getSource().equals("")) {
				source.setVisibility(View.VISIBLE);
				source.setText(taManagerUser.getSource());
			}

			TextView tel = (TextView) view.findViewById(R.id.tel);
			tel.setText(taManagerUser.getTel());

			ImageView icon = (ImageView) view.findViewById(R.id.picture);
			if (!(taManagerUser.getWface() == null)
					&& !taManagerUser.getWface().equals("")) {
				imageLoader.DisplayImage(taManagerUser.getWface(), icon,
						"people");
			}

			// Opens guest details for this row's uid with a MainReturn rebuilt from the stored
			// advid and aid, not the activity's returnResult. mContext must be an Activity for the
			// cast below.
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							CSTReportGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", taManagerUser.getUid());
					MainReturn returnResult = new MainReturn();
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					returnResult.setAdvid(sprefs.getString("advid", ""));
					returnResult.setAid(sprefs.getString("aid", ""));
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}
			});

			Button okButton = (Button) view.findViewById(R.id.okbutton);
			okButton.setText("抢TA");
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogTips dialog ;
					// A blank name or "--" gets the generic prompt; any other name is put into the
					// question.
					if(name.getText().toString().trim().equals("")||name.getText().toString().trim().equals("--")){
					 dialog = new DialogTips(
							SaQiangCustomListActivity.this, "亲，确定要抢TA吗？",
							"确定", "取消", "提示", true);
					}else
					{
						 dialog = new DialogTips(
							SaQiangCustomListActivity.this, "亲，确定要抢" + name.getText().toString() + "吗？",
							"确定", "取消", "提示", true); 
					}
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The uid travels through SharedPreferences rather than a field,
							// because UpdateThread reads saManagerUserUid back. commit() writes
							// synchronously, so the value is stored before the thread starts.
							SharedPreferences sprefs = PreferenceManager
									.getDefaultSharedPreferences(SaQiangCustomListActivity.this);
							SharedPreferences.Editor e = sprefs.edit();
							e.putString("saManagerUserUid", taManagerUser.getUid());
							e.commit();
							dialogInterface.dismiss();
							int type = CSTNet.getNetType(SaQiangCustomListActivity.this);
							if (type == 0) {
								Toast.makeText(SaQiangCustomListActivity.this,
										getString(R.string.neterror),
										Toast.LENGTH_SHORT).show();
							} else {
								// Only one claim runs at a time; update is cleared when message 7
								// or 8 is handled.
								if (!update) {
									update = true;
									progressBar.setVisibility(View.VISIBLE);
									updateThread = new UpdateThread();
									new Thread(updateThread).start();
								}
							}
						}
					});
						
					dialog.show();
				}
			});
			return view;
		}
	};

	class UpdateThread implements Runnable {
		/**
		 * Posts the claim for the stored uid with aid, advid and the stored name as advname. A
		 * parsed reply sets sendFeedBackReturn and sends 8; any exception sends 7 with its
		 * message. Sending in finally guarantees update is released.
		 */
		public void run() {
			Message msg = new Message();
			try {
				String PATH = "http://203.0.113.10/5/index.php?mod=aindex&code=aupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult
						.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				parames.add(new BasicNameValuePair("advname", sprefs
						.getString("name", "")));
				parames.add(new BasicNameValuePair("uid", sprefs
						.getString("saManagerUserUid", "")));
				String temp = Netlibrary.PostData2Url(PATH, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 8;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 7;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class RequestThread implements Runnable {
		/**
		 * Fetches one page, type 1, for the current index. rolecode is added as menuid only when
		 * it equals "10". A parsed reply sends 4; any exception, including one from a null
		 * returnResult, sends 30.
		 */
		public void run() {
			Message msg = new Message();
			try {
				String PATH = "http://203.0.113.10/5/index.php?mod=aindex&code=list";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult
						.getAid()));
				parames.add(new BasicNameValuePair("type", "1"));
				parames.add(new BasicNameValuePair("page", index + ""));
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String roleCode = sprefs.getString("rolecode", "");
				if (roleCode.equals("10")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				String temp = Netlibrary.PostData2Url(PATH, parames);
				ir = JsonHelper.toManagerUserListReturn(temp);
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
		public UIHandler(Looper L) {
			super(L);
		}

		/**
		 * Runs on the looper of the thread that built the handler, the main thread in initData, so
		 * views and flags change only here.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:// 列表请求完成
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Only a non-null sys with ret 100 counts as success; anything else shows
				// requesterror.
				if (ir.getSys() != null
						&& 100 == ir.getSys().getRet()) {
					// The empty view appears only when the first page is empty; an empty later
					// page hides it.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					}else
					{
						nodataView.setVisibility(View.GONE);
					}
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
					}
					// A total below 20 disables load-more, e.g. total 12; a total of 20 or more
					// keeps the listener attached.
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									public void onLoadMore() {
										int type = CSTNet
												.getNetType(getApplicationContext());
										if (type == 0) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										} else {
											if (!busy) {
												// busy is set before index++, so repeated scroll
												// callbacks cannot skip pages while a request is
												// running.
												busy = true;
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
											}
										}
									}
								});
					}
					// 实例化Adapter 设置adapter
					if (onbottomrefresh) {
						adapter = new QiangContactsAdapter(
								SaQiangCustomListActivity.this, allitemsList,
								returnResult, "xiaoshou");
						mCustomListView.setAdapter(adapter);
						mCustomListView
								.setSelection(allitemsList.size()
										- ir.getTotal());
					} else {
						adapter = new QiangContactsAdapter(
								SaQiangCustomListActivity.this, ir.getItems(),
								returnResult, "xiaoshou");
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}

				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					// A failed load-more stops the footer spinner and undoes its index increment.
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
				}
				break;
			case 7:// 抢客户请求异常
				update = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				Toast toast = Toast.makeText(getApplicationContext(),
						"亲，抱歉，没抢成功，再试一次吧", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case 8:// 抢客户请求完成
				update = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// ret 100 means the claim succeeded, which triggers a full reload; any other
				// reply, or a null sys, shows the retry toast.
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys()
								.getRet()) {
					Toast toast1 = Toast.makeText(getApplicationContext(),
							"亲，恭喜，TA已成为你的客户", Toast.LENGTH_SHORT);
					toast1.setGravity(Gravity.CENTER, 0, 0);
					toast1.show();
					
					int type = CSTNet.getNetType(SaQiangCustomListActivity.this);
					if (type == 0) {
						Toast.makeText(SaQiangCustomListActivity.this,
								getString(R.string.neterror),
								Toast.LENGTH_SHORT).show();
					} else {
						if (!busy) {
							busy = true;
							// Paging restarts at page 1 with a fresh list. The current adapter
							// keeps the old list until message 4 installs a new adapter.
							index = 1;
							allitemsList = new ArrayList<ManagerUser>();
							onbottomrefresh = false;
							progressBar.setVisibility(View.VISIBLE);
							requestThread = new RequestThread();
							new Thread(requestThread).start();
						}
					}
				} else {
					Toast toast1 = Toast.makeText(getApplicationContext(),
							"亲，抱歉，没抢成功，再试一次吧", Toast.LENGTH_SHORT);
					toast1.setGravity(Gravity.CENTER, 0, 0);
					toast1.show();
				}
				break;
			// List request failure only: clears busy and, for load-more, undoes the index
			// increment the same way as a rejected reply.
			case 30:// 网络异常
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				break;
			}
		}
	}
}
