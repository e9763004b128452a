/*
 * Shows the device's images in a grid, lets the user mark one, and sends the marked file paths
 * back to the calling screen. A background thread posts the image query to the main-thread
 * handler, which fills the adapter's shared item list with the newest images first. Each tap flips
 * the selected flags in that list, keeps at most one item flagged, and shows or hides the confirm
 * button. The confirm button gathers the flagged paths into the result intent and closes the
 * screen.
 */
package com.welrefen.driving.daily.helper.pick.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.ui.main.SuperActivity;
import com.webcash.sws.log.Logger;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 1장 1장 선택하는 핸드폰내 갤러리 화면 Activity 
 */
public class GalleryActivity extends SuperActivity {

	/**
	 * Created in onCreate on the main thread, so anything posted to it runs there.
	 */
	Handler handler;
	GalleryAdapter adapter;
	
	private GridView gridView;
	private TextView confirmButton;

	View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			try {
				Intent intent = null;
				
				ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
				// Walks the adapter's list in display order, so the paths come back in the same
				// order as the grid.
				for (int i = 0; i < adapter.items.size(); i++) {
					if (adapter.items.get(i).selected) {
						selected.add(adapter.items.get(i));
					}
				}
				
				String[] allPath = new String[selected.size()];
				for (int i = 0; i < allPath.length; i++) {
					allPath[i] = selected.get(i).path;
				}
				
				Logger.log("PATH --> ", allPath.length + " b " + allPath[0]);	

				// The extra's key is the same string as the incoming action, so the caller reads
				// the paths back under the action it sent.
				switch (getIntent().getAction()) {
					case "EVENT.ACTION_SINGLE_PICK":
						intent = new Intent().putExtra("EVENT.ACTION_SINGLE_PICK", allPath);
						break;
					case "EVENT.ACTION_MULTIPLE_PICK":
						intent = new Intent().putExtra("EVENT.ACTION_MULTIPLE_PICK", allPath);
						break;
				}

				// The paths are returned with RESULT_OK, and the screen is closed right after.
				setResult(RESULT_OK, intent);
				finish();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 1장 선택하는 Gallery 용. **/ 
	View selectedView;
	/**
	 * Holds -1 until the first tap. After that it keeps the last tapped position, even if that tap
	 * deselected the item.
	 */
	int selectedPosition = -1;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


			ArrayList<ImageItem> list = adapter.items;

			// The flag is flipped first so the same-position branch below can read the new state.
			list.get(position).selected = !list.get(position).selected;

			// On the first tap there is no earlier cell to clear, so the tapped item simply
			// becomes the only selected one.
			if (selectedPosition < 0) {
				for (ImageItem imageItem : list) {
					imageItem.selected = false;
				}
				list.get(position).selected = true;
				((GalleryAdapter.ViewHolder) v.getTag()).checkMark.setVisibility(View.VISIBLE);
				((GalleryAdapter.ViewHolder) v.getTag()).border.setVisibility(View.VISIBLE);
			} else {
				// If the same cell is tapped twice, the flip decides the result. For example, a
				// second tap on position 3 flips it to false, so every flag is cleared and the
				// marks are hidden. A third tap flips it back to true and shows the marks again.
				if (selectedPosition == position) {
					if (list.get(position).selected) {
						for (ImageItem imageItem : list) {
							imageItem.selected = false;
						}
						list.get(position).selected = true;
						((GalleryAdapter.ViewHolder) v.getTag()).checkMark.setVisibility(View.VISIBLE);
						((GalleryAdapter.ViewHolder) v.getTag()).border.setVisibility(View.VISIBLE);
					} else {
						for (ImageItem imageItem : list) {
							imageItem.selected = false;
						}
						((GalleryAdapter.ViewHolder) v.getTag()).checkMark.setVisibility(View.GONE);
						((GalleryAdapter.ViewHolder) v.getTag()).border.setVisibility(View.GONE);
					}
				} else {
					// A tap on a different cell selects only that cell. The previous cell's marks
					// are hidden through the view saved from the last tap.
					for (ImageItem imageItem : list) {
						imageItem.selected = false;
					}
					list.get(position).selected = true;
					((GalleryAdapter.ViewHolder) v.getTag()).checkMark.setVisibility(View.VISIBLE);
					((GalleryAdapter.ViewHolder) v.getTag()).border.setVisibility(View.VISIBLE);

					((GalleryAdapter.ViewHolder) selectedView.getTag()).checkMark.setVisibility(View.GONE);
					((GalleryAdapter.ViewHolder) selectedView.getTag()).border.setVisibility(View.GONE);
				}
			}
			// The confirm button is shown only while the tapped item ends up selected.
			if (list.get(position).selected) {
				adapter.selectionView.setVisibility(View.VISIBLE);
			}
			else {
				adapter.selectionView.setVisibility(View.GONE);
			}
			// Rebinding redraws every visible cell from the flags, which also fixes any cells the
			// direct visibility changes missed.
			adapter.notifyDataSetChanged();

			Logger.log("sakary", "grid_select_position::"+position +", first_position:: " + GalleryActivity.this.selectedPosition);

			// The cell and position are saved so the next tap can tell a repeat tap from a new
			// cell.
			GalleryActivity.this.selectedView = v;
			GalleryActivity.this.selectedPosition = position;
		}
	};

	final ArrayList<ImageItem> queryImages() {
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		try {
			String[] arrProjection = new String[] {
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID
			};
			
			// Rows come back in ascending _ID order. The reverse at the end puts the highest IDs
			// first.
			String orderBy = MediaStore.Images.Media._ID;
			Cursor imageCursor = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // 이미지 컨텐트 테이블
					arrProjection, // 이미지경로, ID 컬럼
					null,
					null,
					orderBy
			);
		
			// A null cursor or one with no rows leaves the list empty, and the grid then shows
			// nothing.
			if (imageCursor != null) {
				if (imageCursor.getCount() > 0) {
					while (imageCursor.moveToNext()) { // 사진 갯수 만큼~
						ImageItem item = new ImageItem();
						String imgPath = imageCursor.getString(imageCursor .getColumnIndex(MediaStore.Images.Media.DATA));
						item.path = imgPath;
						imageItems.add(item);
					}
				}
			}			
		} catch (Exception e) {		
			// If the query fails, the method still returns whatever items were read before the
			// failure.
			e.printStackTrace();
		}
		
		Collections.reverse(imageItems); // 최신순 위로 올리기.
		return imageItems;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //타이틀 안보이게함. 

		// Window features must be requested before content is added, so this call has to follow
		// requestWindowFeature.
		setContentView(R.layout.gallery_activity);
		setUpTitleBar("7", getString(R.string.GALLERY_01));
		
		findViewById(R.id.iv_title0_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GalleryActivity.this.finish();

			}
		});

		confirmButton = (TextView) findViewById(R.id.tv_title3_right);
		confirmButton.setOnClickListener(confirmListener);
		
		handler = new Handler();

		//Init gallery
		adapter = new GalleryAdapter(this);
		// The adapter keeps the confirm button so the click listener can show or hide it through
		// the adapter.
		adapter.selectionView = confirmButton;
		gridView = (GridView) findViewById(R.id.gridGallery);
		// An empty selector removes the default press highlight. Only the check mark and border
		// show which image is selected.
		gridView.setSelector(new StateListDrawable());
		gridView.setFastScrollEnabled(true);
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setAdapter(adapter);
		
		new Thread() {

			@Override
			public void run() {
				Looper.prepare();

				// 이미지 목록 조회와 갱신은 메인 스레드 핸들러에서 수행
				handler.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<ImageItem> images = queryImages();
						try {
							// The list is cleared before it is refilled, so running the load again
							// does not duplicate images.
							adapter.items.clear();
							adapter.items.addAll(images);
						} catch (Exception e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					}
				});

				Looper.loop();
			};

		}.start();

	}
}
