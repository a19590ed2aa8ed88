/*
 * Builds the list of Board models from a response's "boards" array in the constructor. If the
 * array is missing, the list stays empty.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.models.listing.Board;

public class BoardsParser {

    private ArrayList<Board> boards;

    public BoardsParser(JSONObject jsonResponse) {

        boards = new ArrayList<Board>();

        JSONArray jsonBoards = jsonResponse.optJSONArray("boards");
        if (jsonBoards != null) {

            for (int i = 0; i < jsonBoards.length(); i++) {

                JSONObject item = jsonBoards.optJSONObject(i);

                // An entry is either the board itself, which has a "name", or a wrapper that holds
                // it under "board". A nameless entry is unwrapped before the Board is built.
                if (item.optString("name", null) == null)
                    item = item.optJSONObject("board");

                Board board = new Board(item);
                boards.add(board);
            }
        }
    }

    public ArrayList<Board> getBoards() {
        return boards;
    }
}
