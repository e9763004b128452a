/*
 * Names the two bundle entries for the photo viewer, the list of source strings and the starting
 * index, and exposes them through the inner Pages object, which reads and writes the enclosing
 * bundle.
 */
package com.welrefen.driving.daily.helper.pick.photo.args;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class PhotoArgs extends ArgsBase {

	public PhotoArgs(Context context) {
		super(context);
	}

	public PhotoArgs(Context context, Intent intent) {
        super(context, intent);
	}

	private final String uuidListKey = "PHOTOUUIDLIST";
	private final String currentItemKey = "PHOTO_CURRENTITEM";
	public Pages pages = new Pages();

	public final class Pages {
		public final ArrayList<String> getUuidList() {
			return getStringList(uuidListKey);
		}

		public final void setUuidList(ArrayList<String> list) {
			putStringList(uuidListKey , list);
		}

		/**
		 * Stores 0, the same value getCurrentItem returns when the key is absent.
		 */
		public final void resetCurrentItem() {
			putDefaultInt(currentItemKey);
		}

		public final int getCurrentItem() {
            return PhotoArgs.this.getInt(currentItemKey);
        }
	}
}
