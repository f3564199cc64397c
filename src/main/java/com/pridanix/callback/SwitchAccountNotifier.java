package com.pridanix.callback;

/** Reserved; has no callbacks yet. */
public interface SwitchAccountNotifier {
}
