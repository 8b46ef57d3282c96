package com.jaltalio.mobile.android.view.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.jaltalio.mobile.android.model.MwTimeSheetCalendarDay;

/**
 * Cell background: either colour segments with a white centre circle, or a lower-left triangle,
 * optionally with slanted stripes on top.
 */
public class CellBackgroundDrawable extends Drawable {

	private int[] themeColors;
	private int[] themeSizes;
	int totalSize;
	private boolean coloured = false;
	private boolean hasStripes = false;
	private final static float STRIPE_WIDTH_PERCT = 0.02f;
	private final static float STRIPE_OFFSET_PERCT = 0.5f;

	private Paint blackPaint = new Paint();
	private Path stripespath = new Path();
	
	/**
	 * themeSizes runs parallel to themeColors and counts segments out of totalSize. totalSize must
	 * be non-zero when coloured.
	 */
	public CellBackgroundDrawable(int[] themeColors, int[] themeSizes, int totalSize) {
		this.themeColors = themeColors;
		this.themeSizes = themeSizes;
		this.totalSize = totalSize;
	}

	// background for a calendar day, drawn as a triangle unless coloured
	public static CellBackgroundDrawable getDayBackground(MwTimeSheetCalendarDay day) {
		
		// a single colour for the whole day
		int[] colors = new int[1];
		int[] sizes = new int[1];
		
		// TODO: improve to have more than 1 color for a day, split day in equals thirds or according to difference in timing among lines
		colors[0] = Color.parseColor("#e9bd7c");
		sizes[0] = 1;
		
		CellBackgroundDrawable bkgd = new CellBackgroundDrawable(colors, sizes, 1);
		bkgd.setAlpha(50);
		
		// stripes when the day has more than one line
		if (day.getMwTimeSheetLines().size() > 1) bkgd.hasStripes = true;
		
		return bkgd;
	}
	
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int width = bounds.right - bounds.left;
		int height = bounds.bottom - bounds.top;

		if (coloured) {

			Paint tempPaint = new Paint();

			// divide the area (width) into totalSize equal segments
			int dayWidth = width / this.totalSize;
			// get remainder to be added in last segment
			int dayWidthRemainder = width % this.totalSize;

			int dayOffset = 0;
			for (int i = 0; i < this.themeColors.length; i++) {
				int color = this.themeColors[i];
				tempPaint.setColor(color);
				canvas.drawRect(dayWidth * dayOffset, 0, dayWidth * (dayOffset + themeSizes[i]), height, tempPaint);
				dayOffset += themeSizes[i];
			}

			// tempPaint still holds the last segment's colour, so the extra pixels extend that
			// segment.
			if (dayWidthRemainder > 0) {
				// add extra pixels after the last segment
				canvas.drawRect(dayWidth * totalSize, 0, dayWidth * totalSize + dayWidthRemainder, height, tempPaint);
			}

			// draw center circle
			tempPaint.setColor(Color.WHITE);
			// The radius is a fifth of the height, using integer division.
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), height / 5, tempPaint);
		} else {
			// draw triangle
			drawTriangle(canvas, width, height, Color.parseColor("#e9bd7c"));

		}

		// draw stripes if necessary
		if (hasStripes) {
			blackPaint.setAntiAlias(true);
			drawStripes(canvas, 0, height, 0, width, blackPaint);
		}
	
	}

	private void drawTriangle(Canvas canvas, int width, int height, int color) {
		Paint paint = new Paint();
		paint.setColor(0x00000000);
		canvas.drawPaint(paint);

		paint.setStrokeWidth(4);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);

		// top left corner
		Point a = new Point(0, 0);

		// bottom left corner
		Point b = new Point(0, height);

		// bottom right corner
		Point c = new Point(width, height);

		// Create a new path
		Path path = new Path();
		// The path has no moveTo, so it starts at the origin, which is point a.
		path.setFillType(Path.FillType.EVEN_ODD);

		path.lineTo(b.x, b.y);
		path.lineTo(c.x, c.y);
		path.lineTo(a.x, a.y);
		path.close();

		canvas.drawPath(path, paint);
	}


	// Draw slanted stripes across the given area
	private void drawStripes(Canvas canvas,  float topy, float bottomy, float startx, float endx, Paint p) {
		// Areas under one pixel tall get no stripes.
		if (bottomy - topy < 1) return;

		float linewidth, linespace;
		// The path is a field reused across draws, so earlier stripes must be cleared.
		stripespath.reset();

		p.setColor(Color.parseColor("#c3c5cc"));
		/* for each line, we move to the left */
		linewidth = (bottomy - topy) * STRIPE_WIDTH_PERCT;
		linespace = (bottomy - topy) * STRIPE_OFFSET_PERCT;

		// Starting one slant to the left makes the first stripe's bottom reach the left edge.
		for (float x = startx - linespace; x <= endx; x += linespace / 2) {
			/* move to top of the stripe */
			stripespath.moveTo(x, topy);

			stripespath.lineTo(x + linewidth, topy);
			stripespath.lineTo(x + linespace + linewidth, bottomy);
			stripespath.lineTo(x + linespace, bottomy);

			stripespath.lineTo(x, topy);
		}

		canvas.drawPath(stripespath, p);
	}

	
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	public boolean isHasStripes() {
		return hasStripes;
	}

	public void setHasStripes(boolean hasStripes) {
		this.hasStripes = hasStripes;
	}

	public boolean isColoured() {
		return coloured;
	}

	public void setColoured(boolean coloured) {
		this.coloured = coloured;
	}

}
