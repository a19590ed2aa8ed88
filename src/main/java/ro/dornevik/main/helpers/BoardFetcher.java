/*
 * Sends an authenticated DELETE request for the board's "/boards/<id>.json" path, signed by
 * UrlBuilder, and starts it with no callback.
 */
package ro.dornevik.main.helpers;

import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.models.listing.Board;

public class BoardFetcher {

    public static void fetchBoard(Board board) {

        String path = "/boards/" + board.getId() + ".json";
        String signedUrl = UrlBuilder.getInstance().buildUrl(path);

        ApiRequest request = ApiRequest.Builder
                .delete(signedUrl)
                .authenticate()
                .build();
        request.start();

    }
}
