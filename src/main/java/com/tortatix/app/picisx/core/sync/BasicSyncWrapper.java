/*
 * Base for records waiting to reach the server. The key is the object's hashCode and the tag is
 * null, so DirtyManager picks the tag by class.
 */
package com.tortatix.app.picisx.core.sync;

import com.google.gson.reflect.TypeToken;
import com.google.gson.GsonBuilder;
import com.tortatix.app.picisx.util.JsonUtils;

import java.lang.reflect.Type;

public abstract class BasicSyncWrapper<T extends BasicSyncWrapper> implements SyncWrapper {

	@Override
	public String toJson() {
		Type entriesType = new TypeToken<T>(){}.getType();
        return JsonUtils.toJson(this, entriesType);
	}

	@Override
	public int getKey() {
		return hashCode();
	}

	@Override
	public String getTag() {
		return null;
	}

	public static <H extends SyncWrapper> SyncWrapper fromJson(String json, Class<H> type){
		// Gson reads back only @Expose fields into the class the caller names.
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, type);
	}
}
