/*
 * Marker subtype of Text for CDATA sections, with no members of its own.
 */
package dom;

public interface CdataSection extends Text {
}
