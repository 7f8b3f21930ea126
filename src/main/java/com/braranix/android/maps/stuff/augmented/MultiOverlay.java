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
import java.util.LinkedList;
import java.util.List;

/**
 * View which displays a line on the screen.
 * 
 * 
 */
public class MultiOverlay extends View {

	/** The orientation indicator paint. */
	static private Paint mPaint;
	static private int[] colours = { Color.rgb(255, 255, 128),
			Color.rgb(192, 255, 192), Color.rgb(192, 255, 255),
			Color.rgb(192, 192, 255), Color.rgb(255, 192, 192),
			Color.rgb(192, 192, 192), Color.rgb(249, 174, 113),
			Color.rgb(193, 241, 214) };

	private static int[] yPositions = { 70, 130, 190, 250 };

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

	/** The place. */
	private static List<Place> places;

	/** The distance between the points. */
	private static List<Float> distanceBetweenPoints;

	/** The sensor angle. */
	private static List<Integer> sensorAngle;

	static View detailView;

	static List<View> detailViewList;

	static List<TextView> nameViewList;

	static List<TextView> distanceViewList;

	static List<LinearLayout.LayoutParams> lpList;

	private static boolean invalideOrientation;

	/** Flag to check if location updated. */
	static boolean locationUpdated = false;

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

	/**
	 * Instantiates a new overlay view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public MultiOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2f);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(19);
		mPath = null;
		// All state is static, so another instance replaces the lists shared by every instance and
		// drops anything set before.
		places = new LinkedList<Place>();
		distanceBetweenPoints = new LinkedList<Float>();
		sensorAngle = new LinkedList<Integer>();
		detailViewList = new LinkedList<View>();
		lpList = new LinkedList<LinearLayout.LayoutParams>();
		nameViewList = new LinkedList<TextView>();
		distanceViewList = new LinkedList<TextView>();

		/* Adjust sizes to the screen density code. */
		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_XXXHIGH_DENSITY) {
			TOLERANCE = 60;
			paintWidth = 11f;
			yPositions = new int[] { 70, 270, 470, 670 };
		}
		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_XXHIGH_DENSITY) {
			TOLERANCE = 40;
			paintWidth = 8f;
			yPositions = new int[] { 70, 200, 330, 460 };
		}
		if (MyPlaces.screenDensity == MyPlaces.SCREEN_TYPE_XHIGH_DENSITY) {
			TOLERANCE = 30;
			paintWidth = 5f;
			yPositions = new int[] { 70, 150, 290, 410 };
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
		canvas.drawLine(canvas.getWidth() / 2, 0, canvas.getWidth() / 2,
				canvas.getHeight(), myPaint);

		// Draw compass.
		canvas.drawBitmap(radarImage, INDICATOR_X, INDICATOR_Y, myPaint);

		// gpsView must be set before the first draw.
		gpsView.setText("GPS Accuracy: " + accuracyText);

		int count = 0;
		int yCount = 0;
		int size = places.size();
		int sSize = sensorAngle.size();
		for (int i = 0; i < size; i++) {
			Place p = places.get(i);
			// Each list is read by the same index as places, so each must hold at least as many
			// entries as places once any angle is set. With no angles, only the compass is drawn.
			if (p.getId() != null && sSize > 0) {
				Point point = getIndicatorPoint(sensorAngle.get(i));
				myPaint.setColor(Color.BLACK);
				myPaint.setStrokeWidth(paintWidth);

				canvas.drawLine(INDICATOR_X + INDICATOR_RADIUS, INDICATOR_Y
						+ INDICATOR_RADIUS,
						INDICATOR_X + INDICATOR_RADIUS + point.getX(),
						INDICATOR_Y + INDICATOR_RADIUS - point.getY(), myPaint);

				if (p.getId() != null) {

					// The sensor angle times TOLERANCE gives the pixel offset of the place line
					// from the centre line. With TOLERANCE 30, an angle of 5 puts the line 150 px
					// right of centre.
					int firstPlaceAngle = sensorAngle.get(i) * TOLERANCE;
					// When the orientation is invalid this placement is skipped, and so is the
					// on-screen branch's below, so the overlay stays where it was.
					if (!invalideOrientation) {

						int w = detailViewList.get(i).getWidth();
						lpList.get(i).setMargins(
								canvas.getWidth() / 2 + firstPlaceAngle - w / 2,
								OVERLAY_Y, 0, 0);
						detailViewList.get(i).setLayoutParams(lpList.get(i));
					}

					boolean isOnScreen = true;
					// Offsets beyond 550 px either way count as off screen. With TOLERANCE 10 that
					// means an angle beyond 55; with 60, an angle above 9.
					if (firstPlaceAngle < -550 || firstPlaceAngle > 550) {

						isOnScreen = false;
					}
					
					// Wrap before indexing, so colours and rows are reused in turn; the ninth
					// drawn place gets the first colour again.
					if (count >= colours.length) {
						count = 0;
					}
					if (yCount >= yPositions.length) {
						yCount = 0;
					}
					/* Draw a line in the scene for each found place. */
					if (isOnScreen) {
						detailViewList.get(i).setVisibility(View.VISIBLE);
						myPaint.setColor(colours[count]);
						myPaint.setStrokeWidth(1);
						canvas.drawLine(canvas.getWidth() / 2
								+ firstPlaceAngle, 0, canvas.getWidth() / 2
								+ firstPlaceAngle, canvas.getHeight(), myPaint);

						// A visible overlay is centred on its line and placed on the current
						// staggered row, replacing the OVERLAY_Y margin set above. The fifth place
						// goes back to the first row.
						if (!invalideOrientation) {
							int w = detailViewList.get(i).getWidth();
							lpList.get(i).setMargins(
									canvas.getWidth() / 2 + firstPlaceAngle - w / 2,
									yPositions[yCount], 0, 0);
							detailViewList.get(i).setLayoutParams(lpList.get(i));
						}

						// For example, 1.5 is shown as 1.50 Km.
						distanceViewList.get(i).setText(
								formatter
										.format(distanceBetweenPoints.get(i))
										+ " Km");
						myPaint.setStrokeWidth(2f);
					}
					else{
						detailViewList.get(i).setVisibility(View.INVISIBLE);
					}
					
					// Both counters also advance for hidden places, so a place's colour and row
					// depend only on its position among places with an id.
					yCount++;
					count++;
				}
			}
		}
	}

	/**
	 * Sets the places.
	 * 
	 * @param place
	 *            the new places
	 */
	public void setPlaces(List<Place> place) {

		// Keeps the caller's list itself, so later changes show on the next draw.
		places = place;
	}

	/**
	 * Update the sensor angles.
	 * 
	 * @param points
	 *            the sensor angles
	 */
	public void updateSensorAngle(List<Integer> points) {

		sensorAngle = points;
	}

	/**
	 * Sets the distance between points.
	 * 
	 * @param distance
	 *            the new distance between points
	 */
	public void setDistanceBetweenPoints(List<Float> distance) {

		distanceBetweenPoints = distance;
	}

	/**
	 * Gets the indicator point.
	 * 
	 * @param angle
	 *            the angle
	 * @return the indicator point
	 */
	private Point getIndicatorPoint(int angle) {

		// Angle is in degrees, with 0 pointing up and 90 right. With radius 50 and angle 90 this
		// gives x 47, y 0, keeping the tip 3 px inside the edge.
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
	 * Sets the invalide orientation.
	 * 
	 * @param invalide
	 *            the new invalide orientation
	 */
	public void setInvalideOrientation(boolean invalide) {
		invalideOrientation = invalide;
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
		MultiOverlay.locationUpdated = locationUpdated;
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
		// Only the width sets the radius, so the centre is at (radius, 50 + radius). This must run
		// before the first draw.
		INDICATOR_RADIUS = radarImage.getWidth() / 2;
	}

	/**
	 * Reset.
	 */
	public void reset() {
		invalidate();
	}

	/**
	 * Sets the accuracy text.
	 * 
	 * @param text
	 *            the new accuracy text
	 */
	public void setAccuracyText(String text) {

		MultiOverlay.accuracyText = text;
	}

	/**
	 * @return the detailViewList
	 */
	public List<View> getDetailViewList() {
		// Returns the shared list itself; callers fill it so onDraw can read it by place index.
		return detailViewList;
	}

	/**
	 * @return the lpList
	 */
	public List<LinearLayout.LayoutParams> getLpList() {
		return lpList;
	}

	/**
	 * @return the nameViewList
	 */
	public List<TextView> getNameViewList() {
		return nameViewList;
	}

	/**
	 * @return the distanceViewList
	 */
	public List<TextView> getDistanceViewList() {
		return distanceViewList;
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

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		screenWidth = w;
		screenHeight = h;

	}

	/**
	 * Sets the gps view.
	 * 
	 * @param gps
	 *            the new gps view
	 */
	public void setGpsView(TextView gps) {

		MultiOverlay.gpsView = gps;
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
		 * @param x the new x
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
		 * @param y the new y
		 */
		public void setY(int y) {

			this.y = y;
		}
	}
}
