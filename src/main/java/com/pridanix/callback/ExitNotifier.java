/*
 * A single no-argument callback; the demo finishes its activity in it.
 */
package com.pridanix.callback;

/** Called when the player confirms exit. */
public interface ExitNotifier {
    void onSuccess();
}
