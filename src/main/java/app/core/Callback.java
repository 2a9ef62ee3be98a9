package app.core;

/** Work to run later, for instance once the screen has faded out. */
public interface Callback {
    void run ();
}
