/*
 * Maps the app's resource kinds to and from the lowercase names the API uses, and flags which
 * kinds are syncable. ResourceType lists the kinds. toApiName turns a constant into its wire name
 * with a switch. fromApiName parses a name back through a chain of case-insensitive whole-string
 * tests and falls back to UNKNOWN. isSyncable tests membership in a fixed set. The two name
 * mappings are kept as separate lists, so a new constant needs a case in each, plus an entry in
 * isSyncable if it should count as syncable.
 */
package ro.dornevik.main.helpers;

/**
 * Utility class for working with types of resouces.
 *
 */
public class ResourceTypes {
  /**
   * Returns TRUE only for the seventeen kinds listed below, which are mostly plural collection
   * kinds plus the two group kinds PLACE_GROUP and PAGE_GROUP_DESTINATION_CATEGORY. Every
   * single-item kind, UNKNOWN and a null argument give FALSE, because each test is a plain
   * reference comparison that never dereferences the argument.
   */
  public static Boolean isSyncable(ResourceType type) {
    return (
      type == ResourceType.EVENTS ||
      type == ResourceType.OFFERS ||
      type == ResourceType.PLACES ||
      type == ResourceType.PLACE_CATEGORIES ||
      type == ResourceType.DAILY_MENUS ||
      type == ResourceType.TOUR_ROUTES ||
      type == ResourceType.PLACES_PARKING ||
      type == ResourceType.WEBCAMS ||
      type == ResourceType.BUS_ROUTES ||
      type == ResourceType.PLACE_GROUP ||
      type == ResourceType.TAXIS ||
      type == ResourceType.SERVICES ||
      type == ResourceType.ARTICLES ||
      type == ResourceType.PAGE_DESTINATIONS ||
      type == ResourceType.PAGE_GROUP_DESTINATION_CATEGORY ||
      type == ResourceType.INCIDENTS ||
      type == ResourceType.USER_INCIDENTS
    );
  }

  /**
   * Each constant except UNKNOWN has one wire name in toApiName and a matching test in
   * fromApiName. A constant added here without those cases produces null from toApiName, and its
   * name is never parsed back.
   */
  public enum ResourceType {
    /**
     * This is the fallback from fromApiName for a null or unrecognised name. It has no wire name,
     * so toApiName returns null for it.
     */
    UNKNOWN,
    EVENT_GROUP,
    EVENT,
    EVENTS,
    PLACE,
    PLACES,
    PLACES_PARKING,
    PLACE_MENU,
    PLACE_PRICE_LIST,
    BRAND,
    PLACE_GROUP,
    TAXIS,
    TAXI,
    TOUR_ROUTE,
    TOUR_ROUTES,
    SERVICE,
    SERVICES,
    WEBCAMS,
    WEBCAM,
    OFFERS,
    OFFER,
    DAILY_MENUS,
    DAILY_MENU,
    ARTICLES,
    ARTICLE,
    BUS_ROUTES,
    BUS_ROUTE,
    HOME,
    LEFT_MENU,
    SETTINGS,
    USER_SECTION,
    WEBPAGE,
    WEBPAGE_FULLSCREEN,
    USER,
    USER_PROFILE_COLLECTIONS,
    USER_PROFILE_FOLLOWS,
    USER_PROFILE_OFFERS,
    USER_PROFILE_EVENTS,
    USER_PROFILE_JOBS,
    BOARD,
    BOARDS,
    WEBPAGE_MODAL_SIGNUP,
    PLACE_CATEGORIES,
    LATEST_REVIEWS,
    NOTIFICATIONS,
    PAGE_DESTINATION,
    PAGE_DESTINATIONS,
    PAGE_GROUP_DESTINATION_CATEGORY,
    YOUTUBE_VIDEO,
    ADAPTIVE_MAP,
    ADD_CONTENT_EVENT,
    ADD_CONTENT_PLACE,
    NEW_INCIDENT,
    INCIDENTS,
    INCIDENT,
    USER_INCIDENTS,
    LOGOUT,
    CITY_CARD
  }
  /**
   * Returns the API wire name for a kind. Callers must handle null, because UNKNOWN falls to the
   * default case. Passing null throws a NullPointerException, since Java throws when it switches
   * on a null enum reference.
   */
  public static String toApiName(ResourceType type) {
    switch (type) {
      case EVENT_GROUP:
        return "group_event";
      case EVENT:
        return "event";
      case EVENTS:
        return "events";
      case PLACE:
        return "place";
      case BRAND:
        return "brand";
      case PLACES:
        return "places";
      case PLACE_CATEGORIES:
        return "place_categories";
      // Wire names do not always mirror the constant name: PLACE_GROUP is sent as
      // group_place_category.
      case PLACE_GROUP:
        return "group_place_category";
      // This is the only wire name with a hyphen instead of an underscore, and fromApiName tests
      // for the same spelling.
      case PLACES_PARKING:
        return "parking-map";
      case TAXIS:
        return "taxis";
      case TAXI:
        return "taxi";
      case SERVICES:
        return "services";
      case SERVICE:
        return "service";
      case OFFERS:
        return "offers";
      case OFFER:
        return "offer";
      case DAILY_MENUS:
        return "daily_menus";
      case DAILY_MENU:
        return "daily_menu";
      // The route kinds use the word tourist on the wire, for example TOUR_ROUTES becomes
      // tourist_routes.
      case TOUR_ROUTE:
        return "tourist_route";
      case TOUR_ROUTES:
        return "tourist_routes";
      case WEBCAMS:
        return "webcams";
      case WEBCAM:
        return "webcam";
      case ARTICLES:
        return "articles";
      case ARTICLE:
        return "article";
      case BUS_ROUTES:
        return "bus_routes";
      case BUS_ROUTE:
        return "bus_route";
      case HOME:
        return "home";
      case LEFT_MENU:
        return "left_menu";
      case SETTINGS:
        return "settings";
      case USER_SECTION:
        return "user_section";
      case WEBPAGE:
        return "webpage";
      case WEBPAGE_FULLSCREEN:
        return "webpage_fullscreen";
      // The place menu and price list kinds drop the place prefix on the wire.
      case PLACE_MENU:
        return "menu";
      case PLACE_PRICE_LIST:
        return "price_list";
      case USER_PROFILE_COLLECTIONS:
        return "user_profile_collections";
      case USER:
        return "user";
      case USER_PROFILE_FOLLOWS:
        return "user_profile_follows";
      case USER_PROFILE_OFFERS:
        return "user_profile_offers";
      case USER_PROFILE_EVENTS:
        return "user_profile_events";
      case USER_PROFILE_JOBS:
        return "user_profile_jobs";
      case BOARD:
        return "board";
      case BOARDS:
        return "boards";
      case WEBPAGE_MODAL_SIGNUP:
        return "webpage_modal_signup";
      case LATEST_REVIEWS:
        return "latest_reviews";
      case NOTIFICATIONS:
        return "notifications";
      case PAGE_DESTINATION:
        return "page_destination";
      case PAGE_DESTINATIONS:
        return "page_destinations";
      // The destination category group is sent without the page prefix.
      case PAGE_GROUP_DESTINATION_CATEGORY:
        return "group_destination_category";
      case YOUTUBE_VIDEO:
        return "youtube_video";
      case ADAPTIVE_MAP:
        return "adaptive_map";
      case ADD_CONTENT_EVENT:
        return "add_content_event";
      case ADD_CONTENT_PLACE:
        return "add_content_place";
      case NEW_INCIDENT:
        return "new_incident";
      case INCIDENTS:
        return "incidents";
      case USER_INCIDENTS:
        return "user_incidents";
      case INCIDENT:
        return "incident";
      case LOGOUT:
        return "logout";
      case CITY_CARD:
        return "city_card";
      // Only UNKNOWN reaches this case today.
      default:
        return null;
    }
  }

  /**
   * Parses a wire name by testing it against each known name in turn and returning the first hit.
   * compareToIgnoreCase returns 0 only when the strings are equal ignoring case, so Places and
   * PLACES both give PLACES. Only whole strings match: place gives PLACE and places gives PLACES.
   * Because the two names differ in length, neither can match the other, and the order of the
   * tests does not choose between singular and plural forms.
   */
  public static ResourceType fromApiName(String apiName) {
    // A null name is checked first because calling compareToIgnoreCase on a null receiver would
    // throw.
    if (apiName == null) {
      return ResourceType.UNKNOWN;
    }

    if (apiName.compareToIgnoreCase("event") == 0) {
      return ResourceType.EVENT_GROUP;
    }

    if (apiName.compareToIgnoreCase("events") == 0) {
      return ResourceType.EVENTS;
    }

    if (apiName.compareToIgnoreCase("group_event") == 0) {
      return ResourceType.EVENT_GROUP;
    }

    if (apiName.compareToIgnoreCase("places") == 0) {
      return ResourceType.PLACES;
    }

    if (apiName.compareToIgnoreCase("place_categories") == 0) {
      return ResourceType.PLACE_CATEGORIES;
    }

    if (apiName.compareToIgnoreCase("place") == 0) {
      return ResourceType.PLACE;
    }

    if (apiName.compareToIgnoreCase("brand") == 0) {
      return ResourceType.BRAND;
    }

    if (apiName.compareToIgnoreCase("group_place_category") == 0) {
      return ResourceType.PLACE_GROUP;
    }

    // This accepts the hyphenated spelling that toApiName produces for PLACES_PARKING.
    if (apiName.compareToIgnoreCase("parking-map") == 0) {
      return ResourceType.PLACES_PARKING;
    }

    if (apiName.compareToIgnoreCase("taxis") == 0) {
      return ResourceType.TAXIS;
    }

    if (apiName.compareToIgnoreCase("taxi") == 0) {
      return ResourceType.TAXI;
    }

    if (apiName.compareToIgnoreCase("services") == 0) {
      return ResourceType.SERVICES;
    }

    if (apiName.compareToIgnoreCase("service") == 0) {
      return ResourceType.SERVICE;
    }

    if (apiName.compareToIgnoreCase("offers") == 0) {
      return ResourceType.OFFERS;
    }

    if (apiName.compareToIgnoreCase("offer") == 0) {
      return ResourceType.OFFER;
    }

    if (apiName.compareToIgnoreCase("daily_menus") == 0) {
      return ResourceType.DAILY_MENUS;
    }

    if (apiName.compareToIgnoreCase("daily_menu") == 0) {
      return ResourceType.DAILY_MENU;
    }

    if (apiName.compareToIgnoreCase("tourist_routes") == 0) {
      return ResourceType.TOUR_ROUTES;
    }

    if (apiName.compareToIgnoreCase("tourist_route") == 0) {
      return ResourceType.TOUR_ROUTE;
    }

    if (apiName.compareToIgnoreCase("bus_routes") == 0) {
      return ResourceType.BUS_ROUTES;
    }

    if (apiName.compareToIgnoreCase("bus_route") == 0) {
      return ResourceType.BUS_ROUTE;
    }

    if (apiName.compareToIgnoreCase("webcams") == 0) {
      return ResourceType.WEBCAMS;
    }

    if (apiName.compareToIgnoreCase("webcam") == 0) {
      return ResourceType.WEBCAM;
    }

    if (apiName.compareToIgnoreCase("articles") == 0) {
      return ResourceType.ARTICLES;
    }

    if (apiName.compareToIgnoreCase("article") == 0) {
      return ResourceType.ARTICLE;
    }

    if (apiName.compareToIgnoreCase("home") == 0) {
      return ResourceType.HOME;
    }

    if (apiName.compareToIgnoreCase("left_menu") == 0) {
      return ResourceType.LEFT_MENU;
    }

    if (apiName.compareToIgnoreCase("settings") == 0) {
      return ResourceType.SETTINGS;
    }

    if (apiName.compareToIgnoreCase("user_section") == 0) {
      return ResourceType.USER_SECTION;
    }

    if (apiName.compareToIgnoreCase("webpage") == 0) {
      return ResourceType.WEBPAGE;
    }

    if (apiName.compareToIgnoreCase("webpage_fullscreen") == 0) {
      return ResourceType.WEBPAGE_FULLSCREEN;
    }

    // The short wire name menu maps back to PLACE_MENU, matching the name toApiName sends.
    if (apiName.compareToIgnoreCase("menu") == 0) {
      return ResourceType.PLACE_MENU;
    }

    if (apiName.compareToIgnoreCase("price_list") == 0) {
      return ResourceType.PLACE_PRICE_LIST;
    }

    if (apiName.compareToIgnoreCase("user_profile_collections") == 0) {
      return ResourceType.USER_PROFILE_COLLECTIONS;
    }

    if (apiName.compareToIgnoreCase("user") == 0) {
      return ResourceType.USER;
    }

    if (apiName.compareToIgnoreCase("user_profile_follows") == 0) {
      return ResourceType.USER_PROFILE_FOLLOWS;
    }

    if (apiName.compareToIgnoreCase("user_profile_offers") == 0) {
      return ResourceType.USER_PROFILE_OFFERS;
    }

    if (apiName.compareToIgnoreCase("user_profile_events") == 0) {
      return ResourceType.USER_PROFILE_EVENTS;
    }

    if (apiName.compareToIgnoreCase("user_profile_jobs") == 0) {
      return ResourceType.USER_PROFILE_JOBS;
    }

    if (apiName.compareToIgnoreCase("board") == 0) {
      return ResourceType.BOARD;
    }

    if (apiName.compareToIgnoreCase("boards") == 0) {
      return ResourceType.BOARDS;
    }

    if (apiName.compareToIgnoreCase("webpage_modal_signup") == 0) {
      return ResourceType.WEBPAGE_MODAL_SIGNUP;
    }

    if (apiName.compareToIgnoreCase("latest_reviews") == 0) {
      return ResourceType.LATEST_REVIEWS;
    }

    if (apiName.compareToIgnoreCase("notifications") == 0) {
      return ResourceType.NOTIFICATIONS;
    }

    if (apiName.compareToIgnoreCase("page_destination") == 0) {
      return ResourceType.PAGE_DESTINATION;
    }

    if (apiName.compareToIgnoreCase("page_destinations") == 0) {
      return ResourceType.PAGE_DESTINATIONS;
    }

    if (apiName.compareToIgnoreCase("group_destination_category") == 0) {
      return ResourceType.PAGE_GROUP_DESTINATION_CATEGORY;
    }

    if (apiName.compareToIgnoreCase("youtube_video") == 0) {
      return ResourceType.YOUTUBE_VIDEO;
    }

    if (apiName.compareToIgnoreCase("adaptive_map") == 0) {
      return ResourceType.ADAPTIVE_MAP;
    }

    if (apiName.compareToIgnoreCase("add_content_event") == 0) {
      return ResourceType.ADD_CONTENT_EVENT;
    }

    if (apiName.compareToIgnoreCase("add_content_place") == 0) {
      return ResourceType.ADD_CONTENT_PLACE;
    }

    if (apiName.compareToIgnoreCase("new_incident") == 0) {
      return ResourceType.NEW_INCIDENT;
    }

    if (apiName.compareToIgnoreCase("incidents") == 0) {
      return ResourceType.INCIDENTS;
    }

    if (apiName.compareToIgnoreCase("user_incidents") == 0) {
      return ResourceType.USER_INCIDENTS;
    }

    if (apiName.compareToIgnoreCase("incident") == 0) {
      return ResourceType.INCIDENT;
    }

    if (apiName.compareToIgnoreCase("logout") == 0) {
      return ResourceType.LOGOUT;
    }

    if (apiName.compareToIgnoreCase("city_card") == 0) {
      return ResourceType.CITY_CARD;
    }

    // When nothing matches, callers get UNKNOWN rather than null, unlike a failed lookup in
    // toApiName.
    return ResourceType.UNKNOWN;
  }
}
