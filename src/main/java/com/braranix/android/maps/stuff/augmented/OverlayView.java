package com.braranix.android.maps.stuff.augmented;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranix.android.maps.stuff.MyPlaces;
import com.braranix.android.maps.stuff.Place;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * View which displays a line on the screen.
 * 
 * 
 */
public class OverlayView extends View {

	/** The tag. */
	public static String TAG = "OverlayView";

	/** The layout params of the detail view. */
	static LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

	/** The place image. */
	static Bitmap placeImage;

	/** The orientation indicator paint. */
	static private Paint mPaint;

	/** The orientation indicator angle. */
	private static int sensorAngle;

	/** The place. */
	private static Place place;

	/** The distance between the points. */
	private static float distanceBetweenPoints;

	/** The drawn line. */
	static Path mPath;

	/** The tolerance. */
	static int TOLERANCE = 10;

	/** The paint width. */
	static float paintWidth = 2.0f;

	/** The indicator x. */
	static private int INDICATOR_X;

	/** The indicator y. */
	static private int INDICATOR_Y;

	/** The indicator radius. */
	static private int INDICATOR_RADIUS;

	static Bitmap radarImage;

	static View detailView;

	static TextView distanceView;

	private static boolean invalideOrientation;

	/** The useFlashing text. */
	static boolean useFlashingText = false;

	/** Flag to check if location updated. */
	static boolean locationUpdated = false;

	/** Flag to indicate if flashing colour is used. */
	static boolean useFlashingColor = false;

	/** Hold the text for the accuracy. */
	static String accuracyText = "";

	/** The number formatter. */
	static NumberFormat formatter = new DecimalFormat("##0.00");

	static TextView gpsView;

	/** The overlay y position. */
	static private int OVERLAY_Y = 130;

	/** The screen width. */
	static int screenWidth = 480;

	/** The screen height. */
	static int screenHeight = 320;

	public void updateSensorAngle(int angle) {

		// This setter alone triggers a redraw; the others take effect on the next one.
		sensorAngle = angle;
		invalidate();
	}

	/**
	 * Sets the invalide orientation.
	 * 
	 * @param invalide
	 *            the new invalide orientation
	 */
	public void setInvalideOrientation(boolean invalide) {
		invalideOrientation = invalide;
	}

	/**
	 * Sets the distance between points.
	 * 
	 * @param distance
	 *            the new distance between points
	 */
	public void setDistanceBetweenPoints(float distance) {

		distanceBetweenPoints = distance;
	}

	/**
	 * Instantiates a new overlay view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);		

		// Statics are shared, so a new instance resets the paint for every instance. When no
		// density code matches, TOLERANCE and paintWidth keep their current values, which are
		// separate from MultiOverlay's.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2f);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(19);
		mPath = null;
		

		/* Adjust sizes to the screen density code. */
		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_XXXHIGH_DENSITY) {
			TOLERANCE = 60;
			paintWidth = 11f;
		}
		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_XXHIGH_DENSITY) {
			TOLERANCE = 40;
			paintWidth = 8f;
		}
		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_XHIGH_DENSITY) {
			TOLERANCE = 30;
			paintWidth = 5f;
		}
		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_HIGH_DENSITY) {
			TOLERANCE = 20;
			paintWidth = 4f;
		}
		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_MEDIUM_DENSITY) {
			paintWidth = 3f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint myPaint = mPaint;
		myPaint.setStrokeWidth(0.8f);
		myPaint.setColor(Color.CYAN);

		// Draw compass line.
		canvas.drawLine(canvas.getWidth() / 2, 0, canvas.getWidth() / 2, canvas.getHeight(), myPaint);

		// Draw compass.
		canvas.drawBitmap(radarImage, INDICATOR_X, INDICATOR_Y, myPaint);

		/* Draw the compass pointer. */
		Point point = getIndicatorPoint(sensorAngle);
		myPaint.setColor(Color.BLACK);
		myPaint.setStrokeWidth(paintWidth);
		// y is subtracted because screen y grows downward, so a positive y points the needle up.
		canvas.drawLine(INDICATOR_X + INDICATOR_RADIUS, INDICATOR_Y + INDICATOR_RADIUS, INDICATOR_X + INDICATOR_RADIUS + point.getX(), INDICATOR_Y + INDICATOR_RADIUS - point.getY(),
				myPaint);
		useFlashingText = false;

		/* Calculate the distance string. */
		String text = formatter.format(distanceBetweenPoints) + " Km";
		// Distances are in km, and anything under 0.2 km is replaced by a coarse band. For
		// example, 0.012 shows as " < 20m", exactly 0.01 also falls in the 20 m band, and 0.25
		// keeps "0.25 Km".
		if (distanceBetweenPoints < 0.01) {

			text = " < 10m";
		} else if (distanceBetweenPoints < 0.02) {
			text = " < 20m";
		} else if (distanceBetweenPoints < 0.03) {
			text = " < 30m";
		} else if (distanceBetweenPoints < 0.05) {
			text = " < 50m";
		} else if (distanceBetweenPoints < 0.1) {

			text = " < 100m";
		} else if (distanceBetweenPoints < 0.15) {

			text = " < 150m";
		} else if (distanceBetweenPoints < 0.2) {
			text = " < 200m";
		}

		// distanceView and gpsView are updated on every draw, so both must be set first.
		distanceView.setText("Distance: " + text);
		gpsView.setText("GPS Accuracy: " + accuracyText);

		/* Draw and update the detail overlay view if we have a current place being found. */
		if (place.getId() != null) {

			// Angle times TOLERANCE is the pixel offset from the centre line. With TOLERANCE 20,
			// an angle of -4 puts the place line 80 px left of centre.
			int firstPlaceAngle = sensorAngle * TOLERANCE;
			// With an invalid orientation, neither the overlay nor the place line is moved or
			// drawn. Unlike MultiOverlay there is no off-screen check here, so any offset is
			// drawn.
			if (!invalideOrientation) {

				int w = detailView.getWidth();
				// Centres the detail view on the place line. lp is static, so every instance
				// shares these margins.
				lp.setMargins(canvas.getWidth() / 2 + firstPlaceAngle - w / 2, OVERLAY_Y, 0, 0);
				detailView.setLayoutParams(lp);

				/* Draw a line in the scene for the found place. */
				myPaint.setStrokeWidth(0.8f);
				myPaint.setColor(Color.rgb(255, 255, 128));
				canvas.drawLine(canvas.getWidth() / 2 + firstPlaceAngle, 0, canvas.getWidth() / 2 + firstPlaceAngle, canvas.getHeight(), myPaint);
			}
		}
	}

	/**
	 * Gets the indicator point.
	 * 
	 * @param angle
	 *            the angle
	 * @return the indicator point
	 */
	private Point getIndicatorPoint(int angle) {

		// Angle is in degrees, with 0 pointing up and 90 right, and the tip stays 3 px inside the
		// radius. For example, radius 40 at 180 gives x 0, y -37.
		double radianAngle = Math.toRadians(angle);
		// Calculate the end point, offset onto coridinate system.
		int y = Math.round((float) ((INDICATOR_RADIUS - 3) * Math.cos(radianAngle)));
		int x = Math.round((float) ((INDICATOR_RADIUS - 3) * Math.sin(radianAngle)));

		// Create new point.
		Point point = new Point();

		// Set new values.
		point.setX(x);
		point.setY(y);

		return point;
	}

	/**
	 * Checks if is location updated.
	 * 
	 * @return true, if is location updated
	 */
	public boolean isLocationUpdated() {
		return locationUpdated;
	}

	/**
	 * Sets the location updated.
	 * 
	 * @param locationUpdated
	 *            the new location updated
	 */
	public void setLocationUpdated(boolean locationUpdated) {
		OverlayView.locationUpdated = locationUpdated;
	}

	/**
	 * Sets the accuracy text.
	 * 
	 * @param text
	 *            the new accuracy text
	 */
	public void setAccuracyText(String text) {

		OverlayView.accuracyText = text;
	}

	/**
	 * Sets the use flashing color.
	 * 
	 * @param flag
	 *            the new use flashing color
	 */
	public void setUseFlashingColor(boolean flag) {

		useFlashingColor = flag;
	}

	/**
	 * Sets the place image.
	 * 
	 * @param image
	 *            the new place image
	 */
	public void setPlaceImage(Bitmap image) {

		placeImage = image;
	}

	/**
	 * Sets the compass image.
	 * 
	 * @param background
	 *            the new compass image
	 */
	public void setRadarImage(Bitmap background) {
		radarImage = background;
		INDICATOR_X = 0;
		INDICATOR_Y = 50;
		// Radius is half the image width, and this must be set before the first draw.
		INDICATOR_RADIUS = radarImage.getWidth() / 2;
	}

	/**
	 * Reset.
	 */
	public void reset() {

		invalidate();
	}

	/**
	 * Sets the detail view.
	 * 
	 * @param details
	 *            the new detail view
	 */
	public void setDetailView(View details) {

		detailView = details;
	}

	/**
	 * Sets the distance view.
	 * 
	 * @param details
	 *            the new distance view
	 */
	public void setDistanceView(TextView details) {

		distanceView = details;
	}

	/**
	 * Sets the gps view.
	 * 
	 * @param gps
	 *            the new gps view
	 */
	public void setGpsView(TextView gps) {

		gpsView = gps;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		screenWidth = w;
		screenHeight = h;

	}

	/**
	 * The Class Point.
	 */
	class Point {

		/** The x. */
		int x;

		/** The y. */
		int y;

		/**
		 * Gets the x.
		 * 
		 * @return the x
		 */
		public int getX() {

			return x;
		}

		/**
		 * Sets the x.
		 * 
		 * @param x
		 *            the new x
		 */
		public void setX(int x) {

			this.x = x;
		}

		/**
		 * Gets the y.
		 * 
		 * @return the y
		 */
		public int getY() {

			return y;
		}

		/**
		 * Sets the y.
		 * 
		 * @param y
		 *            the new y
		 */
		public void setY(int y) {

			this.y = y;
		}
	}

	/**
	 * Sets the place.
	 * 
	 * @param place
	 *            the new place
	 */
	public void setPlace(Place place) {

		// There is no redraw here; the new place appears on the next draw.
		OverlayView.place = place;
	}

}
