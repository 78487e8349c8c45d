/*
 * Session use cases, most forwarding a single call to UserRepository so view models can inject one
 * action at a time. Readers return repository Flows for login state, consent, cookie, tokens and
 * the selected platform, which screens collect; suspend functions run the search, login, consent
 * and logout calls. Two classes combine UserRepository and PlatformRepository, and both depend on
 * their call order: logout comes before the platform is cleared, and the info request comes before
 * the stored platform is reloaded.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.network.login.LegacyError
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.repository.PlatformRepository
import de.vallador.shared.data.repository.UserRepository
import kotlinx.coroutines.flow.Flow

// The session: onboarding, platform choice, login, cookie and logout.

class ShouldShowWizardUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Boolean = userRepository.shouldShowWizard()
}

class EndWizardUsecase(private val userRepository: UserRepository) {
    operator fun invoke() = userRepository.endWizard()
}

class IsLoginUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<Boolean> = userRepository.isLoggedIn
}

class ShouldShowConsentUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<Boolean> = userRepository.shouldShowConsent
}

class GetCookieUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<String?> = userRepository.cookieFlow
}

class VerifyCookieExpirationUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke() = userRepository.verifyCookie()
}

class GetLoginTokenUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<String?> = userRepository.loginTokenFlow
}

class GetRefreshTokenUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<String?> = userRepository.refreshTokenFlow
}

class GetSelectedPlatformUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<PlatformData?> = userRepository.platformDataFlow
}

/**
 * Null clears the choice.
 */
class SelectPlatformUsecase(private val userRepository: UserRepository) {
    operator fun invoke(platform: PlatformData?) = userRepository.onPlatformSelected(platform)
}

class SearchPlatformUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke(query: String): List<PlatformData> = userRepository.searchPlatform(query)
}

class LoginUsecase(private val userRepository: UserRepository) {
    /**
     * The result pairs a success flag with an optional LegacyError; LoginViewModelImp takes the
     * flag as the outcome and the error only for its message.
     */
    suspend operator fun invoke(username: String, password: String, platform: PlatformData): Pair<Boolean, LegacyError?> =
        userRepository.login(username, password, platform)
}

class LoginSamlUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke(uid: String, hash: String, platform: PlatformData): Pair<Boolean, LegacyError?> =
        userRepository.loginSaml(uid, hash, platform)
}

class ApproveConsentUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke() = userRepository.approveConsent()
}

class LogoutUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke() = userRepository.logout()
}

/**
 * Ends the session and forgets the platform and its design, so the next start begins with the
 * platform search.
 */
class CleanupPlatformInfoAndLoginTokens(
    private val userRepository: UserRepository,
    private val platformRepository: PlatformRepository,
) {
    /**
     * Logout runs first, while the platform is still selected; then the selection is cleared and
     * the stored design is dropped. Each call is awaited before the next starts.
     */
    suspend operator fun invoke() {
        userRepository.logout()
        userRepository.onPlatformSelected(null)
        platformRepository.clearPlatformDesign()
    }
}

/**
 * A platform stored without its info (by an older version, or before the info arrived) gets it
 * now, so its short name, languages and login type are known.
 */
class MigratePlatformIfNeededUseCase(
    private val userRepository: UserRepository,
    private val platformRepository: PlatformRepository,
) {
    suspend operator fun invoke() {
        // Reads the current value of the platform flow once instead of collecting it; with no
        // platform stored there is nothing to migrate.
        val platform = userRepository.platformDataFlow.value ?: return
        // isNullOrEmpty treats null and empty alike, so both trigger the request; a filled short
        // name skips it.
        if (platform.shortName.isNullOrEmpty()) {
            // The returned info is discarded; the reload that follows re-reads the stored
            // platform, the same pairing of calls as in GetPlatformInfoUsecase.
            platformRepository.getPlatformInfo()
            userRepository.reloadPlatformData()
        }
    }
}

class UpdateLanguageUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke(url: String) = userRepository.requestHomeUrlWithLang(url)
}

class GetTeaserBrandsUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke() = userRepository.getTeaserBrands()
}
