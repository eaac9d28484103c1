/*
 * Pages through photos full screen, one PreviewFragment per page, starting at a given position.
 * The photo list comes from the launching intent or, when that list is empty or absent, from the
 * selected photos held in Config.INSTANCE. The title shows the 1-based page number and total, and
 * the selection count and finish button mirror Config's selection; PreviewFragment calls
 * onPhotoSelectionChanged after each toggle to refresh them. The finish button confirms the
 * selection, calls PostGalleryFragment.start, closes this screen and posts bus event 36.
 */
package com.tortatix.app.picisx.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.util.CollectionUtils;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.util.event.EventBus;
import com.tortatix.app.picisx.core.lifecycle.AbstractSwipeTopBarActivity;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.loader.Config;
import com.tortatix.app.picisx.ui.gallery.post.PostGalleryFragment;

import java.util.ArrayList;
import java.util.List;

public class GalleryPreviewActivity extends AbstractSwipeTopBarActivity implements
		View.OnClickListener, PreviewFragment.PreviewCallback {

	public final static int PREVIEW_REQUEST_CODE = 1000;

	private ViewPager viewPager;

	private ImageView backButton;

	private TextView titleView;
	private TextView finishView;
	private TextView chooseCountView;

	private List<PhotoInfo> photos;

	/**
	 * Zero-based index of the page on screen; set from the intent and then kept current by the
	 * page listener.
	 */
	private int currentPosition;

	/**
	 * photos may be null. parseIntent then falls back to Config's selected photos, which is how
	 * the picker's preview button shows only the chosen photos.
	 */
	public static Intent createIntent(Context context, ArrayList<PhotoInfo> photos,
									  int position) {
		Intent intent = new Intent(context, GalleryPreviewActivity.class);
		intent.putParcelableArrayListExtra("selectedPhotos", photos);
		intent.putExtra("position", position);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_preview);
		initViews();
		// initPager must run before updateTitle because parseIntent, called inside it, is what
		// fills photos and currentPosition.
		initPager();
		updateTitle(currentPosition);
		onPhotoSelectionChanged();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		parseIntent(intent);
		// A new adapter is needed because PhotoPagerAdapter copies the list it is given, so the
		// old one would keep the old pages.
		viewPager.setAdapter(new PhotoPagerAdapter(this, getSupportFragmentManager(), photos));
		viewPager.setCurrentItem(currentPosition);
		updateTitle(currentPosition);
		onPhotoSelectionChanged();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.tv_top_title);
		finishView = (TextView) findViewById(R.id.tv_finish);
		chooseCountView = (TextView) findViewById(R.id.tv_choose_count);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		finishView.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		finishView.setOnClickListener(this);
	}

	private void initPager() {
		finishView.setText(R.string.complete);
		chooseCountView.setText(getString(R.string.gallery_selected,
				Config.INSTANCE.getPhotoSize()));
		parseIntent(getIntent());
		viewPager.setAdapter(new PhotoPagerAdapter(this, getSupportFragmentManager(), photos));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				updateTitle(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The jump to the start page is posted rather than made directly, so it runs after
		// onCreate has returned and the pager is attached.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				viewPager.setCurrentItem(currentPosition);
			}
		});
	}

	private void parseIntent(Intent intent) {
		if (intent != null) {
			// A missing "position" extra means the first page.
			currentPosition = intent.getIntExtra("position", 0);
			photos = intent.getParcelableArrayListExtra("selectedPhotos");
			// Example: the picker's preview button passes null and 0, so this shows every photo in
			// Config's selected map, in the map's value order, starting at the first.
			if (CollectionUtils.isEmpty(photos)) {
				photos = new ArrayList<>(Config.INSTANCE.getSelectedPhotos().values());
			}
		}
	}

	private void updateTitle(int currentPosition) {
		// Example: page index 0 of 5 photos passes 1 and 5 to the preview_size format string.
		titleView.setText(String.format(getString(R.string.preview_size), currentPosition + 1,
				photos.size()));
	}

	@Override
	public void onPhotoSelectionChanged() {
		chooseCountView.setText(getString(R.string.gallery_selected,
				Config.INSTANCE.getPhotoSize()));
		// Finish can be clicked only in multi-select mode with at least one photo chosen;
		// otherwise it is dimmed to half opacity and ignores clicks.
		if (Config.INSTANCE.getPhotoSize() > 0 && Config.INSTANCE.isMultiSelect()) {
			finishView.setAlpha(1f);
			finishView.setClickable(true);
		} else {
			finishView.setAlpha(0.5f);
			finishView.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				// The selection is confirmed before leaving on either path, so toggles made in
				// this screen are kept.
				Config.INSTANCE.confirmPhotoChange();
				onBackPressed();
				break;
			case R.id.tv_finish:
				Config.INSTANCE.confirmPhotoChange();
				PostGalleryFragment.start(GalleryPreviewActivity.this);
				finish();
				// GallerySelectActivity finishes itself on event 36, so the picker underneath
				// closes as well.
				EventBus.getInstance().post(new BusEvent(36));
				break;
			default:
				break;
		}
	}

	private static class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		private Context context;
		private List<PhotoInfo> photos;

		public PhotoPagerAdapter(Context context, FragmentManager fragmentManager,
								 List<PhotoInfo> photos) {
			super(fragmentManager);
			this.context = context;
			// Copying the list means later changes to the caller's list do not change the page
			// count under the pager.
			this.photos = new ArrayList<>(photos);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle data = new Bundle();
			// PreviewFragment.loadArguments reads the photo back under the same "photo" key.
			data.putParcelable("photo", photos.get(position));
			return Fragment.instantiate(context, PreviewFragment.class.getCanonicalName(), data);
		}

		@Override
		public int getCount() {
			return photos.size();
		}
	}
}
