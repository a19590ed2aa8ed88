/*
 * Checks how FilterSet turns selected filter options into query text and display labels, and that
 * the text is rebuilt through setFilters after options change. Both tests parse the same FILTERS
 * JSON.
 */
package ro.dornevik.main.models.filter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class FilterSetTest {
    /**
     * Three filters, one with no options, plus one sort; options A, B and X start selected.
     */
    private static final String FILTERS = "{\"filters\":["
            + "{\"name\":\"City\",\"key\":\"city zone\",\"options\":[{\"name\":\"A\",\"filter\":\"a\",\"selected\":true},"
            + "{\"name\":\"B\",\"filter\":\"b\",\"selected\":true},{\"name\":\"C\",\"filter\":\"c\"}]},"
            + "{\"name\":\"Empty\",\"key\":\"none\"},"
            + "{\"name\":\"Type\",\"key\":\"type\",\"options\":[{\"name\":\"X\",\"filter\":\"x\",\"selected\":true}]}],"
            + "\"sorts\":[{\"name\":\"Near\",\"key\":\"distance\"}]}";

    @Test
    public void selectedOptionsMakeTheQueryTextAndLabels() throws Exception {
        FilterSet set = new FilterSet(new JSONObject(FILTERS));
        assertEquals(3, set.getFilters().size());
        assertEquals(1, set.getSorts().size());
        // The key is form-encoded ("city zone" becomes "city+zone"), an encoded space precedes the
        // values, selected values are joined by an encoded "|", filters are joined by commas, and
        // the optionless filter adds nothing.
        assertEquals("city+zone%20a%7Cb,type%20x", set.getFiltersUrlText());
        assertEquals(Arrays.asList("A", "B", "X"), set.getFiltersToDisplay());
    }

    @Test
    public void settingFiltersRebuildsTheText() throws Exception {
        FilterSet set = new FilterSet(new JSONObject(FILTERS));
        set.getFilters().get(0).getOptions().get(0).setSelected(false);
        // After an option changes, passing the list back through setFilters rebuilds the text.
        set.setFilters(set.getFilters());
        assertEquals("city+zone%20b,type%20x", set.getFiltersUrlText());
        set.getFilters().get(2).getOptions().get(0).setSelected(false);
        set.setFilters(set.getFilters());
        // A filter with no selected options drops out of the text entirely.
        assertEquals("city+zone%20b", set.getFiltersUrlText());
    }
}
