/*
 * Dialog body for picking a phone number: inflates its layout into this LinearLayout in the
 * constructor and exposes the contained ListView, so the caller supplies the adapter and any item
 * click handling.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.dornevik.android.explorero.R;

public class EVDialogPickPhoneNumberView extends LinearLayout
{
    private ListView listView;

    public EVDialogPickPhoneNumberView(Context context)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_pick_phone_number, this);

        listView = (ListView)findViewById(R.id.list_view);
    }

    public ListView getListView()
    {
        return listView;
    }
}
