/*
 * Mutable label and value strings with an enabled flag; all three stay null until set, since
 * enabled is a Boolean rather than a boolean.
 */
package ro.dornevik.main.models;

public class FilterOption {
	private String	label;
	private String	value;
	private Boolean enabled;
	
	
	public String getLabel() {
		return label;
	}
	public String getValue() {
		return value;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setValue(String value) {
		this.value = value;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

}
