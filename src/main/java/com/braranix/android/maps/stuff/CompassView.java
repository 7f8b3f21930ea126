/*
 * Draws a radar bitmap with a black line from its centre that points at a given angle.
 * setRadarImage must be called before the first draw, because it sets the static bitmap and the
 * radius used as the line's origin and length. updateSensorAngle stores the angle and invalidates
 * the view, so onDraw recomputes the line end through getIndicatorPoint. Stroke width and
 * TOLERANCE are static and set in the constructor from MyPlaces.screenDensity, so every instance
 * shares them.
 */
package com.braranix.android.maps.stuff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CompassView extends View {

	static int TOLERANCE = 10;
	static float paintWidth = 2;

	private final String TAG = "CompassView";
	private Place place;

	private Paint mPaint = new Paint();
	private float[] mValues = { 0 };

	private static int INDICATOR_X;
	private static int INDICATOR_Y;
	private static int INDICATOR_RADIUS;
	private static boolean invalideOrientation;
	private int sensorAngle;
	static Bitmap radarImage;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only the branch that matches the density runs. On medium density TOLERANCE keeps its
		// previous static value, and any density that matches no branch keeps both previous
		// values.
		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_XXXHIGH_DENSITY) {
			TOLERANCE = 60;
			paintWidth = 11;
		}

		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_XXHIGH_DENSITY) {
			TOLERANCE = 40;
			paintWidth = 8;
		}

		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_XHIGH_DENSITY) {
			TOLERANCE = 30;
			paintWidth = 5;
		}

		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_HIGH_DENSITY) {
			TOLERANCE = 20;
			paintWidth = 4;
		}

		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_MEDIUM_DENSITY) {
			paintWidth = 3;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = mPaint;
		// Draw the background image.
		canvas.drawBitmap(radarImage, INDICATOR_X, INDICATOR_Y, paint);

		// Plot place indicator and line
		Point point = getIndicatorPoint(sensorAngle);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(paintWidth);
		// The line starts at (radius, radius), which is the bitmap's centre when it is square,
		// since the bitmap is drawn at 0,0. y is subtracted because canvas y grows downward.
		canvas.drawLine(INDICATOR_RADIUS, INDICATOR_RADIUS, INDICATOR_RADIUS
				+ point.getX(), INDICATOR_RADIUS - point.getY(), paint);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Call this view to simulate a view update
	 */
	public void updateView(float north) {
		mValues[0] = north; // assume single axis array
		// Redraw canvas
		this.invalidate();
	}

	/**
	 * The angle is in degrees and is read by onDraw on the redraw that invalidate schedules.
	 */
	public void updateSensorAngle(int sensorAngle) {
		this.sensorAngle = sensorAngle;
		this.invalidate();
	}

	class Point {
		int x;
		int y;

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

	}

	/**
	 * Calculate place indicator coordinates based on place's angle
	 */
	private Point getIndicatorPoint(int angle) {

		// 90 degree compensation and value correction
		int px = angle + 90;
		if (px > 180) {
			// Subtracting 360 changes px but leaves its sine and cosine unchanged.
			px = -360 + px;
		}

		// Return point angle
		double a = Math.toRadians(px);
		// Using radius minus 2 keeps the line's tip 2 pixels inside the radius.
		double a1 = Math.cos(a) * (INDICATOR_RADIUS - 2);
		double a2 = Math.sin(a) * (INDICATOR_RADIUS - 2);

		Point p = new Point();
		// x takes the sine and y takes the cosine of px. For angle 0, px is 90, so x = r−2 and y =
		// 0, and the line points right. For angle 90, px is 180, so x = 0 and y = −(r−2), which
		// onDraw flips to point downward.
		p.setX(Math.round((float) a2));
		p.setY(Math.round((float) a1));

		return p;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	public void setRadarImage(Bitmap image) {
		this.radarImage = image;
		INDICATOR_X = 0;
		INDICATOR_Y = 0;
		// INDICATOR_RADIUS is static, so a new image changes the radius for every instance.
		INDICATOR_RADIUS = radarImage.getWidth() / 2;
	}

	public void setInvalideOrientation(boolean invalideOrientation) {
		this.invalideOrientation = invalideOrientation;
	}

}
