/*
 * Stand-in for com.agsw.FabricView.FabricView, written for this project: the drawing library is not
 * served. A view that shows a background picture and draws on it, with a pen of the set colour and
 * size, the paths that the finger traces; the drawing (picture and paths) is given back as a Bitmap.
 * Only the members CanvasDrawerActivity calls.
 */
package com.agsw.FabricView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FabricView extends View {

	private Bitmap background;
	private Rect backgroundRect;
	private List<Path> paths = new ArrayList<Path>();
	private List<Paint> paints = new ArrayList<Paint>();
	private Path currentPath;
	private int color = Color.BLACK;
	private float size = 5;

	public FabricView(Context context) {
		super(context);
	}

	public FabricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FabricView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/*
	 * Pen size (stroke width) of the next paths
	 */
	public void setSize(float size) {
		this.size = size;
	}

	/*
	 * Pen colour of the next paths
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/*
	 * Background picture, drawn into the rectangle (x, y, width, height)
	 */
	public void drawImage(int x, int y, int width, int height, Bitmap picture) {
		Log.d("FabricView", "drawImage " + width + "x" + height + ": " + (picture != null));
		this.background = picture;
		this.backgroundRect = new Rect(x, y, x + width, y + height);
		invalidate();
	}

	/*
	 * What is shown: the background picture with the paths drawn on it
	 */
	public Bitmap getCanvasBitmap() {
		int width = getWidth();
		int height = getHeight();
		if ((width <= 0 || height <= 0) && backgroundRect != null) {
			width = backgroundRect.right;
			height = backgroundRect.bottom;
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		Log.d("FabricView", "getCanvasBitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", " + paths.size() + " paths");
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (background != null) {
			canvas.drawBitmap(background, null, backgroundRect, null);
		}
		for (int i = 0; i < paths.size(); i++) {
			canvas.drawPath(paths.get(i), paints.get(i));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			paint.setStrokeWidth(size);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			currentPath = new Path();
			currentPath.moveTo(x, y);
			paths.add(currentPath);
			paints.add(paint);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (currentPath == null) {
				return false;
			}
			currentPath.lineTo(x, y);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				currentPath = null;
			}
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}
}
