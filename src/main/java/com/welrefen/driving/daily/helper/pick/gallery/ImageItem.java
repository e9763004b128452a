/*
 * One image's file path and whether it is selected.
 */
package com.welrefen.driving.daily.helper.pick.gallery;

public final class ImageItem {

	public String path;
	public boolean selected = false;
	
}
