/*
 * Binds a ProfileSection's name and description into the title and description text of an
 * EVBrandDescriptionView, creating a new view only when none is passed in for reuse.
 */
package ro.dornevik.main.controllers.brand;

import android.content.Context;
import android.view.View;

import ro.dornevik.main.models.api.ProfileSection;
import ro.dornevik.main.views.place.brand.EVBrandDescriptionView;

public class BrandDescriptionBuilder {
    /**
     * A non-null convertView is cast straight to EVBrandDescriptionView, so only views built here
     * may be passed back in.
     */
    public View buildDescriptionView(View convertView, Object o, Context context) {
        ProfileSection section = (ProfileSection) o;

        EVBrandDescriptionView descriptionView;
        if (convertView == null) {
            descriptionView = new EVBrandDescriptionView(context);
        } else {
            descriptionView = (EVBrandDescriptionView) convertView;
        }

        descriptionView.getTitle().setText(section.getName());
        descriptionView.getDescription().setText(section.getDescription());

        return descriptionView;
    }
}
