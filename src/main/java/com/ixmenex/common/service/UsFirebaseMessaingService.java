/*
 * Receives Firebase Cloud Messaging messages and only writes each one to the debug log under this
 * class's simple name; nothing else is done with the message.
 */
package com.ixmenex.common.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class UsFirebaseMessaingService extends FirebaseMessagingService {
    private static final String TAG = UsFirebaseMessaingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived: " + remoteMessage);
    }
}
