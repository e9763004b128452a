/*
 * An image view that forces its height to equal its measured width, so the grid cells come out
 * square.
 */
package com.welrefen.driving.daily.helper.pick.gallery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 가로 길이에 맞춘 정사각형 ImageView
 */
public class GalleryImageView extends AppCompatImageView {

	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The normal measure runs first, then the height is replaced by that width.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

}
