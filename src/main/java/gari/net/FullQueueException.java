package gari.net;

/**
 * Thrown when a push finds the queue at its capacity. Unchecked: the dequeuer pushes into the
 * channels' queues without catching it.
 */
public class FullQueueException extends RuntimeException {
}
