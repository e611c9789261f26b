package dom;

/**
 * Sequence of nodes read by index, together with its length.
 */
public interface NodeList {
    int getLength();

    Node item(int index);
}
