/*
 * Abstract base for Sink implementations; it declares nothing of its own.
 */
package base;

import stream.Sink;

public abstract class BaseSink implements Sink {
}
