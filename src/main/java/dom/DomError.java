/*
 * Error report carrying a message, a severity code and a location.
 */
package dom;

public interface DomError {
    DomLocator getLocation();

    String getMessage();

    short getSeverity();
}
