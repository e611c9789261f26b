package dom;

/**
 * Processing instruction node exposing its target and data strings.
 */
public interface ProcessingInstruction extends Node {
    String getData();

    String getTarget();
}
