package com.torvifen.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.managerclient.R;
import com.torvifen.model.ConsumerReturn.ConsumernEtityReturn;
import com.torvifen.utils.CSTFileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the guest list; each row shows name, a maintenance and renewal day summary,
 * registration date, an unread badge and a head picture.
 */
public final class GuestListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<ConsumernEtityReturn> mlist;
	private Context mContext;
	private String UID, roleCold;
	private String otype;

	public GuestListAdapter(Context context,
			List<ConsumernEtityReturn> list, String otypes) {
		this.mlist = list;
		otype = otypes;
		// A null list is replaced by an empty one so getCount and getView never dereference null.
		if (mlist == null) {
			mlist = new ArrayList<ConsumernEtityReturn>();
		}

		this.layoutInflater = LayoutInflater.from(context);
		this.mContext = context;

		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// The current user id and role code are read once here, so a later change in preferences
		// is not seen until a new adapter is built.
		UID = sprefs.getString("id", "");
		roleCold = sprefs.getString("rolecode", "");
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.fragment_consumer_item, null);
			holder.head = (ImageView) convertView.findViewById(R.id.picture);
			holder.name = (TextView) convertView.findViewById(R.id.name_txt);
			holder.date = (TextView) convertView.findViewById(R.id.date_txt);
			holder.details = (TextView) convertView.findViewById(R.id.detais_txt);
			holder.messageTv = (TextView) convertView.findViewById(R.id.new_message_count);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		if (mlist != null && mlist.size() > 0) {
			holder.name.setText(mlist.get(position).getName() + "");
			// Builds "保养N天|续保M天"; a null or blank value is shown as 0, e.g. baoyang "12" and xubao
			// null gives "保养12天|续保0天".
			StringBuilder sb = new StringBuilder();
			sb.append("保养");
			if(mlist.get(position).getBaoyang() != null && !mlist.get(position).getBaoyang().trim().equals("")){
				sb.append(mlist.get(position).getBaoyang());
				sb.append("天|续保");
			}else{
				sb.append("0天|续保");
			}
			if(mlist.get(position).getXubao() != null && !mlist.get(position).getXubao().trim().equals("")){
				sb.append(mlist.get(position).getXubao());
				sb.append("天");
			}else{
				sb.append("0天");
			}
			holder.details.setText(new String(sb));
			holder.date.setText(mlist.get(position).getRegdate() + "");
		}
		
		// The unread badge is only made visible for role code "10"; a read item hides it, so a
		// recycled row does not keep a badge set for an earlier item.
		if(roleCold.equals("10")){
			if(mlist.get(position).getIsRead() != null && mlist.get(position).getIsRead().equals("0")){
				holder.messageTv.setVisibility(View.VISIBLE);
			}else{
				holder.messageTv.setVisibility(View.GONE);
			}
		}
		
		// A locally stored bitmap for this guest takes priority over loading the remote wface URL.
		if (mlist.get(position).getWface() != null && mlist.get(position).getUid() != null) {
			Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(UID, mlist.get(position).getUid());
			if(bmpDefaultPics != null){
				holder.head.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
			}else{
				// A new loader is created for each row that misses the local file.
				NGOImageLoader imageLoader = new NGOImageLoader(mContext);
				if(mlist.get(position) != null && mlist.get(position).getWface() != null &&  !mlist.get(position).getWface().equals("")){
					imageLoader.DisplayImage(mlist.get(position).getWface(), holder.head, "people");
					}else{
						holder.head.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
					}
				}

		}else{
			holder.head.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
		}

		return convertView;

	}

	private class ViewHolder {
		private ImageView head;
		private TextView name;
		private TextView date;
		private TextView details;
		private TextView messageTv;
	}

}
