/*
 * Builds and launches share intents for email, WhatsApp and the system chooser, and link-share
 * dialogs for Facebook and Messenger, plus a popup menu that offers only the targets the device
 * can handle. showShareMenu probes availability through the can* queries when it opens, then
 * routes the chosen item to the matching share method. Most entry points return early when the
 * activity is null or finishing. The Facebook and Messenger dialogs are owned by the host
 * activity, so they are only shown when that activity is an ICMainActivity or an
 * ICSplashscreenActivity.
 */
package ro.dornevik.main.helpers.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import net.dornevik.android.explorero.R;

import java.util.List;

import ro.dornevik.main.ICMainActivity;
import ro.dornevik.main.ICSplashscreenActivity;
import ro.dornevik.main.toolbox.a.PopupMenuWrapper;

public class ShareHelper {
    /**
     * Offer sharing by email
     */
    public static void shareEmail(Activity activity, String subject, String description, String text) {
        if (activity == null || activity.isFinishing())
            return;

        // The body is the text followed by the description on a new line; a null or empty
        // description leaves the text alone.
        String msg = text;
        if (description != null && !description.isEmpty()) {
            msg += "\n" + description;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to email-capable apps, and the empty
        // recipient array leaves the To field blank for the user to fill in.
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            // Wrapping the intent in a chooser lets the user pick a mail app; when no app matches,
            // the exception is turned into a short toast instead of a crash.
            activity.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offer sharing via whatsapp
     */
    public static void shareWhatsApp(final Activity activity, final String description, final String url) {
        if (activity == null || activity.isFinishing())
            return;

        String sendMessage = url;
        if (description != null && !description.isEmpty()) {
            sendMessage += "\n" + description;
        }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", sendMessage);
        intent.setType("text/plain");
        // Pinning the package sends the intent straight to WhatsApp with no chooser; when that
        // package is absent, startActivity throws and the catch below shows a toast.
        intent.setPackage("com.whatsapp");

        applyShareFlags(intent);

        if (!activity.isFinishing())
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The toast is posted through a main-looper Handler, so it runs on the UI thread
                // even if this method was called from another thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "WhatsApp is not installed.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
    }

    /**
     * Checks if the phone has apps that can handle sharing a text with a subject
     *
     * @return true if at least one app can handle the share intent
     */
    public static boolean canShareByEmail(Activity activity) {
        if (activity == null || activity.isFinishing())
            return false;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "test");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "test");
        sendIntent.setType("text/plain");

        applyShareFlags(sendIntent);

        // Availability is true when at least one activity resolves the probe intent with flags 0.
        // This probe uses text/plain, so any app that accepts shared text counts, not only email
        // apps.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(sendIntent, 0);
        return resInfo.size() > 0;
    }

    /**
     * Same as {@link #shareEmail(Activity, String, String, String)} except it verifies if the
     * activity is still active when called.
     */
    public static void shareEmailWhenActive(Activity activity, String subject, String description, String text) {
        if (activity == null || activity.isFinishing())
            return;

        shareEmail(activity, subject, description, text);
    }

    /**
     * Checks if the phone has whatsapp installed
     *
     * @return true if whatsapp can handle the share intent
     */
    public static boolean canShareWhatsApp(Activity activity) {
        if (activity == null || activity.isFinishing())
            return false;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "test");
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");

        applyShareFlags(sendIntent);

        // The result is non-empty only when the pinned WhatsApp package declares a matching
        // activity, which is how the menu decides whether to show that item.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(sendIntent, 0);

        return resInfo.size() > 0;
    }

    /**
     * @see ShareHelper#shareWhatsApp(Activity, String, String)
     */
    public static void shareWhatsAppWhenActive(Activity activity, String description, String text) {
        if (activity == null || activity.isFinishing())
            return;

        shareWhatsApp(activity, description, text);
    }

    /**
     * Both branches add FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, so every API level behaves the same:
     * the launched share activity is cleared from the task when the task is reset from the
     * launcher.
     */
    private static void applyShareFlags(Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
    }

    public static void showShareMenu(final String title, final String description, final String imageUrl, final String url, final Activity activity, View anchor) {
        // A null anchor returns early as well, because the popup needs a view to attach to.
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        // Any exception while building or showing the menu is caught and discarded, so on failure
        // the menu simply does not appear.
        try {

            PopupMenuWrapper popup = new PopupMenuWrapper(activity, anchor);
            popup.inflate(R.menu.popup_share);
            // Visibility is decided once when the menu opens; the Facebook item is not toggled
            // here, so it stays as the menu resource declares it.
            popup.getMenu().findItem(R.id.action_share_email).setVisible(canShareByEmail(activity));
            popup.getMenu().findItem(R.id.action_share_other).setVisible(canShareByAnyApp(activity));
            popup.getMenu().findItem(R.id.action_share_whatsapp).setVisible(canShareWhatsApp(activity));
            popup.getMenu().findItem(R.id.action_share_messenger).setVisible(isMessengerInstalled(activity));

            popup.setOnItemSelectedListener(new PopupMenuWrapper.OnMenuItemSelectListener() {
                @Override
                public boolean onMenuItemSelected(MenuItem item) {
                    if (item.getItemId() == R.id.action_share_facebook) {
                        showFacebookShareDialog(activity, url, description, imageUrl, title);
                    } else if (item.getItemId() == R.id.action_share_messenger) {
                        showMessengerShareDialog(activity, url, description, imageUrl, title);
                    } else if (item.getItemId() == R.id.action_share_whatsapp) {
                        // The title goes into the description parameter, so the WhatsApp message
                        // is the URL followed by the title on the next line.
                        shareWhatsAppWhenActive(activity, title, url);
                    } else if (item.getItemId() == R.id.action_share_email) {
                        // For email, the title becomes the subject and the URL becomes the body,
                        // with the description appended after it.
                        shareEmailWhenActive(activity, title, description, url);
                    } else if (item.getItemId() == R.id.action_share_other) {
                        shareViaChooser(title, url, activity);
                    }
                    // Returning true marks every selection as handled, including ids that match
                    // none of the branches above.
                    return true;
                }
            });
            popup.show();
        }
        catch (Exception ex){

        }
    }

    /**
     * Uses the same probe as canShareByEmail, so the email and other items are shown or hidden
     * together.
     */
    private static boolean canShareByAnyApp(Activity activity) {
        if (activity == null || activity.isFinishing())
            return false;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "test");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "test");
        sendIntent.setType("text/plain");

        applyShareFlags(sendIntent);


        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(sendIntent, 0);

        return resInfo.size() > 0;
    }

    /**
     * Share to any app installed on the device that is able to handle sharing event plain text.
     */
    public static void shareViaChooser(String title, String url, Activity activity) {
        // The title is used as the trailing text, separated from the URL by a blank line: url "U"
        // with title "T" gives "U\n\nT".
        String description = title;

        String msg = url;
        if (description != null && !description.isEmpty()) {
            msg += "\n\n" + description;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        shareIntent.setType("text/plain");

        applyShareFlags(shareIntent);

        // The intent is built before this check, but a null or finishing activity still returns
        // before anything is launched.
        if (activity == null || activity.isFinishing())
            return;

        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share_title)));
    }

    public static void showFacebookShareDialog(Activity activity, String contentUrl, String description, String imageUrl , final String title) {
        // When the SDK reports that link content cannot be shown, the method does nothing at all.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentUrl));
            builder.setContentTitle(title);

            if (imageUrl != null && !imageUrl.isEmpty()){
                builder.setImageUrl(Uri.parse(imageUrl));
            }
            // An empty description is still set, because only null is skipped here, whereas an
            // empty image URL is skipped.
            if (description != null) {
                builder.setContentDescription(description);
            }
            ShareLinkContent linkContent = builder.build();

            // The dialog instance comes from the host activity; for any other activity type the
            // content is built but never shown.
            if (activity instanceof ICMainActivity) {
                ICMainActivity mainActivity = (ICMainActivity) activity;
                mainActivity.getShareDialog().show(linkContent);
            }
            else if (activity instanceof ICSplashscreenActivity) {
                ICSplashscreenActivity mainActivity = (ICSplashscreenActivity) activity;
                mainActivity.getShareDialog().show(linkContent);
            }

        }
    }

    public static void showMessengerShareDialog(Activity activity, String contentUrl, String description, String imageUrl, final String title) {
        // Availability is checked through ShareDialog even though the content is shown through the
        // activity's message dialog.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentUrl))
                    .setContentTitle(title);
            Log.e("link to share", contentUrl);
            if (imageUrl != null && !imageUrl.isEmpty()){
                builder.setImageUrl(Uri.parse(imageUrl));
            }
            if (description != null) {
                builder.setContentDescription(description);
            }
            ShareLinkContent linkContent = builder.build();

            if (activity instanceof ICMainActivity) {
                ICMainActivity mainActivity = (ICMainActivity) activity;
                mainActivity.getMessageDialog().show(linkContent);
            }
            else if (activity instanceof ICSplashscreenActivity) {
                ICSplashscreenActivity mainActivity = (ICSplashscreenActivity) activity;
                mainActivity.getMessageDialog().show(linkContent);
            }

            // This log runs after the type checks whether or not a dialog was actually shown.
            Log.e("message dialog", "share started");
        }
    }

    public static boolean isMessengerInstalled(Activity activity) {
        // getApplicationInfo throws NameNotFoundException when the Messenger package is not
        // installed, so merely reaching the return below means it is present.
        try {
            activity.getPackageManager()
                    .getApplicationInfo("com.facebook.orca", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }}
