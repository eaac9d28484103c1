/*
 * Inflates system-message rows and binds title, comment and relative time from the caller's list.
 * Holder injects its fields through ViewInjector and wires only the delete button to the
 * ItemClickListener.
 */
package com.tortatix.app.picisx.ui.message;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.model.SystemMessage;
import com.tortatix.app.picisx.util.TimeUtils;
import com.tortatix.customview.util.ViewInject;
import com.tortatix.customview.util.ViewInjector;

import java.util.List;

/**
 * Swipe rows of system messages: title, content and time over a delete button, which reports the
 * clicked view and the row's position. It holds the caller's list, so the caller notifies after
 * changing it.
 */
public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.Holder> {

    private final List<SystemMessage> messages;
    private final ItemClickListener itemListener;

    public SystemMessageAdapter(List<SystemMessage> messages, ItemClickListener itemListener) {
        this.messages = messages;
        this.itemListener = itemListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, so the adapter needs no Context of its
        // own.
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_system_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The list is read at bind time; the caller must notify after changing it, or positions
        // and rows fall out of step.
        SystemMessage message = messages.get(position);
        holder.titleText.setText(message.title);
        holder.contentText.setText(message.comment);
        holder.timeText.setText(TimeUtils.formatTimeAgo(message.createTime));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @ViewInject(id = R.id.title)
        TextView titleText;
        @ViewInject(id = R.id.comment)
        TextView contentText;
        @ViewInject(id = R.id.send_time)
        TextView timeText;

        Holder(View itemView) {
            super(itemView);
            ViewInjector.injectViews(this, itemView);
            // Only the delete area reports clicks; taps elsewhere on the row reach no listener
            // from this adapter.
            itemView.findViewById(R.id.layout_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A click during removal or a pending layout gives NO_POSITION and is dropped, so the
            // listener never sees an index that is out of range.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
