/*
 * An immutable event whose only state is the chosen action code.
 */
package by.evrodor.movies.Events;

/**
 * EventBus message of DialogActivity: action 1 = OK, 0 = Cancel.
 */
public class MessageSettings {
    public final int action;

    public MessageSettings(int action) {
        this.action = action;
    }
}
