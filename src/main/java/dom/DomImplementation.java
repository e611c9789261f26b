/*
 * Factory for documents and doctypes, plus a query for a feature by name and version.
 */
package dom;

public interface DomImplementation {
    Document createDocument(String namespaceUri, String qualifiedName, DocumentType documentType);

    DocumentType createDocumentType(String qualifiedName, String publicId, String systemId);

    boolean hasFeature(String feature, String version);
}
