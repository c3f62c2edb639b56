/*
 * Live data of the latest remote message, which every dispatched message is handed to.
 */
package io.flutter.plugins.firebase.messaging;

import androidx.lifecycle.LiveData;

import com.google.firebase.messaging.RemoteMessage;

public class FlutterFirebaseRemoteMessageLiveData extends LiveData<RemoteMessage> {
    private static FlutterFirebaseRemoteMessageLiveData instance;

    public static synchronized FlutterFirebaseRemoteMessageLiveData getInstance() {
        if (instance == null) {
            instance = new FlutterFirebaseRemoteMessageLiveData();
        }
        return instance;
    }

    public void notifyObservers(RemoteMessage message) {
        postValue(message);
    }
}
