/*
 * Entity node exposing only its public and system identifiers.
 */
package dom;

public interface Entity extends Node {
    String getPublicId();

    String getSystemId();
}
