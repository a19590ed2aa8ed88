/*
 * Title view holding one action bar button with the add-to-collection icon, centred in a
 * RelativeLayout and as tall as its parent; setCollectionButtonClickAction hands the action
 * straight to that button.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.widget.RelativeLayout;

import ro.dornevik.main.AppDefaults;

public class EVAddToCollectionTitleView extends RelativeLayout
{
    private EVActionBarButton button;

    public EVAddToCollectionTitleView(Context context)
    {
        super(context);

        button = new EVActionBarButton(context);
        button.apply(AppDefaults.ActionButtonIcons.addToCollection());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(button, params);
    }

    public void setCollectionButtonClickAction(Runnable action)
    {
        button.setAction(action);
    }
}
