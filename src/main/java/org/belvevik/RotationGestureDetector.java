/*
 * Turns two-finger touch events into step-by-step rotation angles for a listener. When a pointer
 * goes down or up and exactly two pointers are present, both pointers' ids and positions are
 * stored. Each two-pointer move reports the change in the angle between them, then makes the new
 * positions the stored baseline.
 */
package org.belvevik;

import android.view.MotionEvent;

public class RotationGestureDetector {
	public abstract static class RotationGestureListener {abstract void onRotate(double angle);}
	
	float p1X,p1Y,p2X,p2Y,p1Id,p2Id;	
	RotationGestureListener rotationListener;
	
	public RotationGestureDetector (RotationGestureListener listener) {
		rotationListener = listener;
	}
	
	public void onTouchEvent(MotionEvent event){
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_POINTER_DOWN:
	        case MotionEvent.ACTION_POINTER_UP:
	            // Track the location and ID of two points
	        	if (event.getPointerCount() == 2) {
		            p1Id = event.getPointerId(0);
		            p1X = event.getX(0);
		            p1Y = event.getY(0);
		            
		            p2Id = event.getPointerId(1);
		            p2X = event.getX(1);
		            p2Y = event.getY(1);}
	            break;
	        case MotionEvent.ACTION_MOVE:
	            // Only track the two points we started with
	        	if (event.getPointerCount() == 2) {
        			double angleChange; //change in the angle between the two pointers
			        // The pointer order can differ between events, so this checks which index
			        // still holds the stored first id and keeps the same point as p1.
			        if (p1Id == event.getPointerId(0)) {
			        	// Positive when turning from the stored segment to the current one; e.g.
			        	// old dx=100, dy=0 gives π/2, new dx=0, dy=100 gives 0, so π/2 radians are
			        	// reported.
			        	angleChange = Math.atan2(p1X - p2X, p1Y - p2Y) - Math.atan2(event.getX(0) - event.getX(1),event.getY(0) - event.getY(1));
			            rotationListener.onRotate(angleChange);
			            p1X = event.getX(0);
			            p1Y = event.getY(0);
			            p2X = event.getX(1);
			            p2Y = event.getY(1);
			        } else {
			            angleChange = Math.atan2(p1X - p2X, p1Y - p2Y) - Math.atan2(event.getX(1) - event.getX(0),event.getY(1) - event.getY(0));
			            rotationListener.onRotate(angleChange);
			            p1X = event.getX(1);
			            p1Y = event.getY(1);
			            p2X = event.getX(0);
			            p2Y = event.getY(0);
			        }
	        	}
	            break;
        }
	}
}
