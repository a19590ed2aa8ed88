/*
 * Recycler view holder that shows one offer in full: cover image, name, type, description,
 * availability dates, the place offering it and, when present, a call-to-action button. The
 * constructor inflates offer_view without attaching it, sets the cover gradient and the bordered
 * place-logo background, and caches child views. bind fills them from an Offer and routes image,
 * place and contact taps to an OfferActionListener. Because a holder is reused for different
 * offers, bind resets the conditional views when data is missing and cancels the previous image
 * request before starting a new one.
 */
package ro.dornevik.main.views.offers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.date.DateRange;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.Target;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionSingleView;

/**
 * View holder for an offer: name, type, description, schedule, image and place.
 * Also has a button for the offer's contact action.
 */
public class OfferViewHolder extends RecyclerView.ViewHolder {
    private ICTextView nameText;
    private ICTextView typeText;
    private ICTextView descriptionText;
    private ICTextView placeNameText;
    private ICTextView placeTypeText;
    private LinearLayout placeWrapper;
    private SimpleDraweeView placeImage;
    private ImageView imageView;
    private ICTextView scheduleText;
    /**
     * The pending image request, kept so the next bind can cancel it; without that, a slow
     * response for the previous offer could land in imageView after the new one.
     */
    private ImageLoader.ImageContainer imageRequest;

    /**
     * @param context The context used to inflate the layout
     * @param parent  The parent the layout is inflated for
     */
    public OfferViewHolder(Context context, ViewGroup parent) {
        // The parent is passed for layout params but attachToRoot is false, since the RecyclerView
        // attaches the item itself.
        super(LayoutInflater.from(context).inflate(R.layout.offer_view, parent, false));
        ViewUtils.setBackground((LinearLayout) this.itemView.findViewById(R.id.cover_gradient), PlaceDrawables.gradientBackground(this.itemView.getContext()));

        placeWrapper = (LinearLayout) this.itemView.findViewById(R.id.item_place_wrapper);
        nameText = (ICTextView) this.itemView.findViewById(R.id.item_name);
        typeText = (ICTextView) this.itemView.findViewById(R.id.item_type);
        descriptionText = (ICTextView) this.itemView.findViewById(R.id.item_description);
        placeNameText = (ICTextView) this.itemView.findViewById(R.id.item_place_name);
        placeTypeText = (ICTextView) this.itemView.findViewById(R.id.item_place_type);
        imageView = (ImageView) this.itemView.findViewById(R.id.item_image);
        scheduleText = (ICTextView) this.itemView.findViewById(R.id.info_schedule_text);
        // The calendar icon, tinted with the primary color, sits left of the schedule text.
        scheduleText.setCompoundDrawables(DrawableTinter.tint(R.drawable.offer_calendar_icon, this.itemView.getResources().getColor(R.color.primary_color)), null, null, null);
        placeImage = (SimpleDraweeView) this.itemView.findViewById(R.id.item_place_image);


        // The logo gets a thin border with a white fill.
        ViewUtils.setBackground(placeImage,
                DrawableHelper.createRectBackground(this.itemView.getResources().getDimensionPixelSize(R.dimen.ec_offer_place_logo_border),
                        this.itemView.getResources().getColor(R.color.ev_offer_place_logo_border), Color.parseColor("#FFFFFF")));
    }

    /**
     * Binds the offer's data to the views
     *
     * @param offer    The offer to bind
     * @param listener The list of callbacks for the components of this view
     */
    public void bind(final Offer offer, final OfferActionListener listener) {

        // A null name becomes empty text, so a recycled holder does not keep the previous offer's
        // name.
        if (offer.getName() != null) {
            nameText.setText(offer.getName());
        } else {
            nameText.setText("");
        }

        if (offer.getDescription() == null) {
            descriptionText.setVisibility(View.GONE);
        }else{
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(offer.getDescription());
        }

        // Three cases: no start hides the schedule; start only shows "from" plus day and short
        // month; start and end show a range whose label depends on whether both fall on the same
        // day.
        if (offer.getStartAt() == null) {
            scheduleText.setVisibility(View.GONE);
        }else{

            if(offer.getEndAt() == null){
                SmartDate start = new SmartDate(offer.getStartAt());

                String scheduleString = this.itemView.getResources().getString(R.string.offers_available_from) + " ";
                // The length is taken after the trailing space, so the bold span starts exactly at
                // the date; with a 5-character label plus space, bold covers index 6 to the end.
                int scheduleStringLength = scheduleString.length();
                scheduleString += start.formatDay() + " " + start.formatMonthShort();

                SpannableStringBuilder sb = new SpannableStringBuilder(scheduleString);
                StyleSpan t = new StyleSpan(Typeface.BOLD);
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge later from turning bold.
                sb.setSpan(t, scheduleStringLength, scheduleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                scheduleText.setText(sb);

            }else {
                DateRange schedule = new DateRange(offer.getStartAt(), offer.getEndAt());

                if(schedule.isSameDay()){
                    String baseString = this.itemView.getResources().getString(R.string.offers_available) + " ";
                    int scheduleStringLength = baseString.length();

                    String valueString = schedule.formatRange();
                    // Every hyphen in the combined string, the label included, becomes an arrow.
                    // It is one character for one, so scheduleStringLength still marks where the
                    // range starts.
                    String scheduleString = (baseString + valueString).replace("-", "\u2192");

                    SpannableStringBuilder sb = new SpannableStringBuilder(scheduleString);
                    StyleSpan t = new StyleSpan(Typeface.BOLD);
                    sb.setSpan(t, scheduleStringLength, scheduleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    scheduleText.setText(sb);
                }else{
                    String baseString = this.itemView.getResources().getString(R.string.offers_available_between) + " ";
                    int scheduleStringLength = baseString.length();

                    String valueString = schedule.formatRange();
                    String scheduleString = (baseString + valueString).replace("-", "\u2192");

                    SpannableStringBuilder sb = new SpannableStringBuilder(scheduleString);
                    StyleSpan t = new StyleSpan(Typeface.BOLD);
                    sb.setSpan(t, scheduleStringLength, scheduleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    scheduleText.setText(sb);
                }
            }

            scheduleText.setVisibility(View.VISIBLE);
        }

        if (imageRequest != null) {
            imageRequest.cancelRequest();
        }
        // The Volley listener shows placeholder_picture while loading and on error.
        imageRequest = EVAppController.getInstance().getImageLoader().get(
                offer.getPhotoUrl(),
                ImageLoader.getImageListener(imageView, R.drawable.placeholder_picture, R.drawable.placeholder_picture));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImageClicked();
            }
        });

        typeText.setText("# " + offer.getOfferTypeLabel());

        if (offer.getPlace() != null) {
            placeNameText.setText(offer.getPlace().getName());
            // Both type lines are prefixed with "# ".
            placeTypeText.setText("# " + offer.getPlace().getCategoryLabels());

            Uri placeImageUri = Uri.parse(offer.getPlace().getLogoUrl());
            placeImage.setImageURI(placeImageUri);

            placeWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPlaceClicked(offer.getPlace());
                }
            });
        } else {
            placeNameText.setText("");
            placeTypeText.setText("");
            // The cast picks the Uri overload of setImageURI for the null argument.
            placeImage.setImageURI((Uri) null);
            placeWrapper.setOnClickListener(null);
        }

        // Configures the components that enable the user to get in contact with the entity
        bindContactActions(offer, listener);
    }

    /**
     * Adds the contact action button for the offer, if it has a contact action
     *
     * @param offer The offer to bind contact actions to
     * @param listener The list of callbacks for this view
     */
    protected void bindContactActions(final Offer offer, OfferActionListener listener)
    {
        Target contactAction = offer.getCallToAction();
        // Looked up on each bind; if the layout has no such wrapper, no contact button is shown.
        RelativeLayout contactActionsLayout = (RelativeLayout) this.itemView.findViewById(R.id.memento_and_actions_wrapper);

        if (contactActionsLayout == null) {
            return;
        }

        // Old children are removed, so a recycled holder never keeps the previous offer's button.
        // A new single-action view is created on each bind that has a call to action.
        contactActionsLayout.removeAllViews();

        if(contactAction != null) {
            // Shows the contact action button
            EVEventOfferContactActionSingleView singleAction = new EVEventOfferContactActionSingleView(this.itemView.getContext());
            contactActionsLayout.addView(singleAction, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bindContactButton(singleAction.getContactActionButton(), offer, listener);
        }
    }

    /**
     * Sets the label and the click callback of the contact button
     */
    private void bindContactButton(ICTextView button, final Offer offer, final OfferActionListener listener)
    {
        // The call to action is read from the offer again here, so callers must only reach this
        // when it is non-null.
        button.setText(offer.getCallToAction().getLabel());
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The target is read from the offer when tapped, not when bound.
                listener.onContactClicked(offer.getCallToAction());
            }
        });
    }

    /**
     * Callbacks after some actions are performed on the components of this view
     */
    public static interface OfferActionListener {
        void onImageClicked();

        void onPlaceClicked(Place2 p);

        void onContactClicked(Target calltoAction);
    }
}
