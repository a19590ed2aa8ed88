/*
 * Abstract data-binding class for the ev_popup_location_tags layout, which holds a title, an
 * autocomplete text field with a clear button, a results RecyclerView and a progress bar. It
 * publishes those views as final fields and declares three variables: loading, hideClear and a
 * click listener for clearing. The concrete subclass implements their setters to show or hide
 * parts of the layout. Both inflate methods inflate with no parent and without attaching.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.toolbox.EVProgressBar;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

public abstract class PopupLocationTagsBinding extends ViewDataBinding {
  public final ICEditText autocompleteEditText;

  public final RelativeLayout autocompleteEditTextWrapper;

  public final RecyclerView autocompleteRecycler;

  public final ImageView clearButton;

  public final EVProgressBar progressBar;

  public final LinearLayout selectPageWrapper;

  public final ICTextView titleText;

  /**
   * When true, the subclass shows the progress bar and hides the content wrapper; when false, it
   * does the reverse.
   */
  protected boolean loading;

  /**
   * When true, the subclass hides the clear label; when false, it shows it.
   */
  protected boolean hideClear;

  /**
   * The subclass attaches this listener to the private clear label, not to the clearButton field.
   */
  protected View.OnClickListener clearClickListener;

  protected PopupLocationTagsBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      ICEditText autocompleteEditText, RelativeLayout autocompleteEditTextWrapper,
      RecyclerView autocompleteRecycler, ImageView clearButton, EVProgressBar progressBar,
      LinearLayout selectPageWrapper, ICTextView titleText) {
    super(bindingComponent, root, localFieldCount);
    this.autocompleteEditText = autocompleteEditText;
    this.autocompleteEditTextWrapper = autocompleteEditTextWrapper;
    this.autocompleteRecycler = autocompleteRecycler;
    this.clearButton = clearButton;
    this.progressBar = progressBar;
    this.selectPageWrapper = selectPageWrapper;
    this.titleText = titleText;
  }

  public abstract void setLoading(boolean loading);

  public abstract void setClearClickListener(View.OnClickListener clearClickListener);

  public abstract void setHideClear(boolean hideClear);

  public static PopupLocationTagsBinding inflate(LayoutInflater inflater) {
    // Uses the app-wide default DataBindingComponent for this layout's binding adapters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static PopupLocationTagsBinding inflate(LayoutInflater inflater,
      DataBindingComponent bindingComponent) {
    // Because no parent is given, the root's XML layout parameters are not resolved against a
    // container, and the caller must add the returned view somewhere itself.
    return DataBindingUtil.<PopupLocationTagsBinding>inflate(inflater, R.layout.ev_popup_location_tags, null, false, bindingComponent);
  }
}
