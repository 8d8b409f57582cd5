/*
 * A pop-up colour picker panel that inflates its own layout: a title, a small straw button, and a
 * two-tab bar switching between a circle swatch panel (which keeps the recent-colour list) and a
 * pan mixer panel. Every event from the child views goes through mInnerOnColorSelectedListener to
 * the notify methods. Those methods update the recent list, forward to the external listener, and
 * hide the panel. mPickBackgroundColor picks between pen mode and background mode; show() applies
 * the mode before making the panel visible, and visibility changes are reported to the visibility
 * listener.
 */
package com.milera.huawo.module.drawingdoodle.colorpick;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 调色盘
 */
public class ColorPicker extends FrameLayout {

	public interface OnColorPickVisibleChangedListener {
		void onColorPickVisibleChanged(boolean visible);
	}

	public interface OnColorSelectedListener {
		/**
		 * 颜色选择了某个颜色
		 * @param addToRecent 是否添加到最近选择列表
		 */
		void onColorSelected(@ColorInt int color, boolean addToRecent);

		/**
		 * 颜色选择了吸管(小吸管)
		 */
		void onStrawSmallSelect();

		/**
		 * 调色板编号切换了
		 */
		void onTabSelectChanged();
	}

	/**
	 * Defaults to false, so the panel starts in pen-colour mode until setPickBackgroundColor or
	 * show changes it.
	 */
	private boolean mPickBackgroundColor;

	private OnColorPickVisibleChangedListener mOnColorPickVisibleChangedListener;
	private OnColorSelectedListener mOnColorSelectedListener;

	private TextView mColorTitle;
	private View mColorStrawSmall;

	private TabLayout mColorTabLayout;

	private ViewGroup mCircleColors;
	private CircleColorPicker mCircleColorPicker;
	private ViewGroup mPanColors;
	private PanColorPicker mPanColorPicker;

	/**
	 * Single funnel for child events, so recent-colour handling, forwarding and hiding live only
	 * in the notify methods.
	 */
	private final OnColorSelectedListener mInnerOnColorSelectedListener = new OnColorSelectedListener() {
		@Override
		public void onColorSelected(int color, boolean addToRecent) {
			notifyColorSelect(color, addToRecent);
		}

		@Override
		public void onTabSelectChanged() {
			notifyTabSelectChanged();
		}

		@Override
		public void onStrawSmallSelect() {
			notifyColorStrawSmallSelect();
		}
	};

	public ColorPicker(Context context) {
		super(context);
		init();
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		// Attaches the inflated views to this layout; every lookup below depends on this having
		// run first.
		LayoutInflater.from(getContext()).inflate(R.layout.zcool_hw_module_drawingdoodle_colorpicker, this, true);

		mColorTitle = ViewUtil.findViewByID(this, R.id.color_title);

		mColorStrawSmall = ViewUtil.findViewByID(this, R.id.color_straw_small);
		mColorStrawSmall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInnerOnColorSelectedListener.onStrawSmallSelect();
			}
		});

		mColorTabLayout = ViewUtil.findViewByID(this, R.id.color_tab_layout);

		mCircleColors = ViewUtil.findViewByID(this, R.id.circle_colors);
		mPanColors = ViewUtil.findViewByID(this, R.id.pan_colors);

		mCircleColorPicker = ViewUtil.findViewByID(mCircleColors, R.id.circle_color_picker);
		// Circle panel picks pass addToRecent false, so choosing a swatch (including a recent one)
		// does not add it to the recent list again.
		mCircleColorPicker.setOnColorSelectedListener(new CircleColorPicker.OnColorSelectedListener() {
			@Override
			public void onColorSelected(@ColorInt int color) {
				mInnerOnColorSelectedListener.onColorSelected(color, false);
			}
		});

		mPanColorPicker = ViewUtil.findViewByID(mPanColors, R.id.pan_color_picker);
		// Pan picks pass true, so a mixed colour is added to the circle panel's recent list in
		// notifyColorSelect.
		mPanColorPicker.setOnColorSelectedListener(new CircleColorPicker.OnColorSelectedListener() {
			@Override
			public void onColorSelected(@ColorInt int color) {
				mInnerOnColorSelectedListener.onColorSelected(color, true);
			}
		});

		// Runs after all views are found, because the tab callbacks and syncColorMode use those
		// fields.
		initTabColors();

		syncColorMode();

		// Clicks that reach this layout itself, rather than a child with its own handler, close
		// the picker.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	/**
	 * The recent list lives inside the circle panel; these three methods only delegate to it.
	 */
	public void addRecentColor(@ColorInt Integer color) {
		mCircleColorPicker.addRecentColor(color);
	}

	public void addRecentColors(List<Integer> colors) {
		mCircleColorPicker.addRecentColors(colors);
	}

	public ArrayList<Integer> getRecentColors() {
		return mCircleColorPicker.getRecentColors();
	}

	/**
	 * In background mode the straw button is removed, so straw picking is only offered for the
	 * pen.
	 */
	private void syncColorMode() {
		if (mPickBackgroundColor) {
			mColorTitle.setText("背景颜色");
			mColorStrawSmall.setVisibility(GONE);
		} else {
			mColorTitle.setText("画笔颜色");
			mColorStrawSmall.setVisibility(VISIBLE);
		}
	}

	private void initTabColors() {
		TabLayout.Tab tabCircleColors = mColorTabLayout.newTab()
				.setText("色板");
		TabLayout.Tab tabPanColors = mColorTabLayout.newTab()
				.setText("调色器");
		// Selecting the first tab here happens before the listener is attached, so no callback
		// fires yet.
		mColorTabLayout.addTab(tabCircleColors, true);
		mColorTabLayout.addTab(tabPanColors, false);

		mColorTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tabCircleColors.equals(tab)) {
					showCircleColors();
				} else {
					showPanColors();
				}
				mInnerOnColorSelectedListener.onTabSelectChanged();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				if (tabCircleColors.equals(tab)) {
					showCircleColors();
				} else {
					showPanColors();
				}
				mInnerOnColorSelectedListener.onTabSelectChanged();
			}
		});

		// The tab is already selected, so this goes to onTabReselected, which shows the circle
		// panel. Its tab-change event reaches no one, because mOnColorSelectedListener is still
		// null during construction.
		tabCircleColors.select();
	}

	private void showCircleColors() {
		mCircleColors.setVisibility(VISIBLE);
		mPanColors.setVisibility(GONE);
	}

	private void showPanColors() {
		mCircleColors.setVisibility(GONE);
		mPanColors.setVisibility(VISIBLE);
	}

	/**
	 * 设置为拾取背景色
	 * @param pickBackgroundColor true 拾取背景色false 拾取画笔颜色
	 */
	public void setPickBackgroundColor(boolean pickBackgroundColor) {
		mPickBackgroundColor = pickBackgroundColor;
		syncColorMode();
	}

	/**
	 * @return true 当前为拾取背景颜色, false 当前为拾取画笔颜色
	 */
	public boolean isPickBackgroundColor() {
		return mPickBackgroundColor;
	}

	public void setOnColorPickVisibleChangedListener(OnColorPickVisibleChangedListener onColorPickVisibleChangedListener) {
		mOnColorPickVisibleChangedListener = onColorPickVisibleChangedListener;
	}

	public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
		mOnColorSelectedListener = onColorSelectedListener;
	}

	/**
	 * The mode is applied before the panel becomes visible, so the title and straw are right when
	 * it appears. The listener is told true even if the panel was already showing.
	 */
	public void show(boolean pickBackgroundColor) {
		setPickBackgroundColor(pickBackgroundColor);
		setVisibility(VISIBLE);
		if (mOnColorPickVisibleChangedListener != null) {
			mOnColorPickVisibleChangedListener.onColorPickVisibleChanged(true);
		}
	}

	/**
	 * The listener is notified on every call, including when the panel is already hidden.
	 */
	public void hide() {
		setVisibility(GONE);
		if (mOnColorPickVisibleChangedListener != null) {
			mOnColorPickVisibleChangedListener.onColorPickVisibleChanged(false);
		}
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	public boolean isCircleColorsTabSelect() {
		// Positions 0 and 1 follow the order the tabs were added in initTabColors.
		return mColorTabLayout.getSelectedTabPosition() == 0;
	}

	public boolean isPanColorsTabSelect() {
		return mColorTabLayout.getSelectedTabPosition() == 1;
	}

	/**
	 * Recent colours sit in the circle panel, so they are visible exactly when its tab is
	 * selected.
	 */
	public boolean isRecentColorsShown() {
		return isCircleColorsTabSelect();
	}

	private void notifyColorSelect(int color, boolean addToRecent) {
		// The colour is added to the recent list before the listener runs, so a listener that
		// calls getRecentColors already sees it.
		if (mCircleColorPicker != null && addToRecent) {
			addRecentColor(color);
		}
		if (mOnColorSelectedListener != null) {
			mOnColorSelectedListener.onColorSelected(color, addToRecent);
		}
		// Each colour pick closes the picker.
		hide();
	}

	private void notifyColorStrawSmallSelect() {
		if (mOnColorSelectedListener != null) {
			mOnColorSelectedListener.onStrawSmallSelect();
		}
		hide();
	}

	/**
	 * Unlike a colour or straw pick, a tab change leaves the picker open.
	 */
	private void notifyTabSelectChanged() {
		if (mOnColorSelectedListener != null) {
			mOnColorSelectedListener.onTabSelectChanged();
		}
	}

}
