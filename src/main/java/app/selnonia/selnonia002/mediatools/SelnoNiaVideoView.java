/*
 * Declares an empty public class with no fields or methods.
 */
package app.selnonia.selnonia002.mediatools;

public class SelnoNiaVideoView {
}
