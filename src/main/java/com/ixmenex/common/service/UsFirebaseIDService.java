/*
 * Subclasses the Firebase instance ID service, but its token-refresh callback has an empty body,
 * so a refreshed token causes no work here.
 */
package com.ixmenex.common.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class UsFirebaseIDService extends FirebaseInstanceIdService {
    private static final String TAG = UsFirebaseIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
    }
}
