/*
 * Turns an inflated layout's root view into its typed binding object. A static table maps each
 * supported layout resource id to a small index from 1 to 18. The single-view getDataBinder looks
 * up that index, requires the view to carry a tag, and checks the tag against the one string
 * expected for that layout before building the matching binding class. Layouts absent from the
 * table produce null rather than an error, while a known layout with a wrong tag throws. The array
 * overload and collectDependencies complete the mapper contract, the latter naming one further
 * mapper.
 */
package ro.dornevik.main;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.databinding.CityCardCoverTitleBindingImpl;
import ro.dornevik.main.databinding.ChangeAvatarDialogBindingImpl;
import ro.dornevik.main.databinding.DialogAddEventChooseHostBindingImpl;
import ro.dornevik.main.databinding.EventsDateBarListItemBindingImpl;
import ro.dornevik.main.databinding.EventsGenericListItemBindingImpl;
import ro.dornevik.main.databinding.FragmentCityCardProfilesHeaderListItemBindingImpl;
import ro.dornevik.main.databinding.FragmentCitySectionBindingImpl;
import ro.dornevik.main.databinding.FragmentIncidentNewBindingImpl;
import ro.dornevik.main.databinding.FragmentIncidentNewDeleteImageBindingImpl;
import ro.dornevik.main.databinding.OfflineEventVerticalItemBindingImpl;
import ro.dornevik.main.databinding.OfflinePlaceHorizontalItemBindingImpl;
import ro.dornevik.main.databinding.OfflineSectionTitleBindingImpl;
import ro.dornevik.main.databinding.OfflineSeeAllBindingImpl;
import ro.dornevik.main.databinding.PopupLocationTagsBindingImpl;
import ro.dornevik.main.databinding.PrivacyPolicyAlertDialogBindingImpl;
import ro.dornevik.main.databinding.ProfileOfflineEventBindingImpl;
import ro.dornevik.main.databinding.ProfileOfflinePlaceBindingImpl;
import ro.dornevik.main.databinding.ReportChooseSourceDialogBindingImpl;

/**
 * Holds no instance state; all lookups go through the shared static table, so one instance behaves
 * like any other.
 */
public class DataBinderMapperImpl extends android.databinding.DataBinderMapper {

  /**
   * Initial capacity 18 matches the number of puts below; SparseIntArray grows if more are added,
   * so the number is only a sizing hint.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(18);

  static {
    // Each index must be unique and must match a case label in the switch of
    // getDataBinder(DataBindingComponent, View, int). A new layout needs both a put here and a case
    // there, or it silently maps to null.
    layoutIds.put(R.layout.dialog_add_event_choose_host, 1);
    // Binding class names do not always follow the layout name (this one pairs with
    // ChangeAvatarDialogBindingImpl), so when editing an entry, check the case body rather than
    // guessing the class from the layout.
    layoutIds.put(R.layout.dialog_change_avatar, 2);
    layoutIds.put(R.layout.dialog_report_choose_source, 3);
    layoutIds.put(R.layout.ev_events_generic_list_item, 4);
    layoutIds.put(R.layout.ev_fragment_events_date_bar_list_item, 5);
    layoutIds.put(R.layout.ev_fragment_offline_home_item_events_vertical_item, 6);
    layoutIds.put(R.layout.ev_fragment_offline_home_item_places_horizontal_list_item, 7);
    layoutIds.put(R.layout.ev_fragment_offline_home_item_section_title, 8);
    layoutIds.put(R.layout.ev_fragment_offline_home_item_see_all, 9);
    layoutIds.put(R.layout.ev_fragment_profile_item_offline_event, 10);
    layoutIds.put(R.layout.ev_fragment_profile_item_offline_place, 11);
    layoutIds.put(R.layout.ev_popup_location_tags, 12);
    layoutIds.put(R.layout.fragment_city_card_cover_title, 13);
    layoutIds.put(R.layout.fragment_city_card_profiles_header_list_item, 14);
    layoutIds.put(R.layout.fragment_city_card_section, 15);
    layoutIds.put(R.layout.fragment_incident_new, 16);
    layoutIds.put(R.layout.fragment_incident_new_delete_image, 17);
    layoutIds.put(R.layout.privacy_policy_alert_dialog, 18);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, and no index here is 0, so 0 means the
    // layout is not handled; for example a fragment_incident_new id gives 16, any unlisted layout
    // id gives 0 and falls through to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known, so views from unrelated layouts never hit
      // the missing-tag exception.
      final Object tag = view.getTag();
      if(tag == null) {
        // An untagged view of a known layout is a hard failure, not a null result, so callers
        // cannot mistake it for an unsupported layout.
        throw new RuntimeException("view must have a tag");
      }
      // Only the indices 1 to 18 put in the static block reach this switch; an index without a
      // case label would skip every branch and return null.
      switch(localizedLayoutId) {
        case  1: {
          // The tag must equal this exact string; a view inflated from a different layout but
          // passed with this layout id fails the comparison and throws instead of returning a
          // binding built on the wrong view tree.
          if ("layout/dialog_add_event_choose_host_0".equals(tag)) {
            return new DialogAddEventChooseHostBindingImpl(bindingComponent, view);
          }
          // The received tag is included in the message so a mismatch can be traced to the layout
          // that was actually inflated.
          throw new IllegalArgumentException("The tag for dialog_add_event_choose_host is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/dialog_change_avatar_0".equals(tag)) {
            return new ChangeAvatarDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_change_avatar is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/dialog_report_choose_source_0".equals(tag)) {
            return new ReportChooseSourceDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_report_choose_source is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/ev_events_generic_list_item_0".equals(tag)) {
            return new EventsGenericListItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for ev_events_generic_list_item is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/ev_fragment_events_date_bar_list_item_0".equals(tag)) {
            return new EventsDateBarListItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_events_date_bar_list_item is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/ev_fragment_offline_home_item_events_vertical_item_0".equals(tag)) {
            return new OfflineEventVerticalItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_offline_home_item_events_vertical_item is invalid. Received: " + tag);
        }
        case  7: {
          // Tag strings and exception texts repeat the layout name, so renaming a layout file
          // means updating the put, the tag string and the message together.
          if ("layout/ev_fragment_offline_home_item_places_horizontal_list_item_0".equals(tag)) {
            return new OfflinePlaceHorizontalItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_offline_home_item_places_horizontal_list_item is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/ev_fragment_offline_home_item_section_title_0".equals(tag)) {
            return new OfflineSectionTitleBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_offline_home_item_section_title is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/ev_fragment_offline_home_item_see_all_0".equals(tag)) {
            return new OfflineSeeAllBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_offline_home_item_see_all is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/ev_fragment_profile_item_offline_event_0".equals(tag)) {
            return new ProfileOfflineEventBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_profile_item_offline_event is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/ev_fragment_profile_item_offline_place_0".equals(tag)) {
            return new ProfileOfflinePlaceBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for ev_fragment_profile_item_offline_place is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/ev_popup_location_tags_0".equals(tag)) {
            return new PopupLocationTagsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for ev_popup_location_tags is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_city_card_cover_title_0".equals(tag)) {
            return new CityCardCoverTitleBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_city_card_cover_title is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_city_card_profiles_header_list_item_0".equals(tag)) {
            return new FragmentCityCardProfilesHeaderListItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_city_card_profiles_header_list_item is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/fragment_city_card_section_0".equals(tag)) {
            return new FragmentCitySectionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_city_card_section is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/fragment_incident_new_0".equals(tag)) {
            // Each case pairs one layout with one binding class; reusing a binding class for a
            // second layout would require its own put, case and tag string.
            return new FragmentIncidentNewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_incident_new is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/fragment_incident_new_delete_image_0".equals(tag)) {
            return new FragmentIncidentNewDeleteImageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_incident_new_delete_image is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/privacy_policy_alert_dialog_0".equals(tag)) {
            return new PrivacyPolicyAlertDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for privacy_policy_alert_dialog is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts missing from the table; a known layout always either returns a
    // binding or throws above.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same table as the single-view overload, so a known layout still demands a tag on
    // the first view.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // No case handles the array form for any layout in the table, so every call that passes the
    // tag check also ends with null.
    return null;
  }

  @Override
  public List<android.databinding.DataBinderMapper> collectDependencies() {
    // Capacity 1 fits the single dependency added below.
    ArrayList<android.databinding.DataBinderMapper> result = new ArrayList<android.databinding.DataBinderMapper>(1);
    // Names the base-adapters mapper as this mapper's one dependency; adding more mappers means
    // adding more entries to this list.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
