package ro.dornevik.main.helpers;

import org.json.JSONObject;

import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.api.Notification;

public class ResourceRequests {

  /**
   * USER notifications are marked through the user's notification path, all other types through
   * the device's. The request is a PUT with no form fields, and its outcome is ignored.
   */
  public static void requestResource(final Notification.NotificationType type, final String name) {
    final ApiQuery query = type == Notification.NotificationType.USER
        ? ApiQuery.notificationById(name)
        : ApiQuery.deviceNotificationById(name);

    final okhttp3.FormBody formBody = new okhttp3.FormBody.Builder().build();

    ApiRequest.Builder.put(query.signedUrl(), formBody)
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
