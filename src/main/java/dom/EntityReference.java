package dom;

/**
 * Marker Node subtype for entity references, with no added members.
 */
public interface EntityReference extends Node {
}
