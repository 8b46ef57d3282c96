package com.jaltalio.mobile.android.view.adapter.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltalio.mobile.android.util.GraphicsUtils;

/**
 * A thin line drawn below each row of a RecyclerView.
 */
public class SimpleDividerItemDecorator extends RecyclerView.ItemDecoration {

	private Paint paint = new Paint();

	public SimpleDividerItemDecorator(Context context) {
		paint.setColor(Color.parseColor("#c3c5cc"));
		paint.setStrokeWidth(GraphicsUtils.dpToPixel(context, 1));
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount() - 1; i++) {
			View child = parent.getChildAt(i);
			float y = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
			c.drawLine(left, y, right, y, paint);
		}
	}
}
