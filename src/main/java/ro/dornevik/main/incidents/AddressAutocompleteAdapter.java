/*
 * Shows address suggestions in a RecyclerView, one row per LabelPair displaying its hint, and
 * passes a tapped row's LabelPair to the listener given at construction. The adapter keeps its own
 * list: entries are copied into it by the constructor and by setItems, so later edits to a
 * caller's list are not seen until setItems is called again. Each bind also decides whether the
 * row's bottom border shows, based on whether the row is at the last position.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import java.util.ArrayList;

import ro.dornevik.main.models.label.LabelPair;
import ro.dornevik.main.toolbox.ICTextView;

public class AddressAutocompleteAdapter extends RecyclerView.Adapter<AddressAutocompleteAdapter.AddressItemViewHolder> {

    public static class AddressItemViewHolder extends RecyclerView.ViewHolder
    {

        private ICTextView text;
        private View bottomBorder;

        public AddressItemViewHolder(LayoutInflater inflater, ViewGroup container)
        {
            super(inflater.inflate(R.layout.fragment_incident_new_address_autocomplete_list_item, container, false));

            text = (ICTextView) this.itemView.findViewById(R.id.text);
            bottomBorder = itemView.findViewById(R.id.bottom_border);
        }

        /**
         * Runs again each time a recycled row is reused, so the click listener is replaced on
         * every bind and a tap reports the address the row now shows.
         */
        private void bind(boolean lastItem,final LabelPair address, final OnAddressClickListener listener)
        {
            text.setText(address.getHint());
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    listener.onAddressClick(address);

                }
            });

            // The last row has no bottom border
            bottomBorder.setVisibility(lastItem ? View.GONE : View.VISIBLE);
        }
    }

    public interface OnAddressClickListener
    {
        void onAddressClick(LabelPair address);
    }

    private Context context;
    private AddressAutocompleteAdapter.OnAddressClickListener listener;
    /**
     * Owned by the adapter and never replaced; setItems refills this same list in place.
     */
    private ArrayList<LabelPair> items = new ArrayList<LabelPair>();

    public AddressAutocompleteAdapter(ArrayList<LabelPair> items, Context context, AddressAutocompleteAdapter.OnAddressClickListener listener) {
        // Copies the element references instead of keeping the caller's list; passing null throws
        // a NullPointerException from addAll.
        this.items.addAll(items);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AddressAutocompleteAdapter.AddressItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AddressAutocompleteAdapter.AddressItemViewHolder(LayoutInflater.from(context), parent);
    }

    @Override
    public void onBindViewHolder(AddressAutocompleteAdapter.AddressItemViewHolder holder, int position) {
        // lastItem is true only for position getItemCount() - 1; with three items, position 2
        // hides its border and positions 0 and 1 show theirs.
        holder.bind(position == getItemCount() - 1, items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<LabelPair> items)
    {
        this.items.clear();
        this.items.addAll(items);

        // Rebinds every row, which also recomputes which row is last and so which border is
        // hidden.
        notifyDataSetChanged();
    }


}
