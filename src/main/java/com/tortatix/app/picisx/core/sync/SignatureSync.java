/*
 * Wraps a signature change as a sync item: Gson writes the string under the JSON key "signature",
 * tagged "modifySignature" with key 1.
 */
package com.tortatix.app.picisx.core.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignatureSync extends BasicSyncWrapper<SignatureSync> {
	public static final String TAG = "modifySignature";
	public static final int DIRTY_KEY = 1;
	@Expose
	@SerializedName("signature")
	public String signature;

	public SignatureSync(String signature) {
		this.signature = signature;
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
		// Built from the constant tag only, so every instance has the same hash code.
		return TAG.hashCode();
	}
}
