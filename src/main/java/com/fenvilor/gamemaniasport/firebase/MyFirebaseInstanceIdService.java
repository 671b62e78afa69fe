/*
 * Logs each newly issued Firebase registration token and subscribes this install to the
 * notification topic. The subscription is repeated on every token refresh, so it follows the
 * current token.
 */
package com.fenvilor.gamemaniasport.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.utils.LogShow;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIdService.class.getSimpleName();

    // 注册到Topic组用以接收推送通知
    private static final String GAMEMANIA_NOTIF_TOPIC = "gameNotificationTopic";

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();

        //Log the token
        LogShow.i(TAG, "FCM Token: " + firebaseToken);

        //Subscribe FBM to the topic
        FirebaseMessaging.getInstance().subscribeToTopic(GAMEMANIA_NOTIF_TOPIC);
    }
}
