/*
 * Pairs a plain text value with a hint that, as a CharSequence, can carry styled text; both are
 * fixed at construction.
 */
package ro.dornevik.main.models.label;

public class LabelPair {
    private String text;
    private CharSequence hint;

    public LabelPair(String text, CharSequence hint) {
        this.text = text;
        this.hint = hint;
    }

    public String getText() {
        return text;
    }

    public CharSequence getHint() {
        return hint;
    }
}
