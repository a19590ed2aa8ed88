/*
 * Adds a fixed gap after each item of a linear list except the last. The gap goes below items in
 * vertical lists and to the right of items in horizontal ones.
 */
package ro.dornevik.main.toolbox.recycler_view;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int orientation;
    
    public SpaceItemDecoration(int orientation, int spacing) {
        this.spacing = spacing;
        setOrientation(orientation);
    }
    
    private void setOrientation(int orientation) {
        if(orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
    
	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		// With three items and a spacing of 8, positions 0 and 1 get 8 pixels and position 2 gets
		// none, giving 16 pixels of gap in total.
		if(itemPosition < parent.getAdapter().getItemCount() - 1) {
			if(orientation == LinearLayoutManager.VERTICAL)
				outRect.set(0, 0, 0, spacing);
			else
				outRect.set(0, 0, spacing, 0);
		}
	}
}
