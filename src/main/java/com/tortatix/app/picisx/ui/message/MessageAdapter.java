/*
 * Binds reply messages into rows showing avatar, nickname, send date, comment text and an optional
 * reply preview. The list comes from the caller and is kept as the same reference. MessageFragment
 * therefore changes that list in place and notifies, while getItems and getItemCount read it
 * directly. Every created holder gets the same ItemClickListener.
 */
package com.tortatix.app.picisx.ui.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvetro.util.StringUtils;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.image.FrescoImageLoader;
import com.tortatix.app.picisx.model.Message;
import com.tortatix.app.picisx.ui.widget.recycler.CollectionAdapter;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends CollectionAdapter<RecyclerView.ViewHolder, Message> {

    private Context context;
    private List<Message> messages;
    private ItemClickListener itemListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageHolder(parent, viewType);
    }

    public MessageAdapter(Context context, List<Message> messages, ItemClickListener itemListener) {
        this.context = context;
        this.messages = messages;
        this.itemListener = itemListener;
    }

    public MessageViewHolder createMessageHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the row itself. The
        // holder wires its own buttons to itemListener.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_message_item, parent, false);
        return new MessageViewHolder(view, itemListener);
    }

    @Override
    public Collection<Message> getItems() {
        return messages;
    }

    /**
     * Every view is set on each bind, and bindReplyPreview sets visibility in every branch, so a
     * reused holder keeps nothing from its previous row.
     */
    public void bindItem(final MessageViewHolder holder, int position) {
        FrescoImageLoader.getInstance().displayAvatar(context, holder.headerImage, messages.get(position).userAvatar);
        holder.nameText.setText(messages.get(position).userNickname);
        // The long literal makes the product long, so a value such as 1500000000 seconds becomes
        // 1500000000000 milliseconds with no int overflow.
        Date sendDate = new Date(messages.get(position).createTime * 1000L);   //linux时间戳的单位是s
        // A new formatter is built per bind and uses the device's default time zone, producing
        // year-month-day digits.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String sendDateString = formatter.format(sendDate);
        holder.timeText.setText(sendDateString);
        holder.commentText.setText(messages.get(position).comment);
        bindReplyPreview(position, holder);
    }

    /**
     * 填充回复只能的预览内容
     */
    private void bindReplyPreview(int position, MessageViewHolder holder) {
        // With no replied-to message, the preview views of a recycled row are hidden.
        if (messages.get(position).replyTo == null) {
            holder.triangleView.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            return;
        }
        // The preview text prefers the replied-to comment and falls back to this message's own
        // description when that is empty.
        String content = messages.get(position).replyTo.comment;
        if (StringUtils.isEmpty(content)) {
            content = messages.get(position).description;
        }
        // Empty text hides both views. Text under 3 characters, such as "ok", shows only the
        // title, while "nice" also shows the triangle marker.
        if (StringUtils.isEmpty(content)) {
            holder.triangleView.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
        } else {
            if (content.length() < 3) {
                holder.triangleView.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(content);
            } else {
                holder.triangleView.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(content);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
