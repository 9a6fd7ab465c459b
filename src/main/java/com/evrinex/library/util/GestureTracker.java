package com.evrinex.library.util;

import android.app.Activity;
import android.view.MotionEvent;

import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.callback.TouchCallback;

import java.util.Date;

/**
 * Custom gesture handler for one and two pointer gestures
 */
public class GestureTracker {

        /**
         * Longest down-to-up time for a tap, in milliseconds, compared with differences of
         * Date.getTime.
         */
        long tapTimeout = 200;

        private final int maxPointers;
        private final Vector2[] currentPoints;
        private final Vector2[] previousPoints;

        /**
         * At most one of these flags is set at a time. Only ACTION_UP clears them, so a classified
         * gesture lasts until all fingers lift.
         */
        private boolean isRotation = false;
        private boolean isPinch = false;
        private boolean isLift = false;
        float startPinch = 0, startAngle = 0;
        private Vector2 startPoint1 = null;
        private Vector2 startPoint2 = null;

        private TouchCallback gestureListener;

        private float angle = 0;
        /**
         * Stays true until the first two-pointer update with both vectors present captures the
         * start values; ACTION_UP resets it.
         */
        boolean isAngleSet = true;

        private Activity activity = null;

        /**
         * Creates a gesture tracker for the specified number of pointers
         * @param maxPointers   Number of pointers which should be used
         * @param gestureListener the listener for the gesture event
         */
        public GestureTracker(final int maxPointers, TouchCallback gestureListener, Activity activity) {

                // Pointer ids index these arrays directly, so they must stay below maxPointers.
                this.maxPointers = maxPointers;
                this.gestureListener = gestureListener;
                this.activity = activity;
                currentPoints = new Vector2[maxPointers];
                previousPoints = new Vector2[maxPointers];
        }

        /**
         * Returns the number of tracked pointers
         * @return Number of tracked pointers
         */
        public int getPointerCount() {

                int count=0;
                for(Vector2 pt:this.currentPoints)
                        if(pt!=null) count++;
                return count;
        }

        /**
         * Subtracts two point values
         * @param p1        First Vector
         * @param p2        Second Vector
         * @return Vector difference
         */
        private static Vector2 subtract(Vector2 p1, Vector2 p2) {

                // Null if either point is missing.
                return p1!=null && p2!=null ? Vector2.subtract(p2, p1) : null;
        }

        /**
         * Returns the current value of the specified pointer
         * @param pointer   Pointer ID
         * @return Position of pointer
         */
        public Vector2 getPoint(int pointer) {
                // A missing pointer yields a new default Vector2, never null.
                return this.currentPoints[pointer]!=null?this.currentPoints[pointer]:new Vector2();
        }

        /**
         * Returns the previous value of the specified pointer
         * @param pointer   Pointer ID
         * @return Position of pointer
         */
        public Vector2 getPreviousPoint(int pointer) {
                return this.previousPoints[pointer]!=null?this.previousPoints[pointer]:new Vector2();
        }

        /**
         * Returns the vector between the two pointer values
         * @param pointerA  ID of point #1
         * @param pointerB  ID of point #2
         * @return Vector between the two points
         */
        public Vector2 getVector(int pointerA, int pointerB) {
                return subtract(currentPoints[pointerA], currentPoints[pointerB]);
        }

        /**
         * Gets the old vector between the two pointers
         * @param pointerA  ID of pointer #1
         * @param pointerB  ID of pointer #2
         * @return Old vector between the two pointers
         */
        public Vector2 getPreviousVector(int pointerA, int pointerB) {
                // Falls back to the current vector when a previous point is missing, so the first
                // update shows no change.
                return this.previousPoints[pointerA]!=null && this.previousPoints[pointerB]!=null ?
                                subtract(this.previousPoints[pointerA], this.previousPoints[pointerB]) :
                                // or if the prev ones are not set
                                subtract(this.currentPoints[pointerA], this.currentPoints[pointerB]);
        }

        /**
         * Update pointer positions from the touch event.
         * Call this function when using this class.
         * @param event Touch event from Android OS
         */
        public void onTouchEvent(MotionEvent event)
        {
                int dec = event.getAction() & MotionEvent.ACTION_MASK;

                if (dec == MotionEvent.ACTION_POINTER_UP || dec == MotionEvent.ACTION_UP)
                {
                        // The action index gives the pointer going up, and the slot of its id is
                        // cleared.
                        int upId = event.getPointerId(event.getActionIndex());
                        this.currentPoints[upId] = null;
                        this.previousPoints[upId] = null;
                }
                else
                {
                        // update all existing pointers
                        for(int i=0;i<this.maxPointers;i++)
                        {
                                // Index i is read from the event; when i is past getPointerCount,
                                // slot i is cleared instead if no pointer in the event has id i.
                                if(i < event.getPointerCount())
                                {
                                        int id = event.getPointerId(i);
                                        Vector2 v = new Vector2(event.getX(i), event.getY(i));

                                        if (this.currentPoints[id] == null)
                                                // first event for this pointer
                                                this.currentPoints[id] = v;
                                        else
                                        {
                                                // The previous point must be copied before the
                                                // current one is overwritten. On a pointer's second
                                                // event the previous point is seeded with the new
                                                // position, so that event shows no movement.
                                                if (this.previousPoints[id] != null)
                                                        this.previousPoints[id].copyFrom(this.currentPoints[id]);
                                                else
                                                        this.previousPoints[id] = new Vector2(v);
                                                this.currentPoints[id].copyFrom(v);
                                        }
                                }
                                else if (event.findPointerIndex(i) < 0)
                                {
                                        // release touch pointers
                                        this.currentPoints[i] = null;
                                        this.previousPoints[i] = null;
                                }
                        }
                }
                // Runs for every action, after the points have been updated.
                processGesture(event);
        }

        long lastDownTime;

        long now(){
            return new Date().getTime();
        }


        /**
         * Updates the gesture variables from a touch event
         * @param event     Touch event from Android OS
         */
        private void processGesture(MotionEvent event) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                	
                	// Any down, including a second finger, restarts the tap timer.
                	lastDownTime = now();
                	
                    break;

                case MotionEvent.ACTION_UP:
                        
                	//only execute the tap callback for short touches
                	long interval = now() - lastDownTime;
                    Logger.logDebug("_TESTING_", "interval: " + interval);
                	
                	// Example: down at 1000 ms and up at 1150 ms gives 150, which is below 200, so
                	// a tap is reported at the up position.
                	if(interval < this.tapTimeout){
                		this.gestureListener.onPanPixels((int)event.getX(), (int)event.getY());
                	}
                    
                    isAngleSet=true;

                    isPinch = false;
                    isRotation = false;
                    isLift = false;
                    // Returns before the gesture update so the final up does not pan.
                    return;

                default:
                        break;

                }

                // every action except ACTION_UP updates the gestures
                int ptCt = getPointerCount();

                // One-finger pan runs only while no two-finger gesture is flagged. After a pinch,
                // the remaining finger does not pan until all fingers lift.
                if(ptCt==1 && !isRotation && !isPinch && !isLift) {

                        Vector2 v = getPoint(0);
                        Vector2 prev = getPreviousPoint(0);

                        // Zero movement sends no pan.
                        if(v.getX()-prev.getX()!=0 || v.getY()-prev.getY()!=0) {
                            this.gestureListener.onPanPoints(v, prev);
                        }

                }
                else if(ptCt==2) {

                        Vector2 v1 = getPoint(0);
                        Vector2 v2 = getPoint(1);

                        Vector2 prev1 = this.getPreviousPoint(0);
                        Vector2 prev2 = this.getPreviousPoint(1);

                        Vector2 v = this.getVector(0, 1);
                        Vector2 p = this.getPreviousVector(0, 1);
                        Vector2 vRotate = v;
                        Vector2 pRotate = p;
                        
                        
                        // prevAngle keeps the angle from before this update for the per-update
                        // jump check.
                        float len=0,pLen=0, prevAngle = angle;

                        if(v!=null && p!=null){
                                // angle accumulates the negated change between the previous and
                                // current finger vectors across updates.
                                angle -= Vector2.angleBetween(v, p);
                                len = v.length();
                                pLen = p.length();
                                if(isAngleSet){
                                	startPinch = len;
                                	startAngle = angle;
                                	startPoint1 = new Vector2(v1);
                                	startPoint2 = new Vector2(v2);
                                    isAngleSet=false;
                                }

                        }

                        // len stays 0 when either vector is missing.
                        float diffPinch = Math.abs(len - startPinch);
                        float diffAngle = Math.abs(angle - startAngle);

                        
                        //classify only while no gesture is active
                        if(v!=null && p!=null && !isPinch &&
                        		!isRotation &&
                        		!isLift
                        		
                        ){
                        	
                        	int classifiedGesture = classifyGesture(diffPinch, diffAngle, v1, v2);
                        	
                        	if(classifiedGesture == 0){
                        		//reset gestures
                        		isPinch = false;
                        		isRotation = false;
                        		isLift = false;
                        	}
                        	else if(classifiedGesture == 1){
                        		isPinch = true;
                        	}
                        	else if(classifiedGesture == 2){
                        		isRotation = true;
                        	}
                        	else if(classifiedGesture == 3){
                        		isLift = true;
                        	}
                        	
                        }

                        // No callbacks when a vector is missing or the previous length is 0.
                        if (v!=null && p!=null && pLen!=0) {
                        
                            // zooms
                            if (!isRotation && !isLift && isPinch) {
                            	this.gestureListener.onPan(len, pLen);
                            }
                            // rotates
                            if (Math.abs(Vector2.angleBetween(v, p)) > 0.003 && Math.abs(angle - prevAngle) < 1.0f
                            		&& !isPinch && !isLift && isRotation) {
                                // Rotation and lift need a vector change above 0.003 and a jump
                                // below 1.0 in the accumulated angle for this update.
                                this.gestureListener.onPanBounds(angle, prevAngle, vRotate, pRotate);
                            }
                            // lifts
                            if (Math.abs(Vector2.angleBetween(v, p)) > 0.003 && Math.abs(angle - prevAngle) < 1.0f
                            		&& !isPinch && !isRotation && isLift) {
                                    this.gestureListener.onPanRect(v, p, v1, prev1);
                            }
                        }
                }
        }
        
      
        
        /**
         * Classifies a two pointer gesture
         * @return 0 for none, 1 for pinch, 2 for rotate, 3 for lift
         */
        private int classifyGesture(float diffPinch, float diffAngle, Vector2 v1, Vector2 v2){
        	
        	// Tested in the order pinch, rotate, lift, so a pinch beyond gesture_pinch_min wins
        	// even if the angle also moved.
        	int gesure = 0;
        	
        	try{
	        	
	        	//pinch to zoom
	        	if(diffPinch > this.activity.getResources().getDimension(DimenResources.gesture_pinch_min)){
	        		gesure = 1;
	        	}
	        	
	        	//rotate
	        	else if(diffAngle > 0.1){
	        		// Rotation needs the angle to have moved more than 0.1 from its start value.
	        		gesure = 2;
	        	}
	        	
	        	//lift slowly opening and closing rectangle
	        	else if(
	        			diffAngle < 0.1 && Math.abs(startPoint1.getX() - v1.getX())
	        				< this.activity.getResources().getDimension(DimenResources.gesture_lift_x)    
	        			
	        			&&
	        			Math.abs(startPoint2.getX() - v2.getX())
	        				< this.activity.getResources().getDimension(DimenResources.gesture_lift_x)
	        			&&
	        			Math.abs(startPoint1.getY() - v1.getY())
	        				> this.activity.getResources().getDimension(DimenResources.gesture_lift_y)
	        ){
	          		// Lift: both fingers stayed within gesture_lift_x of their horizontal start,
	          		// and the first moved more than gesture_lift_y vertically.
	          		gesure = 3;
	          	}
	        }
        	catch (Exception e) {
				// Any exception, such as missing start points or a null activity, returns 0.
				e.printStackTrace();
			}
        	
        	return gesure;
        	
        }
        
}
