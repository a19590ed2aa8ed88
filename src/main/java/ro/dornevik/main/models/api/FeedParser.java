/*
 * Turns one feed section from JSON into a typed section object. fromJson reads the "type" text and
 * passes the whole object to the matching subclass factory, which creates an empty instance and
 * calls load. The shared load reads name and count, then walks the "items" array and hands each
 * entry's nested "item" object to the subclass's readItem. readItem wraps that object in a Board,
 * Place2, Event2 or Offer and appends it to the subclass's own list.
 */
package ro.dornevik.main.models.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.listing.Board;

public class FeedParser {
    /**
     * Subclasses own the item list and supply readItem. The factories call load only after
     * construction, so the subclass's list field already exists when readItem appends to it.
     */
    public abstract static class FeedSection implements Serializable {
        private static final long serialVersionUID = -2117092653162628133L;

        private String name;
        private int count;

        protected abstract void readItem(JSONObject jsonObject);

        /**
         * Name and count default to an empty string and 0 when absent; a missing "items" array
         * leaves the list empty.
         */
        protected void load(JSONObject obj) {
            this.name = obj.optString("name");
            this.count = obj.optInt("count");

            JSONArray itemsJson = obj.optJSONArray("items");
            if(itemsJson != null) {
                for(int i = 0; i < itemsJson.length(); ++i) {
                    // Entries without a nested "item" object are skipped, so the list can be
                    // shorter than count, which is read independently of the array.
                    JSONObject item = itemsJson.optJSONObject(i).optJSONObject("item");
                    if(item != null) {
                        this.readItem(item);
                    }
                }
            }
        }

        public String getName() {
            return this.name;
        }

        public int getCount() {
            return this.count;
        }
    }

    public static class BoardsFeed extends FeedSection implements Serializable {
        private static final long serialVersionUID = 2258153364389475834L;

        private static BoardsFeed create(JSONObject obj) {
            BoardsFeed feed = new BoardsFeed();
            feed.load(obj);
            return feed;
        }

        private ArrayList<Board> boards = new ArrayList<>();

        @Override
        protected void readItem(JSONObject obj) {
            this.boards.add(new Board(obj));
        }

        public ArrayList<Board> getBoards() {
            return this.boards;
        }
    }

    public static class PlacesFeed extends FeedSection implements Serializable {
        private static final long serialVersionUID = -5341705763288148939L;

        private static PlacesFeed create(JSONObject obj) {
            PlacesFeed feed = new PlacesFeed();
            feed.load(obj);
            return feed;
        }

        private ArrayList<Place2> places = new ArrayList<>();

        @Override
        protected void readItem(JSONObject obj) {
            this.places.add(new Place2(obj));
        }

        public ArrayList<Place2> getPlaces() {
            return this.places;
        }
    }

    /**
     * Inherits readItem and the places list, so "my_profiles" items land in getPlaces exactly as
     * followed places do; only the factory differs.
     */
    public static class MyProfilesFeed extends PlacesFeed implements Serializable {
        private static final long serialVersionUID = 9150077262987272513L;

        private static MyProfilesFeed createMyProfiles(JSONObject obj) {
            MyProfilesFeed feed = new MyProfilesFeed();
            feed.load(obj);
            return feed;
        }
    }

    public static class EventsFeed extends FeedSection implements Serializable {
        private static final long serialVersionUID = 6842694275043083153L;

        private static EventsFeed create(JSONObject obj) {
            EventsFeed feed = new EventsFeed();
            feed.load(obj);
            return feed;
        }

        private ArrayList<Event2> events = new ArrayList<>();

        @Override
        protected void readItem(JSONObject obj) {
            this.events.add(new Event2(obj));
        }

        public ArrayList<Event2> getEvents() {
            return this.events;
        }
    }

    public static class OffersFeed extends FeedSection implements Serializable {
        private static final long serialVersionUID = 862387916126457986L;

        private static OffersFeed create(JSONObject obj) {
            OffersFeed feed = new OffersFeed();
            feed.load(obj);
            return feed;
        }

        private ArrayList<Offer> offers = new ArrayList<>();

        @Override
        protected void readItem(JSONObject obj) {
            this.offers.add(new Offer(obj));
            }
    }

    /**
     * Matching is exact and case-sensitive: "boards" gives a BoardsFeed, while "Boards", an
     * unknown type or a missing type returns null, so callers must check the result.
     */
    public static FeedSection fromJson(JSONObject jsonObject) {
        String type = jsonObject.optString("type");

        FeedSection section = null;
        if(type.equals("boards")) {
            section = BoardsFeed.create(jsonObject);
        } else if(type.equals("followed_places")) {
            section = PlacesFeed.create(jsonObject);
        } else if(type.equals("followed_events")) {
            section = EventsFeed.create(jsonObject);
        } else if(type.equals("followed_offers")) {
            section = OffersFeed.create(jsonObject);
        } else if(type.equals("my_profiles")) {
            section = MyProfilesFeed.createMyProfiles(jsonObject);
        }
        return section;
    }
}
