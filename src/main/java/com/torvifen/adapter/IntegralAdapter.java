/*
 * Builds ranking rows for a list of InteGral entries, showing name, jifen value, a 1-based rank
 * and an avatar. Every getView call inflates a new integral_item view instead of reusing
 * convertView, so no state carries between rows. The first three positions get their own level
 * icon and are the only rows where that icon is made visible; the gotoNext flag is only stored and
 * read through its accessors.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.managerclient.R;
import com.torvifen.model.InteGral;

import java.util.List;

public final class IntegralAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<InteGral> InteGral;
	private boolean gotoNext;
	private NGOImageLoader imageLoader;
	private String reportType;

	public IntegralAdapter(Context context, List<InteGral> contact,
			String choiceType) {
		mContext = context;
		this.InteGral = contact;
		imageLoader = new NGOImageLoader(context);
		this.reportType = choiceType;
	}

	public void setGoToNext(boolean gotoNext) {
		this.gotoNext = gotoNext;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	@Override
	public int getCount() {
		return InteGral.size();
	}

	@Override
	public Object getItem(int position) {
		return InteGral.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InteGral contact = InteGral.get(position);
		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because the view is always new, rows past position 2 keep the layout's default icon
		// visibility and text color.
		View v = inflater.inflate(R.layout.integral_item, null);

		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(contact.getName());

		TextView number = (TextView) v.findViewById(R.id.message);
		number.setText(contact.getJifen());
		ImageView levelicon  = (ImageView) v.findViewById(R.id.comment_level);
		if(position == 0)
		{
			levelicon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_front);
		}
		
		else if(position == 1)
		{
			levelicon.setImageResource(R.drawable.yinpai);
		}
		else if(position == 2)
		{
			levelicon.setImageResource(R.drawable.tongpai);
		}
		TextView time = (TextView) v.findViewById(R.id.time);
		// Rank is position plus one, so position 0 shows "1" and position 2 shows "3".
		time.setText(String.valueOf(position+1));
		if(position == 0||position==1||position==2)
		{
			time.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.navi_dialog_root));
			
			levelicon.setVisibility(View.VISIBLE);
		
		}

		ImageView icon = (ImageView) v.findViewById(R.id.picture);
		// An avatar is requested only for a non-null, non-empty wface; otherwise the freshly
		// inflated image view keeps its layout default.
		if (contact.getWface() != null && !contact.getWface().equals("")) {
			imageLoader.DisplayImage(contact.getWface(), icon, "people");
		}

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});

		return v;
	}
}
