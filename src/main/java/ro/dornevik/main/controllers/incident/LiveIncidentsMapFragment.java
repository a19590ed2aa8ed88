/*
 * Shows the signed-in user's own incidents, querying by the session's user id instead of itemId
 * and without any status filter. When nobody is logged in, loadIncidents returns null and the base
 * class shows an empty list. The filter menu is turned off and the retry-button mode is on. A
 * session listener, active between onResume and onStop, reloads the data on any session state
 * change.
 */
package ro.dornevik.main.controllers.incident;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.incidents.IncidentReport;

public class LiveIncidentsMapFragment
    extends IncidentsMapFragment {
  private SessionManager.SessionListener refreshListener;

  @Override
  protected boolean setupRetryButtons() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Turns off the options menu the base onCreate enabled, so the status filter popup is not
    // offered.
    setHasOptionsMenu(false);

    // Any session change, such as login, logout or an account switch, triggers a full reload on
    // the UI thread while the activity is alive.
    refreshListener = new SessionManager.SessionListener() {
      @Override
      public void onStateChanged(int state, SessionManager sessionManager, boolean accountSwitch) {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              updateActionBar();
            }
          });
        }
      }
    };
  }

  @Override
  public void onResume() {
    super.onResume();
    EVAppController.getInstance().getSessionManager().addListener(refreshListener);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Removing the listener in onStop pairs with adding it in onResume, so a stopped fragment does
    // not reload.
    EVAppController.getInstance().getSessionManager().removeListener(refreshListener);
  }

  @Override
  protected ApiRequest loadIncidents(final boolean runOnMain) {
    // The request needs a logged-in session for its user id; without one, null tells the callers
    // to show an empty list immediately.
    if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
      ApiQuery query = new ApiQuery(contentType, itemFilter, EVAppController.getInstance().getSessionManager().getFacebookUserId());
      query.setLimit(1000);

      return ApiRequest.Builder
        .get(query.signedUrl())
        .authenticate()
        .setCallback(new ApiRequest.ApiCallback() {
          @Override
          public void onResponse(JSONObject response, boolean expiredToken) {
            incidents = IncidentReport.parseIncidents(response);
            if (runOnMain) {
              Handler handler = new Handler(Looper.getMainLooper());
              handler.post(new Runnable() {
                @Override
                public void run() {
                  onContentReady();
                  runLoaders();
                }
              });
            }
          }

          @Override
          public void onNetworkFailure() {
            showNoInternetPage();
          }

          @Override
          public void onError(String message) {
            showErrorPage();
          }
        })
        .build();
    } else {
      return null;
    }
  }
}
