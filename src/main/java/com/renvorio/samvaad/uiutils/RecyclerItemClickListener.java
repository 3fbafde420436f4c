/*
 * Turns touches on a RecyclerView into item click and long-press callbacks. onInterceptTouchEvent
 * records the child under each event and its position in shared fields, then passes the event to a
 * GestureDetector. The GestureListener reads those fields when it recognizes a tap or long press.
 * The touched child gets the first chance to handle the gesture through its own onTouchEvent, and
 * the listener is called only if the child does not consume it.
 */
package com.renvorio.samvaad.uiutils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    protected OnItemClickListener   listener;
    private GestureDetector         gestureDetector;
    /**
     * Null when the touch falls between items. Both this field and the position are overwritten on
     * every intercepted event, so the gesture callbacks see the child under the latest event.
     */
    @Nullable private View          childView;
    private int                     childViewPosition;

    public interface OnItemClickListener {
        void onItemClick(View childView, int position);
        void onItemLongPress(View childView, int position);
    }

    /**
     * Default implementation that only logs each callback, so a subclass can override just the one
     * it needs.
     */
    public static abstract class SimpleOnItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(View childView, int position) {
            Log.v("RICL:onItemClick()", "position = " + position);
        }
        @Override
        public void onItemLongPress(View childView, int position) {
            Log.v("RICL:onItemLongPress()", "position = " + position);
        }
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        childView = view.findChildViewUnder(event.getX(), event.getY());
        childViewPosition = view.getChildPosition(childView);
        // Returns true only when a child is under the event and the detector reports the event as
        // handled. Among the GestureListener callbacks that report a result, only the tap-up
        // returns true, so only that event is claimed from the RecyclerView.
        return childView != null && gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        // NA
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // NA
    }

    /**
     * Inner class so that it can read childView and childViewPosition as recorded by
     * onInterceptTouchEvent.
     */
    protected class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // The detector still reports the following tap or long press; returning false keeps the
            // down from being intercepted, so the later events reach onInterceptTouchEvent too.
            return false;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (childView != null) {
                if (!childView.onTouchEvent(event)) {
                    listener.onItemClick(childView, childViewPosition);
                } else {
                    Log.v("RICL:onSingleTapUp()","Event already consumed");
                }
            }
            // This true result is what makes onInterceptTouchEvent claim the up event when a child
            // lies under it.
            return true;
        }
        @Override
        public void onLongPress(MotionEvent event) {
            // The detector fires a long press on a timer rather than on a new touch. It therefore
            // uses whatever child the latest intercepted event recorded.
            if (childView != null) {
                if (!childView.onTouchEvent(event)) {
                    listener.onItemLongPress(childView, childViewPosition);
                } else {
                    Log.v("RICL:onLongPress()","Event already consumed");
                }
            }
        }
    }
}
