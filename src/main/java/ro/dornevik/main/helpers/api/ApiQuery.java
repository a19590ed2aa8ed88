/*
 * Builds the relative path and query string of a request to the REST API. Static factories set a
 * fixed path directly. The public constructor parses an optional filter string, applies defaults
 * for the content type, and then picks the path from the type. Setters adjust scope, fields, sort
 * and paging state. buildUrl turns that state into the scope, fields, order, limit, per_page,
 * page, timestamp, app_version and s2 parameters, and signedUrl puts the shared base URL in front
 * of the result.
 */
package ro.dornevik.main.helpers.api;

import android.location.Location;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.LocationProvider;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.ResourceTypes.ResourceType;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.AppSettings;
import ro.dornevik.main.models.ScreenInfo;

/**
 * A builder for an URL pointing to a specific API REST resource. This supports adding
 * additional Api scopes/filters, fields, etc. It is best to use the setters to make
 * changes to this object. This class supports constructing and returning the query URL
 * (buildUrl) and also for creating a signed URL (signedUrl).
 */

public class ApiQuery implements Serializable
{
    /**
     * Fixed so that Java serialization keeps accepting stored instances while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -6214822653000652527L;
	/**
	 * Path the URL starts from, sometimes with a query string already in it. Factories set it
	 * directly and the public constructor sets it from resourcePath, which returns null for types
	 * it does not map.
	 */
	private String urlBase;
	/**
	 * Stays UNKNOWN for factory-made queries, so no type-specific branch in buildScope,
	 * resetSorting or applyContentDefaults affects them.
	 */
	private final ResourceType contentType;
	// Id of a specific item
	private String itemId;

	/**
	 * Sent as "for_source <value>" inside the scope parameter.
	 */
	private String forSource = null; // string value
	/**
	 * Type filter sent as "of_type <value>". For EVENTS it also forces the upcoming scope in
	 * buildScope, and whenever it is set a stored day is not sent.
	 */
	private String ofType; // string value
	private String forCityCard;

	/**
	 * Time scope sent in the scope parameter. buildScope itself may overwrite it, to UPCOMING for
	 * events with a type filter or to NONE when a day is sent.
	 */
	private TimeScope upcomingActiveOrPast = TimeScope.NONE;
	/**
	 * Chooses between no location, "closest", "with_distance" and "within_range" in the scope.
	 * outsideTag turns all of them off.
	 */
	private GpsMode hasGps = GpsMode.NONE;
	private SortOrder order = SortOrder.NONE;
	private SortDirection direction = SortDirection.NONE;
	private ScopeFilter scopeFilter = ScopeFilter.NONE;
	/**
	 * Sent as "with_attribute <value>". resetSorting clears it.
	 */
	private String scopeAttributes;

	private String forProfileId;
	private String forProfileNetwork;
	private boolean scopeFeatured;
	/**
	 * When true, adds "outside_tag" to the scope and suppresses every GPS clause.
	 */
	private boolean outsideTag = false;
	/**
	 * These flags are boxed but are unboxed in the conditions of buildFields, so their setters
	 * must not receive null.
	 */
	private Boolean related = false;
    private Boolean withCategories = false;

	private Boolean hasBusinessHours = false;
	private Boolean hasRatings = false;
	private Boolean hasNetwork = false;
	private Boolean hasDornevikAds = false;

	private Boolean hasFilters = false;
	private Boolean hasActions = false;
	private Boolean hasLinkedProfiles = false;
	private Boolean hasV3Cover = false;

	private Boolean hasMostFeatured = false;
	/**
	 * limit, perPage and pageNr are only sent when greater than zero, so the default 0 leaves the
	 * parameter out.
	 */
	private int limit;
	private int perPage;
	private int pageNr;
	private Boolean hasAppVersion = false;
	/**
	 * Holds "lat lng" from the first known last location, taken during buildScope. It is reused
	 * for every later build of this object, and neither reset nor resetSorting clears it.
	 */
	private String cachedParsedGpsDistance;
	private Boolean hasRemoteAttr = false;

	/**
	 * fields=jul17 is always part of the path, so buildUrl never adds a second fields parameter. A
	 * location of 45.1, 25.3 gives "/location_tags.json?fields=jul17&lat=45.1&long=25.3", with the
	 * coordinates formatted by String.valueOf(double).
	 */
	public static ApiQuery forLocation(Location location) {
		if (location == null) {
			ApiQuery newQuery = new ApiQuery();
			newQuery.urlBase = "/location_tags.json" + "?" + "fields=jul17";
			return newQuery;
		} else {
			ApiQuery newQuery = new ApiQuery();
			newQuery.urlBase = "/location_tags.json" + "?" + "fields=jul17"
					+ "&" + "lat="
					+ String.valueOf(location.getLatitude()) + "&"
					+ "long="
					+ String.valueOf(location.getLongitude());
			return newQuery;
		}
	}

	/**
	 * The v2 flag makes buildUrl return "/app_settings.json?fields=v2".
	 */
	public static ApiQuery appSettings() {
		ApiQuery appSettingsUrl = new ApiQuery();
		appSettingsUrl.urlBase = "/app_settings.json";
		appSettingsUrl.setV2(true);
		return appSettingsUrl;
	}

	public static ApiQuery notifications() {
		ApiQuery settingsUrl = new ApiQuery();
		settingsUrl.urlBase = "/notifications.json";
		return settingsUrl;
	}
    public static ApiQuery deviceNotifications() {
        ApiQuery settingsUrl = new ApiQuery();
        settingsUrl.urlBase = "/device_notifications.json";
        return settingsUrl;
    }
	/**
	 * The id is concatenated without URL encoding. A null id becomes the text "null" in the path.
	 */
	public static ApiQuery notificationById(String id) {
		ApiQuery r = new ApiQuery();
		r.urlBase = "/notifications/" + id + ".json";
		return r;
	}
    public static ApiQuery deviceNotificationById(String id) {
        ApiQuery r = new ApiQuery();
        r.urlBase = "/device_notifications/" + id + ".json";
        return r;
    }

	/**
	 * delete switches the path to the ratings patch endpoint. For example, profile "5" gives
	 * "/profiles/5/ratings/patch.json" instead of "/profiles/5/ratings.json".
	 */
	public static ApiQuery profileRatings(String profileId, boolean delete) {
		ApiQuery ratingQuery = new ApiQuery();
		String url = "/profiles/" + profileId;
		ratingQuery.urlBase = (delete) ? url + "/ratings/patch.json" : url + "/ratings.json";
		return ratingQuery;
	}

	public static ApiQuery articleRatings(String articleId, boolean delete) {
		ApiQuery ratingQuery = new ApiQuery();
		String url = "/articles/" + articleId;
		ratingQuery.urlBase = (delete) ? url + "/ratings/patch.json" : url + "/ratings.json";
		return ratingQuery;
	}

	public static ApiQuery articleSources() {
		ApiQuery contentQuery = new ApiQuery();
		contentQuery.urlBase = "/articles/sources.json";
		return contentQuery;
	}

	/**
	 * The type list is already percent-encoded (%7C separators), but the keyword is appended as
	 * given, without encoding. Because the path already holds "?", later parameters are joined
	 * with "&".
	 */
	public static ApiQuery search(String keyword) {
		ApiQuery profileQuery = new ApiQuery();
		profileQuery.urlBase = "/searches.json?types=events%7Cplaces%7Coffers%7Cmenus%7Cprice_list%7Cusers&q=" + keyword;
		return profileQuery;
	}

	/**
	 * Maps three grouping types to the API names event, place and user; every other type goes
	 * through ResourceTypes.toApiName. For example, profile "12" of type BRAND gives
	 * "/subscriptions/12.json?type=place".
	 */
	public static ApiQuery subscriptions(String profId, ResourceType profileType) {
		ApiQuery subsQuery = new ApiQuery();
		String type;
		if (profileType == ResourceType.EVENT_GROUP) {
			type = "event";
		} else if (profileType == ResourceType.BRAND) {
			type = "place";
		} else if (profileType == ResourceType.USER_SECTION) {
            type = "user";
        } else {
			type = ResourceTypes.toApiName(profileType);
		}

		Formatter fmt = new Formatter();
		subsQuery.urlBase = fmt.format("/subscriptions/%s.json?type=", profId).toString() + type;
    	return subsQuery;
	}

	// Special content query for a group - it sets a set of fields automatically
	public static ApiQuery group(String mainProfileId) {
		ApiQuery subsQuery = new ApiQuery();
		subsQuery.urlBase = "/groups/" + mainProfileId + ".json";
		subsQuery.setOriginalAndThumbGallery(true);
		subsQuery.setV2(true);
		subsQuery.setRatings(true);
		subsQuery.setBusinessHours(true);
		subsQuery.setRemoteAttr(true);
		subsQuery.setActions(true);
		subsQuery.setLinkedProfiles(true);
		return subsQuery;
	}

	/**
	 * Used only by the factories. It does not run applyContentDefaults, so each factory sets every
	 * flag it needs.
	 */
	private ApiQuery() {
		super();
		contentType = ResourceType.UNKNOWN;
		itemFilter = null;
		itemId = null;
	}

	/**
	 * The steps run in order: filters are parsed first, then applyContentDefaults reads and may
	 * overwrite what they set (for example ofType or the time scope of EVENTS), and only then is
	 * the path chosen. Defaults therefore win over filter values for the same key.
	 */
	public ApiQuery(ResourceType qContentType1, String contentTypeFilter1, String itemId) {
		super();
		contentType = qContentType1;
		itemFilter = contentTypeFilter1;
		this.itemId = itemId;

		// if multiple parameters are passed on, comma-delimited, send in first param a filter, and the rest as scope parameters
		if (itemFilter != null && itemFilter.contains(",")) {
			String[] parts = itemFilter.split(",");
			int filterStart = 0;
			if (parts.length > 0) {
				itemFilter = parts[0];
				filterStart = itemFilter.length();
			} else {
				itemFilter = " ";
            }
			// skip the comma after the first filter
			filterStart++;

			parseFilters(contentTypeFilter1.substring(filterStart, contentTypeFilter1.length()));
		} else if (itemFilter != null && itemFilter.startsWith("scope=")) {
			parseFilters(itemFilter.substring(6));
		}

		// Must run before resourcePath only so that the path is chosen last. resourcePath reads
		// only contentType and itemId, which the defaults do not change.
		this.applyContentDefaults();
		this.urlBase = resourcePath();
	}

    /**
     * Maps the type to a path. OFFERS and PLACES pick the list or the item path depending on
     * itemId. Many list types share "/places.json" and differ only in the scope that
     * applyContentDefaults prepares. Detail types insert itemId as given.
     */
    private String resourcePath() {

        if (contentType == ResourceType.OFFERS) {
            if (itemId == null) {
                return "/offers.json";
            } else {
                return "/offers/" + itemId + ".json";
            }
        } else if (contentType == ResourceType.PLACE_MENU) {
            return "/menus/" + itemId + ".json";
        } else if (contentType == ResourceType.PLACE_PRICE_LIST) {
            return "/price_lists/" + itemId + ".json";
        } else if (contentType == ResourceType.EVENTS) {
            return "/events.json";
        } else if (contentType == ResourceType.ARTICLES) {
            return "/articles.json";
        } else if (contentType == ResourceType.PLACES || contentType == ResourceType.PLACE_CATEGORIES) {
            if (itemId == null) {
                return "/places.json";
            } else {
                return "/places/" + itemId + ".json";
            }
        } else if (contentType == ResourceType.PAGE_GROUP_DESTINATION_CATEGORY) {
            return "/places.json";
        } else if (contentType == ResourceType.PAGE_DESTINATIONS) {
            return "/places.json";
        } else if (contentType == ResourceType.DAILY_MENUS) {
            // collection of all daily menus
            return "/daily_menus.json";
        } else if (contentType == ResourceType.TOUR_ROUTES || contentType == ResourceType.WEBCAMS || contentType == ResourceType.BUS_ROUTES ||
                contentType == ResourceType.TAXIS || contentType == ResourceType.SERVICES)
        {
            return "/places.json";
        } else if (contentType == ResourceType.EVENT) {
            return "/events/" + itemId + ".json";
        } else if (contentType == ResourceType.PLACE) {
            return "/places/" + itemId + ".json";
        } else if (contentType == ResourceType.PAGE_DESTINATION) {
            return "/places/" + itemId + ".json";
        } else if (contentType == ResourceType.BRAND) {
            return "/groups/" + itemId + ".json";
        } else if (contentType == ResourceType.DAILY_MENU) {
            return "/daily_menus/" + itemId + ".json";
        } else if (contentType == ResourceType.OFFER) {
            return "/offers/" + itemId + "/details.json";
        } else if (contentType == ResourceType.EVENT_GROUP) {
            return "/events.json";
        } else if (contentType == ResourceType.PLACES_PARKING || contentType == ResourceType.PLACE_GROUP) {
            return "/places.json";
        } else if (contentType == ResourceType.WEBCAM || contentType == ResourceType.TAXI || contentType == ResourceType.SERVICE || contentType == ResourceType.BUS_ROUTE || contentType == ResourceType.TOUR_ROUTE) {
            return "/places/" + itemId + ".json";
        } else if (contentType == ResourceType.ARTICLE) {
            return "/articles/" + itemId + ".json";
        } else if (contentType == ResourceType.INCIDENTS) {
            return "/incidents.json";
        } else if (contentType == ResourceType.USER_INCIDENTS) {
            return "/users/" + itemId + "/my_incidents.json";
        } else if (contentType == ResourceType.CITY_CARD) {
            return "/city_cards/" + itemId + ".json";
        }
        return null;
    }

    /**
     * The blocks run in order, and a later block can overwrite an earlier one. For OFFERS, the
     * time-scope block runs before the GPS block, and the only way forProfileNetwork can be set by
     * then is a for_profile_network filter.
     */
    private void applyContentDefaults() {
        if (contentType == ResourceType.PAGE_GROUP_DESTINATION_CATEGORY && itemFilter != null) {
            setForProfileNetwork(itemFilter);
        }

        if (contentType == ResourceType.PLACE_MENU) {
            setPerPage(1000);
        }

        if (contentType == ResourceType.PLACE_PRICE_LIST) {
            setPerPage(1000);
            setWithCategories(true);
        }

        if (contentType == ResourceType.OFFER) {
            setRatings(true);
            setRelated(true);
        }

        // An item id or a network means the offers of one owner, which are limited to active ones.
        if (contentType == ResourceType.OFFERS) {
            // active time scope for offers of a specific item or network
            if (itemId != null || forProfileNetwork != null) {
                setTimeScope(TimeScope.ACTIVE);
            }
        }

        // Special scenarios for different resources
        if (contentType == ResourceType.EVENTS
                || contentType == ResourceType.PLACES || contentType == ResourceType.PAGE_DESTINATIONS || contentType == ResourceType.PLACE_CATEGORIES || contentType == ResourceType.OFFERS || contentType == ResourceType.TOUR_ROUTES || contentType == ResourceType.WEBCAMS || contentType == ResourceType.BUS_ROUTES) {
            ofType = itemFilter;
        }

        if (contentType == ResourceType.PLACES_PARKING) {
            ofType = itemFilter;
            setLimit(1000);
        }

        if (contentType == ResourceType.ARTICLE) {
            setRatings(true);
        }

        if (contentType == ResourceType.ARTICLES) {
            setDornevikAds(true);
            setAdMobAds(true);
        }

        // Three cases for EVENTS. With a filter, the scope is upcoming. With an id, it is upcoming
        // events for that profile. Otherwise it is today, as a day or as a month depending on
        // AppDefaults.defaultGranularity. In the day case, buildScope replaces UPCOMING with
        // "on_day <MM-dd-yyyy>" as long as no type filter or featured scope is set later.
        if (contentType == ResourceType.EVENTS) {
            hasV3Cover = true;
            if (itemFilter != null) {
                setTimeScope(TimeScope.UPCOMING);
            } else if (itemId != null) {
                setTimeScope(TimeScope.UPCOMING);
                setForProfileId(itemId);
            } else {
                Date today = new Date(System.currentTimeMillis());
                if (AppDefaults.defaultGranularity == AppSettings.DateUnit.DAYS) {
                    setDay(today);
                    upcomingActiveOrPast = TimeScope.UPCOMING;
                } else {
                    // Turns today into "<month number>-<year>" and clears any stored day.
                    setOnMonthFromDate(new SmartDate(today));
                }
            }
        }

        // Here itemFilter is the network value, and results carry a distance but are not ordered
        // by it.
        if (contentType == ResourceType.PLACE_GROUP) {
            forProfileNetwork = itemFilter;
            setGpsMode(GpsMode.HAS_DISTANCE);
            setRatings(true);
        }

        // PLACES and PLACE_CATEGORIES are ordered by distance ("closest"). Only PLACES also asks
        // for the featured field.
        if (contentType == ResourceType.PLACES) {
            setGpsMode(GpsMode.BY_DISTANCE);
            setRatings(true);
            setFilters(true);
            setFieldsFeatured(true);
        } else if (contentType == ResourceType.PLACE_CATEGORIES) {
            setGpsMode(GpsMode.BY_DISTANCE);
            setRatings(true);
            setFilters(true);
        } else if (contentType == ResourceType.TAXIS || contentType == ResourceType.SERVICES) {
            ofType = itemFilter;
            setRatings(true);
            setFilters(true);
        }

        // Lists are ordered by distance, but a single item is fetched without any location clause.
        if (contentType == ResourceType.OFFERS || contentType == ResourceType.DAILY_MENUS) {
            if (itemId == null) {
                setGpsMode(GpsMode.BY_DISTANCE);
                setFilters(true);
            } else {
                // no distance when fetching for a specific item
                setGpsMode(GpsMode.NONE);
            }
        }

        // PLACE, TAXI and SERVICE detail queries all request the same seven field flags as the
        // group factory.
        if (contentType == ResourceType.PLACE) {
            setOriginalAndThumbGallery(true); setV2(true); setRatings(true); setBusinessHours(true); setRemoteAttr(true); setActions(true); setLinkedProfiles(true);
        }

        if (contentType == ResourceType.PAGE_DESTINATION) {
            setV2(true); setFieldsPages(true);
        }

        if (contentType == ResourceType.TAXI) {
            setOriginalAndThumbGallery(true); setV2(true); setRatings(true); setBusinessHours(true); setRemoteAttr(true); setActions(true); setLinkedProfiles(true);
        }

        if (contentType == ResourceType.SERVICE) {
            setOriginalAndThumbGallery(true); setV2(true); setRatings(true); setBusinessHours(true); setRemoteAttr(true); setActions(true); setLinkedProfiles(true);
        }

        // Upcoming events whose parent is itemId, sent as "children_of <id>,upcoming".
        if (contentType == ResourceType.EVENT_GROUP) {
            setTimeScope(TimeScope.UPCOMING);
            setChildrenOf(itemId);
        }

        if (contentType == ResourceType.BUS_ROUTE) {
            setNetwork(true);
        }

        // Daily menus of one profile. The list path stays "/daily_menus.json" and the owner goes
        // into the scope.
        if (contentType == ResourceType.DAILY_MENUS) {
            if (itemId != null) {
                setForProfileId(itemId);
            }
        }

        if (contentType == ResourceType.EVENT) { setOriginalAndThumbGallery(true); setActions(true); setV3Cover(true); }

        if (contentType == ResourceType.TOUR_ROUTE) { setLinkedProfiles(true); setNetwork(true); }

    }

    /**
     * Adds a comma only when the string already has content. "" stays "", and "hours" becomes
     * "hours,", so the first token never has a leading comma.
     */
    public String appendSeparator(String scope) {
		return (scope.length() > 0) ? scope + "," : scope;
	}

    /**
     * Tokens are separated by commas. A token that holds a space is "key value", and the value is
     * everything after the first space, so values may contain spaces but not commas. Keys and
     * flags match case-insensitively, and unknown ones are ignored. For example, "for_profile
     * 1015, upcoming" sets forProfileId to "1015" and the time scope to UPCOMING, because trim
     * removes the leading space.
     */
    public void parseFilters(String filterPart) {
        if (filterPart == null) {
            return;
        }
        String[] parts = filterPart.split(",");
        for (String part : parts) {
            part = part.trim();
            if (part.contains(" ")) {
                String key = part.split(" ")[0];
                String value = part.substring(key.length() + 1);

                if (key.compareToIgnoreCase("for_profile_network") == 0) {
                    setForProfileNetwork(value);
                } else if (key.compareToIgnoreCase("with_attribute") == 0) {
                    //with_attribute Buffet-Criollo
                    scopeAttributes = value;
                } else if (key.compareToIgnoreCase("with_ids") == 0) {
                    // Stored raw and sent last in the scope as "with_ids <value>".
                    withIds = value;
                } else if (key.compareToIgnoreCase("children_of") == 0) {
                    //children_of
                    setChildrenOf(value);
                } else if (key.compareToIgnoreCase("for_profile") == 0) {
                    // for_profile 1015
                    setForProfileId(value);
                } else if (key.compareToIgnoreCase("of_type") == 0) {
                    ofType = value;
                } else if (key.compareToIgnoreCase("for_profile_network") == 0) {
                    // for_profile_network
                    setForProfileNetwork(value);
                } else if (key.compareToIgnoreCase("for_source") == 0) {
                    // for_source
                    setForSource(value);
                } else if (key.compareToIgnoreCase("on_month") == 0) {
                    // Also clears any stored day.
                    setOnMonth(value);
                } else if (key.compareToIgnoreCase("by_status") == 0) {
                    setByStatus(value);
                } else if (key.compareToIgnoreCase("for_city_card") == 0) {
                    setForCityCard(value);
                }
            } else {
                if (part.compareToIgnoreCase("most_featured") == 0) {
                    setMostFeatured(true);
                } else if (part.compareToIgnoreCase("active") == 0) {
                    // scope active
                    setTimeScope(TimeScope.ACTIVE);
                } else if (part.compareToIgnoreCase("featured") == 0) {
                    setScopeFeatured(true);
                } else if (part.compareToIgnoreCase("outside_tag") == 0) {
                    outsideTag = true;
                } else if (part.compareToIgnoreCase("past") == 0) {
                    // scope past
                    setTimeScope(TimeScope.PAST);
                } else if (part.compareToIgnoreCase("upcoming") == 0) {
                    setTimeScope(TimeScope.UPCOMING);
                } else if (part.compareToIgnoreCase("by_price_list") == 0) {
                    // The "by_price_list" token is stored as BY_SERVICES, and buildScope writes it
                    // back as "by_price_list".
                    setScopeFilter(ScopeFilter.BY_SERVICES);
                } else if (part.compareToIgnoreCase("by_rating") == 0) {
                    setScopeFilter(ScopeFilter.BY_RATING);
                } else if (part.compareToIgnoreCase("by_promotion") == 0) {
                    setScopeFilter(ScopeFilter.BY_PROMOTION);
                } else if (part.compareToIgnoreCase("by_menu") == 0) {
                    setScopeFilter(ScopeFilter.BY_MENU);
                } else if (part.compareToIgnoreCase("by_created_at") == 0) {
                    setScopeFilter(ScopeFilter.BY_CREATED_AT);
                }
            }
        }
    }

    /**
     * Restores the type's default ordering. Offers and daily menus are newest first
     * ("created_at+DESC"), and other types send no order parameter. Events go back to today as a
     * day. Listing types switch to "with_distance", while applyContentDefaults had chosen
     * "closest" for them.
     */
    public void resetSorting() {
        scopeAttributes = null;
        if (contentType == ResourceType.OFFERS || contentType == ResourceType.DAILY_MENUS) {
            setSorting(SortOrder.CREATED_AT, SortDirection.DESC);
        } else {
            setSorting(SortOrder.NONE, SortDirection.NONE);
        }
        setScopeFilter(ScopeFilter.NONE);

        if (contentType == ResourceType.EVENTS) {
            setDay(new Date(System.currentTimeMillis()));
        }
        if (contentType == ResourceType.PLACES || contentType == ResourceType.PLACE_CATEGORIES || contentType == ResourceType.OFFERS || contentType == ResourceType.DAILY_MENUS) {
            hasGps = GpsMode.HAS_DISTANCE;
        } else {
            hasGps = GpsMode.NONE;
        }
    }

    /**
     * Besides what resetSorting clears, drops the type filter and the time scope, so a list that
     * picks a new date or filter starts from today with nothing else carried over.
     */
    public void reset() {
        resetSorting();
        ofType = null;
        upcomingActiveOrPast = TimeScope.NONE;
    }

    /**
     * True once buildScope has stored a location.
     */
    public boolean hasCachedDistance() {
        return cachedParsedGpsDistance != null;
    }

    /**
     * A null date clears only the month. A stored day stays.
     */
    public void setOnMonthFromDate(SmartDate date) {
        if (date == null) {
            onMonth = null;
        } else {
            // reset on day
            hasDay = null;
            onMonth = date.formatMonthNumber() + "-" + date.formatYear();
        }
    }

    public void setOnMonth(String month) {
		onMonth = month;
		if (onMonth != null) {
			// can't have both day and month
			hasDay = null;
		}
	}

    public void setByStatus(String byStatus1) {
        byStatus = byStatus1;
    }

    public void setForCityCard(String forCityCard1) {
        forCityCard = forCityCard1;
    }

    /**
     * Returns "" when nothing scope-related is set, so buildUrl leaves out the scope parameter.
     * Tokens are joined with commas in a fixed order, with keys and values separated by a space.
     * For example, forProfileId "1015" with UPCOMING gives "for_profile 1015,upcoming". It changes
     * upcomingActiveOrPast and cachedParsedGpsDistance, and a second call on the same state
     * returns the same text.
     */
    private String buildScope() {
		// build the scope parameter (ie. scope=v1,v2,k1 v3)
		if (hasDay == null
				&& childrenOf == null
				&& forSource == null
				&& upcomingActiveOrPast == TimeScope.NONE
				&& scopeAttributes == null
				&& hasGps == GpsMode.NONE
				&& ofType == null
				&& !outsideTag
				&& !hasMostFeatured
				&& forProfileId == null
				&& order == SortOrder.NONE
				&& scopeFilter == ScopeFilter.NONE
				&& forProfileNetwork == null  && orderSort == null && withIds == null && !scopeFeatured && onMonth == null && byStatus == null && forCityCard == null) {
			return "";
		}

		if (ofType != null && contentType == ResourceType.EVENTS) {
			// of_type is combined with the upcoming scope for events
			upcomingActiveOrPast = TimeScope.UPCOMING;
		}

		String ret = "";

		// parse day
		if (hasDay != null && ofType == null && !scopeFeatured) {
            // a specific day replaces the time scope
            upcomingActiveOrPast = TimeScope.NONE;
			SimpleDateFormat sf = new SimpleDateFormat("MM-dd-yyyy", Locale.ROOT);
			ret = "on_day " + sf.format(hasDay);

        }

		if (onMonth != null) {
			ret = appendSeparator(ret);
			ret += "on_month " + onMonth;
		}

		if (byStatus != null) {
			ret = appendSeparator(ret);
			ret += "by_status " + byStatus;
		}

        if (forCityCard != null) {
            ret = appendSeparator(ret);
            ret += "for_city_card " + forCityCard;
        }

		if (outsideTag) {
			ret = appendSeparator(ret);
			ret += "outside_tag";
		}

        if (scopeAttributes != null) {
            ret = appendSeparator(ret);
            ret += "with_attribute " + scopeAttributes;
        }

		// This scope token is separate from the "featured" field that fieldsFeatured adds.
		if (scopeFeatured) {
			ret = appendSeparator(ret);
			ret += "featured";
		}

        if (forSource != null) {
            ret = appendSeparator(ret);
            ret += "for_source " + forSource;
        }

        // parse parent profiles
        if (childrenOf != null) {
            ret = appendSeparator(ret);
            ret += "children_of " + childrenOf;
        }

        // parse scope filter
        if (scopeFilter != ScopeFilter.NONE) {
            ret = appendSeparator(ret);
            if (scopeFilter == ScopeFilter.BY_MENU) {
                ret += "by_menu";
            } else if (scopeFilter == ScopeFilter.BY_PROMOTION) {
                ret += "by_promotion";
            } else if (scopeFilter == ScopeFilter.BY_RATING) {
                ret += "by_rating";
            } else if (scopeFilter == ScopeFilter.BY_SERVICES) {
                ret += "by_price_list";
            } else if (scopeFilter == ScopeFilter.BY_CREATED_AT) {
                ret += "by_created_at";
            }
		}

		// parse profile filter
		if (forProfileId != null) {
			ret = appendSeparator(ret);
			ret += "for_profile " + forProfileId;
		}

		// parse time scope
		if (upcomingActiveOrPast != TimeScope.NONE) {
			ret = appendSeparator(ret);
            if (upcomingActiveOrPast == TimeScope.UPCOMING) {
                ret += "upcoming";
			} else if (upcomingActiveOrPast == TimeScope.PAST) {
				ret += "past";
			} else if (upcomingActiveOrPast == TimeScope.ACTIVE) {
                ret += "active";
            }
		}

		if (hasMostFeatured) {
			ret = appendSeparator(ret);
			ret += "most_featured";
		}

		// parse gps
		if (hasGps != GpsMode.NONE && !outsideTag) {
			LocationProvider lp = EVAppController.getInstance().getLocationProvider();

			if (hasGps == GpsMode.BY_DISTANCE || hasGps == GpsMode.HAS_DISTANCE) {
                // cache the current location the first time it is known
                if (cachedParsedGpsDistance == null) {
                    Location location = lp.getLastLocation();
                    if (location != null) {
                        cachedParsedGpsDistance = location.getLatitude() + " " + location.getLongitude();
                    }
                }
                if (cachedParsedGpsDistance != null) {
                    ret = appendSeparator(ret);

                    if (hasGps == GpsMode.BY_DISTANCE) {
                        ret += "closest ";
                    } else if (hasGps == GpsMode.HAS_DISTANCE) {
                        ret += "with_distance ";
                    }

                    ret += cachedParsedGpsDistance;
                }
            }

            // The point comes from gpsRangeValue, and " 15" is appended to it unchanged.
            if (hasGps == GpsMode.WITHIN_RANGE) {
                ret = appendSeparator(ret);
                ret += "within_range ";
                ret += gpsRangeValue();
                ret += " 15";
            }
		}

		// parse community network constraint
		if (forProfileNetwork != null) {
			ret = appendSeparator(ret);
			ret += "for_profile_network " + forProfileNetwork;
		}

		if (ofType != null) {
			ret = appendSeparator(ret);
			ret += "of_type " + ofType;
		}

        if (orderSort != null) {
            ret = appendSeparator(ret);
            ret += orderSort;
        }

        if (withIds != null) {
            ret = appendSeparator(ret);
            ret += "with_ids " + withIds;
        }

		return ret;
	}

	/**
	 * Uses the device's last location only when distanceBetween reports at most 15000 from the
	 * city point in AppSettings. Otherwise, or with no location, it uses the city coordinates. The
	 * result is recomputed on every build and is not cached.
	 */
	private String gpsRangeValue() {
		AppSettings cs = EVAppController.getInstance().getAppSettings();

		double lat = cs.getCityLat();
		double lng = cs.getCityLng();

		Location l = EVAppController.getInstance().getLocationProvider().getLastLocation();

		if (l != null) {
			double d = EVAppController.getInstance().getLocationProvider().
					distanceBetween(l, lat, lng);

			// use the current location only when it is close to the city
			if (d <= 15000) {
				return "" + l.getLatitude() + " " + l.getLongitude();
			}
		}

		return "" + lat + " " + lng;
	}

	/**
	 * CREATED_AT with DESC gives "created_at+DESC". The value is not URL-encoded. A direction
	 * without an order gives only "ASC" or "DESC", and NONE for both gives "", which buildUrl
	 * skips.
	 */
	private String buildOrder() {
		// build the order parameter (ie. order=created_at+DESC)
		String ret = "";

		if (order == SortOrder.CREATED_AT) {
			ret += "created_at+";
		} else if (order == SortOrder.RATING) {
			ret += "rating+";
		}

		if (direction == SortDirection.ASC) {
			ret += "ASC";
		} else if (direction == SortDirection.DESC) {
			ret += "DESC";
		}
		return ret;
	}

	/**
	 * Tokens are joined with commas in a fixed order and are not URL-encoded. For example, ratings
	 * plus filters gives "ratings,filters". The AdMob flag counts toward the non-empty check but
	 * adds no token.
	 */
	private String buildFields() {
		if (!hasBusinessHours&& !hasRemoteAttr && !hasRatings && !hasNetwork && !hasDornevikAds && ! hasFilters && ! hasActions && !hasLinkedProfiles && !hasV3Cover && !v2 && !hasOriginalAndThumbGallery && !hasAdMobAds && !related && !withCategories && !r2 && !map && !fieldsFeatured && !fieldsPages && !withLocationTags) {
			return "";
		}

		// build the fields parameter (ie. fields=hours,ratings)
		String ret = "";

		if (hasBusinessHours) {
			ret += "hours";
		}

        if (hasDornevikAds) {
            ret = appendSeparator(ret);
            ret += "ads";
        }

		if (hasRatings) {
			ret = appendSeparator(ret);
			ret += "ratings";
		}

		if (hasNetwork) {
			ret = appendSeparator(ret);
			ret += "network";
		}

		if (hasRemoteAttr) {
			ret = appendSeparator(ret);
			ret += "remote_attr";
		}

        if (hasActions) {
            ret = appendSeparator(ret);
            ret += "actions2";
        }

		if (hasLinkedProfiles) {
			ret = appendSeparator(ret);
			ret += "linked_profiles";
		}

		if (hasV3Cover) {
            ret = appendSeparator(ret);
            ret += "v3cover";
        }

        if (hasOriginalAndThumbGallery) {
            ret = appendSeparator(ret);
            ret += "original_and_thumb_gallery";
        }

        if (v2) {
            ret = appendSeparator(ret);
            ret += "v2";
        }

        if (r2) {
            ret = appendSeparator(ret);
            ret += "r2";
        }

        if (map) {
            ret = appendSeparator(ret);
            ret += "map";
        }

        if (fieldsFeatured) {
            ret = appendSeparator(ret);
            ret += "featured";
        }

        if (fieldsPages) {
            ret = appendSeparator(ret);
            ret += "pages";
        }

		if (hasFilters) {
			ret = appendSeparator(ret);
			ret += "filters";
		}

		if (related) {
			ret = appendSeparator(ret);
			ret += "related";
		}

		if (withCategories) {
			ret = appendSeparator(ret);
			ret += "with_categories";
		}

		if (withLocationTags) {
			ret = appendSeparator(ret);
			ret += "location_tags";
		}

        return ret;
	}

	// encodes right value of param=value, because URLEncoder modifies the full string,
	// including =.
	private String urlEncodeValue(String scope) {
		try {
			if (scope.split("=").length > 1) {
				return  scope.split("=")[0] + "=" +
						URLEncoder.encode(scope.split("=")[1], "UTF-8");
			} else {
				return URLEncoder.encode(scope, "UTF-8");

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return scope;
		}
	}

	/**
	 * Each parameter is added only when it has a value and the path does not already contain that
	 * key, so a query string set by a factory takes precedence. The separator is "?" for the first
	 * parameter and "&" after that. Only the scope value is URL-encoded. For example, new
	 * ApiQuery(PLACE_MENU, null, "7") gives "/menus/7.json?per_page=1000".
	 */
	public String buildUrl() {
		String ret = urlBase;

		// parameters that we need to append to URL only now
		if (!buildScope().isEmpty() && !ret.contains("scope=")) {
			ret += ret.contains("?") ? "&" : "?";
			ret += "scope=" + urlEncodeValue( buildScope());
		}

		if (!buildFields().isEmpty() && !ret.contains("fields=")) {
			ret += ret.contains("?") ? "&" : "?";
			ret += "fields=" + buildFields();
		}

		if (!buildOrder().isEmpty() && !ret.contains("order=")) {
			ret += ret.contains("?") ? "&" : "?";
			ret += "order=" + buildOrder();
		}

		if (limit > 0 && !ret.contains("limit=")) {
			ret += ret.contains("?") ? "&" : "?";
			ret += "limit=" + limit;
		}

		if (perPage > 0 && !ret.contains("per_page=")) {
			ret += ret.contains("?") ? "&" : "?";
			ret += "per_page=" + perPage;
		}

		// "per_page=" must not count as an existing page parameter
		if (pageNr > 0 && !ret.contains("?page=") && !ret.contains("&page=")) {
			ret += ret.contains("?") ? "&" : "?";
			ret += "page=" + pageNr;
		}

		// -1 means unset, so a timestamp of 0 is still sent.
		if (timestamp != -1 && !ret.contains("timestamp=")) {
			ret += ret.contains("?") ? "&" : "?";
			ret += "timestamp=" + String.valueOf(timestamp);
		}

		if (hasAppVersion && !ret.contains("app_version=")) {
			ret += ret.contains("?") ? "&" : "?";
			ret += "app_version=" + ScreenInfo.getAppVersionName(EVAppController.getInstance().getApplicationContext());
		}

        // Appended raw and without a duplicate check, unlike the other parameters.
        if (filterSort != null) {
            ret += ret.contains("?") ? "&" : "?";
            ret += "s2=" + filterSort;
        }

		return ret;
	}

	/**
	 * buildUrl runs again on every call, so the result reflects the current setter state and the
	 * current location cache.
	 */
	public String signedUrl() {
		UrlBuilder ub = UrlBuilder.getInstance();
		return ub.getBaseUrl() +  ub.appendCommonParams(buildUrl());
	}

	public TimeScope getTimeScope() {
		return upcomingActiveOrPast;
	}

	public void setScopeFilter(ScopeFilter scope) {
		scopeFilter = scope;
	}

	public void setForProfileId(String profId) {
		forProfileId = profId;
	}

	public void setMostFeatured(Boolean t) {
		hasMostFeatured = t;
	}

	public void setRelated(Boolean t) {
		related = t;
	}

	public void setWithCategories(Boolean t) {
		withCategories = t;
	}

	public void setFilters(Boolean t) {
		hasFilters = t;
	}

	/**
	 * A non-null day clears the month. A null day leaves the month as it is.
	 */
	public void setDay(Date day) {
		hasDay = day;
		if (hasDay != null) {
			// can't have both day and month
			onMonth = null;
		}
	}

	public Date getDay() {
		return hasDay;
	}

	/**
	 * buildScope may still replace this value: UPCOMING for events with a type filter, or NONE
	 * while a day is sent.
	 */
	public void setTimeScope(TimeScope newScope) {
		upcomingActiveOrPast = newScope;
	}

	public void setGpsMode(GpsMode g) { hasGps = g; }

	public void setDornevikAds(Boolean t) {
		hasDornevikAds = t;
	}

	public void setAdMobAds(Boolean t) {
		hasAdMobAds = t;
	}

	public void setOfType(String ofType) {
		this.ofType = ofType;
	}

	public void setOutsideTag(boolean t) {
		outsideTag = t;
	}

    /**
     * Sent raw as the "s2" parameter at the end of the query.
     */
    private String filterSort;

    public String getOfType() { return ofType; }

    public void setNetwork(Boolean v) {
		hasNetwork = v;
	}

	/**
	 * buildOrder reads the order and the direction independently.
	 */
	public void setSorting(SortOrder order, SortDirection dir) {
		this.order = order;
		direction = dir;
	}

	public void setBusinessHours(Boolean v) {
		hasBusinessHours = v;
	}

	public void setRatings(Boolean v) {
		hasRatings = v;
	}

	/**
	 * Values of 0 or less leave the limit parameter out.
	 */
	public void setLimit(int l) {
		limit = l;
	}

	public void setRemoteAttr(Boolean v) {
		hasRemoteAttr = v;
	}

	public void setLinkedProfiles(Boolean _linkedProfiles) {
		this.hasLinkedProfiles = _linkedProfiles;
	}

	public void setV3Cover(Boolean _hasV3Cover) {
		hasV3Cover = _hasV3Cover;
	}

    public void setOriginalAndThumbGallery(Boolean v) {
        hasOriginalAndThumbGallery = v;
    }

    public void setActions(Boolean _actions) {
        this.hasActions = _actions;
    }

    /**
     * Values of 0 or less leave per_page out.
     */
    public void setPerPage(int perPage) {
		this.perPage = perPage;
	}
	/**
	 * Values of 0 or less leave page out.
	 */
	public void setPageNr(int pageNr) {
		this.pageNr = pageNr;
	}
    public void setChildrenOf(String childrenOf) { this.childrenOf = childrenOf; }
    public void setForProfileNetwork(String pNetwork) {
		forProfileNetwork = pNetwork;
	}

    public String getForProfileNetwork() { return forProfileNetwork; }

    public void setForSource(String forSource) {
        this.forSource = forSource;
    }
    public void setV2(Boolean v2) {
        this.v2 = v2;
    }
    public void setMap(Boolean m) {
        this.map = m;
    }
    public void setFieldsFeatured(Boolean f) {
        this.fieldsFeatured = f;
    }
    public void setFieldsPages(Boolean v) {
        this.fieldsPages = v;
    }
    public void setWithLocationTags(boolean withLocationTags) {
        this.withLocationTags = withLocationTags;
    }

    public void setScopeFeatured(boolean scopeFeatured) {
        this.scopeFeatured = scopeFeatured;
    }

	/**
	 * Boxed field flags read by buildFields. Each adds its token when true, except hasAdMobAds,
	 * which adds none.
	 */
	private Boolean v2 = false, r2 = false, hasOriginalAndThumbGallery = false, hasAdMobAds = false, map = false, fieldsFeatured = false, fieldsPages = false;

	private boolean withLocationTags;
	private String withIds;
	/**
	 * -1 marks "no timestamp" for buildUrl.
	 */
	private long timestamp = -1L;
	public void setTimestamp(long t) {
		timestamp = t;
	}
	public void setAppVersion(boolean b) {
		hasAppVersion = b;
	}

    /**
     * Appended to the scope as a bare token with no key, after of_type and before with_ids.
     */
    private String orderSort;
    public void setOrderSort(String orderSort) {
        this.orderSort = orderSort;
    }

    public void setFilterSort(String filterSort1) { filterSort = filterSort1; }

    /**
     * buildOrder combines SortOrder and SortDirection. GpsMode values map to "closest",
     * "with_distance" and "within_range". ScopeFilter values map to their "by_*" scope tokens.
     */
    public enum SortOrder { NONE, CREATED_AT, RATING };
	public enum SortDirection { NONE, ASC, DESC }
	public enum GpsMode { NONE, BY_DISTANCE, HAS_DISTANCE, WITHIN_RANGE }
    public enum TimeScope { NONE, UPCOMING, PAST, ACTIVE }
	public enum ScopeFilter { NONE, BY_MENU, BY_PROMOTION, BY_RATING, BY_SERVICES, BY_CREATED_AT }

	/**
	 * Day sent as "on_day". The setters keep it and onMonth from both being set at the same time.
	 */
	private Date hasDay = null;
	private String childrenOf;
	/**
	 * Raw filter argument of the constructor, reduced to its first comma-separated part. Its use
	 * depends on the type, for example as the type filter or the network.
	 */
	private String itemFilter;
	private String onMonth;
	private String byStatus;
}
