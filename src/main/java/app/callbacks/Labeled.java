package app.callbacks;

/**
 * Anything shown as one line of text in a list.
 */
public interface Labeled {
    String getLabel();
}
