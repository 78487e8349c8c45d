package de.vallador.shared

import de.vallador.shared.data.network.login.PlatformData

/**
 * The app's push service; the shared module tells it which platform the user is logged in to
 * (null after a logout) so that it can tag the device.
 */
fun interface CorePushNotificationClient {
    fun shouldUpdatePlatformAttributes(platformData: PlatformData?)
}
