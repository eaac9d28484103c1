/*
 * Collects feedback text, an optional contact email and an optional photo, and posts them with
 * device info in one request. Tapping the photo opens ImagePicker through the host activity.
 * FeedbackActivity relays a successful pick as bus event 31, and onEvent turns it into photoPath
 * and a preview. photoPath is the state shared between picking and submitting: it is null until a
 * photo is picked and is reset to null after a successful send. A counter under the text field
 * shows its current length.
 */
package com.tortatix.app.picisx.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.device.DeviceInfo;
import com.tortatix.app.picisx.core.image.ImageLoader;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.model.net.EmptyResult;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoRequest;
import com.tortatix.app.picisx.ui.gallery.loader.GalleryLoader;
import com.tortatix.app.picisx.ui.gallery.util.GalleryUtils;
import com.tortatix.app.picisx.util.ImagePicker;
import com.tortatix.app.picisx.util.event.BusEvent;

import java.util.HashMap;

public class FeedbackFragment extends TopBarFragment implements View.OnClickListener {
    private EditText feedbackText;
    private EditText emailText;
    private SimpleDraweeView photoView;
    private Button submitButton;
    private TextView lengthView;
    /**
     * Local path of the picked photo, sent with the feedback; null means no photo is attached.
     */
    private String photoPath;

    @Override
    protected void setupTopBar(TitleBarViews views) {
        views.titleText.setText(R.string.feedback);
        views.rightView.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initTopBar();
        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        feedbackText = (EditText) root.findViewById(R.id.edittext_feedback);
        photoView = (SimpleDraweeView) root.findViewById(R.id.imageview_photo);
        emailText = (EditText) root.findViewById(R.id.edittext_your_email);
        submitButton = (Button) root.findViewById(R.id.button_submit_feedback);
        lengthView = (TextView) root.findViewById(R.id.feedback_length);

        photoView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        feedbackText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit and shows the full current length, so typing "hello" shows
                // 5.
                lengthView.setText(String.valueOf(s.length()));
            }
        });
        // Shows the add_photo drawable as a placeholder until a photo is picked; onSuccess
        // restores the same placeholder.
        photoView.setImageURI(Uri.parse(ImageLoader.getImageUrl("", R.drawable.add_photo)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_photo:
                openImagePicker();
                break;
            case R.id.button_submit_feedback:
                submitFeedback();
                break;
        }
    }

    private void openImagePicker() {
        // The picker is opened against the host activity, whose onActivityResult relays a
        // successful pick back here as event 31.
        ImagePicker.open(getActivity(), 2);
    }

    private void submitFeedback() {
        String content = feedbackText.getText().toString();
        String email = emailText.getText().toString();
        // Only the feedback text is required. An empty email is still sent as-is under "contact".
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.empty_feedback);
        } else {
            // The loading dialog covers the request, and both callback paths dismiss it.
            showLoading(getString(R.string.confirming), false);
            String deviceInfo = DeviceInfo.getInstance(getActivity()).getDeviceInfo();
            HashMap<String, String> params = new HashMap<>();
            params.put("contact", email);
            params.put("content", content);
            params.put("device", deviceInfo);
            // photoPath is null when no photo was picked. The form fields and that path go to
            // pub/send_feedback, and the reply body is parsed as EmptyResult.
            ApiClient.getInstance(getActivity()).post("pub/send_feedback", (BaseActivity) getActivity(), params, photoPath, new TypeToken<ApiResponse<EmptyResult>>() {
            }, new FeedbackCallback());
        }
    }

    @Override
    protected void onEvent(Object object) {
        // Every event is cast to BusEvent; only type 31 is handled and other types fall through
        // the switch.
        BusEvent event = (BusEvent) object;
        switch (event.getType()) {
            case 31:
                Intent data = (Intent) event.getData();
                photoPath = data.getData().getPath();
                // The same path is turned into an image source for GalleryLoader and for the
                // shared ImageLoader controller's request before the view is bound.
                GalleryLoader.load(GalleryUtils.toImageSource(photoPath));
                ImageLoader.getController().setImageRequest(ImageLoader.createRequest(GalleryUtils.toImageSource(photoPath)));
                // If the picker supplied a PhotoInfo extra, the preview is bound with a request
                // keyed by its photo id. Otherwise a PhotoInfo with UNKNOWN_ID and the path is
                // bound with no request.
                PhotoInfo info = (PhotoInfo) data.getSerializableExtra("photoInfo");
                if (info != null) {
                    GalleryUtils.bindPhoto(photoView, info, new PhotoRequest(info.getPhotoId(), info.getPhotoId(), GalleryUtils.toImageSource(info.getPhotoPath())));
                } else {
                    GalleryUtils.bindPhoto(photoView, new PhotoInfo(PhotoInfo.UNKNOWN_ID, photoPath), null);
                }
                break;
        }
    }

    /**
     * Receives the reply to the request made in submitFeedback.
     */
    private class FeedbackCallback implements ApiCallback<EmptyResult> {
        @Override
        public void onSuccess(EmptyResult emptyResult) {
            dismissLoading();
            showToast(getString(R.string.confirm_success));
            // After a successful send, the text and photo are cleared for a new entry, while the
            // email field keeps its value.
            feedbackText.setText("");
            photoPath = null;
            photoView.setImageURI(Uri.parse(ImageLoader.getImageUrl("", R.drawable.add_photo)));
        }

        @Override
        public boolean onFailure(int statusCode, String errorMessage) {
            dismissLoading();
            // The error message from the reply is shown as a toast, and true is returned to
            // ApiClient.
            showToast(errorMessage);
            return true;
        }
    }
}
