package ro.dornevik.main.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.ICTextView;

/**
 * Row view for the phone number picker. The layout is inflated into this LinearLayout, so this
 * view is the row root.
 */
public class EVDialogPickPhoneNumberListItemView extends LinearLayout
{
    private ICTextView textView;
    private ImageView image;

    public EVDialogPickPhoneNumberListItemView(Context context)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_pick_phone_number_list_item, this);

        textView = (ICTextView)findViewById(R.id.text_view);
        // Uses the id constant from R. The inflated layout must contain a view with
        // that id, or the field is null.
        image = (ImageView)findViewById(R.id.image);
    }

    public ICTextView getTextView()
    {
        return textView;
    }

    public ImageView getImage()
    {
        return image;
    }
}
