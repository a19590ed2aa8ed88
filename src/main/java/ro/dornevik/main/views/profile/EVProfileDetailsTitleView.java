/*
 * Renders the profile details title bar: a title in the navigation bar colours, plus two action
 * buttons, edit and done, drawn with the app's default icons. Callers switch between the buttons
 * with showEditButton, showDoneButton and hideButtons. The constructor hides neither button.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;

public class EVProfileDetailsTitleView extends RelativeLayout {

    private ICTextView title;
    private EVActionBarButton editButton;
    private EVActionBarButton doneButton;

    public EVProfileDetailsTitleView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.profile_details_title, this);

        // The nav bar item colour is used for the title text and for both button icons, so all
        // three match.
        int buttonColor = getResources().getColor(R.color.nav_bar_items_color);

        setBackgroundColor(getResources().getColor(R.color.nav_bar_bg_color));

        title = (ICTextView)findViewById(R.id.title);
        title.setTextColor(buttonColor);

        editButton = (EVActionBarButton)findViewById(R.id.edit);
        editButton.apply(AppDefaults.actionBarButtons.getEditIcon(), buttonColor);

        doneButton = (EVActionBarButton)findViewById(R.id.done);
        doneButton.apply(AppDefaults.actionBarButtons.getDoneIcon(), buttonColor);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Showing one button hides the other and replaces the shown button's action. After any of the
     * three methods, at most one button is visible.
     */
    public void showEditButton(Runnable onClick) {
        doneButton.setVisibility(GONE);
        editButton.setAction(onClick);
        editButton.setVisibility(VISIBLE);
    }

    public void showDoneButton(Runnable onClick) {
        editButton.setVisibility(GONE);
        doneButton.setAction(onClick);
        doneButton.setVisibility(VISIBLE);
    }

    public void hideButtons() {
        editButton.setVisibility(GONE);
        doneButton.setVisibility(GONE);
    }
}
