/*
 * Binds the shared list of image items to grid cells. Each cell shows a thumbnail that Glide loads
 * from the file path, plus a check mark and border that follow the item's selected flag. The
 * activity edits items and selectionView directly and then calls notifyDataSetChanged.
 */
package com.welrefen.driving.daily.helper.pick.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.welrefen.driving.daily.R;

import java.util.ArrayList;

/**
 * Gallery 그리드 Adapter
 */
public final class GalleryAdapter extends BaseAdapter {

	/**
	 * This list is filled and changed in place by the activity. Cell positions index straight into
	 * it.
	 */
	ArrayList<ImageItem> items = new ArrayList<ImageItem>();

	TextView selectionView;
	private Context context;
	private LayoutInflater inflater;

	GalleryAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is used as the ID, since items have no other key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Cells are inflated once and then reused. The holder stored in the tag saves looking the
		// views up again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_item, parent, false);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.checkMark = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
			holder.border = (convertView.findViewById(R.id.layoutborder));
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			String path = items.get(position).path;
			Glide.with(context).load("file://" + path).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
		
			// Both states are set every time, because a reused cell may still show the marks of
			// the item it held before.
			if (items.get(position).selected) {
				holder.checkMark.setVisibility(View.VISIBLE);
				holder.border.setVisibility(View.VISIBLE);
			} else {
				holder.checkMark.setVisibility(View.GONE);
				holder.border.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public final class ViewHolder {
		ImageView image;
		ImageView checkMark;
		View border;

	}

}
