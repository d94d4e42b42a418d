/*
 * Stand-in for the AMap map SDK (a map renderer and its tile server): the map view. It draws the
 * AMap's polylines and markers over a plain background (no tiles), in Web Mercator around the
 * camera target; a tap on a marker reaches AMap.OnMarkerClickListener with that Marker, a long
 * press reaches AMap.OnMapLongClickListener with the point pressed, and a drag pans the map.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

public class MapView extends FrameLayout {
	private static final int BACKGROUND = 0xFFF2EFE9;
	private static final int PIN_COLOR = 0xFFE04040;
	/** Size of a marker icon without an intrinsic size, in dp. */
	private static final int ICON_DP = 24;

	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestures;
	private Marker infoMarker;
	private View infoWindow;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				tap((int) e.getX(), (int) e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (map.mapLongClickListener != null) {
					map.mapLongClickListener.onMapLongClick(toLatLng(e.getX(), e.getY()));
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				map.target = toLatLng(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY);
				invalidate();
				return true;
			}
		});
	}

	/** The renderer keeps no state of its own across a restart; the code sets the camera again. */
	public void onCreate(Bundle savedInstanceState) {
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub, as is onPause, while the AMap SDK's MapView resumes and pauses its map
	 * renderer in them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Empty in this stub, while the AMap SDK's MapView releases its map renderer here.
	 */
	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (Polyline line : map.polylines) {
			Path path = new Path();
			for (LatLng point : line.getPoints()) {
				if (path.isEmpty()) {
					path.moveTo(screenX(point), screenY(point));
				} else {
					path.lineTo(screenX(point), screenY(point));
				}
			}
			paint.setStrokeWidth(line.getWidth());
			paint.setColor(line.getColor());
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(PIN_COLOR);
		Marker shown = null;
		for (Marker marker : map.markers) {
			Rect bounds = bounds(marker);
			if (marker.getIcon() == null) {
				canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 3f, paint);
			} else {
				Drawable icon = marker.getIcon().getDrawable(getContext());
				icon.setBounds(bounds);
				icon.draw(canvas);
			}
			if (marker.isInfoWindowShown()) {
				shown = marker;
			}
		}
		if (shown != infoMarker) {
			infoMarker = shown;
			infoWindow = shown == null ? null : infoWindow(shown);
		}
		if (infoWindow != null) {
			Rect bounds = bounds(shown);
			canvas.save();
			canvas.translate(bounds.exactCenterX() - infoWindow.getWidth() / 2f,
					bounds.top - infoWindow.getHeight());
			infoWindow.draw(canvas);
			canvas.restore();
		}
	}

	/** A tap on a marker (the topmost one) goes to the marker listener; false shows its info window. */
	private void tap(int x, int y) {
		for (int i = map.markers.size() - 1; i >= 0; i--) {
			Marker marker = map.markers.get(i);
			if (bounds(marker).contains(x, y)) {
				boolean handled = map.markerClickListener != null
						&& map.markerClickListener.onMarkerClick(marker);
				if (!handled && marker.getTitle() != null) {
					marker.showInfoWindow();
				}
				return;
			}
		}
	}

	/** The info window from the adapter, or a plain one with title and snippet. */
	private View infoWindow(Marker marker) {
		AMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
		View window = adapter == null ? null : adapter.getInfoWindow(marker);
		if (window == null) {
			View contents = adapter == null ? null : adapter.getInfoContents(marker);
			if (contents == null) {
				TextView text = new TextView(getContext());
				text.setText(marker.getSnippet() == null ? marker.getTitle()
						: marker.getTitle() + "\n" + marker.getSnippet());
				contents = text;
			}
			FrameLayout frame = new FrameLayout(getContext());
			frame.setBackgroundColor(Color.WHITE);
			frame.addView(contents);
			window = frame;
		}
		window.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
		return window;
	}

	/** Where the marker's icon is drawn: its bottom centre sits on the marker's position. */
	private Rect bounds(Marker marker) {
		int size = (int) (ICON_DP * getResources().getDisplayMetrics().density);
		int width = size;
		int height = size;
		if (marker.getIcon() != null) {
			Drawable icon = marker.getIcon().getDrawable(getContext());
			if (icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
				width = icon.getIntrinsicWidth();
				height = icon.getIntrinsicHeight();
			}
		}
		int x = (int) screenX(marker.getPosition());
		int y = (int) screenY(marker.getPosition());
		return new Rect(x - width / 2, y - height, x + width / 2, y);
	}

	/** The world's width in pixels at the current zoom (256 dp at zoom 0). */
	private double worldSize() {
		return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
	}

	private float screenX(LatLng point) {
		return (float) ((mercatorX(point.longitude) - mercatorX(map.target.longitude)) * worldSize()
				+ getWidth() / 2.0);
	}

	private float screenY(LatLng point) {
		return (float) ((mercatorY(point.latitude) - mercatorY(map.target.latitude)) * worldSize()
				+ getHeight() / 2.0);
	}

	private LatLng toLatLng(float x, float y) {
		double mercatorX = mercatorX(map.target.longitude) + (x - getWidth() / 2.0) / worldSize();
		double mercatorY = mercatorY(map.target.latitude) + (y - getHeight() / 2.0) / worldSize();
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY)))),
				mercatorX * 360 - 180);
	}

	/** 0 at longitude -180, 1 at 180. */
	private static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** 0 at the top of the Mercator world, 1 at its bottom. */
	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
