/*
 * DOM attribute node with a name, a string value, an owning element and a specified flag.
 */
package dom;

public interface Attribute extends Node {
    String getName();

    Element getOwnerElement();

    boolean getSpecified();

    String getValue();

    void setValue(String value);
}
