package com.tortatix.app.picisx.ui.setting;

import android.content.Context;
import android.content.Intent;

import com.tortatix.app.picisx.core.lifecycle.AbstractSwipeTopBarActivity;
import com.tortatix.app.picisx.util.ImagePicker;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.util.event.EventBus;

public class FeedbackActivity extends AbstractSwipeTopBarActivity {
    public static Intent createIntent(Context context) {
        return createIntent(context, FeedbackFragment.class, FeedbackActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with RESULT_OK is relayed. It goes out as bus event 31
        // carrying the result Intent, which FeedbackFragment reads to take the picked photo.
        if (requestCode == ImagePicker.REQUEST_PICK && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new BusEvent(31, data));
        }
    }
}
