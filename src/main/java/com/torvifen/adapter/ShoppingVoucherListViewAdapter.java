/*
 * Shows a list of WinnerSmallItem vouchers and lets the user redeem an unclaimed one. getView
 * fills each row from the item's name, code, price, rules, validity time and state, and picks
 * expired, claimed or permanent styling. On a confirmed button tap the adapter stores the chosen
 * position and id in fields, creates a UIHandler on the calling thread and runs UpdateThread on a
 * new thread to post the aid and id. UpdateThread parses the reply into sendFeedBackReturn and
 * sends message 8, or 7 on an exception, to that handler. On success the handler marks the item
 * claimed and refreshes the list, and the update flag allows only one request at a time.
 */
package com.torvifen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.model.WinnerSmallItem;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShoppingVoucherListViewAdapter extends BaseAdapter {

	/**
	 * Created once from the constructor's context and reused by getView for every row.
	 */
	private LayoutInflater mInflater;

	/**
	 * The constructor replaces this with the caller's list reference, so setUstate in the handler
	 * changes that same list object.
	 */
	private ArrayList<WinnerSmallItem> list = new ArrayList<WinnerSmallItem>();

	/**
	 * Item of the row most recently built by getView; every call overwrites it.
	 */
	private WinnerSmallItem ms;

	private Context context;

	private String reportType;

	private ProgressBar progressBar;

	/**
	 * selectPosition and prizeID are written on the main thread before UpdateThread starts. The
	 * handler reads selectPosition afterwards, and the thread reads prizeID.
	 */
	private int selectPosition;

	private String prizeID;

	/**
	 * A new instance is created on every confirmed click, and UpdateThread sends its result
	 * through whichever instance is current.
	 */
	private UIHandler handler;

	/**
	 * Supplies the aid parameter of the redeem request.
	 */
	private MainReturn returnResult;

	/**
	 * Written by UpdateThread and read by the handler for message 8; it is assigned only when the
	 * request and parse succeed.
	 */
	private SendFeedBackReturn sendFeedBackReturn;

	/**
	 * True while a redeem request is in flight. Both handler cases clear it, so a second confirmed
	 * click during a request starts nothing.
	 */
	private boolean update;

	public ShoppingVoucherListViewAdapter(Context context, ArrayList<WinnerSmallItem> list, String reportType, MainReturn returnResult) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.reportType = reportType;
		this.returnResult = returnResult;
	}

	public int getCount() {
		// The row count follows the list directly, so notifyDataSetChanged after a state change
		// redraws the same rows.
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh row and holder on every call, then chooses the row's look from the item's
	 * validity time and state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		MessageContainer messageCon = new MessageContainer();

		convertView = mInflater.inflate(R.layout.shoppingvoucher_listview_item, null);

		messageCon.itemView = (RelativeLayout) convertView.findViewById(R.id.listitemview);

		messageCon.youxiaoqiTextView = (TextView) convertView.findViewById(R.id.datetitle);

		messageCon.dateTextView = (TextView) convertView.findViewById(R.id.youxiaoqi);

		messageCon.yongjiuqiTextView = (TextView) convertView.findViewById(R.id.yongjiu);

		messageCon.used = (ImageView) convertView.findViewById(R.id.usedimage);

		messageCon.priceNameTextView = (TextView) convertView.findViewById(R.id.prizename);

		messageCon.titleTextView = (TextView) convertView.findViewById(R.id.title);

		messageCon.priceTextView = (TextView) convertView.findViewById(R.id.ticketvalue);

		messageCon.shuomingTextView = (TextView) convertView.findViewById(R.id.shuoming);

		messageCon.okButton = (Button) convertView.findViewById(R.id.okbutton);

		messageCon.progressBar = (ProgressBar) convertView.findViewById(R.id.login_processbar);

		convertView.setTag(messageCon); // 绑定ViewHolder对象

		ms = list.get(position);

		messageCon.priceNameTextView.setText(ms.getPname());

		messageCon.titleTextView.setText("兑换码：" + ms.getCode());

		messageCon.priceTextView.setText("￥" + ms.getPrice());

		// Limittime holds either the permanent-validity text or a count of seconds, and may be
		// empty or "null".
		if (!ms.getLimittime().trim().equals("永久有效")) {
			messageCon.dateTextView.setText(ms.getLimittime());
			// State "1" means unclaimed, per the comment further down; any other state takes the
			// claimed branch here.
			if (ms.getUstate().trim().equals("1")) {
				// Empty and "null" are tested first so Long.valueOf never receives them. An
				// expired unclaimed voucher gets the expired badge, the used background and its
				// end date.
				if (!ms.getLimittime().trim().equals("") && !ms.getLimittime().trim().equals("null") && CSTDateUtil.getWinnerTimeIntervalDate(Long.valueOf(ms.getLimittime())).equals("已过期")) {
					messageCon.used.setVisibility(View.VISIBLE);
					messageCon.used.setImageResource(R.drawable.ticket_expired);
					messageCon.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.used));
					messageCon.youxiaoqiTextView.setVisibility(View.VISIBLE);
					messageCon.dateTextView.setVisibility(View.VISIBLE);
					// Seconds become milliseconds for formatting, e.g. "1700000000" becomes
					// 1700000000000.
					messageCon.dateTextView.setText(CSTDateUtil.getYearFormatDate(Long.valueOf(ms.getLimittime()) * 1000));
				} else {
					messageCon.youxiaoqiTextView.setVisibility(View.INVISIBLE);
					messageCon.dateTextView.setVisibility(View.VISIBLE);
					// A still-valid voucher shows the interval text from CSTDateUtil instead of a
					// date, or nothing when the time is blank.
					messageCon.dateTextView.setText(ms.getLimittime().trim().equals("") || ms.getLimittime().trim().equals("null") ? "" : CSTDateUtil.getWinnerTimeIntervalDate(Long.valueOf(ms.getLimittime())));
					if (reportType.equals("xiaoshouprize")) {
						messageCon.okButton.setVisibility(View.VISIBLE);
					} else {
						messageCon.okButton.setVisibility(View.VISIBLE);
					}
				}

			} else {
				// A claimed voucher with a time limit gets the badge, its end date and the used
				// background, and its button is never made visible.
				messageCon.used.setVisibility(View.VISIBLE);
				messageCon.youxiaoqiTextView.setVisibility(View.VISIBLE);
				messageCon.dateTextView.setVisibility(View.VISIBLE);
				if (ms.getLimittime().trim() == null || ms.getLimittime().trim().equals("") || ms.getLimittime().trim().equals("null")) {
					messageCon.dateTextView.setText("");
				} else {
					messageCon.dateTextView.setText(CSTDateUtil.getDateLine(Long.valueOf(ms.getLimittime()) * 1000)); // time * 1000
				}
				messageCon.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.used));
			}

		} else {
			// Permanent vouchers hide both date views and show the permanent label instead.
			messageCon.yongjiuqiTextView.setVisibility(View.VISIBLE);
			messageCon.youxiaoqiTextView.setVisibility(View.GONE);
			messageCon.dateTextView.setVisibility(View.GONE);

			if (ms.getUstate().trim().equals("1")) { // 领用状态 1 未领用 2已领用
				if (reportType.equals("xiaoshouprize")) {
					messageCon.okButton.setVisibility(View.VISIBLE);
				} else {
					messageCon.okButton.setVisibility(View.VISIBLE);
				}
			} else if (ms.getUstate().trim().equals("2")) {
				// A claimed permanent voucher swaps the permanent label for the badge and used
				// background.
				messageCon.used.setVisibility(View.VISIBLE);
				messageCon.yongjiuqiTextView.setVisibility(View.GONE);
				messageCon.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.used));
			}
		}

		// The rules text carries HTML line breaks, which become newlines for the TextView.
		messageCon.shuomingTextView.setText(ms.getRules().replace("<br />", "\n"));

		// The listener captures position, so the confirmation acts on this row even after other
		// rows are drawn.
		messageCon.okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				DialogTips dialog = new DialogTips(context, "亲，确定为此客户兑奖吗？", "确定", "取消", "提示", true);
				// 设置Positive按钮资料
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {

						dialogInterface.dismiss();

						selectPosition = position;

						prizeID = list.get(position).getId();

						// The no-argument Handler binds to the current thread's Looper. This click
						// runs on the main thread, so handleMessage also runs there and may show
						// toasts and refresh the list.
						handler = new UIHandler();

						// A net type of 0 is treated as offline: only a toast is shown, and update
						// stays false.
						if (CSTNet.getNetType(context) == 0) {
							Toast.makeText(context, context.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
						} else {
							if (!update) {
								update = true;
								UpdateThread updateThread = new UpdateThread();
								new Thread(updateThread).start();
							}
						}
					}
				});

				dialog.show();

			}
		});

		return convertView;
	}

	/**
	 * Message 7 means the request threw; message 8 means a reply was parsed.
	 */
	class UIHandler extends Handler { // UI更新处理
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		public UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7: {

				update = false;

				Toast toast = Toast.makeText(context, "亲，兑换不成功，再试一次吧", Toast.LENGTH_SHORT);

				toast.setGravity(Gravity.CENTER, 0, 0);

				toast.show();
			}
				break;

			case 8:

				update = false;

				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Only a ret of 100 counts as success; a missing sys or any other code shows the
				// failure toast.
				if (sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()) {
					Toast toast = Toast.makeText(context, "亲，恭喜兑换成功", Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);

					toast.show();

					// Setting state "2" makes the redrawn row use the claimed style without
					// fetching the list again.
					list.get(selectPosition).setUstate("2");
					notifyDataSetChanged();

				} else {
					Toast toast = Toast.makeText(context, "亲，兑换不成功，再试一次吧", Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);

					toast.show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on a background thread, so the blocking post never runs on the main thread.
	 */
	class UpdateThread implements Runnable {

		@Override
		public void run() {

			Message msg = new Message();

			try {

				String url = "http://203.0.113.10/5/index.php?mod=lot&code=lupdate";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));

				parames.add(new BasicNameValuePair("id", prizeID));

				// Any exception from the post or the JSON parse lands in the catch below.
				String result = Netlibrary.PostData2Url(url, parames);

				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(result);

				msg.what = 8;

			} catch (Exception e) {
				// The return still runs the finally block, so the handler always gets exactly one
				// message per run.
				msg.obj = e.getMessage();
				msg.what = 7;
				return;
			} finally {
				// Sends to the handler field, which the click that started this thread has just
				// set.
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * The holder is attached to its row with setTag; getView builds a new one for every row it
	 * inflates.
	 */
	public final class MessageContainer {

		RelativeLayout itemView;

		TextView youxiaoqiTextView;

		TextView dateTextView;

		TextView yongjiuqiTextView;

		ImageView used;

		TextView priceNameTextView;

		TextView titleTextView;

		TextView priceTextView;

		TextView shuomingTextView;

		Button okButton;

		ProgressBar progressBar;
	}
}
