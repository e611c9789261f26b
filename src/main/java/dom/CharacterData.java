/*
 * Node that holds editable text, with inserts and deletes addressed by offset.
 */
package dom;

public interface CharacterData extends Node {
    void appendData(String data);

    void deleteData(int offset, int count);

    String getData();

    void insertData(int offset, String data);

    void setData(String data);
}
