/*
 * Marker subtype of CharacterData for comment nodes, with no added members.
 */
package dom;

public interface Comment extends CharacterData {
}
