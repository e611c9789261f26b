package dom;

/**
 * Notation node exposing its name and its public and system identifiers.
 */
public interface Notation extends Node {
    String getNotationName();

    String getPublicId();

    String getSystemId();
}
