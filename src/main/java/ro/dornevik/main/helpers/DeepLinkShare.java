/*
 * Turns an app item into a short Branch deep link and opens the share menu with it. shareItem maps
 * the resource type to a controller name and reads the id, title, description, image and web
 * fallback URL from the model class that type uses. The controller and id become the canonical
 * identifier and metadata, along with the selected city's realm. The link is generated
 * asynchronously, and the share menu opens only if the activity is still alive and link creation
 * reported no error.
 */
package ro.dornevik.main.helpers;

import android.app.Activity;
import android.view.View;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.share.ShareHelper;
import ro.dornevik.main.models.api.Article;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.models.incidents.IncidentReport;

public class DeepLinkShare {

    /**
     * Each case fills the locals only when item is the model class that type expects: Article,
     * Place2 for the seven place-like types, IncidentReport, Board, Event2 or Offer.
     */
    public static void shareItem(ResourceTypes.ResourceType type, Object item, final Activity activity, final View anchor) {
        // A null item ends the call before any link is built.
        if (item == null) {
            return;
        }

        String controller = null;
        String objectId = null;
        String titleToShare = null;
        String descriptionToShare = null;
        String fallbackHttpsUrl = null;
        String imageUrl = null;

        switch (type) {
            case ARTICLE:
                if (item instanceof Article) {
                    Article article = (Article) item;
                    objectId = String.valueOf(article.getId());
                    controller = "article";
                    titleToShare = article.getName();
                    descriptionToShare = article.getContent();
                    imageUrl = article.getCoverUrl();
                    fallbackHttpsUrl = article.getDornevikWebsiteUrl();
                }

                break;

            // The seven Place2 cases read the same getters and differ only in their controller
            // string.
            case BRAND:
                if (item instanceof Place2) {
                    Place2 place = (Place2) item;
                    objectId = String.valueOf(place.getId());
                    controller = "brand";
                    titleToShare = place.getName();
                    descriptionToShare = place.getDescription();
                    imageUrl = place.getCoverUrl();
                    fallbackHttpsUrl = place.getDornevikPageUrl();
                }

                break;

            case PAGE_DESTINATION:
                if (item instanceof Place2) {
                    Place2 place = (Place2) item;
                    objectId = String.valueOf(place.getId());
                    controller = "page_destination";
                    titleToShare = place.getName();
                    descriptionToShare = place.getDescription();
                    imageUrl = place.getCoverUrl();
                    fallbackHttpsUrl = place.getDornevikPageUrl();
                }

                break;

            case TOUR_ROUTE:
                if (item instanceof Place2) {
                    Place2 place = (Place2) item;
                    objectId = String.valueOf(place.getId());
                    controller = "tourist_route";
                    titleToShare = place.getName();
                    descriptionToShare = place.getDescription();
                    imageUrl = place.getCoverUrl();
                    fallbackHttpsUrl = place.getDornevikPageUrl();
                }

                break;

            case PLACE_GROUP:
                if (item instanceof Place2) {
                    Place2 place = (Place2) item;
                    objectId = String.valueOf(place.getId());
                    controller = "group_place_category";
                    titleToShare = place.getName();
                    descriptionToShare = place.getDescription();
                    imageUrl = place.getCoverUrl();
                    fallbackHttpsUrl = place.getDornevikPageUrl();
                }

                break;

            case WEBCAM:
                if (item instanceof Place2) {
                    Place2 place = (Place2) item;
                    objectId = String.valueOf(place.getId());
                    controller = "webcam";
                    titleToShare = place.getName();
                    descriptionToShare = place.getDescription();
                    imageUrl = place.getCoverUrl();
                    fallbackHttpsUrl = place.getDornevikPageUrl();
                }

                break;

            case PLACE:
                if (item instanceof Place2) {
                    Place2 place = (Place2) item;
                    objectId = String.valueOf(place.getId());
                    controller = "place";
                    titleToShare = place.getName();
                    descriptionToShare = place.getDescription();
                    imageUrl = place.getCoverUrl();
                    fallbackHttpsUrl = place.getDornevikPageUrl();
                }

                break;

            case BUS_ROUTE:
                if (item instanceof Place2) {
                    Place2 place = (Place2) item;
                    objectId = String.valueOf(place.getId());
                    controller = "bus_route";
                    titleToShare = place.getName();
                    descriptionToShare = place.getDescription();
                    imageUrl = place.getCoverUrl();
                    fallbackHttpsUrl = place.getDornevikPageUrl();
                }

                break;

            // Incidents supply no description or image, so both stay null and the image is never
            // set below.
            case INCIDENT:
                if (item instanceof IncidentReport) {
                    IncidentReport report = (IncidentReport) item;
                    objectId = String.valueOf(report.getId());
                    controller = "incident";
                    titleToShare = report.getSummary();
                    fallbackHttpsUrl = report.getDornevikWebsiteUrl();
                }

                break;

            case BOARD:
                if (item instanceof Board) {
                    Board board = (Board) item;
                    objectId = String.valueOf(board.getId());
                    controller = "board";
                    titleToShare = board.getName();
                    descriptionToShare = board.getDescription();
                    imageUrl = board.getImageUrl();
                    fallbackHttpsUrl = board.getDornevikPageUrl();
                }

                break;

            case EVENT_GROUP:
                if (item instanceof Event2) {
                    Event2 event = (Event2) item;
                    objectId = String.valueOf(event.getId());
                    controller = "event";
                    titleToShare = event.getName();
                    descriptionToShare = event.getDescription();
                    imageUrl = event.getCoverUrl();
                    fallbackHttpsUrl = event.getDornevikWebsiteUrl();
                }

                break;

            case OFFER:
                if (item instanceof Offer) {
                    Offer offer = (Offer) item;
                    objectId = String.valueOf(offer.getId());
                    controller = "offer";
                    titleToShare = offer.getName();
                    descriptionToShare = offer.getDescription();
                    imageUrl = offer.getPhotoUrl();
                    fallbackHttpsUrl = offer.getDornevikPageUrl();
                }

                break;

            // Any resource type not listed ends silently with no link.
            default:
                return;
        }

        // For example, ARTICLE with id 42 gives "article/42" as the canonical identifier. The same
        // two parts are also stored separately as the "controller" and "objectID" metadata.
        String specificContent = controller + "/" + objectId;
        // The city metadata is read from the app-wide settings at share time, so the link carries
        // the currently selected city, not one stored on the item.
        final BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier(specificContent)
                .setContentDescription(descriptionToShare)
                .addContentMetadata("controller", controller)
                .addContentMetadata("objectID", objectId)
                .addContentMetadata("city", EVAppController.getInstance().getAppSettings().getSelectedCity().getRealm());

        // Title and image are set only when present, while the description is passed as is, even
        // when null.
        if (titleToShare != null) {
            branchUniversalObject.setTitle(titleToShare);
        }

        if (imageUrl != null) {
            branchUniversalObject.setContentImageUrl(imageUrl);
        }

        // "$desktop_url" is the Branch control parameter for the page that desktop browsers open,
        // here the item's web URL.
        LinkProperties linkProperties = new LinkProperties()
                .addControlParameter("$desktop_url", fallbackHttpsUrl)
                .setDuration(100);

        // The activity is needed as context for generating the link, so a missing or finishing
        // activity ends the call after the objects are built and before any request is made.
        if ((activity == null) || activity.isFinishing()) {
            return;
        }

        // Copies into finals so the anonymous listener can capture values that the switch
        // reassigned.
        final String finalTitle = titleToShare;
        final String finalDescription = descriptionToShare;
        final String finalImageUrl = imageUrl;

        branchUniversalObject.generateShortUrl(activity, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                // The listener fires later, and the activity may have finished by then, so it is
                // checked again before any UI is shown.
                if ((activity == null) || activity.isFinishing()) {
                    return;
                }

                // On a link error the share menu simply doesn't appear, and nothing is shown to
                // the user.
                if (error == null) {
                    ShareHelper.showShareMenu(finalTitle, finalDescription, finalImageUrl, url, activity, anchor);
                }
            }
        });
    }
}
