/*
 * Holds a single string value, exposed through getValue.
 */
package app.order;

public class NamedValue {
    final String value;

    public NamedValue(int index, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
