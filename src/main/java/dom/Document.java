/*
 * Document node contract. It has a factory method for each node kind, accessors for the doctype,
 * root element, URI, encodings and XML version, and importNode and adoptNode for bringing in nodes
 * from elsewhere.
 */
package dom;

public interface Document extends Node {
    /**
     * Takes a node itself, with no copy flag.
     */
    Node adoptNode(Node node);

    Attribute createAttribute(String name);

    Attribute createAttributeNS(String namespaceUri, String qualifiedName);

    CdataSection createCDATASection(String data);

    Comment createComment(String data);

    Element createElement(String tagName);

    Element createElementNS(String namespaceUri, String qualifiedName);

    EntityReference createEntityReference(String name);

    ProcessingInstruction createProcessingInstruction(String target, String data);

    Text createTextNode(String data);

    DocumentType getDoctype();

    Element getDocumentElement();

    String getDocumentURI();

    DomImplementation getImplementation();

    String getInputEncoding();

    String getXmlEncoding();

    String getXmlVersion();

    /**
     * Takes a deep flag that chooses whether descendants come along with the node.
     */
    Node importNode(Node node, boolean deep);
}
