/*
 * Stand-in for material-dialogs' DialogAction: which button was pressed.
 */
package dialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
