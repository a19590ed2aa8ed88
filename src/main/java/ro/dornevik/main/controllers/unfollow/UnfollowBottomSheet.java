/*
 * Bottom sheet that asks the user to confirm unfollowing another user. newInstance stores that
 * user, and saved state carries it across recreation. setupDialog inflates the sheet, sizes it to
 * its content, and builds the avatar and a three-colour hint around the user's full name.
 * Confirming calls onUnfollow on the target fragment, which must implement UnfollowListener.
 */
package ro.dornevik.main.controllers.unfollow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class UnfollowBottomSheet extends BottomSheetDialogFragment {

    public interface UnfollowListener {
        public void onUnfollow(UserProfile user);
    }

    /**
     * Set only by newInstance or restored in onCreate; setupDialog reads it, so the sheet has to
     * be created through newInstance.
     */
    private UserProfile user;

    /**
     * The empty public constructor lets Android recreate the fragment; user then comes back from
     * saved state.
     */
    public UnfollowBottomSheet() {
    }

    public static UnfollowBottomSheet newInstance(UserProfile user) {
        UnfollowBottomSheet bottomSheet = new UnfollowBottomSheet();
        bottomSheet.user = user;
        return bottomSheet;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("user", this.user);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.user = (UserProfile) savedInstanceState.getSerializable("user");
        }
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View contentView = View.inflate(getContext(), R.layout.ev_user_unfollow_bottom_sheet, null);
        dialog.setContentView(contentView);
        // The content height is known only after layout, so the listener sets the peek height to
        // the full height once and then removes itself.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetBehavior.from((View) contentView.getParent()).setPeekHeight(contentView.getHeight());
                ViewUtils.removeLayoutListener(contentView, this);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Passes state 3 to the sheet's behavior each time the dialog is shown.
                BottomSheetBehavior.from((View) contentView.getParent()).setState(3);
            }
        });

        ICTextView unfollowButton = (ICTextView) contentView.findViewById(R.id.unfollow_button);
        unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming notifies the listener, then closes the sheet.
                unfollow();
                dismiss();
            }
        });

        ICTextView cancelButton = (ICTextView) contentView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ICSimpleDraweeView avatar = (ICSimpleDraweeView) contentView.findViewById(R.id.icon);
        avatar.setImageURI(Uri.parse(user.getAvatarUrl()));

        ICTextView hint = (ICTextView) contentView.findViewById(R.id.hint);
        String prefix = getString(R.string.profile_unfollow_prefix);
        // The name is the first name, a space and the last name, e.g. 3 and 4 letters give 8
        // characters.
        String boldPart = user.getFirstName() + ' ' + user.getLastName();
        String suffix = getString(R.string.profile_unfollow_suffix);

        SpannableString spannableString = new SpannableString(prefix + boldPart + suffix);
        // Three spans split the text: e.g. with a 10-character prefix and an 8-character name, the
        // prefix colour covers 0 to 10, #000000 covers 10 to 18, and the prefix colour again
        // covers the rest.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#767676")), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), prefix.length(), prefix.length() + boldPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#767676")), prefix.length() + boldPart.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        hint.setText(spannableString);
    }

    public void unfollow(){
        ((UnfollowListener)getTargetFragment()).onUnfollow(user);
        // The target fragment must be set and implement UnfollowListener; otherwise the call above
        // throws before the sheet is dismissed.
        dismiss();
    }
}
