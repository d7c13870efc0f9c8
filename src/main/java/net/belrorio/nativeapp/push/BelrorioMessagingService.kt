package net.belrorio.nativeapp.push

import com.google.firebase.messaging.FirebaseMessagingService

/**
 * Keeps each token FCM hands the app, so NativePushRegistrar can upload it on the next sign-in.
 */
class BelrorioMessagingService : FirebaseMessagingService() {
    /**
     * FCM calls this for every new token; this service only stores it.
     */
    override fun onNewToken(token: String) {
        PushRegistrationStore.saveToken(this, token)
    }
}
