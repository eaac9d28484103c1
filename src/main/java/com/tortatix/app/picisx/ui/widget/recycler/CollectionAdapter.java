/*
 * Base adapter that owns an ArrayList of items. addAll appends without any notify call, and
 * getItems returns the field itself, so callers change the list in place.
 */
package com.tortatix.app.picisx.ui.widget.recycler;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class CollectionAdapter<VH extends RecyclerView.ViewHolder,T> extends RecyclerView.Adapter<VH> {

    private final Collection<T> items = new ArrayList<>();

    public void  addAll(Collection<T> items){
        this.items.addAll(items);
    }

    public Collection<T> getItems(){
        return items;
    }
}
