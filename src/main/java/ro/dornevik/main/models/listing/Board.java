/*
 * Parses a board: its identity, counts, texts and owner, an optional image gallery, its items and
 * an optional action, plus flags for ownership and for whether an item is in it. Setters exist
 * only for the name, the description, the in-board flag and a processing flag.
 */
package ro.dornevik.main.models.listing;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.api.FavoriteItem;
import ro.dornevik.main.models.api.Gallery;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.UserProfile;

public class Board implements Serializable {
    private static final long serialVersionUID = 4197816752313099770L;

    private int id, boardItemsCount;
    private String imageUrl, name, description, dornevikPageUrl;
    /**
     * isMine and itemInBoard are set from the JSON in the constructor; isProcessing alone defaults
     * to false and is never read from it.
     */
    private Boolean isMine, itemInBoard, isProcessing = false;
    private UserProfile user;
    private Gallery imageGallery;
    private ArrayList<FavoriteItem> boardItems = new ArrayList<>();
    private InfoField action;

    public Board(JSONObject boardJSON) {
        this.id = boardJSON.optInt("id");
        this.name = boardJSON.optString("name");
        this.imageUrl = boardJSON.optString("image_url");
        // The count comes from the server and may differ from the size of boardItems, which holds
        // only the items sent.
        this.boardItemsCount = boardJSON.optInt("board_items_count");
        this.description = boardJSON.optString("description");
        // The literal text "null" becomes an empty string, so getDescription() returns "" for a
        // missing description.
        if (this.description == null || this.description.compareTo("null") == 0)
            this.description = "";
        this.dornevikPageUrl = boardJSON.optString("dornevik_page_url");
        this.isMine = boardJSON.optBoolean("is_mine");

        JSONObject userJSON = boardJSON.optJSONObject("user");
        if (userJSON != null) {
            user = new UserProfile(userJSON);
        }

        JSONArray imageGalleryArray = boardJSON.optJSONArray("image_gallery");
        // imageGallery stays null unless the array has at least one element.
        if (imageGalleryArray != null && imageGalleryArray.length() > 0)
            imageGallery = new Gallery(imageGalleryArray);

        JSONArray boardItemsArray = boardJSON.optJSONArray("board_items");
        if (boardItemsArray != null) {
            for (int i = 0; i < boardItemsArray.length(); i++) {
                // Each board_items element wraps its item under a board_item key.
                JSONObject favoriteItemJSON = boardItemsArray.optJSONObject(i).optJSONObject("board_item");
                boardItems.add(new FavoriteItem(favoriteItemJSON));
            }
        }

        this.itemInBoard = boardJSON.optBoolean("item_in_board");

        JSONObject actionJSON = boardJSON.optJSONObject("action");
        // The action gets the board name as read here; a later setName() does not pass the new
        // name to it.
        if (actionJSON != null)
            action = new InfoField(this.name, actionJSON);
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public UserProfile getUser() {
        return user;
    }

    public int getBoardItemsCount() {
        return boardItemsCount;
    }

    public String getDescription() {
        return description;
    }

    public Gallery getImageGallery() {
        return imageGallery;
    }

    public ArrayList<FavoriteItem> getBoardItems() {
        return boardItems;
    }

    public String getDornevikPageUrl() {
        return dornevikPageUrl;
    }

    public Boolean isMine() {
        return isMine;
    }

    public Boolean isItemInBoard() { return itemInBoard; }

    public InfoField getAction() {
        return action;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean isProcessing() {
        return isProcessing;
    }

    public void setProcessing(Boolean processing) {
        isProcessing = processing;
    }

    public void setItemInBoard(Boolean itemInBoard) {
        this.itemInBoard = itemInBoard;
    }
}
