/*
 * A single-method hook that takes a Runnable for the implementer to run.
 */
package c.d.j.ui;

public interface MainThreadRunner {
    void post(Runnable runnable);
}
