/*
 * Callback that receives each DomError and answers with a boolean.
 */
package dom;

public interface ErrorHandler {
    boolean handleError(DomError domError);
}
