/*
 * Orders model DateRange items by start instant. It parses each startAt into a SmartDate on every
 * comparison and compares the resulting Dates.
 */
package ro.dornevik.main.helpers.date;

import java.io.Serializable;
import java.util.Comparator;

import ro.dornevik.main.models.DateRange;

public class EventStartComparator implements Serializable, Comparator {

    private static final long serialVersionUID = -3499116029017816357L;

    @Override
    public int compare(Object i1, Object i2) {
        // Raw Comparator: both arguments must be model DateRange objects, or the casts fail.
        return compareByStart((DateRange)i1, (DateRange)i2);
    }

    public int compareByStart(DateRange i1, DateRange i2) {

        SmartDate d1 = new SmartDate(i1.getStartAt());
        SmartDate d2 = new SmartDate(i2.getStartAt());

        return d1.getDate().compareTo(d2.getDate());
    }
}
