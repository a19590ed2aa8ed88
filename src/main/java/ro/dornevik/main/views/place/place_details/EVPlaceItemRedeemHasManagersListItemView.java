/*
 * List item for a place manager, showing a round avatar and a name. The constructor inflates the
 * layout and gives the logo a circular background. bind loads the avatar URL into the logo and
 * writes the first and last name on two lines.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceItemRedeemHasManagersListItemView extends LinearLayout
{
    private ICSimpleDraweeView logo;
    private ICTextView name;

    public EVPlaceItemRedeemHasManagersListItemView(final Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.fragment_place_item_redeem_has_managers_list_item, this);
        logo = (ICSimpleDraweeView) findViewById(R.id.logo);
        name = (ICTextView) findViewById(R.id.name);

        // Converts 2 dp to pixels for the circle border; at density 2.0 that is 4 px.
        int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        DrawableHelper.setCircleBackground(logo, borderWidth, getResources().getColor(R.color.ev_place_section_background));
    }

    public void bind(final UserProfile userProfile)
    {
        logo.setImageURI(Uri.parse(userProfile.getAvatarUrl()));
        // A newline joins the two names, so the first and last name sit on separate lines.
        name.setText(userProfile.getFirstName() + "\n" + userProfile.getLastName());
    }
}
