/*
 * Indexed list of DomImplementation objects with a length.
 */
package dom;

public interface DomImplementationList {
    int getLength();

    DomImplementation item(int index);
}
