/*
 * A single no-argument callback; the demo only logs it.
 */
package com.pridanix.callback;

/** Result of User.logout. */
public interface LogoutNotifier {
    void onSuccess();
}
