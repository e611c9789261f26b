package dom;

/**
 * Node collection read by index or name, with namespace-aware lookup and insertion variants.
 */
public interface NamedNodeMap {
    int getLength();

    Node getNamedItem(String name);

    Node getNamedItemNS(String namespaceUri, String localName);

    Node item(int index);

    Node setNamedItem(Node node);

    Node setNamedItemNS(Node node);
}
