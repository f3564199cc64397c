/*
 * Takes and returns nothing; the implementation runs when that button is pressed.
 */
package com.pridanix.dialog;

/** Confirm-button listener of the SDK's dialogs. */
public interface DialogClickCallback {
    void onClick();
}
