/*
 * Adapts car brands and their models to a two-level expandable list. Each SearchCarNOItem in
 * productList is a group, and its children are the SearchCarNOChildItem list stored in attrMap
 * under the brand parsed as an Integer. Group rows show the brand name. Child rows show the model
 * name and, when tapped, save the chosen brand and model to the default shared preferences before
 * opening AddGuestCodeActivity. Positions serve as ids, and both kinds of row are inflated fresh
 * on every call.
 */
package com.torvifen.widget.ExpandableListView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvifen.home.ui.activity.AddGuestCodeActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.SearchCarNOChildItem;
import com.torvifen.model.SearchCarNOItem;

import java.util.List;
import java.util.Map;

public class CarStyleExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds the child item of the row built most recently; the click handler reads the map again
	 * instead of using this field.
	 */
	private SearchCarNOChildItem searchCarNOChildItem;

	private LayoutInflater layoutInflater;

	/**
	 * Keyed by the integer value of each group's brand string. Every brand in productList must
	 * parse as an integer and have an entry here, or child lookups throw.
	 */
	private Map<Integer, List<SearchCarNOChildItem>> attrMap;

	private List<SearchCarNOItem> productList;
	private Context context;

	public CarStyleExpandableAdapter(Context context,
			List<SearchCarNOItem> productList,
			Map<Integer, List<SearchCarNOChildItem>> attrMap) {
		this.attrMap = attrMap;

		this.productList = productList;
		this.context = context;

	}

	public Object getChild(int parentPosition, int childPosition) {
		return this.attrMap.get(this.productList.get(parentPosition).getBrand());
	}

	public long getChildId(int parentPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Collects a child row's views and is set as the row's tag, but the views are looked up again
	 * on every call instead of being read back from it.
	 */
	static class Holder {
		View childView;
		ImageView childIcon;
		TextView childName;
	}

	public View getChildView(final int parentPosition, final int childPosition,
			boolean issLastChild, View v, ViewGroup viewGroup) {

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
				this.context).inflate(
				R.layout.carstyle_product_attr_layout,
				null);
		View view = (View) linearLayout;
		Holder holder = new Holder();
		// Example: a group whose brand is "12" reads attrMap.get(12).get(childPosition), while a
		// non-numeric brand throws NumberFormatException.
		searchCarNOChildItem = this.attrMap.get(Integer.valueOf(this.productList.get(parentPosition).getBrand())).get(childPosition);
		holder.childView = view.findViewById(R.id.childviewlayout);
		holder.childIcon = (ImageView) view.findViewById(R.id.childicon);
		holder.childName = (TextView) view.findViewById(R.id.childname);

		// When the model name is missing or is the literal string "null", the layout's default
		// text stays.
		if (searchCarNOChildItem.getMname() != null&&!searchCarNOChildItem.getMname().equals("null")) {
			holder.childName.setText(searchCarNOChildItem.getMname());
		}

		holder.childView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(context,
								AddGuestCodeActivity.class);
						SharedPreferences sprefs = PreferenceManager
								.getDefaultSharedPreferences(context);
						 SharedPreferences.Editor e =sprefs.edit();
						 // All four keys are committed synchronously, so the values are on disk
						 // before the activity is launched.
						 e.putString("brand",productList.get(parentPosition).getBrand());
						 e.putString("bname",productList.get(parentPosition).getBname());
						 e.putString("model",attrMap.get(Integer.valueOf(productList.get(parentPosition).getBrand())).get(childPosition).getModel());
						 e.putString("mname",attrMap.get(Integer.valueOf(productList.get(parentPosition).getBrand())).get(childPosition).getMname());
						 e.commit();
						// Needed because context may not be an Activity, and starting an activity
						// from a non-Activity context requires the new-task flag.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});

		view.setTag(holder);
		return view;
	}

	/**
	 * Throws NullPointerException when the brand has no entry in attrMap.
	 */
	public int getChildrenCount(int parentPosition) {
		return this.attrMap.get(Integer.valueOf(this.productList.get(parentPosition).getBrand()))
				.size();
	}

	public Object getGroup(int parentPosition) {
		return this.productList.get(parentPosition);
	}

	public int getGroupCount() {
		return this.productList.size();
	}

	/**
	 * With hasStableIds returning true, these position-based ids make the list treat a position as
	 * the same item across data changes.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	};

	public View getGroupView(final int parentPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {
		layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.carstyle_product_item_layout, null);
		ImageView parentIcon = (ImageView) relativeLayout.findViewById(R.id.parenticon);
		TextView parentName = (TextView) relativeLayout.findViewById(R.id.parentname);
		parentName.setText(this.productList.get(parentPosition).getBname());
		return relativeLayout;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, even when productList has no groups.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		getChildrenCount(groupPosition);
	}

}
