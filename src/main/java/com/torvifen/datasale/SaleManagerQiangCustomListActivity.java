/*
 * Shows a paged list of customers that the signed-in sales user can claim, and posts the claim to
 * a server. The launching intent supplies a MainReturn (aid, advid, appversion), which seeds every
 * request. Each network call runs on its own thread and reports back through UIHandler by message
 * code: 4 delivers a list page, 8 a claim result, 16 a claim log result, and 7 or 30 a failure.
 * Three boolean flags keep a second request of each kind from starting while one is still running.
 * A successful claim reloads the list from page 1.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.home.SaleWorkBenchMainActivity;
import com.torvifen.home.SuperSaleWorkBenchMainActivity;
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
import com.torvifen.view.CustomListView.OnLoadMoreListener;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as its own click listener for the back button; all list and claim logic runs through the
 * inner adapter, worker threads and handler.
 */
public class SaleManagerQiangCustomListActivity extends Activity implements
		OnClickListener {
	private TextView title;
	private ImageButton gobackButton;
	private CustomListView mCustomListView;
	private QiangContactsAdapter adapter;
	private View listview_header_title_view;
	private ProgressBar progressBar;
	/**
	 * True while a RequestThread is running; set before the thread starts, and cleared by handler
	 * cases 4 and 30.
	 */
	private boolean busy;
	/**
	 * True while an UpdateThread claim is running; only case 8 clears it, so after a failed claim
	 * (case 7) no further claim starts in this activity.
	 */
	private boolean update;
	/**
	 * True while a FixRecordThread is running; cleared by case 16 on success or by case 30 on
	 * failure.
	 */
	private boolean fixbusy;
	private UIHandler handler;
	private MainReturn returnResult;
	private RequestThread requestThread;
	private UpdateThread updateThread;
	private FixRecordThread fixRecordThread;
	private DCCSmallItem dccItem;
	private View nodataView;
	private TextView historytv;
	private boolean gotoNext = false;
	private String count;
	/**
	 * 1-based page number sent as "page"; it is raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int index = 1;
	private int selectionType = 0;
	/**
	 * Holds the rows of every page loaded so far; the adapter shows this list only during
	 * load-more, and a successful claim replaces it with an empty list.
	 */
	public ArrayList<ManagerUser> allitemsList = new ArrayList<ManagerUser>();
	private boolean ontoprefresh;
	/**
	 * Marks the current request as a load-more, which decides which list the new adapter shows and
	 * whether a failure lowers index.
	 */
	private boolean onbottomrefresh;
	private SendFeedBackReturn sendFeedBackReturn;
	private ManagerUser tempManagerUser;
	/**
	 * Filled by RequestThread and read by handler case 4; the UI thread reads it only after
	 * message 4 arrives.
	 */
	private ManagerUserListReturn ir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreport_userreport_customlist);
		initView();
		initData();
	}

	private void initView() {
		// All three extras are read without a null check, so the launching intent must carry an
		// extras bundle.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		dccItem = (DCCSmallItem) getIntent().getExtras().getSerializable(
				"dccItem");
		count = getIntent().getExtras().getString("count");

		title = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		title.setText("抢客户");
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// Pull-to-refresh is off; only loading more at the bottom is enabled, and that is turned
		// on in handler case 4.
		mCustomListView.setCanRefresh(false);

		mCustomListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Creates the handler before any thread can post to it, then starts loading page 1 if the
	 * network is up and no list request is running.
	 */
	public void initData() {
		handler = new UIHandler();

		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();

		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The adapter flags navigation to the guest detail screen, and that picks the slide-left
		// transition; the flag is then reset so a later pause uses the default.
		if (adapter != null && adapter.getGoToNext()) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and sent to goBack, so this activity never just pops off the stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Returns to a workbench screen. Role code "17" picks SuperSaleWorkBenchMainActivity and any
	 * other role picks SaleWorkBenchMainActivity. The original MainReturn, the stored user id and
	 * position 2 go along, and then this activity finishes.
	 */
	private void goBack() {
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		Intent intent = new Intent();
		if (sprefs.getString("rolecode", "").equals("17")) {
			intent.setClass(this, SuperSaleWorkBenchMainActivity.class);
		} else {
			intent.setClass(this, SaleWorkBenchMainActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("returnResult", returnResult);
		bundle.putString("id", sprefs.getString("id", ""));
		bundle.putInt("position", 2);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
		finish();
	}

	/**
	 * 联系人适配器
	 */
	class QiangContactsAdapter extends BaseAdapter {
		/**
		 * The adapter's returnResult and selectionType are stored but never read in the code
		 * shown; the click handlers read their values from shared preferences and outer fields.
		 */
		private final Context mContext;
		private final List<ManagerUser> managerUser;
		private NGOImageLoader imageLoader;
		private MainReturn returnResult;
		private String selectionType;
		/**
		 * Set when the avatar is tapped, so the outer onPause can choose the forward transition.
		 */
		private boolean gotoNext;

		public QiangContactsAdapter(Context context,
				List<ManagerUser> contact, MainReturn returnResult,
				String selectionType) {
			mContext = context;
			managerUser = contact;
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

		@Override
		public int getCount() {
			return managerUser.size();
		}

		@Override
		public Object getItem(int position) {
			return managerUser.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for every position, and convertView is ignored, so no
			// view is recycled.
			View view = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.nocontacts_item, null);

			final ManagerUser taManagerUser = managerUser.get(position);
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(taManagerUser.getName());

			TextView number = (TextView) view.findViewById(R.id.message);

			// The second line joins model and registration date with a slash when both are
			// non-empty. For example, "A6" and "2019" give "A6/2019". If only one is present, that
			// one is shown; if neither is, the text stays as inflated.
			if (taManagerUser.getModel() != null
					&& !taManagerUser.getModel().equals("")) {
				if (taManagerUser.getRegdate() != null
						&& !taManagerUser.getRegdate().equals("")) {
					number.setText(taManagerUser.getModel() + "/"
							+ taManagerUser.getRegdate());
				} else {
					number.setText(taManagerUser.getModel());
				}
			} else {
				if (taManagerUser.getRegdate() != null
						&& !taManagerUser.getRegdate().equals("")) {
					number.setText(taManagerUser.getRegdate());
				}
			}

			TextView source = (TextView) view.findViewById(R.id.source);

			// The source label is only set visible when the field is non-empty; otherwise it keeps
			// the visibility it has in the layout.
			if (taManagerUser.getSource() != null
					&& !taManagerUser.getSource().equals("")) {
				source.setVisibility(View.VISIBLE);
				source.setText("来源：" + taManagerUser.getSource());
			}

			TextView tel = (TextView) view.findViewById(R.id.tel);
			tel.setText(taManagerUser.getTel());

			ImageView icon = (ImageView) view.findViewById(R.id.picture);

			if (taManagerUser.getWface() != null
					&& !taManagerUser.getWface().equals("")) {
				imageLoader.DisplayImage(taManagerUser.getWface(), icon,
						"people");
			}

			icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// A fresh MainReturn holding only advid and aid from preferences goes to the
					// detail screen, not the one this activity received.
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
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}
			});

			Button okButton = (Button) view.findViewById(R.id.okbutton);

			okButton.setText("抢TA");
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					DialogTips dialog;
					// A blank name or a "--" placeholder gives a generic confirmation prompt
					// instead of one that includes the name.
					if (name.getText().toString().trim().equals("")
							|| name.getText().toString().trim().equals("--")) {
						dialog = new DialogTips(
								SaleManagerQiangCustomListActivity.this,
								"亲，确定要抢TA吗？", "确定", "取消", "提示", true);
					} else {
						dialog = new DialogTips(
								SaleManagerQiangCustomListActivity.this,
								"亲，确定要抢" + name.getText().toString() + "吗？",
								"确定", "取消", "提示", true);
					}

					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {

							SharedPreferences sprefs = PreferenceManager
									.getDefaultSharedPreferences(SaleManagerQiangCustomListActivity.this);

							// The chosen uid is saved to preferences before the threads start,
							// because both claim threads read the uid from there and not from this
							// row.
							SharedPreferences.Editor e = sprefs.edit();
							e.putString("taManagerUserUid",
									taManagerUser.getUid()); // 用户uid
							e.commit();

							dialogInterface.dismiss();

							// The claim update and the claim log are sent in parallel, each
							// guarded by its own flag; their results come back as separate
							// messages.
							if (CSTNet.getNetType(SaleManagerQiangCustomListActivity.this) != 0) {
								if (!update) {
									update = true;
									progressBar.setVisibility(View.VISIBLE);
									updateThread = new UpdateThread();
									new Thread(updateThread).start();
								}

								if (!fixbusy) {
									fixbusy = true;
									progressBar.setVisibility(View.VISIBLE);
									fixRecordThread = new FixRecordThread();
									new Thread(fixRecordThread).start();
								}

							} else {
								Toast.makeText(
										SaleManagerQiangCustomListActivity.this,
										getString(R.string.neterror),
										Toast.LENGTH_SHORT).show();
							}

						}
					});

					dialog.show();

				}
			});

			return view;
		}
	}

	/**
	 * 匹配用户Id
	 */
	class UpdateThread implements Runnable {

		@Override
		public void run() {
			// Posts the claim with the user's name from preferences and stores the parsed reply in
			// sendFeedBackReturn for handler case 8.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.1/5/index.php?mod=sindex&code=supdate";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				parames.add(new BasicNameValuePair("advname", sprefs.getString(
						"name", "")));
				parames.add(new BasicNameValuePair("uid", sprefs.getString(
						"taManagerUserUid", "")));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				// Code 8 means only that a reply was parsed; case 8 checks whether it succeeded.
				msg.what = 8;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// Any exception, including a network or parse error, becomes code 7. The handler
				// treats that as the customer being already taken and leaves this screen.
				msg.what = 7;
			} finally {
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * 提交抢客户记录
	 */
	class FixRecordThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				// Writes a fixed-text log entry for the claim. The parsed reply is not passed on;
				// success only clears fixbusy through code 16.
				String api = "http://203.0.113.1/5/index.php?mod=user&code=saddlog";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				parames.add(new BasicNameValuePair("uid", sprefs.getString(
						"taManagerUserUid", "")));
				parames.add(new BasicNameValuePair("prefix", "【抢客户】"));
				parames.add(new BasicNameValuePair("type", "0"));
				parames.add(new BasicNameValuePair("content", "销售顾问抢客户"));
				String userName = sprefs.getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));
				String temp = Netlibrary.PostData2Url(api, parames);
				SendFeedBackReturn fixReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// Failure reuses code 30 without arg1, so the handler shows a link error but never
				// lowers index for it.
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}

	/**
	 * 请求客户列表
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.1/5/index.php?mod=sindex&code=list";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("appversion", returnResult
						.getAppversion()));
				parames.add(new BasicNameValuePair("type", "1"));
				// Sends the current page; for a load-more, index has already been raised before
				// this thread starts.
				parames.add(new BasicNameValuePair("page", index + ""));

				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String roleCode = sprefs.getString("rolecode", "");
				// Only role code "6" adds a menuid parameter, and its value is the role code
				// itself.
				if (roleCode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}

				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toManagerUserListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// arg1 = 1 marks the failure as coming from a list request, so case 30 undoes the
				// page increment only in that case.
				msg.arg1 = 1;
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

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler and applies each worker result to the UI
			// by code.
			switch (msg.what) {
			case 4:
				busy = false;

				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);

				// A missing sys block or any ret other than 100 counts as a failed page; during
				// load-more, the page number goes back so the same page is asked for next time.
				if (null == ir.getSys() || 100 != ir.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
				} else {

					// The empty view is shown only when page 1 came back empty; an empty later
					// page keeps the rows already shown.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}

					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
					}

					// The total from the reply decides paging. For example, a total of 12 (below
					// 20) disables load-more, and a total of 20 or more enables it and installs a
					// listener.
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new OnLoadMoreListener() {

									@Override
									public void onLoadMore() {

										if (CSTNet
												.getNetType(getApplicationContext()) != 0) {
											if (!busy) {
												busy = true;
												// index is raised before the thread reads it, so
												// this request fetches the next page.
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												// A new handler replaces the old one before the
												// thread posts its result; the thread reads the
												// handler field when it finishes.
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
											}

										} else {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();

										}

									}
								});
					}

					// Load-more rebuilds the adapter over the accumulated list. Any other load
					// builds it over only the page just received, even though those rows were also
					// added to allitemsList.
					if (onbottomrefresh) {
						adapter = new QiangContactsAdapter(
								SaleManagerQiangCustomListActivity.this,
								allitemsList, returnResult, "xiaoshou");
						mCustomListView.setAdapter(adapter);
						// Scrolls to the accumulated size minus the reply total. For example, 40
						// rows held and a total of 20 give position 20.
						mCustomListView.setSelection(allitemsList.size()
								- ir.getTotal());
					} else {
						adapter = new QiangContactsAdapter(
								SaleManagerQiangCustomListActivity.this,
								ir.getItems(), returnResult, "xiaoshou");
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

				}
				break;

			case 30:
				// Code 30 comes from both the list thread and the log thread, so both flags are
				// cleared whichever one failed.
				busy = false;
				fixbusy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (msg.arg1 == 1 && index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;

			case 16:
				// The log result is otherwise silent; only the flag is reset.
				fixbusy = false;
				break;

			case 8:
				// update is cleared only here, so a claim that ends in code 7 leaves it set.
				update = false;

				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);

				if (null == sendFeedBackReturn.getSys()
						|| 100 != sendFeedBackReturn.getSys().getRet()) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"亲，抱歉，没抢成功，再试一次吧", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"亲，恭喜，TA已成为你的客户", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					// After a successful claim, the list restarts from page 1 with an empty
					// accumulated list and load-more off, so the claimed customer is fetched again
					// from the server's current data.
					if (CSTNet.getNetType(SaleManagerQiangCustomListActivity.this) != 0) {
						if (!busy) {
							busy = true;
							index = 1;
							allitemsList = new ArrayList<ManagerUser>();
							onbottomrefresh = false;
							progressBar.setVisibility(View.VISIBLE);
							requestThread = new RequestThread();
							new Thread(requestThread).start();
						}
					} else {
						Toast.makeText(
								SaleManagerQiangCustomListActivity.this,
								getString(R.string.neterror),
								Toast.LENGTH_SHORT).show();

					}

				}
				break;

			case 7:
				// Shows a "customer may already be taken" message for any claim exception,
				// whatever its cause.
				Toast toast = Toast.makeText(getApplicationContext(),
						"亲，抱歉，没抢成功,该改客户可能已经被抢了" , Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				try {
					// Sleeps for 1.5 s on the handler's thread before going back, so the screen is
					// blocked for that time and then closes through goBack.
					Thread.sleep(1500);
					goBack();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}

}
