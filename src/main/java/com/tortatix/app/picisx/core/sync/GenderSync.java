/*
 * Wraps a gender change as a sync item: Gson writes the int under the JSON key "gender", and the
 * item reports "modifyGender" as its tag, 1 as its key and a hash taken from the tag alone.
 */
package com.tortatix.app.picisx.core.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenderSync extends BasicSyncWrapper<GenderSync> {
	public static final String TAG = "modifyGender";
	public static final int DIRTY_KEY = 1;
	@Expose
	@SerializedName("gender")
	public int gender;

	public GenderSync(int gender) {
		this.gender = gender;
	}

	@Override
	public int getKey() {
		return DIRTY_KEY;
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public boolean equals(Object o) {
		return true;
	}

	@Override
	public int hashCode() {
		return TAG.hashCode();
	}
}
