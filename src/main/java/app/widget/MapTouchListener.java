/*
 * Turns touch events into panning and pinch-zooming of a map whose state lives in fields of a
 * GarreLinMapActivity. drawMatrix is rebuilt on every handled move from tempMatrix, which holds
 * the matrix as of the last handled event, and tempMatrix is then reset to the result before the
 * map view is invalidated to redraw. ACTION_DOWN starts a drag, ACTION_POINTER_DOWN starts a pinch
 * only when pinchDistance gives more than 10, and either up action returns to idle.
 */
package app.widget;

import android.view.MotionEvent;
import android.view.View;

import norvolin.garrelin.GarreLinMapActivity;

/**
 * mCaseID 0 returns false so the view still gets the event; any other value needs a
 * GarreLinMapActivity and consumes every event.
 */
public final class MapTouchListener implements View.OnTouchListener {
    public final int mCaseID;
    public final Object mTarget;

    public MapTouchListener(int caseID, Object o) {
        mCaseID = caseID;
        mTarget = o;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mCaseID) {
            case 0: {
                int action = event.getAction();
                int x = (int)event.getX();
                int y = (int)event.getY();
                break;
            }
            default: {
                // Masking strips the pointer index bits, so the pointer down and up cases match
                // whichever finger changed.
                int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
                GarreLinMapActivity activity = (GarreLinMapActivity)mTarget;
                // touchMode: 0 = idle, 1 = dragging, 2 = pinch zooming
                switch (maskedAction)
                {
                    case MotionEvent.ACTION_DOWN: {
                        // During a drag, lastY and startDistance hold the last touch X and Y.
                        // During a pinch, lastX holds the last distance and startScale and
                        // startAngle hold the midpoint.
                        activity.tempMatrix.set(activity.drawMatrix);
                        activity.lastY = event.getX();
                        activity.startDistance = event.getY();
                        activity.touchMode = 1;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        if (activity.touchMode == 1) {
                            float currentX = event.getX();
                            float currentY = event.getY();
                            // Restoring from tempMatrix, translating by the change since the last
                            // event, then saving back makes each move incremental: with lastY 100
                            // and a current x of 130, the map shifts 30 pixels right.
                            activity.drawMatrix.set(activity.tempMatrix);
                            float deltaX = currentX - activity.lastY;
                            float deltaY = currentY - activity.startDistance;
                            activity.drawMatrix.postTranslate(deltaX, deltaY);
                            activity.tempMatrix.set(activity.drawMatrix);

                            // The same shift goes into panX and panY in map units by dividing by
                            // scale, e.g. deltaX 30 at scale 2 adds 15. panY moves opposite to the
                            // screen y direction.
                            activity.panX += (deltaX / activity.scale);
                            activity.panY -= (deltaY / activity.scale);
                            event.getX();
                            event.getY();

                            activity.mapView.invalidate();

                            // Storing this event's position keeps the next delta relative to it
                            // rather than to the drag's start.
                            activity.lastY = event.getX();
                            activity.startDistance = event.getY();
                        } else if (activity.touchMode == 2) {
                            float nextZoom = GarreLinMapActivity.pinchDistance(activity, event);
                            // A move whose pinchDistance result is 10 or less changes nothing, so
                            // matrix, scale and midpoint keep their last values.
                            if (nextZoom > 10f) {
                                activity.drawMatrix.set(activity.tempMatrix);
                                // The ratio of the current distance to the last distance, e.g.
                                // 300 / 200 = 1.5, scales the map about the pinch midpoint. lastX
                                // is always above 10 here, so the divisor is never near zero.
                                float tScale = nextZoom / activity.lastX;
                                activity.drawMatrix.postScale(tScale, tScale, activity.startScale,
                                        activity.startAngle);
                                activity.tempMatrix.set(activity.drawMatrix);
                                activity.lastX = nextZoom;

                                // Example: scale 2 times tScale 1.5 gives 3, and with touchStartX
                                // 1000 the new span is 1000 / 3 = 333.3.
                                double newScale = activity.scale * tScale;
                                double oldViewSpan = activity.viewSpan;
                                double newViewSpan = activity.touchStartX / newScale;
                                // Apply the zoom only while the view span stays within its limits,
                                // keeping the view centred.
                                if (newViewSpan >= activity.zoomStep
                                        && newViewSpan <= activity.maxViewSpan) {
                                    activity.scale = newScale;
                                    activity.viewSpan = newViewSpan;
                                    double aspect = activity.touchStartY / activity.touchStartX;

                                    // Moving the origin by half the span change, e.g. from 500 to
                                    // 333.3, adds 83.3 to originX. originY uses the same change
                                    // times aspect, touchStartY / touchStartX.
                                    activity.originX =
                                            activity.originX
                                                    + (oldViewSpan / 2)
                                                    - (activity.viewSpan / 2);

                                    activity.originY =
                                            activity.originY
                                                    + (oldViewSpan * aspect / 2)
                                                    - (aspect * activity.viewSpan / 2);
                                }

                                // Outside the span limits the drawn matrix is still scaled, but
                                // scale, viewSpan and the origins keep their values.
                                activity.mapView.invalidate();

                                // The midpoint of pointers 0 and 1 is stored again, so the next
                                // step scales about where the fingers are now.
                                float x0 = event.getX(0);
                                activity.startScale = (event.getX(1) + x0) / 2;
                                float y0 = event.getY(0);
                                activity.startAngle = (event.getY(1) + y0) / 2;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any one finger ends both drag and pinch, and a finger left down
                        // does not pan again until a new ACTION_DOWN.
                        activity.touchMode = 0;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // lastX is written even when the result is 10 or less. In that case
                        // touchMode stays as it was.
                        activity.lastX = GarreLinMapActivity.pinchDistance(activity, event);
                        if (activity.lastX > 10f) {
                            activity.tempMatrix.set(activity.drawMatrix);

                            float x0 = event.getX(0);
                            activity.startScale = (event.getX(1) + x0) / 2;
                            float y0 = event.getY(0);
                            activity.startAngle = (event.getY(1) + y0) / 2;
                            activity.touchMode = 2;
                        }
                    }
                    // ACTION_POINTER_DOWN falls through into this empty default.
                    default:
                }
                return true;
            }
        }
        return false;
    }
}
