/*
 * A flow layout that places visible children left to right and wraps to a new row when the next
 * child would pass the available width. onMeasure and onLayout make the same walk with one shared
 * margin set, lp, so a change to the wrapping rule must be made in both. lp gets its right and top
 * margins from dimension resources. The children's own layout params play no part in spacing.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.jalvetix.matrix.R;

/**
 * 可以自动换行的 ViewGroup
 */
public class MultiLineLayout extends ViewGroup {

	/**
	 * A single margin set applied to every child. The constructors fill it in through
	 * initLayoutParams before any measure or layout pass.
	 */
	MarginLayoutParams lp = new MarginLayoutParams(0, 0);

	public MultiLineLayout(Context context) {
		super(context);

		initLayoutParams(context);
	}

	public MultiLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initLayoutParams(context);
	}

	public MultiLineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initLayoutParams(context);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Lets children inflated from XML carry margin params, but the placement code below spaces
		// them with lp instead.
		return new MarginLayoutParams(getContext(), attrs);
	}

	private void initLayoutParams(Context context) {
		lp.leftMargin = 0;
		lp.rightMargin = context.getResources().getDimensionPixelSize(
				R.dimen.padding_small);
		lp.topMargin = context.getResources().getDimensionPixelSize(
				R.dimen.mx_small_tb_padding);
		lp.bottomMargin = 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int cnt = this.getChildCount();
		int width = r - l;
		int x = 0;
		int y = 0;
		int row_height = 0;

		for (int i = 0; i != cnt; i++) {
			View c = this.getChildAt(i);
			if (c == null || c.getVisibility() == View.GONE) {
				continue;
			}

			// A non-zero row_height means the row already holds a child, so a child wider than the
			// whole layout sits alone on a row instead of leaving an empty one. Example: width
			// 300, x 250, child width 60 plus right margin 8 gives 318 > 300, so a new row starts.
			if ((x + c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin > width)
					&& (row_height != 0)) {
				x = 0;
				y += row_height;
				row_height = 0;
			}

			// The row height is the tallest child in the row plus the top and bottom margins.
			row_height = Math.max(row_height, c.getMeasuredHeight()
					+ lp.topMargin + lp.bottomMargin);

			// The child box is shifted by the left and top margins. The right margin only pushes
			// the next child's x.
			c.layout(x + lp.leftMargin, y + lp.topMargin, x
					+ c.getMeasuredWidth() + lp.leftMargin, y
					+ c.getMeasuredHeight() + lp.topMargin);
			x += c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int cnt = this.getChildCount();
		int x = 0, y = 0;

		// 首先根据限定的宽和高计算子组件的宽和高
		this.measureChildren(widthMeasureSpec, heightMeasureSpec);

		// 获得宽度的限定值
		int width = MeasureSpec.getSize(widthMeasureSpec);

		int h = 0;
		int row_height = 0;
		int row_max_width = 0;

		for (int i = 0; i != cnt; i++) {
			View c = this.getChildAt(i);
			if (c == null || c.getVisibility() == View.GONE) {
				continue;
			}

			// Here x > 0 marks a row that already holds a child, the same role row_height plays in
			// onLayout.
			if ((x + c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin > width)
					&& (x > 0)) {
				h += row_height;
				row_height = 0;
				row_max_width = Math.max(row_max_width, x);
				x = 0;
			}

			x += c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			row_height = Math.max(row_height, c.getMeasuredHeight()
					+ lp.topMargin + lp.bottomMargin);
		}

		h += row_height;

		row_max_width = Math.max(row_max_width, x);

		// The reported width is the full spec size, not the widest row. The height is the sum of
		// all row heights.
		this.setMeasuredDimension(width, h);
	}
}
