/*
 * Groups date ranges by calendar day for display. Each TagSelection is keyed by the formatted
 * start day, labelled with the month name, and collects one "start - end" time string per range.
 * Groups appear in the order in which their first range is met.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.DateRange;
import ro.dornevik.main.models.TagSelection;

public class ListingGrouper {

	private ArrayList<TagSelection> groups;
	
	public ListingGrouper (ArrayList<DateRange> listings) {
		groups = new ArrayList<TagSelection>();
		groupListings(listings);
	}
	
	public void groupListings(ArrayList<DateRange> listings) {
		
		if (listings != null && listings.size() > 0) {

			for (int i = 0; i < listings.size(); i++) {

                SmartDate startAt = new SmartDate(listings.get(i).getStartAt());
                SmartDate endAt   = new SmartDate(listings.get(i).getEndAt());

                String day        = startAt.formatDay();
                String month      = startAt.formatMonthName();
                String time       = startAt.formatTime() + " - " + endAt.formatTime();

				// Index of the existing group with the same day and month, or -1 if there is none.
				// A group is only added when nothing matches, so at most one group can match.
				int G = -1;

				for (int j = 0; j < groups.size(); j++) {
				    
					TagSelection cur = groups.get(j);
					
					if (cur.getKey().compareToIgnoreCase(day) == 0 && cur.getLabel().compareToIgnoreCase(month) == 0) {
					    G = j;
					}
				}

				if (G == -1) {
					TagSelection selection = new TagSelection();
					selection.setKey(day);
					selection.setLabel(month);
					selection.addItem(time);
					groups.add(selection);
				} else {
                    groups.get(G).addItem(time);
                }

			}
		}
	}
	
	public ArrayList<TagSelection> getGroups() {
		return groups;
	}
}
