/*
 * Lets the user choose photos from a three-column grid and switch folders from a drop-down panel.
 * The static factories build a Config from the given options and return a plain intent; the screen
 * itself reads its options and the selection from Config.INSTANCE. PhotoLoader reports folders
 * through a callback, which fills the folder list and shows folder 0. In multi-select mode,
 * tapping a photo opens GalleryPreviewActivity, whose toggles change Config's selection, and
 * onResume recounts and redraws to catch those changes. In single-select mode a tapped photo or a
 * camera shot is returned as the activity result. A SwipeBackActivityHelper adds a left-edge swipe
 * that closes the screen.
 */
package com.tortatix.app.picisx.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.util.AvatarHelper;
import com.tortatix.app.picisx.util.ImagePicker;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.ui.gallery.adapter.FolderAdapter;
import com.tortatix.app.picisx.ui.gallery.adapter.PhotoGridAdapter;
import com.tortatix.app.picisx.ui.gallery.util.PhotoUtils;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoFolderInfo;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.loader.Config;
import com.tortatix.app.picisx.ui.gallery.loader.PhotoLoader;
import com.tortatix.app.picisx.ui.gallery.post.PostGalleryFragment;
import com.tortatix.app.picisx.ui.widget.recycler.GridSpacingDecoration;
import com.tortatix.app.picisx.ui.widget.recycler.OnItemClickListener;
import com.tortatix.customview.util.DisplayUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public class GallerySelectActivity extends BaseActivity implements View.OnClickListener,
		SwipeBackActivityBase {
	public static final int REQUEST_PREVIEW = 1000;

	private SwipeBackActivityHelper swipeBackHelper;

	protected View contentView;
	private View topBar;
	private ImageView backButton;
	private View titleView;
	private TextView folderTitle;
	private ImageView folderArrow;
	private View topRightLayout;
	private TextView chooseCountView;
	private TextView finishView;

	private View folderPanel;
	private RecyclerView folderList;
	private RecyclerView photoGrid;
	private Button previewButton;

	private FolderAdapter folderAdapter;
	private PhotoGridAdapter photoAdapter;

	private PhotoLoader photoLoader;
	/**
	 * Set just before the camera is launched and read again in onActivityResult to find the file
	 * the camera wrote.
	 */
	private String cameraImagePath;

	/**
	 * Reference taken from Config when the activity is constructed; the counter, the preview
	 * button and the confirm path all read it.
	 */
	private Map<String, PhotoInfo> selectedPhotos = Config.INSTANCE
			.getSelectedPhotos();
	private List<PhotoFolderInfo> folders = new ArrayList<PhotoFolderInfo>();
	/**
	 * Passed to PhotoGridAdapter and then changed in place here, each change followed by a notify
	 * call so the grid redraws.
	 */
	private ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();

	/**
	 * The first onResume skips the notifyDataSetChanged calls because the adapters were just built
	 * in onCreate.
	 */
	private boolean firstResume = true;

	public static Intent createIntent(Context context) {
		// With no limit given, up to 5 photos may be chosen.
		return createIntentWithLimit(context, 5);
	}

	public static Intent createIntentWithLimit(Context context, int maxNum) {
		new Config.Builder().maxNum(maxNum).build();
		return new Intent(context, GallerySelectActivity.class);
	}

	public static Intent createIntentWithOptions(Context context, int maxNum,
												 boolean multiSelect, boolean canEdit,
												 LinkedHashMap<String, PhotoInfo> selectedPhotos) {
		new Config.Builder().canEdit(canEdit).maxNum(maxNum)
				.multiSelect(multiSelect).photos(selectedPhotos).build();
		return new Intent(context, GallerySelectActivity.class);
	}

	/**
	 * No Config is built here, so the screen runs with whatever options Config currently holds.
	 */
	public static Intent createSimpleIntent(Context context) {
		return new Intent(context, GallerySelectActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_select);
		initViews();
		bindClickListeners();
		initContent();
		initSwipeBack();
		// Keeps the decor view's second child so onPostCreate can move it; getChildAt returns null
		// when there is no such child, which is why onPostCreate checks for null.
		contentView = ((ViewGroup) getWindow().getDecorView()).getChildAt(1);
	}

	private void initSwipeBack() {
		// The null check keeps the helper from being created and attached twice.
		if (swipeBackHelper == null) {
			swipeBackHelper = new SwipeBackActivityHelper(this);
			swipeBackHelper.onActivityCreate();
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Must follow onActivityCreate, which initSwipeBack calls during onCreate.
		swipeBackHelper.onPostCreate();
		setSwipeBackEnable(true);
		if (contentView != null) {
			ViewGroup parent = (ViewGroup) getWindow().getDecorView();
			// The view is detached from the decor view and from any other parent before being
			// added back, which puts it last among the decor view's children.
			parent.removeView(contentView);
			ViewGroup contentParent = (ViewGroup) contentView.getParent();
			if (contentParent != null)
				contentParent.removeView(contentView);
			parent.addView(contentView);
		}
	}

	protected void initViews() {
		topBar = findViewById(R.id.top_bar);
		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = findViewById(R.id.tv_top_title);
		folderTitle = (TextView) findViewById(R.id.tv_folder_title);
		folderArrow = (ImageView) findViewById(R.id.img_folder_arrow);
		topRightLayout = findViewById(R.id.layout_top_right);
		chooseCountView = (TextView) findViewById(R.id.tv_choose_count);
		finishView = (TextView) findViewById(R.id.tv_finish);
		folderPanel = findViewById(R.id.layout_folder_panel);
		folderList = (RecyclerView) findViewById(R.id.list_folder);
		photoGrid = (RecyclerView) findViewById(R.id.grid_photo);
		previewButton = (Button) findViewById(R.id.btn_preview);
	}

	private void bindClickListeners() {
		topBar.setOnClickListener(this);
		backButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		folderTitle.setOnClickListener(this);
		folderArrow.setOnClickListener(this);
		topRightLayout.setOnClickListener(this);
		chooseCountView.setOnClickListener(this);
		finishView.setOnClickListener(this);
		folderPanel.setOnClickListener(this);
		previewButton.setOnClickListener(this);
	}

	private void initContent() {
		photoLoader = new PhotoLoader(this, getContentResolver(),
				new PhotoLoader.PhotoLoadCallback() {
					@Override
					public void onFoldersLoaded(
							List<PhotoFolderInfo> photoFolders) {
						// Folders are appended to the list the folder adapter already holds, then
						// the loading overlay is dropped and the first folder is shown.
						folders.addAll(photoFolders);
						folderAdapter.notifyDataSetChanged();
						hideLoading();
						showFolder(0);
					}

					@Override
					public void onPhotoRemoved(String photoFolderPath,
											   PhotoInfo photo) {
					}

					@Override
					public void onPhotoAdded(String photoFolderPath,
											 PhotoInfo photo) {
						// A new camera shot is selected at once and put at the front of the grid
						// list.
						Config.INSTANCE.addPhoto(photo);
						photos.add(0, photo);
						folderAdapter.notifyDataSetChanged();
						photoAdapter.notifyItemInserted(1);
						updateSelectionState();
					}
				});
		// The loading overlay shown here stays up until onFoldersLoaded hides it.
		showLoading(getString(R.string.loading), false);
		photoLoader.load();
		// The callbacks above use folderAdapter and photoAdapter, which are assigned only below,
		// so results must arrive after initContent returns.
		folderList.setLayoutManager(new LinearLayoutManager(this));
		folderAdapter = new FolderAdapter(this, folders, folderSelectListener);
		folderList.setAdapter(folderAdapter);
		photoGrid.setLayoutManager(new GridLayoutManager(this, 3));
		photoGrid.addItemDecoration(new GridSpacingDecoration(this, DisplayUtils.dpToPx(this, 2.5f),
				DisplayUtils.dpToPx(this, 2.5f)));
		photoAdapter = new PhotoGridAdapter(this, photos, photoSelectListener);
		photoGrid.setAdapter(photoAdapter);
	}

	private void refreshOnResume() {
		updateVisibility();
		// The counter and button states are refreshed only in multi-select mode, where those views
		// are visible.
		if (Config.INSTANCE.isMultiSelect())
			updateSelectionState();
		// From the second onResume on, both grids are redrawn in full, since the preview screen
		// may have changed the selection meanwhile.
		if (!firstResume) {
			if (folderAdapter != null)
				folderAdapter.notifyDataSetChanged();
			if (photoAdapter != null)
				photoAdapter.notifyDataSetChanged();
		}
		firstResume = false;
	}

	private void updateVisibility() {
		setVisibleIfMultiSelect(finishView);
		setVisibleIfMultiSelect(chooseCountView);
		setVisibleIfMultiSelect(previewButton);
	}

	/**
	 * In single-select mode finish, counter and preview are removed from the layout, not just
	 * hidden.
	 */
	private void setVisibleIfMultiSelect(View view) {
		view.setVisibility(Config.INSTANCE.isMultiSelect() ? View.VISIBLE
				: View.GONE);
	}

	private void updateSelectionState() {
		chooseCountView.setText(getString(R.string.gallery_selected,
				selectedPhotos.size()));
		// Only the preview button's clickability changes here; finish stays clickable, and
		// onConfirmClicked itself ignores an empty selection.
		if (selectedPhotos.size() > 0
				&& Config.INSTANCE.isMultiSelect()) {
			finishView.setAlpha(1f);
			previewButton.setAlpha(1f);
			previewButton.setClickable(true);
		} else {
			finishView.setAlpha(0.5f);
			previewButton.setAlpha(0.5f);
			previewButton.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				onBackPressed();
				break;
			// The title, folder name and arrow all open or close the folder panel.
			case R.id.tv_top_title:
			case R.id.tv_folder_title:
			case R.id.img_folder_arrow:
				toggleFolderPanel();
				break;
			case R.id.tv_finish:
				onConfirmClicked();
				break;
			case R.id.btn_preview:
				openPreview();
				break;
			// A tap on the panel outside the folder list reaches the panel's own listener and
			// closes it.
			case R.id.layout_folder_panel:
				hideFolderPanel();
				break;
			default:
				break;
		}
	}

	private void toggleFolderPanel() {
		if (folderPanel.getVisibility() == View.VISIBLE) {
			hideFolderPanel();
		} else {
			folderArrow.setImageResource(R.drawable.ic_arrow_up);
			folderPanel.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.flip_vertical_in));
			folderPanel.setVisibility(View.VISIBLE);
		}
	}

	private void hideFolderPanel() {
		folderArrow.setImageResource(R.drawable.ic_arrow_down);
		folderPanel.setVisibility(View.GONE);
		folderPanel.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.flip_vertical_out));
	}

	/**
	 * With no photos chosen nothing happens. With canEdit set, openEditor runs and the screen
	 * stays open; otherwise the screen closes through finishWithPhotos.
	 */
	private void onConfirmClicked() {
		if (selectedPhotos.size() > 0) {
			Config.INSTANCE.confirmPhotoChange();
			ArrayList<PhotoInfo> result = new ArrayList<PhotoInfo>(selectedPhotos.values());
			if (Config.INSTANCE.isCanEdit()) {
				openEditor();
			} else {
				finishWithPhotos(result);
			}
		}
	}

	private void openEditor() {
	}

	private void finishWithPhotos(ArrayList<PhotoInfo> result) {
		PostGalleryFragment.start(this);
		finish();
	}

	private void openPreview() {
		// Passing null and 0 makes the preview show only the selected photos, starting from the
		// first.
		startActivityForResult(
				GalleryPreviewActivity.createIntent(this, null, 0),
				REQUEST_PREVIEW);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open folder panel first; only a second press leaves the screen.
		if (folderPanel.getVisibility() == View.VISIBLE) {
			folderPanel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshOnResume();
	}

	private void showFolder(final int position) {
		// Appends the folder's photos instead of replacing the list, so a caller switching folders
		// must clear photos first; a folder with a null photo list leaves the grid as it was.
		PhotoFolderInfo folderInfo = folders.get(position);
		folderTitle.setText(folderInfo.getName());
		if (folderInfo.getPhotoList() != null)
			photos.addAll(folderInfo.getPhotoList());
		photoAdapter.notifyDataSetChanged();
		folderAdapter.notifyDataSetChanged();
	}

	private OnItemClickListener<FolderAdapter.FolderItemHolder> folderSelectListener = new OnItemClickListener<FolderAdapter.FolderItemHolder>() {
		@Override
		public void onItemClick(FolderAdapter.FolderItemHolder viewHolder, int position) {
			hideFolderPanel();
			// Cleared before showFolder, since showFolder appends.
			photos.clear();
			showFolder(position);
			folderArrow.setImageResource(R.drawable.ic_arrow_down);
		}
	};

	private PhotoGridAdapter.OnPhotoClickListener photoSelectListener = new PhotoGridAdapter.OnPhotoClickListener() {
		@Override
		public void onSelectionToggled(PhotoGridAdapter.PhotoHolder holder, int position) {
			updateSelectionState();
		}

		@Override
		public void onPickImage(PhotoGridAdapter.PhotoHolder holder) {
			// Multi-select gets a new file path for each shot; single-select always writes to the
			// avatar path.
			cameraImagePath = Config.INSTANCE.isMultiSelect() ? PhotoUtils.createPhotoPath()
					: AvatarHelper.AVATAR_PATH;
			ImagePicker.takePhoto(GallerySelectActivity.this, cameraImagePath);
		}

		@Override
		public void onPhotoClicked(PhotoGridAdapter.PhotoHolder holder, int position) {
			// The preview gets the whole current grid list, opened at the tapped photo.
			if (Config.INSTANCE.isMultiSelect())
				startActivity(
						GalleryPreviewActivity.createIntent(
								GallerySelectActivity.this, photos, position));
			else {
				// The photo goes back both as a file Uri and as a Serializable extra; the cast
				// picks putExtra's Serializable form, as PhotoInfo is Parcelable too.
				PhotoInfo photo = photos.get(position);
				Intent intent = new Intent();
				intent.setData(Uri.fromFile(new File(photo.getPhotoPath())));
				intent.putExtra("photoInfo", (Serializable) photo);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

		@Override
		public void onSelectionFull() {
			showToast(PhotoUtils.getMaxCountMessage(GallerySelectActivity.this));
		}

		@Override
		public void onMessage(String message) {
			showToast(message);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, and only the camera request has a case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ImagePicker.REQUEST_CAMERA:
					if (Config.INSTANCE.isMultiSelect()) {
						// In multi-select the shot is handed to the loader under its path and the
						// picker stays open.
						photoLoader.addPhoto(this, cameraImagePath, new PhotoInfo(
								PhotoInfo.UNKNOWN_ID, cameraImagePath));
						break;
					}
					// checkPhoto returns a non-empty message when the shot is rejected; the shot
					// is then added to the grid and the message shown, and the picker stays open.
					String errorMsg = PhotoUtils.checkPhoto(this,
							new PhotoInfo(PhotoInfo.UNKNOWN_ID,
									cameraImagePath));
					if (!TextUtils.isEmpty(errorMsg)) {
						photoLoader.addPhoto(this, cameraImagePath,
								new PhotoInfo(PhotoInfo.UNKNOWN_ID,
										cameraImagePath));
						showToast(errorMsg);
					} else { // for single-select take photo
						Intent intent = new Intent();
						intent.setData(Uri.fromFile(new File(cameraImagePath)));
						setResult(RESULT_OK, intent);
						finish();
					}
				default:
					break;
			}
		}
	}

	@Override
	public void onEvent(Object event) {
		super.onEvent(event);
		// The cast assumes every event delivered here is a BusEvent.
		int eventId = ((BusEvent) event).getId();
		switch (eventId) {
			// 36 is the event GalleryPreviewActivity posts from its finish button, so this picker
			// closes after a confirm made there.
			case 36:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackHelper.getSwipeBackLayout();
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		// The swipe is enabled and limited to the left edge.
		getSwipeBackLayout().setEnableGesture(enable);
		getSwipeBackLayout().setEdgeTrackingEnabled(
				SwipeBackLayout.EDGE_LEFT);
	}

	@Override
	public void scrollToFinishActivity() {
		// The window is made translucent before the slide-out so the activity underneath shows
		// through while this one moves away.
		Utils.convertActivityToTranslucent(this);
		getSwipeBackLayout().scrollToFinishActivity();
	}
}
