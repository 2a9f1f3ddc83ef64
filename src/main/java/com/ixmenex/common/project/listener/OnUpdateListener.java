package com.ixmenex.common.project.listener;

/**
 * Told when the user declines a required app update.
 */
public interface OnUpdateListener {
    void onUserCancel();
}
