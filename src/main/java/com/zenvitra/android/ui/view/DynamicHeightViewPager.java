/*
 * Makes a ViewPager take its height from one chosen child view, which is measured with an
 * unlimited height. Setting that view requests a new layout so the height updates.
 */
package com.zenvitra.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DynamicHeightViewPager extends ViewPager {

	private View heightSourceView;

	public DynamicHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeightSourceView(View view) {
		heightSourceView = view;
		requestLayout();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (heightSourceView == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The first measure's populate() picks the source; its height applies at once.
			if (heightSourceView != null) onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// The source view is measured with no height limit, and the pager is then fixed to exactly
		// that height. For example, a source measuring 480 px makes the pager 480 px tall.
		heightSourceView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = Math.max(heightSourceView.getMeasuredHeight(), 0);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
