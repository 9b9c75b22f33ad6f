/*
 * Lists message entries from InteGral objects, each row a newly inflated mymessageslist view
 * showing title and addtime. An unread marker is turned on for entries whose isread value is "0";
 * the gotoNext flag is only set and read through its accessors.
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

public final class MyMessageAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<InteGral> InteGral;
	private boolean gotoNext;
	private NGOImageLoader imageLoader;
	private String reportType;

	public MyMessageAdapter(Context context, List<InteGral> contact,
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
		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so every call creates a fresh row and no marker state leaks
		// between positions.
		View v = inflater.inflate(R.layout.mymessageslist, null);

		final InteGral contact = InteGral.get(position);

		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(contact.getTitle());

		TextView time = (TextView) v.findViewById(R.id.time);
		time.setText(contact.getAddtime());

		ImageView newfeedbackIV = (ImageView) v
				.findViewById(R.id.newversionicon);
		// getIsread is called without a null check, so every entry needs a non-null isread; any
		// value other than "0" leaves the marker in its layout default.
		if(contact.getIsread().equals("0"))
		{newfeedbackIV.setVisibility(View.VISIBLE);
		}

		return v;
	}
}
