/*
 * Sends subscription changes for a resource to the API without acting on the outcome, since every
 * callback is empty. Both methods build the subscription URL from an id and a resource kind. Each
 * sends an authenticated POST whose _method field names the intended verb: put to update the push
 * and email flags, and delete to remove the subscription.
 */
package ro.dornevik.main.helpers;

import org.json.JSONObject;

import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;

public class SubscriptionRequests {

  public static void updateSubscription(
      final String id,
      final ResourceTypes.ResourceType type,
      final Boolean hasPush,
      final Boolean hasEmail
  ) {
    final ApiQuery query = ApiQuery.subscriptions(id, type);
    // hasPush and hasEmail must not be null, because each is sent as true or false through
    // toString.
    final okhttp3.FormBody formBody = new okhttp3.FormBody.Builder()
        .add("_method", "put")
        .add("subscription[has_push]", hasPush.toString())
        .add("subscription[has_email]", hasEmail.toString())
        .build();

    ApiRequest.Builder.post(query.signedUrl(), formBody)
        .authenticate()
        .setCallback(new ApiRequest.ApiCallback() {
          @Override
          public void onResponse(JSONObject response, boolean fromCache) {
          }

          @Override
          public void onError(String errorMessage) {
          }

          @Override
          public void onNetworkFailure() {
          }
        })
        .build()
        .start();
  }

  public static void deleteResource(final String id, final ResourceTypes.ResourceType type) {
    final ApiQuery query = ApiQuery.subscriptions(id, type);
    final okhttp3.FormBody formBody = new okhttp3.FormBody.Builder()
        .add("_method", "delete")
        .build();

    ApiRequest.Builder.post(query.signedUrl(), formBody)
        .authenticate()
        .setCallback(new ApiRequest.ApiCallback() {
          @Override
          public void onResponse(JSONObject response, boolean fromCache) {
          }

          @Override
          public void onError(String errorMessage) {
          }

          @Override
          public void onNetworkFailure() {
          }
        })
        .build()
        .start();
  }
}
