/*
 * Holds the views of one message row, injected by id through ViewInjector. Clicks on the apply and
 * check-detail buttons go to the ItemClickListener.
 */
package com.tortatix.app.picisx.ui.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.ViewInject;
import com.tortatix.customview.util.ViewInjector;

public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @ViewInject(id = R.id.from_user_header)
    public SimpleDraweeView headerImage;
    @ViewInject(id = R.id.from_user_name)
    public TextView nameText;
    @ViewInject(id = R.id.send_time)
    public TextView timeText;
    @ViewInject(id = R.id.comment)
    public TextView commentText;
    @ViewInject(id = R.id.title)
    public TextView titleText;
    @ViewInject(id = R.id.check_detail)
    public TextView checkDetailButton;
    @ViewInject(id = R.id.apply)
    public TextView applyButton;
    @ViewInject(id = R.id.triangle_gray)
    public ImageView triangleView;

    /**
     * May be null, in which case clicks are ignored.
     */
    private ItemClickListener itemListener;

    public MessageViewHolder(View itemView, ItemClickListener itemListener) {
        super(itemView);
        // Injection must run before the buttons get listeners, since the fields are null until
        // then.
        ViewInjector.injectViews(this, itemView);
        this.itemListener = itemListener;
        applyButton.setOnClickListener(this);
        checkDetailButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (itemListener != null) {
            // The position is read at click time rather than stored at bind, so it follows the row
            // after the holder is rebound. MessageFragment.handleItemClick tells the buttons apart
            // by view id.
            itemListener.onItemClick(view, getAdapterPosition());
        }
    }
}
