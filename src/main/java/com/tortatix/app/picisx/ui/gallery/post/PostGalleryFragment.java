/*
 * Lets the user write a description and post a grid of selected photos. The selection lives in the
 * shared Config singleton. startWithPhotos builds a fresh configuration and fills it; each
 * onResume copies it into the local list the adapter shows and enables posting only when it is
 * non-empty; onDestroy clears it. Posting goes through one PostRequest that is reused across
 * attempts. Success closes the activity, while a failure, a back press in new mode or bus event
 * tag 35 opens SubmissionDialogFragment, whose three listeners cancel, save a draft or retry.
 */
package com.tortatix.app.picisx.ui.gallery.post;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.user.UserManager;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.model.Draft;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.ui.contribution.SubmissionDialogFragment;
import com.tortatix.app.picisx.ui.gallery.DraftManager;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.loader.Config;
import com.tortatix.app.picisx.ui.widget.recycler.GridSpacingDecoration;
import com.tortatix.customview.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布Gallery
 */
public class PostGalleryFragment extends TopBarFragment implements View.OnClickListener {
    public static final int MODE_NEW = 0;
    public static final int MODE_EDIT = 1;
    /**
     * Read from the "tag" argument in onCreateView. MODE_NEW hides the back arrow, shows a cancel
     * button and makes back press open the dialog; any other value lets back press go on normally.
     */
    private int mode = MODE_NEW;
    private EditText descEdit;
    private RecyclerView photoGrid;
    /**
     * The adapter and PostRequest are both given this same list instance, so it is cleared and
     * refilled in place; assigning a new list would leave both holding the old one.
     */
    private ArrayList<PhotoInfo> selectedPhotos = new ArrayList<>();
    private PostPhotoAdapter adapter;
    private PostRequest request;
    private SubmissionDialogFragment submissionDialog;

    public static void start(Context context) {
        context.startActivity(TopBarTemplateActivity.newIntent(context, PostGalleryFragment.class));
    }

    /**
     * Runs before the screen exists. build replaces any previous Config with multi-select on and a
     * limit of 9, then each photo is added to the new holder. The photos are not put into extras;
     * the fragment picks them up from Config in onResume.
     */
    public static void startWithPhotos(Context context, List<PhotoInfo> photos, Bundle extras) {
        new Config.Builder()
                .multiSelect(true)
                .maxNum(9)
                .build();
        for (PhotoInfo photo : photos) {
            Config.INSTANCE.addPhoto(photo);
        }
        context.startActivity(PostGalleryActivity.createIntent(context, extras));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing "tag" key reads as 0, which is MODE_NEW.
            mode = getArguments().getInt("tag");
        }
        View view = inflater.inflate(R.layout.fragment_post_gallery, container, false);
        initViews(view);
        submissionDialog = new SubmissionDialogFragment();
        return view;
    }

    private void initViews(View view) {
        descEdit = (EditText) view.findViewById(R.id.edit_post_desc);
        photoGrid = (RecyclerView) view.findViewById(R.id.grid_post_photo);
        // Four columns, with 5 dp converted to pixels for both spacing arguments of the
        // decoration.
        photoGrid.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        photoGrid.addItemDecoration(new GridSpacingDecoration(getActivity(),
                DisplayUtils.dip2px(getActivity(), 5.0F), DisplayUtils.dip2px(getActivity(), 5.0F)));
        adapter = new PostPhotoAdapter(getActivity(), selectedPhotos, new PhotoGridCallback() {
            @Override
            public void onPickPhotos(int maxSelectNum) {
            }

            @Override
            public void onTakePhoto() {
            }
        });
        photoGrid.setAdapter(adapter);
    }

    @Override
    protected void setupTitleBar(TitleBarViews titleViews) {
        // The title is set to empty, and the right button becomes the post button, with its clicks
        // routed to this fragment's onClick.
        titleViews.titleText.setText("");
        titleViews.rightButton.setVisibility(View.VISIBLE);
        titleViews.rightButton.setText(R.string.post);
        titleViews.rightButton.setOnClickListener(this);
        if (mode == MODE_NEW) {
            titleViews.backButton.setVisibility(View.GONE);
            titleViews.leftButton.setVisibility(View.VISIBLE);
            titleViews.leftButton.setText(getString(R.string.cancel));
        }
    }

    @Override
    protected void onBusEvent(Object event) {
        // Every event delivered here is cast to BusEvent, so another type would throw
        // ClassCastException. Tag 35 opens the dialog in its cancel variant, and every other tag
        // is ignored.
        BusEvent busEvent = (BusEvent) event;
        switch (busEvent.getTag()) {
            case 35:
                submissionDialog.showWithListeners(getChildFragmentManager(), cancelListener, saveDraftListener, submitListener, SubmissionDialogFragment.TYPE_CANCEL);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the top-right button is registered with this listener in setupTitleBar, so this
            // case is the post action.
            case R.id.text_top_right:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // The request is created once and then reused, so a retry from the failure dialog posts
        // the same selectedPhotos list.
        if (request == null) {
            request = new PostRequest(selectedPhotos, new ApiCallback<Object>() {
                @Override
                public void onSuccess(Object obj) {
                    finishIfAlive();
                }

                @Override
                public boolean onFailure(int code, String msg) {
                    submissionDialog.showWithListeners(getChildFragmentManager(), cancelListener, saveDraftListener, submitListener, SubmissionDialogFragment.TYPE_FAILED);
                    return false;
                }
            });
        }
        // The description is read again on every attempt, so edits made between a failure and a
        // retry are sent.
        request.setDesc(descEdit.getText().toString());
        // The cast requires the hosting activity to extend BaseActivity, or it throws
        // ClassCastException.
        request.post((BaseActivity) getActivity());
    }

    private void showSubmitDialog() {
        submissionDialog.showWithListeners(getChildFragmentManager(), cancelListener, saveDraftListener, submitListener, SubmissionDialogFragment.TYPE_BACK);
    }

    /**
     * 提交
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit();
        }
    };
    /**
     * 存草稿，退出
     */
    private View.OnClickListener saveDraftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stores the current photo list, the description text and the signed-in user as a
            // draft before the screen finishes.
            DraftManager.getInstance(getActivity()).save(new Draft(selectedPhotos,descEdit.getText().toString(), UserManager.getInstance(getActivity()).getUser()));
            finishIfAlive();
        }
    };
    /**
     * 取消，退出
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishIfAlive();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The list is refilled before the button state is set and before notifyDataSetChanged, so
        // both reflect any Config changes made on other screens.
        loadSelectedPhotos();
        updateSubmitButton();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadSelectedPhotos() {
        selectedPhotos.clear();
        // The order follows whatever order the holder's map iterates in.
        selectedPhotos.addAll(Config.INSTANCE.getSelectedPhotos().values());
    }

    private void updateSubmitButton() {
        // With zero photos the post button is disabled and drawn at half opacity; one or more
        // photos restore it.
        if (Config.INSTANCE.getPhotoSize() == 0) {
            titleBar.rightButton.setEnabled(false);
            titleBar.rightButton.setAlpha(0.5f);
        } else {
            titleBar.rightButton.setEnabled(true);
            titleBar.rightButton.setAlpha(1f);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Returning true consumes the back press and leaves the dialog to decide whether to exit;
        // in edit mode, false lets the default handling run.
        if (mode == MODE_NEW) {
            showSubmitDialog();
            return true;
        }
        return false;
    }

    private void finishIfAlive() {
        // finish is called only when an activity is attached and not already finishing, because
        // the callbacks above can run after either has changed.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the request and clearing the shared selection ends this posting session, so the
        // next screen that uses Config does not see these photos.
        request = null;
        Config.INSTANCE.clearPhotos();
    }
}
