/*
 * Reads boards JSON fetched from StandInServer and checks both the list parser and a single
 * board's items. The server is started and stopped inside the test, so the JSON is in hand before
 * parsing starts. The last list entry is then rewritten to exercise the wrapped form and empty
 * fields.
 */
package ro.dornevik.main.helpers.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ro.dornevik.main.StandInServer.get;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.main.StandInServer;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.listing.Board;

/** Under Robolectric: a board's place reads its reviews against the app's session. */
@RunWith(RobolectricTestRunner.class)
public class BoardsParserTest {

    @Test
    public void readsTheServersBoardsBareOrWrappedWithTheirItems() throws Exception {
        StandInServer.start();
        JSONObject all;
        JSONObject one;
        try {
            all = get("/boards/all.json");
            one = get("/boards/531.json");
        } finally {
            StandInServer.stop();
        }
        // The list's last board wrapped as {"board": {...}}, with a JSON null description and no pictures.
        JSONArray boards = all.getJSONArray("boards");
        JSONObject last = boards.getJSONObject(boards.length() - 1);
        // Per the assertions below, a JSON null description reads as an empty string and an empty
        // gallery as no gallery at all.
        last.put("description", JSONObject.NULL).put("image_gallery", new JSONArray());
        // Replaces the entry in place, so the list still holds three boards, one of them wrapped.
        boards.put(boards.length() - 1, new JSONObject().put("board", last));

        java.util.List<Board> parsed = new BoardsParser(all).getBoards();
        assertEquals(3, parsed.size());
        assertEquals("Mihai's favourites", parsed.get(0).getName());
        assertEquals(2, parsed.get(0).getBoardItemsCount());
        assertEquals("Weekend in Bucharest", parsed.get(2).getName());
        assertEquals("", parsed.get(2).getDescription());
        assertNull(parsed.get(2).getImageGallery());
        assertEquals(1, parsed.get(1).getImageGallery().getLargeImages().size());

        Board board = new Board(one.getJSONObject("board"));
        assertEquals(3, board.getBoardItems().size());
        // Board items hold their typed model; places come back as Place2.
        assertTrue(board.getBoardItems().get(0).getItem() instanceof Place2);
        assertEquals("Old Town walk", ((Place2) board.getBoardItems().get(2).getItem()).getName());
        // A board's action opens the board itself.
        assertEquals(ResourceTypes.ResourceType.BOARD, board.getAction().getContentType());
    }
}
