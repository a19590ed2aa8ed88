/*
 * Registers this device with the backend and keeps the registration current. register() builds a
 * map of device facts, hashes it with MD5 and compares the hash with the one stored in the user
 * session. Only on a change does sendRegistration POST a new device or PUT to the known device id,
 * retrying network failures and errors for up to three attempts, 3 seconds apart. A successful
 * reply stores the returned device id and the hash, which is what lets later calls skip.
 * registerWithRetries and sendUserLanguage are separate static calls that update push identifiers
 * and the user's language.
 */
package ro.dornevik.main.toolbox;

import android.location.Location;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.onesignal.OneSignal;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.api.ApiPath;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.AppPreferences;
import ro.dornevik.main.models.ScreenInfo;

public class DeviceRegistrar {

	/**
	 * Reports the outcome of register(): onSuccess also fires when nothing needed sending,
	 * onOffline after the last network failure, and onFailure for a bad reply or the last error.
	 */
	public interface RegistrationListener {
		public void onSuccess();
		public void onFailure(String errorMessage);
		public void onOffline();
	}

    private AppPreferences preferences = EVAppController.getInstance().getUserSession();
	private ScreenInfo deviceInfo = ScreenInfo.getInstance();
	private RegistrationListener listener;
	/**
	 * Counts attempts in the current register() run; it is reset there and incremented by each
	 * sendRegistration call, retried ones included.
	 */
	private int retryCount;

	public DeviceRegistrar(RegistrationListener listener) {
		this.listener = listener;
	}

	public void register() {
		this.retryCount = 0;

		final HashMap<String, String> params = buildDeviceParams();
        // The hash is taken before any location keys are added, so a changed location alone never
        // triggers a new registration.
        final byte[] md5 = md5(params.toString());

        // Registration is skipped when the device data is unchanged since the last successful one
        final byte[] oldMd5 = EVAppController.getInstance().getUserSession().getDeviceRegisterMd5();
        if (oldMd5 == null || !Arrays.equals(oldMd5, md5)) {
            if (oldMd5 == null) {// location is only sent on the first registration
                Location loc = EVAppController.getInstance().getLocationProvider().getLastLocation();
                if (loc == null) {
                    params.put("device[has_location]", "false");
                } else {
                    params.put("device[has_location]", "true");
                    params.put("device[lat]", "" + loc.getLatitude());
                    params.put("device[long]", "" + loc.getLongitude());
                }
            }
            sendRegistration(params, md5, listener);
        }else if (listener != null) {
            listener.onSuccess();
        }
	}

    /**
     * Sends one attempt and schedules the next on network failure or error. With retryCount
     * starting at 0, attempt 1 makes it 1 and a failure retries; attempt 2 makes it 2 and retries;
     * attempt 3 makes it 3, and 3 < 3 is false, so the listener is told instead.
     */
    private void sendRegistration(final HashMap<String, String> params, final byte[] md5, final RegistrationListener listener) {

        retryCount++;

        final RequestBody device = ApiRequest.buildHeaders(params);

        final String deviceId = EVAppController.getInstance().getUserSession().getDeviceId();

        ApiRequest.Builder apiRequest;
        // No stored id means the backend has not assigned one yet, so a new device is created;
        // otherwise the existing record is updated.
        if (deviceId.isEmpty()) {
             apiRequest = ApiRequest.Builder.post(ApiPath.devices(), device);
        } else {
            apiRequest = ApiRequest.Builder.put(ApiPath.deviceById(deviceId), device);
        }

        apiRequest.authenticate().setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isFromCache) {
                // A reply counts as success only when its JSON field "code" is 200; anything else
                // fails at once without a retry and leaves the stored hash untouched, so the next
                // register() sends again.
                if (response == null || response.optInt("code") != HttpURLConnection.HTTP_OK) {
                    if (listener != null) {
                        listener.onFailure("");
                    }
                    return;
                }
                // Storing the hash only after success is what makes the next register() with
                // identical data skip the request.
                EVAppController.getInstance().getUserSession().setDeviceId(response.optString("device_id", null));
                EVAppController.getInstance().getUserSession().setDeviceRegisterMd5(md5);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onNetworkFailure() {
                if (retryCount < 3) {
                    // Each retry gets a fresh single-thread scheduler; shutdown() right after
                    // scheduling still lets the delayed task run, then lets the thread end.
                    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                    scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            sendRegistration(params, md5, listener);
                        }
                    }, 3000, TimeUnit.MILLISECONDS);
                    scheduler.shutdown();
                } else if (listener != null) {
                    listener.onOffline();
                }
            }

            @Override
            public void onError(String message) {

                Logger.d("ERROR setting download", "device registration call");

                if (retryCount < 3) {
                    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                    scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            sendRegistration(params, md5, listener);
                        }
                    }, 3000, TimeUnit.MILLISECONDS);
                    scheduler.shutdown();
                } else if (listener != null) {
                    listener.onFailure(message);
                }
            }
        }).build().start();
    }

    /**
     * Adds the Firebase token and the OneSignal user id to a form body, each only when present;
     * registerWithRetries uses it.
     */
    private static FormBody.Builder addPushToRequest(FormBody.Builder formBuilder) {
        String token = EVAppController.getInstance().getUserSession().getFirebasePushToken();

        if (token != null) {
            formBuilder.add("device[has_push]", "true");
            formBuilder.add("device[push_token]", token);
        }

        String onesignalId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        if (onesignalId != null) {
            formBuilder.add("device[onesignal_id]", onesignalId);
        }

        return formBuilder;
    }

    /**
     * Puts the same push fields as addPushToRequest into the registration map, overwriting the
     * has_push value taken from notification settings with "true" when a token exists.
     */
    private HashMap<String, String> addPushToParams(HashMap<String, String> params) {
        String token = preferences.getFirebasePushToken();

        if (token != null) {
            params.put("device[has_push]","true");
            params.put("device[push_token]", token);
        }

        String onesignalId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        if (onesignalId != null) {
            params.put("device[onesignal_id]", onesignalId);
        }

        return params;
    }

	/**
	 * Re-sends only the push identifiers to an already registered device. retries is the total
	 * number of attempts: 3 gives attempts with retries 3, 2 and 1, and the last stops because 1 >
	 * 1 is false. Returns at once when no device id is stored or retries is not positive.
	 */
	public static void registerWithRetries(final int retries) {
		final String deviceId = EVAppController.getInstance().getUserSession().getDeviceId();
		if (deviceId == null || deviceId.isEmpty() || retries <= 0) {
			return;
		}
		ApiRequest.Builder.put(ApiPath.deviceById(deviceId), addPushToRequest(new FormBody.Builder()).build()).authenticate().setCallback(new ApiRequest.ApiCallback() {

			@Override
			public void onError(String message) {
				Logger.d("ERROR registering device", message);
				if(retries > 1) {
					ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
					scheduler.schedule(new Runnable() {
						@Override
						public void run() {
							registerWithRetries(retries - 1);
						}
					}, 3000, TimeUnit.MILLISECONDS);
					scheduler.shutdown();
				}
			}

			// A reply of any kind ends the retries; its content is not checked.
			@Override
			public void onResponse(JSONObject response, boolean isFromCache) {

			}

			@Override
			public void onNetworkFailure() {
				Logger.d("ERROR registering device", "no internet connection");
				if(retries > 1) {
					ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
					scheduler.schedule(new Runnable() {
						@Override
						public void run() {
							registerWithRetries(retries - 1);
						}
					}, 3000, TimeUnit.MILLISECONDS);
					scheduler.shutdown();
				}
			}
		}).build().start();
	}

    /**
     * Posts the session language only for a logged-in user; the request has no callback, so
     * failures are neither retried nor reported.
     */
    public static void sendUserLanguage() {
        if (!EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            return;
        }
        ApiRequest.Builder.post(ApiPath.registerSettings(),
                new FormBody.Builder().add("user_settings[lang]", EVAppController.getInstance().getUserSession().getLanguage()).build()).authenticate().build().start();
    }

    /**
     * Returns the 16-byte MD5 of the UTF-8 bytes of message, or null if the algorithm or the
     * encoding cannot be obtained.
     */
    private byte[] md5(String message) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");

            byte[] bytes = message.getBytes("UTF-8");

            return md.digest(bytes);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the screen info's device id and the app's package name with an underscore, giving
     * separate ids for different app packages on one device.
     */
    private String deviceId() {
        return deviceInfo.getDeviceId() + "_" + EVAppController.getInstance().getApplicationContext().getPackageName();
    }

    /**
     * The map feeds both the hash and the request body, so adding, removing or changing any value
     * here changes the hash and causes a re-registration on the next register().
     */
    private HashMap<String, String> buildDeviceParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", deviceId());
        params.put("device[app_version]", ScreenInfo.getAppVersionName(EVAppController.getInstance().getApplicationContext()));
        params.put("device[apv]", String.valueOf(ScreenInfo.getAppVersionCode(EVAppController.getInstance().getApplicationContext())));
        params.put("device[os]", deviceInfo.getOsName());
        params.put("device[is_production]", "true");
        params.put("device[device_model]", deviceInfo.getDeviceModel());
        params.put("device[os_version]", deviceInfo.getOsVersion());
        params.put("device[carrier_name]", deviceInfo.getCarrierName());
        params.put("device[model]", Build.BRAND);
        params.put("device[name]", Build.MODEL);

        params.put("device[build_version]", String.valueOf(Build.VERSION.SDK_INT));
        params.put("device[device_type]", deviceInfo.getDeviceType());

        // Set from the system notification setting first; addPushToParams may overwrite it below.
        params.put("device[has_push]", NotificationManagerCompat.from(EVAppController.getInstance()).areNotificationsEnabled() ? "true" : "false");
        params.put("device[location_tag_id]", String.valueOf(EVAppController.getInstance().getAppSettings().getSelectedLocationId()));

        if (preferences.getFirebasePushToken() != null) {
            params = addPushToParams(params);
        }

        return params;
    }
}
