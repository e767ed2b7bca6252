/*
 * Turns touches on a preview view into focus and zoom requests; the constructor installs itself as
 * that view's touch listener. A single-finger tap that stays within the touch slop is mapped onto
 * the camera's -1000..1000 focus grid, set as the focus area, and passed to the listener's
 * autoFocus. A second finger starts a pinch, and the change in finger distance is reported as
 * Start, Zooming and End. The camera and both listeners are set later and may be null.
 */
package com.gallerio.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击预览对焦到该点，双指缩放报告两指距离的变化
 */
public class PointFocusManager implements View.OnTouchListener {

	public enum ZoomChangeStatus {
		Start, Zooming, End
	}

	public interface PointFocusManagerInterface {
		/**
		 * @return true时不进行点对焦
		 */
		boolean interfacePointFocus();

		void autoFocus(int x, int y);
	}

	public interface MuiltPointerZoomSizeChangeListener {
		/**
		 * @param size 两指距离相对开始时的变化（像素）
		 */
		boolean zoomSizeChange(ZoomChangeStatus status, int size);
	}

	/**
	 * Half the side of the focus area on the camera's -1000..1000 grid.
	 */
	private static final int AREA_HALF = 100;

	private final View surface;
	private final int touchSlop;
	private Camera camera;
	private PointFocusManagerInterface linstener;
	private MuiltPointerZoomSizeChangeListener zoomlistener;
	private float downX, downY;
	/**
	 * Set once a second finger touches, so lifting the last finger of that gesture is never taken
	 * as a tap.
	 */
	private boolean multiPointer;
	private boolean zooming;
	private float startDistance;

	public PointFocusManager(View surface) {
		this.surface = surface;
		touchSlop = ViewConfiguration.get(surface.getContext()).getScaledTouchSlop();
		surface.setOnTouchListener(this);
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public void setLinstener(PointFocusManagerInterface linstener) {
		this.linstener = linstener;
	}

	public void setZoomlistener(MuiltPointerZoomSizeChangeListener zoomlistener) {
		this.zoomlistener = zoomlistener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			multiPointer = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			multiPointer = true;
			// Zoom starts only on the second finger and only when a zoom listener is set. A third
			// finger neither restarts it nor resets startDistance.
			if (event.getPointerCount() == 2 && zoomlistener != null) {
				startDistance = distance(event);
				zooming = true;
				zoomlistener.zoomSizeChange(ZoomChangeStatus.Start, 0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				// Reports the change from the starting distance in pixels. Fingers 200 px apart at
				// the start and 350 px now give 150; pinching in gives negative values.
				zoomlistener.zoomSizeChange(ZoomChangeStatus.Zooming, (int) (distance(event) - startDistance));
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		// Lifting any one of several fingers ends the zoom, even if two remain down.
		case MotionEvent.ACTION_CANCEL:
			endZoom();
			break;
		case MotionEvent.ACTION_UP:
			endZoom();
			if (!multiPointer && Math.abs(event.getX() - downX) < touchSlop
					&& Math.abs(event.getY() - downY) < touchSlop) {
				focusAt((int) event.getX(), (int) event.getY());
			}
			break;
		}
		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	private void endZoom() {
		if (zooming) {
			zooming = false;
			zoomlistener.zoomSizeChange(ZoomChangeStatus.End, 0);
		}
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private void focusAt(int x, int y) {
		if (linstener == null || linstener.interfacePointFocus()) {
			return;
		}
		// The focus area is set before autoFocus is requested, so that focus run uses the tapped
		// point.
		setFocusArea(x, y);
		linstener.autoFocus(x, y);
	}

	/**
	 * The preview is shown turned by 90 degrees, so the view's y runs along the sensor's x and the
	 * view's x against the sensor's y.
	 */
	private void setFocusArea(int x, int y) {
		if (camera == null || surface.getWidth() == 0 || surface.getHeight() == 0) {
			return;
		}
		try {
			Camera.Parameters p = camera.getParameters();
			if (p.getMaxNumFocusAreas() > 0) {
				// On a 1080x1920 view, a tap at (540, 480) gives cx = 480*2000/1920 - 1000 = -500
				// and cy = 1000 - 540*2000/1080 = 0.
				int cx = clamp(y * 2000 / surface.getHeight() - 1000);
				int cy = clamp(1000 - x * 2000 / surface.getWidth());
				List<Camera.Area> areas = new ArrayList<Camera.Area>();
				// A 200-unit square around the point, at the highest weight of 1000.
				areas.add(new Camera.Area(new Rect(cx - AREA_HALF, cy - AREA_HALF, cx + AREA_HALF, cy + AREA_HALF), 1000));
				p.setFocusAreas(areas);
				camera.setParameters(p);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static int clamp(int v) {
		// Keeps the centre within -900..900, so the square's edges stay inside -1000..1000.
		return Math.max(-1000 + AREA_HALF, Math.min(1000 - AREA_HALF, v));
	}
}
