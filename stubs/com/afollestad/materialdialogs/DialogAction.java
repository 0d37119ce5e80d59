/*
 * Stand-in for material-dialogs' DialogAction: which button was pressed. The library is built on the
 * old support library, which no registry serves, so it can't run here.
 */
package com.afollestad.materialdialogs;

/**
 * Lacks the library's NEUTRAL action.
 */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
