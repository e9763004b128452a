/*
 * Wraps a Bundle of screen arguments, either an empty one for building new arguments or the
 * launching intent's extras for reading them, with typed put and get helpers for subclasses.
 */
package com.welrefen.driving.daily.helper.pick.photo.args;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class ArgsBase {

	protected Context context;

	protected Bundle bundle;

	protected ArgsBase(Context context) {
		this.context = context;
		bundle = new Bundle();
	}

	protected ArgsBase(Context context, Intent intent) {
        this.context = context;
        // Falls back to an empty Bundle when the intent has no extras; getInt then yields 0 and
        // getStringList yields null.
        bundle = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
	}

	public final Bundle getBundle() {
		return bundle;
	}

	protected final void putDefaultInt(String key) {
		bundle.putInt(key, 0);
	}

	protected final void putStringList(String key, ArrayList<String> list) {
		bundle.putStringArrayList(key, list);
	}

	protected final int getInt(String key) {
		return bundle.getInt(key);
	}

	protected final ArrayList<String> getStringList(String key) {
		return !bundle.containsKey(key) ? null : bundle.getStringArrayList(key);
	}
}
