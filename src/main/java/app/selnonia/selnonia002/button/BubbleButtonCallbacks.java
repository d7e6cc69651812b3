/*
 * Listener that BubbleButton calls when a press is released close to its start point.
 */
package app.selnonia.selnonia002.button;

public interface BubbleButtonCallbacks {
    void onClick();
}
