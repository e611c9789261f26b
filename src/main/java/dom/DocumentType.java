/*
 * Doctype node exposing its name, public and system identifiers, internal subset, entities and
 * notations.
 */
package dom;

public interface DocumentType extends Node {
    NamedNodeMap getEntities();

    String getInternalSubset();

    String getName();

    NamedNodeMap getNotations();

    String getPublicId();

    String getSystemId();
}
