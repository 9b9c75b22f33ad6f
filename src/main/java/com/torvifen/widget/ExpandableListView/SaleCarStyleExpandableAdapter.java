/*
 * Adapts brand groups and their car entries to an expandable list. Groups come from productList in
 * order. Each group's children are looked up in attrMap by that group's brand string parsed as an
 * Integer. Tapping a child writes the chosen brand, model and car fields to the default
 * SharedPreferences. It then starts either CSTGuestDataActivity or AddGuestActivity, depending on
 * fromin, and passes returnResult and uid along. Both group and child rows are inflated anew on
 * every call instead of reusing the view passed in.
 */
package com.torvifen.widget.ExpandableListView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvifen.guest.AddGuestActivity;
import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SearchCarNOChildItem;
import com.torvifen.model.SearchCarNOItem;

import java.util.List;
import java.util.Map;

public class SaleCarStyleExpandableAdapter extends BaseExpandableListAdapter{
	private Context context;
	private MainReturn returnResult;
	private LayoutInflater layoutInflater;
	private String uid;
	/**
	 * Only the exact value "guestdata" selects the "sale" key prefix and CSTGuestDataActivity; any
	 * other value selects the "add" prefix and AddGuestActivity; a null value throws when a child
	 * is tapped.
	 */
	private String fromin;
	/**
	 * Overwritten on every getChildView call and read only within that call to fill the name; the
	 * click listener looks the entry up again instead of using this field.
	 */
	private SearchCarNOChildItem searchCarNOChildItem;

	/**
	 * Keyed by integer brand id; every group's brand must parse with Integer.valueOf and have an
	 * entry here, otherwise child lookups throw NumberFormatException or NullPointerException.
	 */
	private Map<Integer, List<SearchCarNOChildItem>> attrMap;
	private List<SearchCarNOItem> productList;

	/**
	 * 构造器
	 * @param context
	 * @param productList
	 * @param attrMap
	 */
	public SaleCarStyleExpandableAdapter(String fromin, Context context, List<SearchCarNOItem> productList, Map<Integer, List<SearchCarNOChildItem>> attrMap, String uid, MainReturn returnResult){
		// References are stored as given, so later changes to the caller's list or map are seen by
		// this adapter.
		this.attrMap = attrMap;
		this.productList = productList;
		this.context = context;
		this.uid = uid;
		this.fromin = fromin;
		this.returnResult = returnResult;
	}

	@Override
	public Object getChild(int parentPosition, int childPosition) {
		return attrMap.get( productList.get(parentPosition).getBrand() );
	}

	@Override
	public long getChildId(int parentPosition, int childPosition) {
		// Ids are plain positions, so a child id is unique only within its own group.
		return childPosition;
	}

	//设置子元素布局
	@Override
	public View getChildView(final int parentPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		

		// The passed-in view is ignored and a fresh layout is inflated, so nothing carries over
		// from a recycled row.
		view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.carstyle_product_attr_layout, null);

		Holder holder = new Holder();

		// Example: a group whose brand is "12" reads attrMap.get(12) and then takes the entry at
		// childPosition from that list.
		searchCarNOChildItem = attrMap.get(Integer.valueOf(productList.get(parentPosition).getBrand())).get(childPosition);

		holder.childView = view.findViewById(R.id.childviewlayout);
		holder.childIcon = (ImageView) view.findViewById(R.id.childicon);
		holder.childName = (TextView) view.findViewById(R.id.childname);		

		// The name is left unset when it is null or the literal text "null".
		if(searchCarNOChildItem.getCarname() != null && !searchCarNOChildItem.getCarname().equals("null")){
			holder.childName.setText( searchCarNOChildItem.getCarname());   //为textview控件设置文字
		}
		// The listener captures the final positions and reads productList and attrMap again at
		// click time, so it uses whatever data sits at those positions when tapped.
		holder.childView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor e = sprefs.edit();
				// Both branches write the same six fields, brand, brand name, model, model name,
				// car id and car name, under different key prefixes.
				if(fromin.equals("guestdata")){
					e.putString("salebrand", productList.get(parentPosition).getBrand());
					e.putString("salebname", productList.get(parentPosition).getBname());
					e.putString("salemodel", attrMap.get(Integer.valueOf(productList.get(parentPosition).getBrand())).get(childPosition).getModel());
					e.putString("salemname", attrMap.get(Integer.valueOf(productList.get(parentPosition).getBrand())).get(childPosition).getMname());
					e.putString("salecarid", attrMap.get(Integer.valueOf(productList.get(parentPosition).getBrand())).get(childPosition).getCarid());
					e.putString("salecarname", attrMap.get(Integer.valueOf(productList.get(parentPosition).getBrand())).get(childPosition).getCarname());
				}else{
					e.putString("addbrand", productList.get(parentPosition).getBrand());
					e.putString("addbname", productList.get(parentPosition).getBname());
					e.putString("addmodel", attrMap.get(Integer.valueOf(productList.get(parentPosition).getBrand())).get(childPosition).getModel());
					e.putString("addmname", attrMap.get(Integer.valueOf(productList.get(parentPosition).getBrand())).get(childPosition).getMname());
					e.putString("addcarid", attrMap.get(Integer.valueOf(productList.get(parentPosition).getBrand())).get(childPosition).getCarid());
					e.putString("addcarname", attrMap.get(Integer.valueOf(productList.get(parentPosition).getBrand())).get(childPosition).getCarname());
				}

				// commit writes synchronously, so the values are stored before the next activity
				// is started.
				e.commit();
				Intent intent;
				if(fromin.equals("guestdata")){
					intent = new Intent(context, CSTGuestDataActivity.class);
				}else{
					intent = new Intent(context, AddGuestActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("uid", uid);
				intent.putExtras(bundle);
				// Android needs NEW_TASK when an activity is started from a Context that is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		view.setTag(holder);

		return view;
	}

	@Override
	public int getChildrenCount(int parentPosition) {
		// Throws NullPointerException if the group's brand id has no list in attrMap.
		return attrMap.get( Integer.valueOf(productList.get(parentPosition).getBrand()) ).size();
	}

	@Override
	public Object getGroup(int parentPosition) {
		return productList.get(parentPosition);
	}

	@Override
	public int getGroupCount() {
		return productList.size();
	}

	@Override
	public long getGroupId(int parentPosition) {
		return parentPosition;
	}

	//设置父节点布局
	@Override
	public View getGroupView(int parentPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.carstyle_product_item_layout, null);
		ImageView groupIcon = (ImageView) relativeLayout.findViewById(R.id.parenticon);
		TextView groupTextView = (TextView) relativeLayout.findViewById(R.id.parentname);

		// The group label is the brand name (getBname), not the brand id used as the map key.
		groupTextView.setText( productList.get(parentPosition).getBname() );

		return relativeLayout;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	//子节点是否可选
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		getChildrenCount( groupPosition );
	}

	

	/**
	 * Holds the child row's views; it is attached as the row's tag.
	 */
	static class Holder{
		ImageView childIcon;
		TextView childName;
		View childView;
	}
}
