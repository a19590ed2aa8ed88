/*
 * Shows a popup where the signed-in user types a reply to an existing review and posts it to a
 * profile's ratings endpoint. If no user is signed in, the popup dismisses at once. A send-button
 * click, or the Done key, checks the text, locks the button, swaps its label for a spinner and
 * posts a form with the comment and the parent review id. On success the popup dismisses and runs
 * onSuccess on the main thread. On an error or a network failure the button is restored so the
 * user can send again.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.dornevik.android.explorero.R;

import okhttp3.FormBody;

import org.json.JSONObject;

import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.api.Review;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.EVProgressBar;
import ro.dornevik.main.toolbox.ICTextView;

public class ReplyCommentDialog extends BasePopup {

    /**
     * profileId selects the ratings endpoint, and onSuccess runs after the popup has been
     * dismissed.
     */
    public ReplyCommentDialog(Activity context, final Review review, final String profileId, final Runnable onSuccess) {
        super(context);
        UserProfile currentUser = UserProfile.getCurrentUser();
        // Only the presence of a current user is checked; without one no layout is built.
        if (currentUser == null) {
            dismiss();
            return;
        }

        setTitle("Reply to a comment:");
        setupLayout();
        hideTitleIcon();

        LayoutInflater inflater = LayoutInflater.from(context);
        View sendForm = inflater.inflate(R.layout.rating_reply_form, null);

        final EditText editText = (EditText)sendForm.findViewById(R.id.edit_text);

        final View sendButton = sendForm.findViewById(R.id.send_button);
        final ICTextView sendButtonText = (ICTextView) sendForm.findViewById(R.id.send_button_text);
        final EVProgressBar progressBar = (EVProgressBar) sendForm.findViewById(R.id.send_button_loading);
        // The spinner stays hidden until a request starts.
        progressBar.setVisibility(View.GONE);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key goes through performClick so that it passes the same checks as a
                // tap. Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendButton.performClick();
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Empty text is ignored, and a disabled button means a request is already running,
                // so a second Done or tap sends nothing.
                if (text.isEmpty() || !sendButton.isEnabled())
                    return;

                sendButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                sendButtonText.setVisibility(View.GONE);

                FormBody.Builder formBody = new FormBody.Builder();
                formBody.add("rating[comment]", text);
                // parent_id links this comment to the review being answered.
                formBody.add("rating[parent_id]", String.valueOf(review.getId()));

                ApiRequest.Builder.post(ApiQuery.profileRatings(profileId, false).signedUrl(), formBody.build())
                    .build()
                    .setCallback(new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(JSONObject response, boolean isCached) {
                            // The success work is posted to the main looper so that dismiss and
                            // onSuccess run on the UI thread, whichever thread delivers the
                            // response.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();

                                    onSuccess.run();
                                }
                            });
                        }

                        @Override
                        public void onError(String message) {
                            // Restores the idle look and re-enables the button; the typed text is
                            // kept for another attempt.
                            progressBar.setVisibility(View.GONE);
                            sendButtonText.setVisibility(View.VISIBLE);
                            sendButton.setEnabled(true);
                        }

                        @Override
                        public void onNetworkFailure() {
                            // Same restore as for an API error, so the user can send again after a
                            // network failure.
                            progressBar.setVisibility(View.GONE);
                            sendButtonText.setVisibility(View.VISIBLE);
                            sendButton.setEnabled(true);
                        }
                    })
                    .prepare()
                    .send();
            }
        });

        setPopupContent(sendForm);
        showContent();
    }
}
