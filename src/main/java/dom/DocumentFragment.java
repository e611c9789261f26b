/*
 * Marker Node subtype for document fragments, with nothing beyond Node.
 */
package dom;

public interface DocumentFragment extends Node {
}
