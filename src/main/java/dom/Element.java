package dom;

/**
 * Element node: tag name plus attribute access by value and by Attribute node.
 */
public interface Element extends Node {
    String getAttribute(String name);

    /**
     * Each plain-name operation has an NS form that takes a namespace URI with a local or
     * qualified name.
     */
    String getAttributeNS(String namespaceUri, String localName);

    Attribute getAttributeNode(String name);

    Attribute getAttributeNodeNS(String namespaceUri, String localName);

    String getTagName();

    Attribute removeAttributeNode(Attribute attribute);

    void setAttribute(String name, String value);

    void setAttributeNS(String namespaceUri, String qualifiedName, String value);

    Attribute setAttributeNode(Attribute attribute);

    Attribute setAttributeNodeNS(Attribute attribute);
}
