/*
 * Shows a drawing and its photo before publishing and collects a comment to send with them.
 * initializeView binds the views and wires both submit paths, then creates the presenter. The
 * presenter calls setDrawing to fill the two images and commentComplete once the comment is
 * handled. commentComplete returns the comment to the calling activity as the result extra under
 * COMMENT_TAG and closes this screen.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.PublishReviewPresenter;
import cn.com.milera.huawo.presenter.impl.PublishReviewPresenterImpl;
import cn.com.milera.huawo.util.Miscellaneous;
import cn.com.milera.huawo.viewmodel.PublishPreviewView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class PublishPreviewActivity extends ActivityBase implements PublishPreviewView {
	/**
	 * Key of the result extra that carries the comment text back to the caller in commentComplete.
	 */
	public static final String COMMENT_TAG = "comment";
	AutoCompleteTextView commentText;
	View confirmButton;
	ImageView drawingView;
	PublishReviewPresenter presenter;
	ImageView photoView;

	@Override
	public int getMyContentViewResourceId() {
		return R.layout.activity_publish_review;
	}

	@Override
	public void initializeView(Bundle savedInstance) {
		hideStatusBar();
		confirmButton = getToolbar().findViewById(R.id.finish);
		photoView = (ImageView) findViewById(R.id.photoView);
		drawingView = (ImageView) findViewById(R.id.drawing);
		commentText = (AutoCompleteTextView) findViewById(R.id.commentInput);

		// One listener serves both the toolbar finish button and the keyboard send action, so both
		// paths submit the same current text.
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublishPreviewActivity.this.presenter.sendComment(commentText.getText().toString());
			}
		};

		commentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flg = false;
				// Only the send action is consumed. Returning false for any other action leaves it
				// to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					listener.onClick(v);
					flg = true;
				}
				return flg;
			}
		});

		confirmButton.setOnClickListener(listener);
		setTitle(getString(R.string.submit));
		// The presenter is created only after the views and listeners are bound, so those fields
		// are already set when it calls back into this activity.
		resumePresenter();
	}

	@Override
	protected PresenterBase getPresenter() {
		return presenter;
	}

	@Override
	protected void resumePresenter() {
		// An existing presenter is kept, so calling this again does not replace it or lose its
		// state.
		if (presenter == null) {
			presenter = new PublishReviewPresenterImpl((DataManager) getApplicationContext(), this);
		}
	}

	@Override
	public void setDrawing(Drawing drawing) {
		// A drawing without a url changes nothing: neither image is loaded and neither view height
		// is touched.
		if (drawing.getUrl() != null) {
			if (drawing.getUrl() != null) {
				Log.d("Drawing", drawing.getUrl());
			}
			// The drawing url is loaded as a local file. The target box is half the window width
			// with a 4:3 height, for example a width of 1080 gives 540 by 720. centerInside fits
			// the image inside that box without cropping.
			Picasso.with(this).load(new File(drawing.getUrl())).placeholder(R.drawable.draw_placeholder).resize(getWindowWidth() / 2, (getWindowWidth() / 2) * 4 / 3).centerInside().into(drawingView);
			if (drawing.getPhoto() != null) {
				// The photo url gets a suffix computed for the full window width and a 4/3 height
				// (1080 gives 1080 by 1440), while the displayed image is still resized to the
				// half-width box.
				Picasso.with(this).load(drawing.getPhoto().getUrl() + Miscellaneous.getPictureUrlSuffix(getWindowWidth(), getWindowWidth() * 4 / 3)).placeholder(R.drawable.photo_placeholder)
						.resize(getWindowWidth() / 2, (getWindowWidth() / 2) * 4 / 3).centerInside().into(photoView);
			} else {
				// Without a photo the placeholder is set directly, so the slot is never left
				// empty.
				photoView.setImageResource(R.drawable.photo_placeholder);
			}

			// Both views get the same fixed height as the image target box, so they match however
			// much of the box each picture fills. Views without layout params are left alone.
			ViewGroup.LayoutParams lp = photoView.getLayoutParams();
			if (lp != null) {
				lp.height = (getWindowWidth() / 2) * 4 / 3;
				photoView.setLayoutParams(lp);
			}

			lp = drawingView.getLayoutParams();
			if (lp != null) {
				lp.height = (getWindowWidth() / 2) * 4 / 3;
				drawingView.setLayoutParams(lp);
			}
		}
	}

	@Override
	public void commentComplete(String comment) {
		// Guards against a late completion callback once the activity is already finishing, so the
		// result is set and the screen closed only once.
		if (!isFinishing()) {
			Intent bundle = new Intent();
			bundle.putExtra(COMMENT_TAG, comment);
			setResult(RESULT_OK, bundle);
			finishThisView();
		}
	}

}
