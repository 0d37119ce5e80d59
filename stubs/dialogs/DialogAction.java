/*
 * Stand-in for material-dialogs' DialogAction (c2.b_2 in the first commit): which button was pressed.
 */
package dialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
