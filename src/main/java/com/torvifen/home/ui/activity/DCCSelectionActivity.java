/*
 * Fetches, on a background thread, a list of groups of items for the aid held in the incoming
 * returnResult, then fills a list with pinned section headers, one section per group. initData
 * starts SearchDCCThread only when a network is present and no fetch is running. The thread stores
 * the parsed reply in dccListReturn and posts code 4, or code 30 on any exception, to UIHandler,
 * which was created on the main thread; the handler clears busy and builds SectionComposerAdapter
 * from the group titles and item arrays. Tapping a row or going back opens
 * SaleManagerNOCustomListActivity with returnResult and managerUser, then finishes this screen.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.torvifen.datasale.SaleManagerNOCustomListActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.DCCItem;
import com.torvifen.model.DCCReturn;
import com.torvifen.model.DCCSmallItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.selectListView.SosUniversalAdapter;
import com.torvifen.widget.selectListView.SosUniversalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DCCSelectionActivity extends Activity implements
		View.OnClickListener {
	private ImageButton gobackButton;
	private ProgressBar progressBar;
	private View nodataView;
	/**
	 * Set to true only by a row tap; onPause reads it to pick the exit animation and then resets
	 * it.
	 */
	private boolean gotoNext = false ;

	private SearchDCCThread searchdccThread;
	private UIHandler handler;

	private MainReturn returnResult;
	private ManagerUser managerUser;
	private DCCReturn dccListReturn ;
	/**
	 * Holds one DCCItem per group, carrying only the group title; these objects become the section
	 * header values that the adapter returns from getSections.
	 */
	private List<DCCItem> indexList = new ArrayList<DCCItem>();
	private SectionComposerAdapter adapter;
	/**
	 * Blocks a second fetch while one is in flight: it is set before the thread starts and cleared
	 * only in handleMessage.
	 */
	private boolean busy = false ;
	private SosUniversalListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dccselection);
		initview();
		initData();
	}

	public void initview() {
		// The starting Intent must carry a Bundle, because getExtras is dereferenced directly;
		// returnResult must also be set, since the fetch thread reads its aid.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		managerUser = (ManagerUser) getIntent().getExtras().getSerializable("managerUser");

		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);

		nodataView = findViewById(R.id.nodata_view);
		listview = (SosUniversalListView) findViewById(R.id.salereport_item_listview);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	public void initData() {
		// The handler must exist before the thread starts, because run() always posts to it from
		// its finally block.
		handler = new UIHandler();
		// 根据网络连接的活动类型来选择访问
		if (CSTNet.getNetType(this) != 0) {
			if(!busy){
				busy = true ;
				progressBar.setVisibility(View.VISIBLE);
				searchdccThread = new SearchDCCThread();
				new Thread(searchdccThread).start();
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
		// A row tap plays the forward animation, and every other pause plays the right-side pair;
		// the flag is reset so a later pause does not reuse the forward animation.
		if (gotoNext){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		}else{
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case  com.baidu.navisdk.R.style.ListView_defListItem:
				goBack();
				break ;
			default:
				break ;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键，返回到列表界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes a null dccItem and an empty count, where a row tap passes the chosen item and
	 * "update", so the next screen can tell the two exits apart.
	 */
	private void goBack(){
		Intent intent = new Intent(DCCSelectionActivity.this, SaleManagerNOCustomListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("returnResult", returnResult);
		bundle.putSerializable("dccItem", null);
		bundle.putSerializable("managerUser", managerUser);
		bundle.putString("count","");
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
		finish();
	}

	/**
	 * 查询计划学管列表异步线程
	 * 
	 */
	class SearchDCCThread implements Runnable {
		public void run() {
			// The message is created before the try block, so the finally block sends exactly one
			// message: what 4 on success, or what 30 with the exception text in obj.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=sindex&code=advlist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// The aid is the only form field posted.
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Written on this worker thread and read in handleMessage once the message has
				// been delivered.
				dccListReturn = JsonHelper.toDCCReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				handler.sendMessage(msg);
			}
		}
	}

	class UIHandler extends Handler {
		public UIHandler() {
			super();
		}
		@SuppressLint("HandlerLeak") 
		public UIHandler(Looper loop) {
			super(loop);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:		//	计划学管检索成功
			{
				// Cleared here on success and in the failure branch (30).
				busy = false ;
				progressBar.setVisibility(View.INVISIBLE);
				// The sections are built only when the reply's sys ret is 100; any other value
				// only toasts the reply's msg, if it has one. nodataView is shown only for ret 100
				// with no groups.
				if(dccListReturn.getSys() != null && 100 == dccListReturn.getSys().getRet()){
					// Clearing first stops a repeated success message from appending the headers a
					// second time.
					indexList.clear();
					if (dccListReturn != null && dccListReturn.getAdvItems().size() > 0) {
						// Two groups with 3 and 2 items give item arrays of length 3 and 2 and two
						// titles, which the adapter flattens into 5 positions. For an empty group,
						// toArray(new DCCSmallItem[1]) returns a one-element array holding null,
						// and getAmazingView's null checks handle that row.
						DCCSmallItem[][] composersByGroup = new DCCSmallItem[dccListReturn.getAdvItems().size()][];
						for (int i = 0; i < dccListReturn.getAdvItems().size(); ++i) {
							DCCItem guestItem = new DCCItem();
							guestItem.setTitle(dccListReturn.getAdvItems().get(i).getTitle());
							indexList.add(guestItem);
							composersByGroup[i] = dccListReturn.getAdvItems().get(i).getItems()
									.toArray(new DCCSmallItem[1]);
						}
						/**
						 * PINNED SECTION LISTVIEW
						 */
						listview.setPinnedHeaderView(LayoutInflater.from(
								getApplicationContext()).inflate(
								R.layout.dcc_item_composer_header, listview, false));
						listview.setAdapter(adapter = new SectionComposerAdapter(
								getApplicationContext(), indexList.toArray(),
								composersByGroup));
					} else {
						nodataView.setVisibility(View.VISIBLE);
					}
				}else{
					if(dccListReturn.getMsg() != null) {
						Toast.makeText(getApplicationContext(), dccListReturn.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
				break ;
			case 30:
			{
				busy = false ;
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
			}
				break ;
			default:
				break ;
			}
		}
	}

	class SectionComposerAdapter extends SosUniversalAdapter {

		/**
		 * A list of (title, items) pairs in section order, built once in the constructor; every
		 * position calculation below walks this list.
		 */
		private List<Pair<Object, List<DCCSmallItem>>> all;
		private NGOImageLoader imageLoader;

		private Object[] titles;
		private DCCSmallItem[][] composerss;

		public SectionComposerAdapter(Context ctx, Object[] titles,
									  DCCSmallItem[][] composerss) {
			this.titles = titles;
			this.composerss = composerss;
			imageLoader = new NGOImageLoader(ctx);
			all = getAllData();
		}

		/**
		 * Arrays.asList wraps the array without copying it, so the section list and the array
		 * share their elements.
		 */
		public Pair<Object, List<DCCSmallItem>> getOneSection(int index) {
			return new Pair<Object, List<DCCSmallItem>>(titles[index],
					Arrays.asList(composerss[index]));
		}

		public List<Pair<Object, List<DCCSmallItem>>> getAllData() {
			List<Pair<Object, List<DCCSmallItem>>> res = new ArrayList<Pair<Object, List<DCCSmallItem>>>();
			for (int i = 0; i < titles.length; ++i) {
				res.add(getOneSection(i));
			}
			return res;
		}

		/**
		 * Only items occupy positions, so the count is the sum of the section sizes; a section
		 * title is drawn inside the first row of its section by bindSectionHeader.
		 */
		public int getCount() {
			int res = 0;
			for (int i = 0; i < all.size(); ++i) {
				Pair<Object, List<DCCSmallItem>> current = all.get(i);
				res += current.second.size();
			}
			return res;
		}

		/**
		 * Walks the sections with a running offset c. With sizes 3 and 2, position 4 is past
		 * section 0 (0 to 2), so c becomes 3, it falls in section 1 (3 to 4), and the method
		 * returns second.get(1). A position past the end returns null.
		 */
		public DCCSmallItem getItem(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); ++i) {
				Pair<Object, List<DCCSmallItem>> current = all.get(i);
				if (position >= c && position < c + current.second.size()) {
					return current.second.get(position - c);
				}
				c += current.second.size();
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		protected void bindSectionHeader(View view, int position,
										 boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.index).setVisibility(View.VISIBLE);
				view.findViewById(R.id.index).setBackgroundColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));
				TextView lSectionTitleCount = (TextView) view
						.findViewById(R.id.guesttypecount);
				// The header text is the title of the DCCItem for the section that contains this
				// position.
				lSectionTitleCount.setText(((DCCItem) getSections()[getSectionForPosition(position)])
						.getTitle());
			} else {
				view.findViewById(R.id.index).setVisibility(View.GONE);
			}
		}

		public View getAmazingView(int position, View convertView,
								   ViewGroup parent) {
			// A new row view is inflated on every call; convertView is never reused.
			final View res = getLayoutInflater().inflate(
					R.layout.salemanager_dcc_item_composer, null);

			final DCCSmallItem composer = getItem(position);
			TextView lName = (TextView) res.findViewById(R.id.lName);
			TextView lContent = (TextView) res.findViewById(R.id.lContent);
			ImageView icon = (ImageView) res.findViewById(R.id.picture);
			// The image loads only for a non-empty wface; otherwise the layout's own picture
			// stays.
			if(composer != null && composer.getWface() != null && !composer.getWface().equals("")) {
				imageLoader.DisplayImage(composer.getWface(), icon, "people");
			}
			final ImageButton okButton = (ImageButton) res.findViewById(R.id.okbutton);

			if(composer != null){
				// The literal string "null" counts as absent, just like null or an empty string,
				// and the text view is then left as inflated.
				if(composer.getNickName() != null && !composer.getNickName().equals("null") && !composer.getNickName().equals("")) {
					lName.setText( composer.getNickName());
				}
				if(composer.getStatis() != null && !composer.getStatis().equals("null") && !composer.getStatis().equals("")) {
					lContent.setText( composer.getStatis());
				}

			}

			View selectionView = res.findViewById(R.id.selectionview);
			// A tap marks the button, sets gotoNext for onPause, and opens the list screen with
			// this row's item and count "update" before finishing.
			selectionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					okButton.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_left_side_ic));
					gotoNext = true ;
					Intent intent = new Intent(DCCSelectionActivity.this, SaleManagerNOCustomListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("returnResult", returnResult);
					bundle.putSerializable("dccItem", composer);
					bundle.putSerializable("managerUser", managerUser);
					bundle.putString("count","update");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			});
			return res;
		}

		public void configurePinnedHeader(View header, int position, int alpha) {
			RelativeLayout indexLyout = (RelativeLayout) header;
			indexLyout.setBackgroundColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));
			TextView lSectionTitleCount = (TextView) indexLyout.findViewById(R.id.guesttypecount);
			lSectionTitleCount.setText(((DCCItem) getSections()[getSectionForPosition(position)])
					.getTitle());
		}

		/**
		 * Clamps section into range and returns the first position of that section. With sizes 3
		 * and 2, section 1 gives 3, and section 5 is clamped to 1 and also gives 3. If there are
		 * no sections, section becomes -1 and the method returns 0.
		 */
		public int getPositionForSection(int section) {
			if (section < 0)
				section = 0;
			if (section >= all.size())
				section = all.size() - 1;
			int c = 0;
			for (int i = 0; i < all.size(); ++i) {
				if (section == i) {
					return c;
				}
				c += all.get(i).second.size();
			}
			return 0;
		}

		/**
		 * Returns the index of the section whose position range contains position, or -1 when
		 * position is past the last item.
		 */
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); ++i) {
				Pair<Object, List<DCCSmallItem>> current = all.get(i);
				if (position >= c && position < c + current.second.size()) {
					return i;
				}
				c += current.second.size();
			}
			return -1;
		}

		/**
		 * Builds a new array of the section title objects on every call, in section order.
		 */
		public Object[] getSections() {
			Object[] res = new Object[all.size()];
			for (int i = 0; i < all.size(); ++i) {
				res[i] = all.get(i).first;
			}
			return res;
		}
	}


}
