/*
 * A ViewPager that remembers whether a child has blocked touch interception and, for multi-finger
 * events, lifts that block just while the event is dispatched. It also absorbs two exception types
 * from interception, answering false so the event goes on to the children.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ICGalleryViewPager extends ViewPager {
	private boolean	disallowIntercept = false;

	public ICGalleryViewPager(Context context) {
		super(context);
	}
	
	public ICGalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean isDisallowed) {
		disallowIntercept = isDisallowed;
		super.requestDisallowInterceptTouchEvent(isDisallowed);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When several pointers are down, the pager may intercept during this one dispatch; the
		// block is then put back, and both calls also update the flag through the override.
		if (event.getPointerCount() > 1 && disallowIntercept) {
			requestDisallowInterceptTouchEvent(false);
			boolean handled = super.dispatchTouchEvent(event);
			requestDisallowInterceptTouchEvent(true);
			return handled;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		// On either caught exception, returning false leaves the event with the children.
		try{
			return super.onInterceptTouchEvent(event);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return false;
	}
	

}
