package dom;

/**
 * Marker CharacterData subtype for text nodes; CdataSection extends it.
 */
public interface Text extends CharacterData {
}
