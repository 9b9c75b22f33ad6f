/*
 * Shows the advisors available for one guest, grouped into titled sections under a pinned header,
 * and lets the user reassign the guest to one of them. The launching intent supplies uid,
 * returnResult and guestDataReturn. A background SearchDCCThread posts for the advisor list, and
 * UIHandler then builds a SectionComposerAdapter from it on the main thread. Tapping a row asks
 * for confirmation and then starts two parallel posts: UpdateThread changes the advisor and
 * FixRecordThread logs the change, and each reports back to UIHandler through a what code. The
 * busy, update and fixbusy flags keep each request from running twice at once, and on success or
 * back the activity reopens CSTReportGuestDataEditActivity with the same extras and finishes.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.guest.CSTReportGuestDataEditActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.DCCItem;
import com.torvifen.model.DCCReturn;
import com.torvifen.model.DCCSmallItem;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.torvifen.widget.selectListView.SosUniversalAdapter;
import com.torvifen.widget.selectListView.SosUniversalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportDCCSelectionActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Created in initData before any worker starts, because every worker delivers its result
	 * through handler.sendMessage from a background thread.
	 */
	private UIHandler handler;
	/**
	 * Picks the slide direction in onPause. Only handler case 8 sets it to true, and every pause
	 * resets it.
	 */
	private boolean gotoNext = false;
	private ImageButton gobackButton;
	private SosUniversalListView listview;
	private ProgressBar progressBar;
	private View nodataView;

	/**
	 * busy, update and fixbusy are set on the main thread just before a worker starts. busy is
	 * cleared when what 4 arrives, update when what 7 or 8 arrives, and fixbusy when what 16 or 30
	 * arrives.
	 */
	private boolean busy;
	private boolean update;
	private boolean fixbusy;
	private MainReturn returnResult;
	private GuestDataReturn guestDataReturn;
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Written by SearchDCCThread on its worker thread and read by handler case 4 once the message
	 * arrives.
	 */
	private DCCReturn dccListReturn;
	/**
	 * Reused by getAmazingView for the row it is binding, so it holds only the last row bound.
	 */
	private DCCSmallItem composer;
	/**
	 * One DCCItem per section that carries only its title. These become the adapter's section
	 * objects and are cast back to DCCItem when headers are drawn.
	 */
	private List<DCCItem> indexList = new ArrayList<DCCItem>();
	private String uid;
	private SectionComposerAdapter adapter;
	/**
	 * A flat position counted across all sections. It is set on a row tap and read through
	 * adapter.getItem by both workers and by handler cases 7 and 8.
	 */
	private int selectPosition;

	private SearchDCCThread searchdccThread;
	private UpdateThread updateThread;
	private FixRecordThread fixRecordThread;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dccselection);
		initview();
		initData();
	}

	public void initview() {
		// The launching intent must carry extras. goBack and case 8 pass these three values on to
		// the edit screen.
		uid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		guestDataReturn = (GuestDataReturn) getIntent().getExtras()
				.getSerializable("guestDataReturn");
		gobackButton = (ImageButton) findViewById(R.id.goback);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		listview = (SosUniversalListView) findViewById(R.id.salereport_item_listview);

		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	public void initData() {
		handler = new UIHandler();
		// A net type of 0 is treated as offline: only a toast is shown, no request starts and the
		// progress bar stays hidden.
		if (CSTNet.getNetType(this) == 0) {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		} else {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				searchdccThread = new SearchDCCThread();
				new Thread(searchdccThread).start();
			}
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
		if (gotoNext) {
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			goBack();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed to goBack, so the default finish never runs for it.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Rather than returning to an earlier screen, this starts a new edit activity with the same
	 * extras and then finishes itself.
	 */
	private void goBack() {
		Intent intent = new Intent(ReportDCCSelectionActivity.this,
				CSTReportGuestDataEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putSerializable("returnResult", returnResult);
		bundle.putSerializable("guestDataReturn", guestDataReturn);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	class SearchDCCThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=sindex&code=advlist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				String temp = Netlibrary.PostData2Url(api, parames);
				dccListReturn = JsonHelper.toDCCReturn(temp);
				// what is set to 4 only after the response has been parsed, so a parse failure
				// falls to the catch.
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				// The return does not skip finally, so the handler still receives the what 30
				// message.
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class UpdateThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=sindex&code=supdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("type", "1"));
				// The advisor id and name come from the adapter row at selectPosition, read on
				// this worker thread.
				parames.add(new BasicNameValuePair("advid", adapter
						.getItem(selectPosition).getAdvid()));
				parames.add(new BasicNameValuePair("advname", adapter
						.getItem(selectPosition).getNickName()));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 8;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// A failure posts what 7. Case 7 does not show an error; it shows the confirmation
				// dialog again.
				msg.what = 7;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class FixRecordThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=saddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// The uid sent here is the guest's id from guestDataReturn, not the uid field.
				parames.add(new BasicNameValuePair("uid", guestDataReturn
						.getId()));
				parames.add(new BasicNameValuePair("prefix", "【选择顾问】"));
				parames.add(new BasicNameValuePair("type", "0"));
				parames.add(new BasicNameValuePair("content", "将客户分配给"
						+ adapter.getItem(selectPosition).getNickName()));
				// The operator name comes from the default SharedPreferences under "name" and is
				// empty when that key is absent.
				String userName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));
				String temp = Netlibrary.PostData2Url(api, parames);
				// The parsed result travels in msg.obj instead of a field, and case 16 casts it
				// back from there.
				msg.obj = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * The no-argument constructor binds to the Looper of the thread that creates it. Both creation
	 * sites run on the main thread, so the cases below may touch views.
	 */
	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// Codes: 4 means the list arrived, 8 means the update succeeded, 7 means the update
			// failed, 16 means the log result arrived, and 30 means the search or the log failed.
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// The list is rebuilt only when sys.ret is 100. Otherwise the server message, if
				// any, is shown as a toast.
				if (dccListReturn.getSys() != null
						&& 100 == dccListReturn.getSys().getRet()) {
					indexList.clear();
					if (dccListReturn == null
							|| dccListReturn.getAdvItems().size() <= 0) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						// A jagged array parallel to indexList: sectionItems[i] holds the advisors
						// listed under indexList[i].
						DCCSmallItem[][] sectionItems = new DCCSmallItem[dccListReturn
								.getAdvItems().size()][];
						for (int i = 0; i < dccListReturn.getAdvItems().size(); i++) {
							DCCItem guestItem = new DCCItem();
							guestItem.setTitle(dccListReturn.getAdvItems()
									.get(i).getTitle());
							indexList.add(guestItem);
							sectionItems[i] = dccListReturn.getAdvItems()
									.get(i).getItems()
									.toArray(new DCCSmallItem[0]);
						}
						// The header is inflated with listview as its layout parent but not
						// attached (false), so the list can pin it itself.
						listview.setPinnedHeaderView(LayoutInflater.from(
								getApplicationContext()).inflate(
								R.layout.dcc_item_composer_header, listview,
								false));

						adapter = new SectionComposerAdapter(
								getApplicationContext(),
								indexList.toArray(), sectionItems);
						listview.setAdapter(adapter);
					}
				} else {
					if (dccListReturn.getMsg() != null) {
						Toast.makeText(getApplicationContext(),
								dccListReturn.getMsg(), Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case 16:
				fixbusy = false;
				sendFeedBackReturn = (SendFeedBackReturn) msg.obj;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				// Nothing happens on success. Any other ret shows the request error toast.
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys().getRet()) {
					
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 8:
				// The chosen advisor's name and id are written into guestDataReturn before it is
				// handed on, so the edit screen receives the new assignment. gotoNext makes
				// onPause use the left push animation.
				update = false;
				gotoNext = true;
				Intent intent = new Intent(ReportDCCSelectionActivity.this,
						CSTReportGuestDataEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putSerializable("returnResult", returnResult);
				guestDataReturn.setAdvisorname(adapter
						.getItem(selectPosition).getNickName());
				guestDataReturn.setAdvisorid(adapter.getItem(selectPosition)
						.getAdvid());
				bundle.putSerializable("guestDataReturn", guestDataReturn);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				break;
			case 7:
				// update is cleared first so that confirming can start UpdateThread again.
				// FixRecordThread restarts only if its earlier run has already cleared fixbusy.
				update = false;
				DialogTips dialog = new DialogTips(ReportDCCSelectionActivity.this, "亲，确定要将"
						+ guestDataReturn.getName() + "分配给" + adapter.getItem(selectPosition).getNickName() + "吗？",
						"确定", "取消", "提示", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int arg0) {
						dialogInterface.dismiss();
						if (CSTNet.getNetType(ReportDCCSelectionActivity.this) == 0) {
							Toast.makeText(ReportDCCSelectionActivity.this, getString(R.string.neterror),
									Toast.LENGTH_SHORT).show();
						} else {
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
						}
					}
				});
				dialog.show();
				break;
				
			case 30:
				// Shared by search and log failures, yet it clears only fixbusy.
				fixbusy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Flattens the sections into one run of positions. For example, section sizes [3, 2] give
	 * positions 0 to 2 in section 0 and positions 3 to 4 in section 1.
	 */
	class SectionComposerAdapter extends SosUniversalAdapter {

		/**
		 * Built once in the constructor from titles and composerss, which needs composerss to have
		 * at least titles.length rows.
		 */
		private List<Pair<Object, List<DCCSmallItem>>> all;
		private Object[] titles;
		private DCCSmallItem[][] composerss;
		private NGOImageLoader imageLoader;
		private Context context;

		public SectionComposerAdapter(Context context, Object[] titles,
				DCCSmallItem[][] composerss) {
			this.context = context;
			this.titles = titles;
			this.composerss = composerss;
			imageLoader = new NGOImageLoader(context);
			all = getAllData();
		}

		public Pair<Object, List<DCCSmallItem>> getOneSection(int index) {
			// Arrays.asList gives a fixed-size list backed by the section's array.
			return new Pair<Object, List<DCCSmallItem>>(titles[index],
					Arrays.asList(composerss[index]));
		}

		public List<Pair<Object, List<DCCSmallItem>>> getAllData() {

			List<Pair<Object, List<DCCSmallItem>>> res = new ArrayList<Pair<Object, List<DCCSmallItem>>>();
			for (int i = 0; i < titles.length; i++) {
				res.add(getOneSection(i));
			}
			return res;
		}

		@Override
		public int getCount() {
			// Sums the section sizes: [3, 2] gives 5.
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		@Override
		public DCCSmallItem getItem(int position) {
			// Walks the sections keeping a running start c. For position 4 with sizes [3, 2],
			// section 0 fails (4 is not below 3), c becomes 3, and section 1 returns its item 1. A
			// position past the end returns null.
			DCCSmallItem res = null;
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					res = all.get(i).second.get(position - c);
					break;
				}
				c += all.get(i).second.size();
			}
			return res;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {

		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.index).setVisibility(View.VISIBLE);
				view.findViewById(R.id.index).setBackgroundColor(
						getResources().getColor(R.id.bnav_rg_btn_ar));
				TextView lSectionTitleCount = (TextView) view
						.findViewById(R.id.guesttypecount);
				// The title comes from the DCCItem at this position's section index.
				lSectionTitleCount.setText(((DCCItem) getSections()[getSectionForPosition(position)])
						.getTitle());
			} else {
				view.findViewById(R.id.index).setVisibility(View.GONE);
			}
		}

		@Override
		public View getAmazingView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View res = getLayoutInflater().inflate(R.layout.dcc_item_composer, null);
			
			composer = getItem(position);

			final TextView lName = (TextView) res.findViewById(R.id.lName);
			final TextView lContent = (TextView) res.findViewById(R.id.lContent);
			final ImageView icon = (ImageView) res.findViewById(R.id.picture);
			// The avatar loads only for a non-empty wface. Otherwise the icon keeps its layout
			// default.
			if (composer != null && composer.getWface() != null
					&& !composer.getWface().equals("")) {
				imageLoader.DisplayImage(composer.getWface(), icon, "people");
			}

			final ImageButton okButton = (ImageButton) res.findViewById(R.id.okbutton);
			if (composer != null) {
				// The literal string "null" counts as missing, just like null or an empty string.
				if (composer.getNickName() != null 
						&& !composer.getNickName().equals("null")
						&& !composer.getNickName().equals("")) {
					lName.setText(composer.getNickName());
				}
				if (composer.getStatis() != null 
						&& !composer.getStatis().equals("null")
						&& !composer.getStatis().equals("")) {
					lContent.setText(composer.getStatis());
				}
			}
			if (composer != null && composer.getAdvid() != null) {
				// The check button shows on the row whose advid equals the guest's current advisor
				// id, which must be non-null at this point.
				if (guestDataReturn.getAdvisorid().equals(composer.getAdvid())) {
					okButton.setVisibility(View.VISIBLE);
				} else {
					okButton.setVisibility(View.GONE);
				}
			}
			
			
			View selectionView = res.findViewById(R.id.selectionview);
			selectionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPosition = position; 
					// The previous advisor id is kept so the dismiss listener can restore it.
					final String selectAdvid = guestDataReturn.getAdvisorid();
					// The tapped advisor becomes current for now. notifyDataSetInvalidated then
					// redraws the rows, so the check moves to this row.
					guestDataReturn.setAdvisorid(getItem(selectPosition).getAdvid());
					if (guestDataReturn.getAdvisorid().equals(getItem(selectPosition).getAdvid())
							&& selectPosition == position) {
						okButton.setVisibility(View.VISIBLE);
					} else {
						okButton.setVisibility(View.GONE);
					}
					notifyDataSetInvalidated();
					if (getItem(selectPosition).getNickName() != null) {
						DialogTips dialog = new DialogTips(ReportDCCSelectionActivity.this, "亲，确定要将"
								+ guestDataReturn.getName() + "分配给"
								+ getItem(selectPosition).getNickName()  + "吗？", "确定", "取消", "提示", true);
						dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int arg0) {
								// A fresh handler is created here on the main thread before either
								// worker starts.
								handler = new UIHandler();
								dialogInterface.dismiss();
								if (CSTNet.getNetType(context) == 0) {
									Toast.makeText(context, context.getString(R.string.neterror),
											Toast.LENGTH_SHORT).show();
								} else {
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
								}
							}
						});
						dialog.SetOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								okButton.setVisibility(View.GONE);
								guestDataReturn.setAdvisorid(selectAdvid);
							}
						});
						dialog.show();
					}
				}
			});
			
			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			// set the text in the pinned header
			RelativeLayout indexLyout = (RelativeLayout) header;
			indexLyout.setBackgroundColor(getResources().getColor(
					R.id.bnav_rg_btn_ar));
			TextView lSectionTitleCount = (TextView) indexLyout
					.findViewById(R.id.guesttypecount);
			// Shows the title of the section that contains the given position.
			lSectionTitleCount.setText(((DCCItem) getSections()[getSectionForPosition(position)])
					.getTitle());
		}

		@Override
		public int getPositionForSection(int section) {
			// The section is clamped into range. With two sections, section 5 becomes 1 and
			// returns 3, the sum of the sizes before it.
			if (section < 0) section = 0;
			if (section >= all.size()) section = all.size() - 1;
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (section == i) {
					return c;
				}
				c += all.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return i;
				}
				c += all.get(i).second.size();
			}
			// Returns -1 for a position past the last row.
			return -1;
		}

		@Override
		public Object[] getSections() {
			// A new array of the section DCCItems is built on every call.
			Object[] res = new Object[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}

	}
}
