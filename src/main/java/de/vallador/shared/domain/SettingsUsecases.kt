/*
 * Thin use cases over the build configuration, the settings preference and the search repository,
 * each wrapping one read or one write so view models depend on a single action. Toggles come in
 * pairs: a reader returns a Flow for the screen to collect, and a writer assigns the stored
 * Boolean. The search history is read as a Flow of query strings and changed one query at a time.
 */
package de.vallador.shared.domain

import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.preferences.search.SearchRepository
import de.vallador.shared.data.preferences.settings.SettingsPreference
import kotlinx.coroutines.flow.Flow

// Developer settings, feature toggles and the search history.

/**
 * Test builds (beta, alpha) offer the experimental features and developer options.
 */
class ExperimentalFeaturesEnabledUsecase(private val coreConfig: CoreConfig) {
    /**
     * Only the LIVE variant returns false; every other build variant returns true.
     */
    operator fun invoke(): Boolean = coreConfig.variant.buildVariant != BuildVariant.LIVE
}

class GetDummyErrorPageStateUseCase(private val settingsPreference: SettingsPreference) {
    operator fun invoke(): Flow<Boolean> = settingsPreference.dummyErrorPageStateFlow
}

class UpdateDummyErrorPageStateUseCase(private val settingsPreference: SettingsPreference) {
    operator fun invoke(enabled: Boolean) {
        settingsPreference.dummyErrorPageState = enabled
    }
}

class ShowBrandsAsImageUsecase(private val settingsPreference: SettingsPreference) {
    operator fun invoke(): Flow<Boolean> = settingsPreference.showBrandsAsImageFlow
}

class UpdateBrandsAsImageUsecase(private val settingsPreference: SettingsPreference) {
    operator fun invoke(enabled: Boolean) {
        settingsPreference.showBrandsAsImage = enabled
    }
}

class ShowScanIconUsecase(private val settingsPreference: SettingsPreference) {
    operator fun invoke(): Flow<Boolean> = settingsPreference.showScanIconFlow
}

class UpdateScanIconUsecase(private val settingsPreference: SettingsPreference) {
    operator fun invoke(enabled: Boolean) {
        settingsPreference.showScanIcon = enabled
    }
}

/**
 * The X-Request-ID the next login sends, which a support mail quotes.
 */
class GetXRequestIdUsecase(private val settingsPreference: SettingsPreference) {
    /**
     * Reads the preference directly; the result is nullable and is passed on unchanged.
     */
    operator fun invoke(): String? = settingsPreference.xRequestID
}

class GetSearchHistoryUsecase(private val searchRepository: SearchRepository) {
    operator fun invoke(): Flow<List<String>> = searchRepository.searchQueries
}

class AddSearchQueryUsecase(private val searchRepository: SearchRepository) {
    /**
     * The query goes to the repository unchanged, with no trimming or empty check here.
     */
    operator fun invoke(query: String) = searchRepository.addSearchQuery(query)
}

class RemoveSearchQueryUsecase(private val searchRepository: SearchRepository) {
    operator fun invoke(query: String) = searchRepository.removeSearchQuery(query)
}
