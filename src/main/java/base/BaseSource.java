/*
 * Abstract base for Source implementations; it declares nothing of its own.
 */
package base;

import stream.Source;

public abstract class BaseSource implements Source {
}
