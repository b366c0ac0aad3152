package it.ralvanex.ca.utils;

/**
 * A task that LockApplication runs in its own thread: the lock holder calls init() once the lock
 * is taken, and stop() at exit.
 */
public interface Stoppable extends Runnable {

    void init();

    void stop();
}
