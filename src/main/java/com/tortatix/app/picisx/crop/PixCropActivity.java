/*
 * Lets the user move, zoom and rotate an image inside a uCrop view, then writes the cropped result
 * to a URI the caller supplies. onCreate binds the crop and overlay views and the buttons, then
 * reads the input and output URIs, display and compression options, aspect ratio and size limit
 * from the intent, and finally sets which gestures are on. The views must exist before the intent
 * is read, because the options are applied to them. Confirm compresses the cropped bitmap into the
 * output URI and returns RESULT_OK with that URI, while failures return UCrop.RESULT_ERROR with
 * the Throwable under the error key.
 */
package com.tortatix.app.picisx.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.BitmapLoadUtils;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;

import java.io.OutputStream;

public class PixCropActivity extends BaseActivity {
	private static final String TAG = "UCropActivity";

	public static final int REQUEST_CROP = 100;

	public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;
	/**
	 * Both fields keep JPEG and 100 unless the intent carries an options bundle.
	 */
	private Bitmap.CompressFormat compressFormat = DEFAULT_FORMAT;
	private int compressQuality = 100;

	private GestureCropImageView cropView;
	private OverlayView overlayView;

	private Uri outputUri;
	/**
	 * When true, setGestureMode turns on both rotating and scaling, whatever state id it is given.
	 */
	private boolean gesturesAlwaysEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_crop);
		initViews();
		setupFromIntent();
		setInitialState();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState, PersistableBundle
			persistentState) {
		super.onPostCreate(savedInstanceState, persistentState);

		final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		// Takes the decor view's child at index 1, which is null when there is none, and re-adds
		// it as the last child; the parent check keeps addView from throwing if the view still has
		// a parent.
		View childAt = rootView.getChildAt(1);
		if (childAt != null) {
			rootView.removeView(childAt);
			ViewGroup tempContentParent = (ViewGroup) childAt.getParent();
			if (tempContentParent != null)
				tempContentParent.removeView(childAt);
			rootView.addView(childAt);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (cropView != null) {
			// Stops any running crop view animation once the activity is no longer visible.
			cropView.cancelAllAnimations();
		}
	}

	private void setupFromIntent() {
		final Intent intent = getIntent();

		final Uri inputUri = intent.getParcelableExtra("com.tortatix.app.picisx.InputUri");
		outputUri = intent.getParcelableExtra("com.tortatix.app.picisx.OutputUri");

		// Options are applied to the views before setImageUri is called below.
		applyOptions(intent);

		// Both URIs are required; if either is missing, or setImageUri throws, an error result is
		// set and finish is called, but finish does not return, so the aspect-ratio and size code
		// below still runs.
		if (inputUri != null && outputUri != null) {
			try {
				cropView.setImageUri(inputUri);
			} catch (Exception e) {
				setResultError(e);
				finish();
			}
		} else {
			setResultError(new NullPointerException(getString(R.string.ucrop_error_input_data_is_absent)));
			finish();
		}

		if (intent.getBooleanExtra("com.tortatix.app.picisx.AspectRatioSet", false)) {
			int aspectRatioX = intent.getIntExtra("com.tortatix.app.picisx.AspectRatioX", 0);
			int aspectRatioY = intent.getIntExtra("com.tortatix.app.picisx.AspectRatioY", 0);
			if (aspectRatioX > 0 && aspectRatioY > 0) {
				// The cast makes this a float division: 16 and 9 give about 1.778, where int
				// division would give 1.
				cropView.setTargetAspectRatio((float) aspectRatioX / aspectRatioY);
			} else {
				// A zero or negative value on either axis sends 0 in place of a ratio.
				cropView.setTargetAspectRatio(0);
			}
		}

		if (intent.getBooleanExtra("com.tortatix.app.picisx.MaxSizeSet", false)) {
			int maxSizeX = intent.getIntExtra("com.tortatix.app.picisx.MaxSizeX", 0);
			int maxSizeY = intent.getIntExtra("com.tortatix.app.picisx.MaxSizeY", 0);
			// Both limits must be positive; otherwise neither is set and only a warning is logged.
			if (maxSizeX > 0 && maxSizeY > 0) {
				cropView.setMaxResultImageSizeX(maxSizeX);
				cropView.setMaxResultImageSizeY(maxSizeY);
			} else {
				Log.w(TAG, "EXTRA_MAX_SIZE_X and EXTRA_MAX_SIZE_Y must be greater than 0");
			}
		}
	}

	/**
	 * This method extracts allowed options from intent and sets them to corresponding
	 * {@link GestureCropImageView} or {@link OverlayView}.
	 *
	 * @param intent - Intent received to start this activity.
	 */
	private void applyOptions (@NonNull Intent intent){
		Bundle b = intent.getBundleExtra("com.tortatix.app.picisx.Options");
		if (b != null) {
			String format = b.getString("com.tortatix.app.picisx.CompressionFormatName");
			Bitmap.CompressFormat parsedFormat = null;
			// A null or empty name keeps JPEG; any other name must match a Bitmap.CompressFormat
			// constant exactly, because valueOf throws IllegalArgumentException otherwise and
			// nothing here catches it.
			if (!TextUtils.isEmpty(format)) {
				parsedFormat = Bitmap.CompressFormat.valueOf(format);
			}
			compressFormat = parsedFormat == null ? DEFAULT_FORMAT : parsedFormat;
			// Quality is passed unchanged to Bitmap.compress, which ignores it for lossless PNG.
			compressQuality = b.getInt("com.tortatix.app.picisx.CompressionQuality", 100);
			gesturesAlwaysEnabled = b.getBoolean("com.tortatix.app.picisx.GesturesAlwaysEnabled", false);

			// crop view options
			cropView.setMaxBitmapSize(b.getInt("com.tortatix.app.picisx.MaxBitmapSize", 0));
			cropView.setMaxScaleMultiplier(b.getFloat("com.tortatix.app.picisx.MaxScaleMultiplier", 10.0F));
			cropView.setImageToWrapCropBoundsAnimDuration(b.getInt("com.tortatix.app.picisx.ImageToCropBoundsAnimDuration", 777));

			// overlay options
			overlayView.setDimmedColor(b.getInt("com.tortatix.app.picisx.DimmedLayerColor", getResources().getColor(R.color.ucrop_color_default_dimmed)));
			overlayView.setOvalDimmedLayer(b.getBoolean("com.tortatix.app.picisx.OvalDimmedLayer", false));
			overlayView.setShowCropFrame(b.getBoolean("com.tortatix.app.picisx.ShowCropFrame", true));
			overlayView.setCropFrameColor(b.getInt("com.tortatix.app.picisx.CropFrameColor", getResources().getColor(R.color.ucrop_color_default_crop_frame)));
			overlayView.setCropFrameStrokeWidth(b.getInt("com.tortatix.app.picisx.CropFrameStrokeWidth",
					getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
			// Without these keys the grid is hidden, and when it is shown it has 2 rows and 2
			// columns.
			overlayView.setShowCropGrid(b.getBoolean("com.tortatix.app.picisx.ShowCropGrid", false));
			overlayView.setCropGridRowCount(b.getInt("com.tortatix.app.picisx.CropGridRowCount", 2));
			overlayView.setCropGridColumnCount(b.getInt("com.tortatix.app.picisx.CropGridColumnCount", 2));
			overlayView.setCropGridColor(b.getInt("com.tortatix.app.picisx.CropGridColor", getResources().getColor(R.color.ucrop_color_default_crop_grid)));
			overlayView.setCropGridStrokeWidth(b.getInt("com.tortatix.app.picisx.CropGridStrokeWidth",
					getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));

		}
	}

	private void initViews() {
		UCropView uCropView = (UCropView) findViewById(R.id.ucrop);
		cropView = uCropView.getCropImageView();
		overlayView = uCropView.getOverlayView();
		initTopBar();
		initActions();
	}

	private void initTopBar() {
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView rightTitle = (TextView) findViewById(R.id.text_top_right);
		rightTitle.setVisibility(View.VISIBLE);
		// The right-hand text becomes the confirm button, which runs cropAndSave.
		rightTitle.setText(R.string.confirm);
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropAndSave();
			}
		});
		TextView titleView = (TextView) findViewById(R.id.tv_top_title);
		titleView.setText(R.string.move_and_zoom);
	}

	private void initActions(){
		findViewById(R.id.img_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetImage();
			}
		});
		findViewById(R.id.img_rotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap adds 90 degrees and refits the image, so four taps bring it back to its
				// starting angle.
				rotateImage(90);
			}
		});
	}

	private void resetImage() {
		// Rotating by the negated current angle returns the image to 0 degrees; for example, at
		// 270 degrees it rotates by -270. Only rotation is undone this way, and the image is then
		// refit to the crop bounds.
		cropView.postRotate(-cropView.getCurrentAngle());
		cropView.setImageToWrapCropBounds();
	}

	private void rotateImage(int angle) {
		cropView.postRotate(angle);
		cropView.setImageToWrapCropBounds();
	}

	/**
	 * Sets initial gesture state of the screen.
	 */
	private void setInitialState() {
		// With R.id.state_scale, scaling is on and rotating is off unless gesturesAlwaysEnabled is
		// true.
		setGestureMode(R.id.state_scale);
	}

	private void setGestureMode(@IdRes int stateId) {
		// Each gesture is turned off only by the other state: state_scale turns rotating off and
		// state_rotate turns scaling off.
		cropView.setRotateEnabled(gesturesAlwaysEnabled || stateId != R.id.state_scale);
		cropView.setScaleEnabled(gesturesAlwaysEnabled || stateId != R.id.state_rotate);
	}

	private void cropAndSave(){
		OutputStream outputStream = null;
		try {
			Bitmap croppedBitmap = cropView.cropImage();
			// A null crop sets an error result but keeps the activity open, while a thrown
			// exception sets the error and finishes.
			if (croppedBitmap != null) {
				// 获取到OutputStream
				outputStream = getContentResolver().openOutputStream(outputUri);
				croppedBitmap.compress(compressFormat, compressQuality, outputStream);
				// Recycled right after compression, because the bytes are already written and the
				// bitmap is not used again.
				croppedBitmap.recycle();

				setResultUri(outputUri);
				// The result is set before finish so that the caller receives it.
				finish();
			} else {
				setResultError(new NullPointerException("CropImageView.cropImage() returned null."));
			}
		} catch (Exception e) {
			setResultError(e);
			finish();
		} finally {
			// Runs on success, on failure and on the null-crop path; outputStream is still null
			// when cropImage returned null or threw.
			BitmapLoadUtils.close(outputStream);
		}
	}

	/**
	 * Sends the URI of cropped result to a recipient activity.
	 *
	 * @param uri - valid URI of the cropped image
	 */
	private void setResultUri(Uri uri) {
		// The output URI goes back under the same key the caller used to pass it in.
		setResult(RESULT_OK, new Intent().putExtra("com.tortatix.app.picisx.OutputUri", uri));
	}

	/**
	 * Sends the error to a recipient activity.
	 *
	 * @param throwable - a valid error which has been caught during cropping
	 */
	private void setResultError(Throwable throwable) {
		// The Throwable goes into the intent as a Serializable extra.
		setResult(UCrop.RESULT_ERROR,
				new Intent().putExtra("com.tortatix.app.picisx.Error", throwable));
	}

}
