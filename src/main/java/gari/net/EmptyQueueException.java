package gari.net;

/**
 * Thrown when nothing was queued in the time a pop waited.
 */
public class EmptyQueueException extends Exception {
}
