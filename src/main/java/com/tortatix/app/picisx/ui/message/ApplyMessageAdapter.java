/*
 * Binds each ApplyMessage from the caller's list to a recycled Holder. Holder fills its annotated
 * TextViews through ViewInjector. It listens to the three menu buttons itself and forwards each
 * click to the shared ItemClickListener, which tells the buttons apart by the view's id.
 */
package com.tortatix.app.picisx.ui.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.model.ApplyMessage;
import com.tortatix.app.picisx.util.TimeUtils;
import com.tortatix.customview.util.ViewInject;
import com.tortatix.customview.util.ViewInjector;

import java.util.List;

/**
 * Swipe rows of replies: the content shows who replied, when, the reply and the quoted comment;
 * the menu under it has check, apply and delete, which report the clicked view and the row's
 * position. It holds the caller's list, so the caller notifies after changing it.
 */
public class ApplyMessageAdapter extends RecyclerView.Adapter<ApplyMessageAdapter.Holder> {

    private final Context context;
    private final List<ApplyMessage> messages;
    private final ItemClickListener itemListener;

    public ApplyMessageAdapter(Context context, List<ApplyMessage> messages, ItemClickListener itemListener) {
        this.context = context;
        this.messages = messages;
        this.itemListener = itemListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.layout_apply_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The row reads the list at bind time, so a change the caller has not yet notified shows
        // up only when the row is next rebound.
        ApplyMessage message = messages.get(position);
        holder.nameText.setText(message.userNickname);
        holder.timeText.setText(TimeUtils.formatTimeAgo(message.createTime));
        holder.commentText.setText(message.comment);
        // With no replyTo, the row quotes the message's description; otherwise it quotes the
        // comment that was replied to.
        holder.quoteText.setText(message.replyTo == null ? message.description : message.replyTo.comment);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @ViewInject(id = R.id.from_user_name)
        TextView nameText;
        @ViewInject(id = R.id.send_time)
        TextView timeText;
        @ViewInject(id = R.id.comment)
        TextView commentText;
        @ViewInject(id = R.id.title)
        TextView quoteText;

        Holder(View itemView) {
            super(itemView);
            // Must run before any bind, because it fills the four annotated fields that
            // onBindViewHolder writes to.
            ViewInjector.injectViews(this, itemView);
            itemView.findViewById(R.id.layout_check).setOnClickListener(this);
            itemView.findViewById(R.id.layout_apply).setOnClickListener(this);
            itemView.findViewById(R.id.layout_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while the row is being removed or the adapter has not
            // yet laid out a change; such a click is dropped rather than reported with a stale
            // index.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
