/*
 * Checks the incident readers in plain JUnit: IncidentReport with its status, gallery and
 * messages, the parseIncidents list reader, and the category reader. The incident helper builds
 * one incident's JSON from an id, a status type and raw gallery and message arrays, so each case
 * varies only those parts. Expected status images are compared against the app's R.drawable ids.
 */
package ro.dornevik.main.models.incidents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;
import org.junit.Test;

import ro.dornevik.main.models.incidents.IncidentResponse.Asset.FileType;
import ro.dornevik.main.models.incidents.IncidentResponse.ResponseType;

/**
 * The incident parsers on the incidents stand-in's JSON shapes.
 */
public class IncidentsTest {

    private static String incident(int id, String status, String gallery, String messages) {
        // Every incident gets summary "S" plus its id, a status named N, a user and a location;
        // only the status type, gallery and messages vary.
        return "{\"id\":" + id + ",\"summary\":\"S" + id + "\",\"status\":{\"type\":\"" + status + "\",\"name\":\"N\"},"
                + "\"user\":{\"first_name\":\"Ana\"},\"location\":{\"lat\":44.4,\"long\":26.1},"
                + "\"gallery\":" + gallery + ",\"messages\":" + messages + "}";
    }

    @Test
    public void incidentReadsWrappedOrFlatAndMapsItsStatusGalleryAndReplies() throws Exception {
        // The report is wrapped under an incident key here and flat in the list below, and both
        // forms are read.
        IncidentReport wrapped = new IncidentReport(new JSONObject("{\"incident\":" + incident(7, "solved",
                "[{\"original\":\"a.jpg\",\"thumb\":\"a.jpg\"}]",
                "[{\"employee_response\":{\"message\":\"Fixed\",\"user\":{},\"assets\":[{\"file_type\":\"pdf\",\"file_url\":\"p.pdf\"},"
                        + "{\"file_type\":\"image\",\"file_url\":\"i.jpg\"},{\"file_type\":\"doc\",\"file_url\":\"d.doc\"}]}},"
                        + "{\"user_response\":{\"message\":\"Thanks\",\"user\":{}}}]") + "}"));
        assertEquals(7, wrapped.getId());
        assertEquals(1, wrapped.getGallery().getLargeImages().size());
        // A solved status maps to its own marker and badge images.
        assertEquals(R.drawable.incident_marker_solved, wrapped.getStatus().getMarkerResId());
        assertEquals(R.drawable.incident_status_badge_solved, wrapped.getStatus().getBadgeResId());
        IncidentResponse reply = wrapped.getMessages().get(0);
        // The message's outer key, employee_response or user_response, sets its type.
        assertEquals(ResponseType.EMPLOYEE_RESPONSE, reply.getType());
        // An asset's file_type picks its kind: pdf and image are known, and any other value such
        // as doc becomes UNKNOWN.
        assertEquals(FileType.PDF, reply.getAssets().get(0).getType());
        assertEquals(FileType.IMAGE, reply.getAssets().get(1).getType());
        assertEquals(FileType.UNKNOWN, reply.getAssets().get(2).getType());
        assertEquals(ResponseType.USER_RESPONSE, wrapped.getMessages().get(1).getType());
        assertEquals("Thanks", wrapped.getMessages().get(1).getMessage());

        List<IncidentReport> list = IncidentReport.parseIncidents(new JSONObject("{\"incidents\":["
                + incident(8, "in_progress", "[]", "[]") + "," + incident(9, "rejected", "[]", "[]") + "]}"));
        assertEquals("S8", list.get(0).getSummary());
        // An empty gallery array reads as no gallery, not an empty one.
        assertNull(list.get(0).getGallery());
        assertEquals(R.drawable.incident_marker_big_in_progress, list.get(0).getStatus().getBigMarkerResId());
        // A rejected incident is shown with the pending marker and badge.
        assertEquals(R.drawable.incident_marker_pending, list.get(1).getStatus().getMarkerResId());
        assertEquals(R.drawable.incident_status_badge_pending, list.get(1).getStatus().getBadgeResId());
        // A response with no incidents key gives an empty list instead of null or an error.
        assertTrue(IncidentReport.parseIncidents(new JSONObject("{}")).isEmpty());
    }

    @Test
    public void categoriesKeepTheirOrderAndAlwaysHaveASubcategoryList() throws Exception {
        // Categories come in JSON order, and the second has no subcategories key.
        List<EVIncidentCategoryItem> categories = EVIncidentCategoryItem.parseCategories(new JSONObject("{\"categories\":["
                + "{\"key\":\"roads\",\"name\":\"Roads\",\"subcategories\":[{\"key\":\"roads_potholes\",\"name\":\"Potholes\"},"
                + "{\"key\":\"roads_signs\",\"name\":\"Signs\"}]},{\"key\":\"waste\",\"name\":\"Waste\"}]}"));
        assertEquals("Roads", categories.get(0).getName());
        assertEquals("roads_signs", categories.get(0).getSubcategories().get(1).getKey());
        // A missing subcategories key still yields an empty list, not null.
        assertTrue(categories.get(1).getSubcategories().isEmpty());
        assertTrue(EVIncidentCategoryItem.parseCategories(new JSONObject("{}")).isEmpty());
    }
}
