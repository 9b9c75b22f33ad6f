/*
 * Lets the user pick which adviser a guest is assigned to, from a list with one row per DCCItem.
 * Tapping a row marks it selected and asks for confirmation. Confirming starts two background
 * posts: an update that saves the assignment and a log entry that records it. Both report back
 * through a UIHandler by message codes: 8/7 for the update's success/failure and 16/30 for the
 * log. A successful update opens the guest edit screen with the chosen adviser and finishes the
 * current Activity. Both threads read selectPosition and the shared return objects, so those must
 * stay stable until the messages arrive.
 */
package com.torvifen.adapter;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.DCCItem;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataEditActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Selection state is shared by every row: selectPosition, the busy flags, the handler and the last
 * row's progress bar.
 */
public final class ReportSASelectionAdapter extends BaseAdapter {
	/**
	 * Row positions index this list directly, and the worker threads look up the chosen adviser
	 * here by selectPosition.
	 */
	private final List<DCCItem> ManagerUserList;
	private final Context mContext;
	/**
	 * Reassigned on every getView call, so it always points at the bar of the most recently built
	 * row, not necessarily the tapped one.
	 */
	private ProgressBar progressBar;
	/**
	 * Created on confirmation, on the UI thread, so its default constructor binds to that thread's
	 * looper.
	 */
	private UIHandler handler;

	/**
	 * True while an UpdateThread is running; it is cleared by message 7 or 8.
	 */
	private boolean update;
	private UpdateThread updateThread;
	/**
	 * True while a FixRecordThread is running; it is cleared by message 16 or 30.
	 */
	private boolean fixbusy;
	private FixRecordThread fixRecordThread;
	private DCCItem contact;
	private NGOImageLoader imageLoader;
	private int selectPosition;
	private MainReturn returnResult;
	private SendFeedBackReturn sendFeedBackReturn;
	private GuestDataReturn guestDataReturn;

	private String uid;
	/**
	 * Set to true only when the update succeeds (message 8); callers can read it through
	 * getGoToNext.
	 */
	private boolean gotoNext;

	public ReportSASelectionAdapter(Context context, List<DCCItem> contact,
			MainReturn returnResult, GuestDataReturn guestDataReturn,
			String uid) {
		mContext = context;
		ManagerUserList = contact;
		imageLoader = new NGOImageLoader(context);
		this.returnResult = returnResult;
		this.guestDataReturn = guestDataReturn;
		this.uid = uid;
	}

	public void setGoToNext(boolean gotoNext) {
		this.gotoNext = gotoNext;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	public int getCount() {
		return ManagerUserList.size();
	}

	public Object getItem(int position) {
		return ManagerUserList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call instead of reusing convertView, then binds it to the item
	 * at position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.saselection_item, null);
		contact = ManagerUserList.get(position);

		ImageView icon = (ImageView) view
				.findViewById(R.id.picture);
		// The avatar is loaded only for a non-empty face URL; otherwise the layout's default image
		// stays.
		if (contact != null && contact.getWface() != null
				&& !contact.getWface().equals("")) {
			imageLoader.DisplayImage(contact.getWface(), icon, "people");
		}

		TextView name = (TextView) view
				.findViewById(R.id.name);
		name.setText(contact.getNickName());
		TextView lContent = (TextView) view
				.findViewById(R.id.lContent);
		// The server may send the text "null", which is skipped like a real null.
		if (contact != null && contact.getStatis() != null
				&& !contact.getStatis().equals("null")) {
			lContent.setText(contact.getStatis());
		}
		progressBar = (ProgressBar) view
				.findViewById(R.id.login_processbar);
		final ImageButton okButton = (ImageButton) view
				.findViewById(R.id.okbutton);

		// The confirm button shows only on the row whose advid equals the guest's current said.
		// For example, if said is "12", only the row with advid "12" shows it.
		if (contact != null && contact.getAdvid() != null) {
			if (guestDataReturn.getSaid().equals(contact.getAdvid())) {
				okButton.setVisibility(View.VISIBLE);
			} else {
				okButton.setVisibility(View.GONE);
			}
		}

		View selectionView = view
				.findViewById(R.id.selectionview);
		selectionView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				selectPosition = position;
				// Keeps the previous adviser id so the dismiss listener can restore it if the
				// choice is abandoned.
				final String selectAdvid = guestDataReturn.getSaid();
				guestDataReturn.setSaid(ManagerUserList.get(selectPosition)
						.getAdvid());
				if (guestDataReturn.getSaid().equals(
						ManagerUserList.get(selectPosition).getAdvid())
						&& selectPosition == position) {
					okButton.setVisibility(View.VISIBLE);
				} else {
					okButton.setVisibility(View.GONE);
				}
				// Makes the list redraw, so every other row re-checks its button against the new
				// said.
				notifyDataSetInvalidated();

				// No dialog is shown for an adviser without a nickname, because the prompt and the
				// log text both use it.
				if (ManagerUserList.get(selectPosition).getNickName() != null) {
					final DialogTips dialog = new DialogTips(
							mContext,
							"亲，确定要将"
									+ guestDataReturn.getName()
									+ "分配给"
									+ ManagerUserList.get(selectPosition)
											.getNickName() + "吗？", "确定", "取消",
							"提示", true);
					// 设置成功事件
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											handler = new UIHandler();
											dialogInterface.dismiss();
											// A net type of 0 is treated as offline and shows the
											// network error toast instead.
											if (CSTNet.getNetType(mContext) != 0) {
												// Each flag stops a second tap from starting a
												// duplicate request. The two requests run
												// independently and can finish in either order.
												if (!update) {
													update = true;
													progressBar
															.setVisibility(View.VISIBLE);
													updateThread = new UpdateThread();
													new Thread(updateThread)
															.start();
												}
												if (!fixbusy) {
													fixbusy = true;
													progressBar
															.setVisibility(View.VISIBLE);
													fixRecordThread = new FixRecordThread();
													new Thread(fixRecordThread)
															.start();
												}
											} else {
												Toast.makeText(
														mContext,
														mContext.getString(R.string.neterror),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
					// 关闭时恢复原来的顾问
					dialog.SetOnDismissListener(new DialogInterface.OnDismissListener() {
										// Hides the button and puts back the adviser id saved
										// before the tap.
										public void onDismiss(DialogInterface dialog) {
											okButton.setVisibility(View.GONE);
											guestDataReturn
													.setSaid(selectAdvid);
										}
									});

					dialog.show();
				}
			}
		});

		return view;
	}

	class UpdateThread implements Runnable {

		public UpdateThread() {
		}

		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=aindex&code=aupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("type", "1"));
				parames.add(new BasicNameValuePair("uid", uid));
				// selectPosition is read when the thread runs, so a later tap before this line
				// would change which adviser is sent.
				parames.add(new BasicNameValuePair("advid", ManagerUserList
						.get(selectPosition).getAdvid()));
				parames.add(new BasicNameValuePair("advname", ManagerUserList
						.get(selectPosition).getNickName()));

				String temp = Netlibrary.PostData2Url(api, parames);
				SendFeedBackReturn result = JsonHelper.toSendFeedBackReturn(temp);
				sendFeedBackReturn = result;
				// Only a sys block whose ret is 100 counts as success. For example, ret 100 gives
				// 8, while ret 0 or a missing sys gives 7.
				msg.what = (result.getSys() != null && 100 == result.getSys()
						.getRet()) ? 8 : 7;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 7;
			} finally {
				// Always posts, including after an exception, so the busy flag is cleared on the
				// UI thread.
				handler.sendMessage(msg);
			}
		}
	}

	class FixRecordThread implements Runnable {

		public FixRecordThread() {
		}

		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("id", "0"));
				parames.add(new BasicNameValuePair("prefix", "【选择顾问】"));
				parames.add(new BasicNameValuePair("type", "0"));
				parames.add(new BasicNameValuePair("content", "将客户分配给"
						+ ManagerUserList.get(selectPosition).getNickName()));

				// The user name comes from default shared preferences; it is empty when none is
				// stored.
				String userName = PreferenceManager
						.getDefaultSharedPreferences(mContext).getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));

				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				// Sends 16 whenever a reply was parsed; the ret code is checked later in case 16.
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Skips posting when no handler exists, so the message is dropped instead of
				// throwing.
				if (handler != null)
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

		/**
		 * Runs on the handler's looper thread. It is the only place the busy flags are reset and
		 * the UI reacts to the threads.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After a failed update, the confirmation is shown again; accepting it retries only
			// the update, not the log entry.
			case 7: {
				update = false;
				final DialogTips dialog = new DialogTips(
						mContext,
						"亲，确定要将"
								+ guestDataReturn.getName()
								+ "分配给"
								+ ManagerUserList.get(selectPosition)
										.getNickName() + "吗？", "确定", "取消",
						"提示", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								handler = new UIHandler();
								dialogInterface.dismiss();
								if (CSTNet.getNetType(mContext) != 0) {
									if (!update) {
										update = true;
										progressBar
												.setVisibility(View.VISIBLE);
										updateThread = new UpdateThread();
										new Thread(updateThread).start();
									}
								} else {
									Toast.makeText(mContext,
											mContext.getString(R.string.neterror),
											Toast.LENGTH_SHORT).show();
								}
							}
						});

				dialog.show();
				break;
			}
			// Writes the selected adviser's name and id into guestDataReturn before bundling it.
			// The edit screen then gets the chosen adviser even if the dismiss listener restored
			// the old id.
			case 8:
				update = false;
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				gotoNext = true;
				Intent intent = new Intent(mContext,
						CSTReportServiceGuestDataEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putSerializable("returnResult", returnResult);
				guestDataReturn.setSaname(ManagerUserList.get(selectPosition)
						.getNickName());
				guestDataReturn.setSaid(ManagerUserList.get(selectPosition).getAdvid());
				bundle.putSerializable("guestDataReturn", guestDataReturn);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The cast needs mContext to be an Activity; any other context would throw here.
				mContext.startActivity(intent);
				((Activity) mContext).finish();
				break;

			case 16:
				fixbusy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				// Reuses the same shared sendFeedBackReturn field the update writes. A null sys or
				// a ret other than 100 shows the request error.
				if (sendFeedBackReturn.getSys() == null
						|| 100 != sendFeedBackReturn.getSys().getRet()) {
					Toast.makeText(mContext,
							mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// The log post threw, for example on a network or parse failure. The flag is cleared
			// so a later confirmation can log again.
			case 30:
				fixbusy = false;
				Toast.makeText(mContext,
						mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
