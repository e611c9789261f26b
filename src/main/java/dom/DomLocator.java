package dom;

/**
 * Error position given as line, column, byte and UTF-16 offsets, a URI and a node.
 */
public interface DomLocator {
    int getByteOffset();

    int getColumnNumber();

    int getLineNumber();

    Node getRelatedNode();

    String getUri();

    int getUtf16Offset();
}
