/*
 * Builds an action bar button whose look comes from a Config: a bordered label, a bordered label
 * with an icon, an icon alone, or an icon with a label. apply stores the config, and buildContent
 * replaces all children with the chosen content plus a round count badge. buildContent also
 * records a ColorUpdater closure that recolors exactly those children. setEnabled uses that
 * closure to switch between the default and the disabled colour and to add or remove the click
 * handler, while setAction supplies the Runnable that a click posts to the main thread. The
 * enabled flag, the action and the colour live in fields, so they may be set before or after
 * apply.
 */
package ro.dornevik.main.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICHorizontalAdjustImageView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVActionBarButton extends RelativeLayout {

    /**
     * Set by apply from a Config and read by buildContent. iconRes is also read again each time a
     * ColorUpdater retints the icon.
     */
    private ButtonType type;
    private int iconRes;
    private int labelRes;
    /**
     * The button's own enabled state, separate from the View's enabled flag because setEnabled
     * does not call super. It is true until setEnabled(false) is called.
     */
    private boolean enabled = true;
    private Runnable action = null;
    /**
     * Recolors the current children. It is null before the first apply, so colour changes made
     * earlier are only stored.
     */
    private ColorUpdater colorUpdater = null;
    /**
     * The colour used while enabled: nav_bar_items_color from init, unless apply(Config, int)
     * replaces it.
     */
    private int defaultColor;
    private int notificationsCount = 0;
    private ICTextView badge;

    /**
     * Each buildContent case supplies an implementation that closes over its own freshly created
     * views, so the updater is replaced whenever the children are rebuilt.
     */
    private interface ColorUpdater {
        void applyColor(int color);
    }

    private enum ButtonType {
        SQUARE_TEXT,
        SQUARE_TEXT_ICON_RIGHT,
        SQUARE_TEXT_ICON_LEFT,
        ICON,
        ICON_TEXT
    }

    /**
     * Built through the static factories, each of which sets type, label and icon together.
     */
    public static class Config {
        private ButtonType type;
        private int iconRes;
        private int labelRes;

        private Config() {}

        @SuppressWarnings("UnusedReturnValue")
        public static Config icon(int labelRes, int icon) {
            Config result = new Config();
            result.type = ButtonType.ICON;
            result.labelRes = labelRes;
            result.iconRes = icon;
            return result;
        }

        @SuppressWarnings("UnusedReturnValue")
        public static Config iconText(int labelRes, int icon) {
            Config result = new Config();
            result.type = ButtonType.ICON_TEXT;
            result.labelRes = labelRes;
            result.iconRes = icon;
            return result;
        }
    }

    public EVActionBarButton(Context context) {
        super(context);
        init();
    }

    public EVActionBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EVActionBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public EVActionBarButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Marked deprecated but passes the listener through unchanged. setAction and setEnabled
     * install or clear their listeners through this method, so a listener set here directly is
     * replaced on their next call.
     */
    @Override @Deprecated
    public void setOnClickListener(OnClickListener v) {
        super.setOnClickListener(v);
    }

    @SuppressWarnings("UnusedReturnValue")
    public void setAction(Runnable action) {
        this.action = action;
        // A click listener exists only while the button is enabled and an action is set; otherwise
        // the listener is cleared.
        if (enabled && this.action != null)
            setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // The action is posted rather than run directly, so it runs as a later
                    // main-thread message after onClick returns. The field is read at click time.
                    new Handler(Looper.getMainLooper()).post(EVActionBarButton.this.action);
                }
            });
        else
            setOnClickListener(null);

    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled is not called, so the View's own enabled state stays unchanged.
        // Disabling works by recoloring and by dropping the click listener.
        this.enabled = enabled;
        if (colorUpdater != null)
            colorUpdater.applyColor(enabled ? this.defaultColor : getResources().getColor(R.color.ev_menu_v1_item_disabled));
        if (enabled && action != null)
            setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    new Handler(Looper.getMainLooper()).post(EVActionBarButton.this.action);
                }
            });
        else
            setOnClickListener(null);
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // Default layout params for a RelativeLayout parent: as wide as the content, full height
        // and centred vertically. A parent that adds the view with its own params overrides them.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(layoutParams);
        // Runs in every constructor, so defaultColor is set before any apply.
        defaultColor = getContext().getResources().getColor(R.color.nav_bar_items_color);
    }

    /**
     * Rebuilds the content in the stored default colour, or the disabled colour while disabled. It
     * must run before setNotificationsCount(), since the badge is created here.
     */
    public void apply(Config config) {
        this.type = config.type;
        this.iconRes = config.iconRes;
        this.labelRes = config.labelRes;
        buildContent(this.defaultColor);
    }

    @SuppressWarnings("unused")
    public void apply(Config config, int color) {
        this.type = config.type;
        this.iconRes = config.iconRes;
        this.labelRes = config.labelRes;
        // Replaces the stored default, so later setEnabled(true) and apply(Config) calls also use
        // this colour.
        this.defaultColor = color;
        buildContent(this.defaultColor);
    }

    @SuppressWarnings("deprecation")
    private void buildContent(int color) {
        // Clearing the updater and all children first makes each rebuild start empty, dropping the
        // previous content and badge.
        colorUpdater = null;
        removeAllViews();
        switch (type) {
            case SQUARE_TEXT: {
                final ICTextView textView = new ICTextView(getContext());
                textView.setTextColor(color);
                textView.setText(getResources().getString(labelRes));
                // Converts 10dp to pixels, and the cast truncates. For example, at density 1.5,
                // 10dp gives 15 pixels, while the 1dp stroke below gives 1.5, cast to 1.
                int paddingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(paddingSize, 0, paddingSize, 0);
                // A transparent fill with a 1dp stroke in the button colour draws the square
                // outline around the label.
                GradientDrawable grad = new GradientDrawable();
                grad.setShape(GradientDrawable.RECTANGLE);
                grad.setColor(getContext().getResources().getColor(android.R.color.transparent));
                grad.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);
                ViewUtils.setBackground(textView, grad);
                LayoutParams layoutParams =
                        new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                layoutParams.setMargins(margin, margin, margin, margin);
                // Every case gives its content this id, because the badge's ALIGN_RIGHT and
                // ALIGN_TOP rules refer to it.
                textView.setId(R.id.action_bar_button_content);
                addView(textView, layoutParams);
                // Builds a new outline drawable for the new colour instead of changing the old
                // one, then recolors the text.
                colorUpdater = new ColorUpdater() {
                    @Override
                    public void applyColor(int color) {
                        textView.setTextColor(color);
                        GradientDrawable grad = new GradientDrawable();
                        grad.setShape(GradientDrawable.RECTANGLE);
                        grad.setColor(getContext().getResources().getColor(android.R.color.transparent));
                        grad.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);
                        ViewUtils.setBackground(textView, grad);
                    }
                };
                break;
            }
            case SQUARE_TEXT_ICON_LEFT: {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with this view as root but not attached, so the RelativeLayout layout
                // params from the XML are kept and used by addView(content) below.
                final View content = inflater.inflate(R.layout.action_bar_button_square_text_icon_left, this, false);
                GradientDrawable grad = new GradientDrawable();
                grad.setShape(GradientDrawable.RECTANGLE);
                grad.setColor(getContext().getResources().getColor(android.R.color.transparent));
                grad.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);
                ViewUtils.setBackground(content, grad);
                int paddingTopBottom = getContext().getResources().getDimensionPixelSize(R.dimen.ec_details_page_add_to_collection_button_padding_top_bottom);
                int paddingLeftRight = getContext().getResources().getDimensionPixelSize(R.dimen.ec_details_page_add_to_collection_button_padding_left_right);
                content.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
                // The casts rely on the layout containing an ImageView with id button_icon and an
                // ICTextView with id button_text.
                final ImageView icon = (ImageView) content.findViewById(R.id.button_icon);
                icon.setImageDrawable(DrawableTinter.tint(iconRes, color));
                final ICTextView text = (ICTextView)content.findViewById(R.id.button_text);
                text.setTextColor(color);
                // Locale.ROOT keeps the uppercasing independent of the device language.
                text.setText(getContext().getResources().getString(labelRes).toUpperCase(Locale.ROOT));
                content.setId(R.id.action_bar_button_content);
                addView(content);
                colorUpdater = new ColorUpdater() {
                    @Override
                    public void applyColor(int color) {
                        GradientDrawable grad = new GradientDrawable();
                        grad.setShape(GradientDrawable.RECTANGLE);
                        grad.setColor(getContext().getResources().getColor(android.R.color.transparent));
                        grad.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);
                        ViewUtils.setBackground(content, grad);
                        Drawable modifiedDrawable = DrawableTinter.tint(iconRes, color);
                        icon.setImageDrawable(modifiedDrawable);
                        text.setTextColor(color);
                    }
                };
                break;
            }
            // Differs from SQUARE_TEXT_ICON_LEFT only in the inflated layout resource.
            case SQUARE_TEXT_ICON_RIGHT: {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View content = inflater.inflate(R.layout.action_bar_button_square_text_icon_right, this, false);
                GradientDrawable grad = new GradientDrawable();
                grad.setShape(GradientDrawable.RECTANGLE);
                grad.setColor(getContext().getResources().getColor(android.R.color.transparent));
                grad.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);
                ViewUtils.setBackground(content, grad);
                int paddingTopBottom = getContext().getResources().getDimensionPixelSize(R.dimen.ec_details_page_add_to_collection_button_padding_top_bottom);
                int paddingLeftRight = getContext().getResources().getDimensionPixelSize(R.dimen.ec_details_page_add_to_collection_button_padding_left_right);
                content.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
                final ImageView icon = (ImageView) content.findViewById(R.id.button_icon);
                icon.setImageDrawable(DrawableTinter.tint(iconRes, color));
                final ICTextView text = (ICTextView)content.findViewById(R.id.button_text);
                text.setTextColor(color);
                text.setText(getContext().getResources().getString(labelRes).toUpperCase(Locale.ROOT));
                content.setId(R.id.action_bar_button_content);
                addView(content);
                colorUpdater = new ColorUpdater() {
                    @Override
                    public void applyColor(int color) {
                        GradientDrawable grad = new GradientDrawable();
                        grad.setShape(GradientDrawable.RECTANGLE);
                        grad.setColor(getContext().getResources().getColor(android.R.color.transparent));
                        grad.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);
                        ViewUtils.setBackground(content, grad);
                        Drawable modifiedDrawable = DrawableTinter.tint(iconRes, color);
                        icon.setImageDrawable(modifiedDrawable);
                        text.setTextColor(color);
                    }
                };
                break;
            }
            case ICON: {
                final ICHorizontalAdjustImageView image = new ICHorizontalAdjustImageView(getContext());
                // applyColor calls DrawableTinter.tint again and the result replaces the drawable,
                // so each colour change sets a newly tinted drawable.
                image.setImageDrawable(DrawableTinter.tint(iconRes, color));
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                image.setPadding(size, size, size, size);
                image.setId(R.id.action_bar_button_content);
                addView(image, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                colorUpdater = new ColorUpdater() {
                    @Override
                    public void applyColor(int color) {
                        Drawable modifiedDrawable = DrawableTinter.tint(iconRes, color);
                        image.setImageDrawable(modifiedDrawable);
                    }
                };
                break;
            }
            case ICON_TEXT: {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_item_image_and_text, this, false);
                final ICHorizontalAdjustImageView image = (ICHorizontalAdjustImageView) view.findViewById(R.id.image);
                final ICTextView text = (ICTextView) view.findViewById(R.id.text);
                text.setTextColor(color);
                image.setImageDrawable(DrawableTinter.tint(iconRes, color));
                text.setText(getResources().getString(labelRes).toUpperCase(Locale.ROOT));
                view.setId(R.id.action_bar_button_content);
                // These explicit params replace the ones the inflated layout carried.
                addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                colorUpdater = new ColorUpdater() {
                    @Override
                    public void applyColor(int color) {
                        Drawable modifiedDrawable = DrawableTinter.tint(iconRes, color);
                        image.setImageDrawable(modifiedDrawable);
                        text.setTextColor(color);
                    }
                };
                break;
            }
        }
        
        // A new badge is made on each rebuild. notificationsCount survives in its field, and
        // updateBadge below reapplies it.
        badge = new ICTextView(getContext());
        badge.setTextColor(getContext().getResources().getColor(R.color.nav_bar_bg_color));
        badge.setGravity(Gravity.CENTER);
        int paddingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        badge.setPadding(0, 0, 0, paddingSize);
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(getContext().getResources().getColor(R.color.nav_bar_items_color));
        ViewUtils.setBackground(badge, shapeDrawable);
        // This one value is used as both width and height, giving a 17dp by 17dp oval, which is a
        // circle.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
        LayoutParams layoutParams = new LayoutParams(radius, radius);
        layoutParams.addRule(ALIGN_RIGHT, R.id.action_bar_button_content);
        layoutParams.addRule(ALIGN_TOP, R.id.action_bar_button_content);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // Top and right margins of 4dp pull the badge inward from the top right corner of the
        // content.
        layoutParams.setMargins(0, margin, margin, 0);
        addView(badge, layoutParams);
        updateBadge();
        // The content was built in the enabled colour, so a disabled button is recolored here once
        // the updater exists.
        if (!enabled && colorUpdater != null)
            colorUpdater.applyColor(getResources().getColor(R.color.ev_menu_v1_item_disabled));
    }

    public void setNotificationsCount(int count) {
        this.notificationsCount = count;
        updateBadge();
    }
    
    private void updateBadge() {
        // Only positive counts are shown: a count of 3 displays "3", while 0 or a negative count
        // hides the badge with GONE, so it takes no space.
        if(notificationsCount > 0) {
            badge.setText(String.valueOf(notificationsCount));
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(GONE);
        }
    }
}
