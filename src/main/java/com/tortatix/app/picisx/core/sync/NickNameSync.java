/*
 * Wraps a nickname change as a sync item: Gson writes the string under the JSON key "nickname",
 * and the item reports "modifyNick" as its tag and 1 as its key; its hash comes from the tag
 * alone.
 */
package com.tortatix.app.picisx.core.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NickNameSync extends BasicSyncWrapper<NickNameSync> {
	public static final String TAG = "modifyNick";
	public static final int DIRTY_KEY = 1;
	@Expose
	@SerializedName("nickname")
	public String nickName;

	public NickNameSync(String nickName) {
		this.nickName = nickName;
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
