/*
 * Builds one serializable profile section from a server response, choosing its kind from the type
 * string and, for list kinds, filling the item list through the matching parser. The constructor
 * does all the work and there are no setters; getItems() and getScrollPosition() hand out the held
 * objects themselves, so changes made through them stay with this section. Items are stored as
 * plain Objects, so callers must cast them according to getType().
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.helpers.parsers.BoardsParser;
import ro.dornevik.main.helpers.parsers.EventsListParser;
import ro.dornevik.main.helpers.parsers.OffersParser;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;

public class ProfileSection implements Serializable {
    private static final long serialVersionUID = 1214801188893605897L;

    private Gallery gallery;
    private String url;
    private SectionType type;
    private InfoField action;

    private String name;
    private String caption;
    private String description;

    /**
     * A fresh position is created for each section and returned by reference, so whatever a caller
     * stores in it belongs to this section alone.
     */
    private ICLinearLayoutManager.ScrollPosition scrollPosition = new ICLinearLayoutManager.ScrollPosition();
    /**
     * Holds offers, events, places or boards depending on the type, and stays empty for content,
     * gallery, link and video sections.
     */
    private ArrayList<Object> items = new ArrayList<>();

    public enum SectionType { CONTENT, OFFER_LIST, PHOTO_GALLERY, EVENT_LIST, PLACE_LIST, BOARD_LIST, LINK, YOUTUBE_VIDEO };

    public ProfileSection(JSONObject json) {
        // Extract data from the server response
        JSONObject sectionJSON = json.optJSONObject("profile_section");
        // The input must wrap the section under profile_section, or sectionJSON is null and this
        // line throws. A missing or empty gallery array leaves gallery null.
        JSONArray galleryArray = sectionJSON.optJSONArray("gallery");
        if (galleryArray != null && galleryArray.length() > 0)
            gallery = new Gallery(galleryArray);

        JSONObject actionJSON = sectionJSON.optJSONObject("action");
        if (actionJSON != null)
            action = new InfoField(actionJSON);

        url = sectionJSON.optString("url");

        // Any type string not listed below, including a missing one, falls back to CONTENT, so
        // "photo_gallery" gives PHOTO_GALLERY while "video" gives CONTENT.
        String type_name = sectionJSON.optString("type");
        if (type_name.equals("offer_list"))
            type = SectionType.OFFER_LIST;
        else if (type_name.equals("photo_gallery"))
            type = SectionType.PHOTO_GALLERY;
        else if (type_name.equals("event_list"))
            type = SectionType.EVENT_LIST;
        else if (type_name.equals("place_list"))
            type = SectionType.PLACE_LIST;
        else if (type_name.equals("board_list"))
            type = SectionType.BOARD_LIST;
        else if (type_name.equals("link"))
            type = SectionType.LINK;
        else if (type_name.equals("youtube_video"))
            type = SectionType.YOUTUBE_VIDEO;
        else
            type = SectionType.CONTENT;

        name = sectionJSON.optString("name");
        caption = sectionJSON.optString("caption");
        description = sectionJSON.optString("description");

        // The chain above always sets type, so the switch never sees null. Each list parser reads
        // the same section object, and its results are appended to items.
        switch (type) {
            case CONTENT:
            case PHOTO_GALLERY:
            case LINK:
            case YOUTUBE_VIDEO:
                // Nothing to do for these
                break;
            case OFFER_LIST:
                // Parse the offers
                items.addAll(new OffersParser(sectionJSON).getOffers());
                break;
            case EVENT_LIST:
                items.addAll(new EventsListParser(sectionJSON, null).getItems());
                break;
            case PLACE_LIST:
                items.addAll(new PlacesParser(sectionJSON).getItems());
                break;
            case BOARD_LIST:
                items.addAll(new BoardsParser(sectionJSON).getBoards());
        }
    }

    public SectionType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public InfoField getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }

    public ICLinearLayoutManager.ScrollPosition getScrollPosition() {
        return scrollPosition;
    }
}
