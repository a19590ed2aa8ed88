/*
 * Holds a key, a label and a list of item strings; addItem creates the list on its first call.
 */
package ro.dornevik.main.models;

import java.util.ArrayList;
import java.util.Collections;

public class TagSelection {
	String				key;
	String				label;
	ArrayList<String>	items	= null;
	
	/**
	 * Sorts the stored list in place, so later reads see the sorted order too. It needs at least
	 * one earlier addItem, because items stays null until then.
	 */
	public ArrayList<String> getSortedItems() {
		Collections.sort(items);
		return this.items;
	}
	public void addItem(String item) {
		if (null == this.items) {
			this.items = new ArrayList<String>();
		}
		items.add(item);
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
