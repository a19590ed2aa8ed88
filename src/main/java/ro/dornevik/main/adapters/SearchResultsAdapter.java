/*
 * Lists search results under sticky section headers using the StickyListHeaders library.
 * getHeaderId returns each entry's section id, which the library uses to place a header.
 * getHeaderView uses that same id as an index into headers, so every section id must be a valid
 * index there. Rows and headers reuse views with a holder stored as the view's tag, and the
 * inflater is created on first need.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.left_menu.MenuEntry;
import ro.dornevik.main.views.left_menu.holders.SearchResultHolder;
import ro.dornevik.main.views.left_menu.holders.SectionHolder;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SearchResultsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	public ArrayList<MenuEntry> items;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<String> headers;

	public SearchResultsAdapter(Context c, ArrayList<MenuEntry> search, ArrayList<String> headers) {
		this.items = search;
		this.context = c;
		this.headers = headers;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getHeaderView(int i, View view, ViewGroup viewGroup) {
		SectionHolder holder = null;
		View row = view;

		if (row == null) {
			if (inflater == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			row = inflater.inflate(R.layout.search_result_section, null);
			holder = new SectionHolder(row);
			row.setTag(holder);
		} else {
			holder = (SectionHolder) row.getTag();
		}
		// A section id of 2 shows headers.get(2); the cast to int is needed because header ids are
		// longs.
		holder.getTitle().setText(headers.get((int) getHeaderId(i)));
		return row;
	}

	@Override
	public long getHeaderId(int i) {
		return this.items.get(i).getSectionId();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View row = view;
		SearchResultHolder holder = null;

		if (row == null) {
			if (inflater == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			row = inflater.inflate(R.layout.search_result_item, viewGroup, false);
			holder = new SearchResultHolder(row);
			row.setTag(holder);
		} else {
			holder = (SearchResultHolder) row.getTag();
		}

		MenuEntry entry = this.items.get(position);

		if (entry != null) {
			// Type is compared ignoring case, so "User" and "USER" also take this branch; user
			// rows hide the category and show first and last name.
			if (entry.getType().compareToIgnoreCase("user") == 0) {
				holder.getType().setVisibility(View.GONE);
				holder.getName().setText(entry.getFirstName() + " " + entry.getLastName());
			} else {
				holder.getName().setText(entry.getName());
				String formattedCategory = entry.getFormattedCategory();
				holder.getType().setText(formattedCategory);
				// Made visible again because a recycled row may come from a user entry where it
				// was hidden.
				holder.getType().setVisibility(View.VISIBLE);
			}

			Uri imageUri = Uri.parse(entry.getImageUrl());
			holder.getImage().setImageURI(imageUri);
			// The entry is stored on the name view so code handling clicks can read back which
			// result was chosen.
			holder.getName().setTag(R.id.clicked_result_object, entry);
		}
		return row;
	}

}
