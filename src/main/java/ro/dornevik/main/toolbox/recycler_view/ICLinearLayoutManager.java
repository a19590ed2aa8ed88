/*
 * Adds a way to capture a horizontal list's scroll position into a serializable object and to
 * scroll back to it later.
 */
package ro.dornevik.main.toolbox.recycler_view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.io.Serializable;

public class ICLinearLayoutManager extends LinearLayoutManager {

	public ICLinearLayoutManager(Context context, int orientation,
			boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

    public static class ScrollPosition implements Serializable {
        private static final long serialVersionUID = -2470064463236933110L;
        private int savedPosition = -1;
        private int savedOffset = -1;

        public void saveState(ICLinearLayoutManager layoutManager){
            savedPosition = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleChild = layoutManager.getChildAt(0);
            // The offset is the first child's left edge measured from the left padding: a left
            // edge of 24 with padding 16 gives 8. It is 0 when no child is laid out.
            savedOffset = firstVisibleChild != null ? (firstVisibleChild.getLeft() - layoutManager.getPaddingLeft()) : 0;
        }
    }
	
	public void restoreState(ICLinearLayoutManager.ScrollPosition state) {
        if (state == null) return;
		// Both values still at -1 means saveState never ran, so nothing is scrolled.
		if(state.savedOffset != -1 || state.savedPosition != -1) {
			scrollToPositionWithOffset(state.savedPosition, state.savedOffset);
		}
	}
}
