/*
 * Fetches platform categories, texts, info and design through PlatformApi, stores results in
 * UserPreference and publishes the current design through a state flow. A shared Mutex serialises
 * the API calls. getPlatformDesign holds it while it may call getPlatformInfo, which then skips
 * locking. The design path first makes sure a short name is stored, then maps selected general
 * colors and the mobile header to a PlatformDesign with colors normalized to #RRGGBB. When no
 * design arrives, the stored preference and the flow are both reset to null.
 */
package de.vallador.shared.data.repository

import de.vallador.shared.data.network.PlatformApi
import de.vallador.shared.data.network.platform.LoginType
import de.vallador.shared.data.network.platform.PlatformDesignDTO
import de.vallador.shared.data.network.platform.PlatformInfo
import de.vallador.shared.data.preferences.user.UserPreference
import de.vallador.shared.ui.main.PlatformDesign
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PlatformRepository(
    private val platformApi: PlatformApi,
    private val userPreference: UserPreference
) {
    private val mutex = Mutex()

    suspend fun requestGetPlatformCategories() =
        mutex.withLock {
            platformApi.getPlatformCategories()
                .filter {
                    // Categories without a name are dropped; the rest keep the API's order.
                    it.name != null
                }
        }

    suspend fun getPlatformDesign(): PlatformDesignDTO? =
        mutex.withLock {
            //fetch the platform info first when "shortName" is missing
            if (userPreference.platformData?.shortName.isNullOrEmpty()) {
                // Refreshes platformData, including shortName, before the design request.
                getPlatformInfo()
            }

            // The DTO is returned whether or not it carries a design; only a null response makes
            // this method return null.
            platformApi.requestPlatformDesign()?.also {
                it.design?.let {
                    // Each color is looked up by id in the general list; a missing id or null
                    // value leaves that color null.
                    val backgroundPrimaryColor = it.colors.general.find { it.id == "nrCbg3_1" }
                        ?.value?.let {
                            normalizeColorString(it)
                        }

                    val tintPrimaryColor = it.colors.general.find { it.id == "nrCbg3_2" }
                        ?.value?.let {
                            normalizeColorString(it)
                        }

                    val backgroundSecondaryColor = it.colors.general.find { it.id == "nrCbg3_3" }
                        ?.value?.let {
                            normalizeColorString(it)
                        }

                    val tintSecondaryColor = it.colors.general.find { it.id == "nrCbg3_4" }
                        ?.value?.let {
                            normalizeColorString(it)
                        }

                    val headerMobileColor = it.headerMobile.backgroundColor?.let {
                        normalizeColorString(it)
                    }

                    PlatformDesign(
                        backgroundPrimaryColor = backgroundPrimaryColor,
                        tintPrimaryColor = tintPrimaryColor,
                        backgroundSecondaryColor = backgroundSecondaryColor,
                        tintSecondaryColor = tintSecondaryColor,
                        headerColor = headerMobileColor,
                        logoAssetImage = it.headerMobile.logoAsset
                    ).run {
                        // Preference and flow are set together, so collectors and later launches
                        // see the same design.
                        userPreference.platformDesign = this
                        platformDesignFlow.value = this
                    }
                } ?: run {
                    //we have no design, so clear to defaults
                    clearPlatformDesign()
                }
            } ?: run {
                //we have no design, so clear to defaults
                clearPlatformDesign()
                null
            }


        }

    suspend fun getPlatformTexts() = mutex.withLock { platformApi.requestPlatformTexts() }

    fun clearPlatformDesign() {
        userPreference.platformDesign = null
        platformDesignFlow.value = null
    }

    /**
     * Starts from the persisted design, so observers get the last known value before any network
     * call.
     */
    val platformDesignFlow: MutableStateFlow<PlatformDesign?> =
        MutableStateFlow(userPreference.platformDesign)

    suspend fun getPlatformInfo(): PlatformInfo? =
        (userPreference.platformData?.url ?: "").let {
            return if (it.isNotEmpty()) {
                getPlatformInfo(it)
            } else null
        }

    // the mutex is not reentrant, so when it is already held (e.g. by getPlatformDesign) the api is called directly
    suspend fun getPlatformInfo(platformUrl: String) = when {
        mutex.isLocked -> platformApi.requestPlatformInfo(platformUrl)
        else -> mutex.withLock { platformApi.requestPlatformInfo(platformUrl) }
    }.also {
        // Updates only existing platformData; when it is null, the copy yields null and it stays
        // null. A null response resets the fields to defaults: no short name, disclaimer shown, no
        // languages, email-password login.
        userPreference.platformData = userPreference.platformData?.copy(
            shortName = it?.shortName,
            showDisclaimer = it?.showDisclaimer ?: true,
            languages = it?.languages ?: emptyList(),
            loginType = it?.loginType ?: LoginType.EMAIL_PASSWORD
        )
    }

    
    private fun normalizeColorString(colorString: String): String {
        // "NULL" in any letter case, or an empty string, becomes white.
        val normalizedString = if (colorString.equals("NULL", ignoreCase = true) || colorString.isEmpty()) {
            "#FFFFFF"
        } else {
            colorString
        }

        // Removes every leading '#', so "##abc" becomes "abc".
        val sanitizedString = normalizedString.trimStart('#')

        val finalString = when (sanitizedString.length) {
            // Short form is expanded by doubling each digit, e.g. "abc" becomes "aabbcc".
            3 -> sanitizedString.map { "$it$it" }.joinToString("")
            6 -> sanitizedString
            else -> "FFFFFF"
        }

        // Rejects six-character strings with non-hex characters, e.g. "zzzzzz" gives "#FFFFFF".
        return if (finalString.isValidColorString()) "#$finalString" else "#FFFFFF"
    }

    private fun String.isValidColorString(): Boolean {
        val regex = Regex("^#?[0-9A-Fa-f]{6}$")
        return regex.matches(this)
    }
}
