// Plain stand-in for the push SDK's entry point, which no registry serves and which is a remote
// service: see the README. Push stays off until the app turns it on; it sends and receives nothing.
package com.melrerel

class Melrerel private constructor() {

    /** Off until the app turns it on, as after a fresh install. */
    var isPushEnabled: Boolean = false

    /** No alias is registered with the service, so there is none. */
    val alias: String? = null

    /** What the SDK knows about this device: only its own state, since no service assigns a user id. */
    val dmcDeviceInfo: Map<String, Any?>
        get() = mapOf("pushEnabled" to isPushEnabled, "alias" to alias)

    companion object {
        private val shared = Melrerel()

        @JvmStatic
        fun instance(): Melrerel = shared
    }
}
