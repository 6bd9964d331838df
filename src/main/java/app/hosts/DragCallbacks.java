/*
 * Callbacks for dragging over list positions; each call also receives a StateChangeListener.
 */
package app.hosts;

import android.graphics.Point;

public interface DragCallbacks {

    boolean onDropAllowed(int position, StateChangeListener stateChangeListener);

    void onDragStateChanged(int position, StateChangeListener stateChangeListener);

    boolean onDragLocation(int position, Point point, StateChangeListener stateChangeListener);
}
