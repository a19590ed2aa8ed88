/*
 * Inflates every bound layout of the app through the generated binding classes and checks what
 * each binding hands back, then binds one event row and reads its texts. For each binding the test
 * checks that it is the generated Impl subclass, that the root view carries the binding as its tag
 * and that every public View field is filled, and then runs executePendingBindings with no
 * variables set. The row test sets an Event2 built from JSON and compares the visible texts,
 * gathered in layout order by collectTexts, with the expected list.
 */
package ro.dornevik.main.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.helpers.SharedRulesTest;
import ro.dornevik.main.models.api.Event2;

/**
 * The bound layouts, inflated as the app inflates them: through DataBindingUtil and the app's DataBinderMapperImpl.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void everyBoundLayoutGivesItsBindingWithAllItsViews() throws Exception {
        // A started activity gives the inflater a themed context for the layouts.
        Activity activity = Robolectric.setupActivity(Activity.class);
        LayoutInflater in = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);
        // Each class is inflated through the inflate overload it offers: some take a parent and
        // attach-flag, others only the inflater.
        ViewDataBinding[] bindings = {
                ChangeAvatarDialogBinding.inflate(in), CityCardCoverTitleBinding.inflate(in, parent, false),
                DialogAddEventChooseHostBinding.inflate(in), EventsDateBarListItemBinding.inflate(in, parent, false),
                EventsGenericListItemBinding.inflate(in, parent, false), FragmentCityCardProfilesHeaderListItemBinding.inflate(in, parent, false),
                FragmentCitySectionBinding.inflate(in, parent, false), FragmentIncidentNewBinding.inflate(in, parent, false),
                FragmentIncidentNewDeleteImageBinding.inflate(in), OfflineEventVerticalItemBinding.inflate(in, parent, false),
                OfflinePlaceHorizontalItemBinding.inflate(in, parent, false), OfflineSectionTitleBinding.inflate(in, parent, false),
                OfflineSeeAllBinding.inflate(in, parent, false), PopupLocationTagsBinding.inflate(in),
                PrivacyPolicyAlertDialogBinding.inflate(in, null), ProfileOfflineEventBinding.inflate(in, parent, false),
                ProfileOfflinePlaceBinding.inflate(in, parent, false), ReportChooseSourceDialogBinding.inflate(in)};
        for (ViewDataBinding binding : bindings) {
            // The generated class is an Impl subclass of the abstract binding, which declares the
            // view fields.
            Class<?> type = binding.getClass().getSuperclass();
            assertEquals(type.getName() + "Impl", binding.getClass().getName());
            // The binding is stored as the root's tag, which is how a view is mapped back to its
            // binding.
            assertSame(binding, binding.getRoot().getTag());
            // getFields returns only public fields, including those inherited, and each one of
            // View type has to be set.
            for (Field field : type.getFields()) {
                if (View.class.isAssignableFrom(field.getType())) {
                    assertNotNull(type.getSimpleName() + "." + field.getName(), field.get(binding));
                }
            }
            // Binding with no variables set has to run without throwing.
            binding.executePendingBindings();
        }
    }

    @Test
    public void anEventRowShowsTheEvent() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EventsGenericListItemBinding row = EventsGenericListItemBinding.inflate(LayoutInflater.from(activity), new FrameLayout(activity), false);
        // The start and end fall in different months, so the row shows both days and both month
        // labels.
        Event2 event = new Event2(new JSONObject("{\"id\":201,\"name\":\"Jazz Night\",\"event_type_name_label\":\"Concerts\","
                + "\"start_at\":\"" + SharedRulesTest.api(LocalDateTime.of(2031, 3, 30, 10, 0)) + "\",\"end_at\":\""
                + SharedRulesTest.api(LocalDateTime.of(2031, 4, 2, 12, 0)) + "\",\"subevents_count\":2,"
                + "\"host\":{\"id\":\"901\",\"name\":\"Sala Palatului\"},\"badge\":{\"label\":\"New\",\"icon\":\"\"},\"cover\":{\"ratio\":1.5}}"));
        row.setEvent(event);
        row.executePendingBindings();
        List<String> texts = new ArrayList<>();
        collectTexts(row.getRoot(), texts);
        // The days come out as "30 - 02" and the months as "MAR" and "APR" spaced apart, the type
        // label in capitals, and subevents_count 2 as "2 more events"; the date line is whatever
        // getDateText gives.
        assertEquals(Arrays.asList("New", "30 - 02", "MAR      APR", "Jazz Night", "CONCERTS", event.getDateText(),
                "Sala Palatului", "2 more events", ""), texts);
    }

    /** The texts of the visible text views, in the layout's order. */
    private static void collectTexts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE ends the walk there, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView is a leaf here: it is recorded and not searched further.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
