/*
 * Lists a contact group's entries in a picker dialog. Each row shows a white-tinted icon for the
 * entry's kind, plus the entry's name. The entries are read from the contact group on every count
 * and item call, so the rows follow the group's current list.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.api.ContactEntry;
import ro.dornevik.main.models.api.ContactGroup;
import ro.dornevik.main.views.EVDialogPickPhoneNumberListItemView;

public class PhoneNumberAdapter extends BaseAdapter {
    private Context context;
    private ContactGroup contact;

    public PhoneNumberAdapter(Context context,
                              ContactGroup contact) {
        this.context = context;
        this.contact = contact;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EVDialogPickPhoneNumberListItemView entry;

        if (convertView == null) {
            entry = new EVDialogPickPhoneNumberListItemView(this.context);
        } else {
            entry = (EVDialogPickPhoneNumberListItemView) convertView;
        }

        ContactEntry contactObj = (ContactEntry) getItem(position);
        // The same white colour is used for every icon.
        int textColor = context.getResources().getColor(android.R.color.white);

        // Phone, web and app-link entries each get their own icon; any other type leaves the image
        // view untouched.
        switch (contactObj.getType()) {
            case PHONE:
                entry.getImage().setImageDrawable(
                        DrawableTinter.tint(R.drawable.action_icon_phone, textColor));
                break;
            case WEB:
                entry.getImage().setImageDrawable(
                        DrawableTinter.tint(R.drawable.action_icon_web, textColor));
                break;
            case APP_LINK:
                entry.getImage().setImageDrawable(
                        DrawableTinter.tint(R.drawable.action_icon_app_link, textColor));
                break;
            default:
                break;
        }

        // The name is set for every entry type.
        entry.getTextView().setText(contactObj.getName());

        return entry;
    }

    @Override
    public int getCount() {
        // Read from the group each time, not copied in the constructor.
        return contact.getEntries().size();
    }

    @Override
    public Object getItem(int position) {
        return contact.getEntries().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
