/*
 * Binds a caller-owned list of InteGral records to list rows, and keeps the MainReturn passed to
 * the constructor alongside it. getView looks up the record at the requested position and inflates
 * a new personal_integraldetail_list row on every call. It then fills up to five text fields:
 * name, isdel, score, count and total. A field keeps its inflated default when its value is null,
 * empty or the literal text "null". The score, count and total views are also disabled when their
 * text is exactly "0". gotoNext starts false and is exposed directly and through a setter and
 * getter pair.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.dataaftersale.AfterSaleManagerCarStyleCustomListActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.InteGral;
import com.torvifen.model.MainReturn;

import java.util.List;

public final class PersonalIntegralDetailListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<InteGral> replies;
	private MainReturn returnResult;
	/**
	 * Public and unguarded, so the setter, the getter and direct field access all change the same
	 * value; any reset is left to the caller.
	 */
	public boolean gotoNext = false;

	public PersonalIntegralDetailListAdapter(Context context,
			List<InteGral> replie, MainReturn mainReturn) {
		mContext = context;
		replies = replie;
		this.returnResult = mainReturn;
	}

	public void setGoToNext(boolean go) {
		this.gotoNext = go;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so the caller's later additions show after
		// notifyDataSetChanged; a null list makes this throw.
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids change if the caller reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InteGral reply = replies.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored and a fresh row is built each time; with a null parent, the
		// root's layout_ parameters from XML are not applied.
		View view = inflater
				.inflate(R.layout.personal_integraldetail_list, null);
		// 姓名
		TextView nameText = (TextView) view
				.findViewById(R.id.company_item_fans_text);
		// The literal "null" is rejected too, so a value that arrives as that text is treated like
		// a missing one.
		if (reply.getAcname() != null && !reply.getAcname().equals("null")
				&& !reply.getAcname().equals("")) {
			nameText.setText(reply.getAcname());
		}
		TextView isdelText = (TextView) view
				.findViewById(R.id.company_item_fans_text_isdel);
		if (reply.getIsdel() != null && !reply.getIsdel().equals("null")
				&& !reply.getIsdel().equals("")) {
			isdelText.setText(reply.getIsdel());
		}

		// 得分
		TextView modelText = (TextView) view
				.findViewById(R.id.company_item_customers_text);
		if (reply.getCredits() != null && !reply.getCredits().equals("null")
				&& !reply.getCredits().equals("")) {
			modelText.setText(reply.getCredits());
			// The match is on exact text: "0" disables the view, but "0.0" or " 0" leave it
			// enabled.
			if (reply.getCredits().equals("0")) {// 得分为0则不可点击
				modelText.setEnabled(false);
			} else {
				modelText.setEnabled(true);
			}

			modelText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		}
		// 次数
		TextView advidnameText = (TextView) view
				.findViewById(R.id.company_item_binds_text);
		// Same rule as the score field, e.g. a count of "0" is shown but disabled, and "3" is
		// shown and enabled.
		if (reply.getCishu() != null && !reply.getCishu().equals("null")
				&& !reply.getCishu().equals("")) {
			advidnameText.setText(reply.getCishu());
			if (reply.getCishu().equals("0")) {// 次数为0则不可点击
				advidnameText.setEnabled(false);
			} else {
				advidnameText.setEnabled(true);
			}

			advidnameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		}
		// 累计
		TextView totalText = (TextView) view
				.findViewById(R.id.company_item_total_text);
		if (reply.getZongfen() != null && !reply.getZongfen().equals("null")
				&& !reply.getZongfen().equals("")) {
			totalText.setText(reply.getZongfen());
			if (reply.getZongfen().equals("0")) {// 累计为0则不可点击
				totalText.setEnabled(false);
			} else {
				totalText.setEnabled(true);
			}

			totalText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		}

		return view;
	}

	private void goToCustomListActivity(InteGral reply, String type) {
		gotoNext = true;
		Intent intent = new Intent(mContext,
				AfterSaleManagerCarStyleCustomListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putSerializable("returnResult", returnResult);
		bundle.putSerializable("InteGral", reply);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
	}

}
