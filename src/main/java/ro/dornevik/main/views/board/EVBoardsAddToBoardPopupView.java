/*
 * Builds the popup used to put an item on a board and switches it between four mutually exclusive
 * panels: the board list, a no-boards prompt, a form for creating a board, and a confirmation
 * shown after the item was added. The constructor inflates the layout, styles buttons and fields
 * with the primary colour, and hides all four panels, so nothing shows until the caller invokes
 * one of the show methods. Text typed in the form is mirrored into boardName and boardDescription,
 * and the create button reads those fields when tapped. Board creation and the no-boards button
 * are reported through AddBoardListener, and filling the list is left to whoever takes the
 * RecyclerView from getList.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

public class EVBoardsAddToBoardPopupView extends RelativeLayout {
    private RecyclerView list;
    private RelativeLayout listWrapper;
    private ICEditText addNameField;
    private ICEditText addDescriptionField;
    private RelativeLayout addButton;
    private ScrollView addWrapper;
    private ImageView noBoardsButton;
    private RelativeLayout noBoardsWrapper;
    private LinearLayout addedWrapper;
    private ICTextView addedButton;
    private ICTextView addedHint;
    private ICTextView addedText;

    /**
     * Resolved once in the constructor and reused for every tinted icon, border and button text,
     * including the confirmation icons built later in showAddedItem.
     */
    private int primaryColor;

    private View addButtonOverlay;

    /**
     * Kept current by the two text watchers. Both start empty, so a create tap with an untouched
     * description passes an empty string rather than null.
     */
    private String boardName = "";
    private String boardDescription = "";

    /**
     * Callbacks to the owner of the popup. onNewBoardClick fires from the no-boards button, and
     * onBoardCreate fires from the create button with the current name and description.
     */
    public interface AddBoardListener {
        void onNewBoardClick();

        void onBoardCreate(String name, String description);
    }

    public EVBoardsAddToBoardPopupView(final Context context, final AddBoardListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.boards_add_to_board_popup, this);

        primaryColor = getResources().getColor(R.color.primary_color);

        ImageView addButtonIcon = (ImageView) findViewById(R.id.add_button_icon);
        addButtonIcon.setImageDrawable(DrawableTinter.tint(R.drawable.add_board_icon, primaryColor));

        ICTextView addButtonText = (ICTextView) findViewById(R.id.add_button_text);
        addButtonText.setTextColor(primaryColor);
        addButtonText.setText(context.getResources().getString(R.string.boards_popup_add_button));

        addButton = (RelativeLayout) findViewById(R.id.add_button);
        // The create button gets a bordered rectangle in the primary colour over the popup
        // background, matching its tinted icon and text.
        ViewUtils.setBackground(addButton, DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(R.dimen.ec_add_board_popup_new_board_button_border_size), primaryColor, context.getResources().getColor(R.color.ev_popup_background)));

        list = (RecyclerView) findViewById(R.id.list);

        addButtonOverlay = findViewById(R.id.add_button_overlay);
        // The overlay starts visible because the name field starts empty. Together with the
        // missing click listener, it marks the create button as disabled until a name is typed.
        addButtonOverlay.setVisibility(VISIBLE);

        int paddingLeft = context.getResources().getDimensionPixelOffset(R.dimen.ec_add_board_popup_new_board_edit_text_padding_left_right);
        int paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.ec_add_board_popup_new_board_edit_text_padding_top_bottom);

        addNameField = (ICEditText) findViewById(R.id.add_name);
        ViewUtils.setBackground(addNameField, DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(R.dimen.ec_add_board_popup_new_board_edit_text_border_size), context.getResources().getColor(R.color.ev_add_board_popup_new_board_border), context.getResources().getColor(R.color.ev_popup_background)));
        addNameField.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);

        addNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // While the name is non-empty, each keystroke installs a fresh listener that
                // replaces the previous one. That listener reads the fields at tap time, so it
                // sends whatever name and description are present when the button is pressed.
                // Example: typing "Trip" and then erasing all four letters leaves the button with
                // no listener and the overlay shown again.
                boardName = charSequence.toString();

                if (boardName.isEmpty()) {
                    addButton.setOnClickListener(null);
                    addButtonOverlay.setVisibility(VISIBLE);
                } else {
                    addButtonOverlay.setVisibility(GONE);
                    addButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onBoardCreate(boardName, boardDescription);
                            // The name field is passed as the view whose window token is used to
                            // close the soft keyboard after the owner has been notified.
                            KeyboardUtils.hideKeyboard(getContext(), addNameField);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        addDescriptionField = (ICEditText) findViewById(R.id.add_description);
        ViewUtils.setBackground(addDescriptionField, DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(R.dimen.ec_add_board_popup_new_board_edit_text_border_size), context.getResources().getColor(R.color.ev_add_board_popup_new_board_border), context.getResources().getColor(R.color.ev_popup_background)));
        addDescriptionField.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);

        addDescriptionField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The description is only stored; an empty description is allowed and never
                // changes the create button's state.
                boardDescription = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        addedText = (ICTextView) findViewById(R.id.added_text);
        addedHint = (ICTextView) findViewById(R.id.added_hint);
        addedButton = (ICTextView) findViewById(R.id.added_button);

        int paddingTopBottom = context.getResources().getDimensionPixelSize(R.dimen.ec_add_board_popup_added_button_padding_top_bottom);
        int paddingLeftRight = context.getResources().getDimensionPixelOffset(R.dimen.ec_add_board_popup_added_button_padding_left_right);

        addedButton.setTextColor(primaryColor);

        ViewUtils.setBackground(addedButton, DrawableHelper.createRectBackground(context.getResources().getDimensionPixelSize(R.dimen.ec_add_board_popup_added_button_border_size), primaryColor, context.getResources().getColor(R.color.ev_add_board_popup_added_hint_background)));
        // The confirmation button gets the same bordered primary-colour style as the create
        // button, but over the added-hint background colour.
        addedButton.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

        noBoardsButton = (ImageView) findViewById(R.id.no_boards_button);
        noBoardsButton.setImageDrawable(DrawableTinter.tint(R.drawable.board_popup_no_board_add, primaryColor));
        noBoardsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only notifies the owner; switching to the form panel is up to the owner,
                // for example by calling showAddBoard.
                listener.onNewBoardClick();
            }
        });

        listWrapper = (RelativeLayout) findViewById(R.id.list_wrapper);
        addWrapper = (ScrollView) findViewById(R.id.add_wrapper);
        noBoardsWrapper = (RelativeLayout) findViewById(R.id.no_boards_wrapper);
        addedWrapper = (LinearLayout) findViewById(R.id.added_wrapper);

        // All panels start hidden, so the popup shows nothing until the owner decides which state
        // applies.
        listWrapper.setVisibility(GONE);
        addWrapper.setVisibility(GONE);
        noBoardsWrapper.setVisibility(GONE);
        addedWrapper.setVisibility(GONE);
    }

    /**
     * Exposes the list so the owner can attach its own layout manager and adapter; this view never
     * fills it.
     */
    public RecyclerView getList() {
        return list;
    }

    /**
     * Each show method sets all four panels explicitly, so the popup ends in exactly one state
     * whatever was shown before.
     */
    public void showList() {
        listWrapper.setVisibility(VISIBLE);
        addWrapper.setVisibility(GONE);
        noBoardsWrapper.setVisibility(GONE);
        addedWrapper.setVisibility(GONE);
    }

    public void showNoBoards() {
        listWrapper.setVisibility(GONE);
        addWrapper.setVisibility(GONE);
        addedWrapper.setVisibility(GONE);
        noBoardsWrapper.setVisibility(VISIBLE);
    }

    public void showAddBoard() {
        listWrapper.setVisibility(GONE);
        addWrapper.setVisibility(VISIBLE);
        noBoardsWrapper.setVisibility(GONE);
        addedWrapper.setVisibility(GONE);
    }

    /**
     * Switches to the confirmation panel and adapts its text and action button to the kind of
     * model that was added. A Place2 gets the follow action and hint, while an Offer or an Event2
     * gets the reminder action and hint. The confirmation text is formatted with the model's name
     * first and itemName second, then parsed as HTML so that markup in the string resource is
     * rendered. Returns true when the model is one of the three types, and false otherwise.
     */
    public boolean showAddedItem(String itemName, Object model, OnClickListener actionListener) {
        listWrapper.setVisibility(GONE);
        addWrapper.setVisibility(GONE);
        noBoardsWrapper.setVisibility(GONE);
        addedWrapper.setVisibility(VISIBLE);

        // The caller's listener is attached for every model type; this view supplies only the
        // label, icon and hint around it.
        addedButton.setOnClickListener(actionListener);

        if (model instanceof Place2) {
            Drawable icon = DrawableTinter.tint(R.drawable.follow, primaryColor);

            addedButton.setCompoundDrawables(icon, null, null, null);
            // The resource text is uppercased here, so the button shows capitals whatever case the
            // string resource uses.
            addedButton.setText(getContext().getResources().getString(R.string.place_follow).toUpperCase());

            String textLabel = String.format(getContext().getString(R.string.boards_popup_added_item), ((Place2) model).getName(), itemName);
            addedText.setText(Html.fromHtml(textLabel));

            addedHint.setText(getContext().getResources().getString(R.string.boards_popup_added_place_follow_hint));
        } else if (model instanceof Offer) {
            Drawable icon = DrawableTinter.tint(R.drawable.memento, primaryColor);

            addedButton.setCompoundDrawables(icon, null, null, null);
            addedButton.setText(getContext().getResources().getString(R.string.event_offer_follow).toUpperCase());

            String textLabel = String.format(getContext().getString(R.string.boards_popup_added_item), ((Offer) model).getName(), itemName);
            addedText.setText(Html.fromHtml(textLabel));

            addedHint.setText(getContext().getResources().getString(R.string.boards_popup_added_reminder_hint));

        } else if (model instanceof Event2) {
            Drawable icon = DrawableTinter.tint(R.drawable.memento, primaryColor);

            addedButton.setCompoundDrawables(icon, null, null, null);
            addedButton.setText(getContext().getResources().getString(R.string.event_offer_follow).toUpperCase());

            String textLabel = String.format(getContext().getString(R.string.boards_popup_added_item), ((Event2) model).getName(), itemName);
            addedText.setText(Html.fromHtml(textLabel));

            addedHint.setText(getContext().getResources().getString(R.string.boards_popup_added_reminder_hint));

        } else {
            // Reached for any other model type, including null, since instanceof is false for
            // null.
            return false;
        }

        return true;
    }
}
