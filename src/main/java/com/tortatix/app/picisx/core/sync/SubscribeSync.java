/*
 * Holds the user's whole subscribed tag list as one pending record. getKey is fixed, so a newly
 * saved list replaces the queued one.
 */
package com.tortatix.app.picisx.core.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tortatix.app.picisx.model.AlbumTag;
import com.tortatix.app.picisx.util.CommonUtils;

import java.util.Iterator;
import java.util.List;

public class SubscribeSync extends BasicSyncWrapper<SubscribeSync> {

    public static final int DIRTY_KEY = 23;
	@Expose
	@SerializedName("list")
	public List<AlbumTag> list;
	@Expose
	public int count;

	public SubscribeSync(){}

	public SubscribeSync(List<AlbumTag> list){
		this.list = list;
		if(list != null)
			count = list.size();
	}

	public String getRequestSubStr(){
		StringBuilder sb = new StringBuilder();
		if(!CommonUtils.isCollectionEmpty(list)){
			Iterator<AlbumTag> itr = list.iterator();
			while(itr.hasNext()){
				sb.append(itr.next().id);
				// Ids are joined with no trailing comma, e.g. ids 3, 8, 12 give "3,8,12"; an empty
				// or null list gives "".
				if(!itr.hasNext()) break;
				sb.append(",");
			}
		}
		return sb.toString();
	}

    @Override
    public int getKey() {
        return DIRTY_KEY;
    }
}
