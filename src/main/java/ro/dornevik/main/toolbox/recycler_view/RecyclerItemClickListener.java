/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks that carry the
 * touched child view and its adapter position. Events pass through onInterceptTouchEvent into a
 * GestureDetector. The detector reports taps back through its return value and long presses
 * through onLongPress.
 */
package ro.dornevik.main.toolbox.recycler_view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
{
	public interface OnItemClickListener
	{
		public void onItemClick(View view, int position);
		public void onItemLongClick(View view, int position);
	}

    private GestureDetector gestureDetector;
    private OnItemClickListener listener;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true is what makes gestureDetector.onTouchEvent report a completed
                // single tap. The up that ends a long press is not reported this way, so a long
                // press does not also count as a click.
                return true;
            }

            @Override
			public void onLongPress(MotionEvent e) {
				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if(child != null && RecyclerItemClickListener.this.listener != null)
					RecyclerItemClickListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
			}
        });
    }

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
	{
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector is fed only when a child is under the finger and a listener is set, because
        // the && stops evaluating before onTouchEvent otherwise.
        if(childView != null && listener != null && gestureDetector.onTouchEvent(e))
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));

		// Always returns false, so the RecyclerView keeps scrolling normally and children still
		// receive their touches.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e)
	{
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
	{
	}
}
