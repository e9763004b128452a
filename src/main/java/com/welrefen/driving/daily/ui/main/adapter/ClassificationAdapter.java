/*
 * Binds a list of ParcelableItem to rows that each show a radio button and a name, with the
 * button's checked state taken from the item's selected flag. The list is held by reference, and
 * getCount reads its size at each call.
 */
package com.welrefen.driving.daily.ui.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.ui.main.item.ParcelableItem;

import java.util.ArrayList;

/**
 * 분류 목록용 ListView Adapter class
 */
public final class ClassificationAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ParcelableItem> items;

	public ClassificationAdapter(Context context, ArrayList<ParcelableItem> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	/**
	 * A new row is inflated for every call and convertView is ignored, which is why the ViewHolder
	 * lint warning is suppressed.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		ParcelableItem item = this.items.get(position);		
		
		Context context = null;
		View view = null;
		
		context = this.context;
		LayoutInflater inflater = LayoutInflater.from(context);	
		view = inflater.inflate(R.layout.classification_item, parent, false);
		
		RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_button);
		// The item is stored as the button's tag, so it can be got back from the button itself.
		radioButton.setTag(item);
		radioButton.setChecked(item.selected);
		TextView nameText = (TextView) view.findViewById(R.id.tv_name);
		
		nameText.setText(item.name);
		
		return view;
	}
}
