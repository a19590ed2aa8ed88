/*
 * Common view of a country or city: numeric id, display name, and location.
 */
package ro.dornevik.main.models.location;

import ro.dornevik.main.models.api.Place3;

public interface LocatedItem {
    int getId();
    String getName();
    Place3 getLocation();
}
