package de.vallador.shared.di

import de.vallador.shared.data.network.NetworkCoreHandler
import de.vallador.shared.data.network.PlatformApi
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.preferences.search.SearchRepository
import de.vallador.shared.data.preferences.settings.SettingsPreference
import de.vallador.shared.data.preferences.user.UserPreference
import de.vallador.shared.data.repository.PlatformRepository
import de.vallador.shared.data.repository.UserRepository
import de.vallador.shared.domain.AddSearchQueryUsecase
import de.vallador.shared.domain.ApproveConsentUsecase
import de.vallador.shared.domain.CleanupPlatformInfoAndLoginTokens
import de.vallador.shared.domain.EndWizardUsecase
import de.vallador.shared.domain.ExperimentalFeaturesEnabledUsecase
import de.vallador.shared.domain.GetCategoriesUsecase
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetDummyErrorPageStateUseCase
import de.vallador.shared.domain.GetLoginTokenUsecase
import de.vallador.shared.domain.GetPlatformDesignDataFlowUsecase
import de.vallador.shared.domain.GetPlatformDesignUsecase
import de.vallador.shared.domain.GetPlatformInfoUsecase
import de.vallador.shared.domain.GetPlatformTextsUsecase
import de.vallador.shared.domain.GetRefreshTokenUsecase
import de.vallador.shared.domain.GetSearchHistoryUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.GetTeaserBrandsUsecase
import de.vallador.shared.domain.GetXRequestIdUsecase
import de.vallador.shared.domain.IsLoginUsecase
import de.vallador.shared.domain.LoginSamlUsecase
import de.vallador.shared.domain.LoginUsecase
import de.vallador.shared.domain.LogoutUsecase
import de.vallador.shared.domain.MigratePlatformIfNeededUseCase
import de.vallador.shared.domain.RemoveSearchQueryUsecase
import de.vallador.shared.domain.SearchPlatformUsecase
import de.vallador.shared.domain.SelectPlatformUsecase
import de.vallador.shared.domain.ShouldShowConsentUsecase
import de.vallador.shared.domain.ShouldShowWizardUsecase
import de.vallador.shared.domain.ShowBrandsAsImageUsecase
import de.vallador.shared.domain.ShowScanIconUsecase
import de.vallador.shared.domain.UpdateBrandsAsImageUsecase
import de.vallador.shared.domain.UpdateDummyErrorPageStateUseCase
import de.vallador.shared.domain.UpdateLanguageUsecase
import de.vallador.shared.domain.UpdateScanIconUsecase
import de.vallador.shared.domain.VerifyCookieExpirationUsecase
import de.vallador.shared.ui.categories.CategoriesViewModel
import de.vallador.shared.ui.categories.CategoriesViewModelImp
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.home.HomeViewModelImp
import de.vallador.shared.ui.login.LoginViewModel
import de.vallador.shared.ui.login.LoginViewModelImp
import de.vallador.shared.ui.main.MainViewModel
import de.vallador.shared.ui.main.MainViewModelImp
import de.vallador.shared.ui.search.SearchViewModel
import de.vallador.shared.ui.search.SearchViewModelImp
import de.vallador.shared.ui.settings.SettingsViewModel
import de.vallador.shared.ui.settings.SettingsViewModelImp
import de.vallador.shared.ui.settings.developer.DeveloperOptionsViewModel
import de.vallador.shared.ui.settings.developer.DeveloperOptionsViewModelImp
import de.vallador.shared.ui.settings.featurestoggles.FeatureTogglesViewModel
import de.vallador.shared.ui.settings.featurestoggles.FeatureTogglesViewModelImp
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val apiModule = module {
    singleOf(::NetworkCoreHandler)
    singleOf(::PlatformApi)
}

// Singletons: the preferences and repositories own the session's state flows and locks.
val dataModule = module {
    singleOf(::UserPreference)
    singleOf(::SettingsPreference)
    singleOf(::OnboardingPreference)
    singleOf(::SearchRepository)
    singleOf(::UserRepository)
    singleOf(::PlatformRepository)
}

val domainModule = module {
    factoryOf(::ShouldShowWizardUsecase)
    factoryOf(::EndWizardUsecase)
    factoryOf(::IsLoginUsecase)
    factoryOf(::ShouldShowConsentUsecase)
    factoryOf(::GetCookieUsecase)
    factoryOf(::VerifyCookieExpirationUsecase)
    factoryOf(::GetLoginTokenUsecase)
    factoryOf(::GetRefreshTokenUsecase)
    factoryOf(::GetSelectedPlatformUsecase)
    factoryOf(::SelectPlatformUsecase)
    factoryOf(::SearchPlatformUsecase)
    factoryOf(::LoginUsecase)
    factoryOf(::LoginSamlUsecase)
    factoryOf(::ApproveConsentUsecase)
    factoryOf(::LogoutUsecase)
    factoryOf(::CleanupPlatformInfoAndLoginTokens)
    factoryOf(::MigratePlatformIfNeededUseCase)
    factoryOf(::UpdateLanguageUsecase)
    factoryOf(::GetTeaserBrandsUsecase)
    factoryOf(::GetPlatformDesignDataFlowUsecase)
    factoryOf(::GetPlatformDesignUsecase)
    factoryOf(::GetPlatformTextsUsecase)
    factoryOf(::GetPlatformInfoUsecase)
    factoryOf(::GetCategoriesUsecase)
    factoryOf(::ExperimentalFeaturesEnabledUsecase)
    factoryOf(::GetDummyErrorPageStateUseCase)
    factoryOf(::UpdateDummyErrorPageStateUseCase)
    factoryOf(::ShowBrandsAsImageUsecase)
    factoryOf(::UpdateBrandsAsImageUsecase)
    factoryOf(::ShowScanIconUsecase)
    factoryOf(::UpdateScanIconUsecase)
    factoryOf(::GetXRequestIdUsecase)
    factoryOf(::GetSearchHistoryUsecase)
    factoryOf(::AddSearchQueryUsecase)
    factoryOf(::RemoveSearchQueryUsecase)
}

// The screens resolve the abstract types. Home is shared by several screens and stays single;
// the others are new for each screen, main for each MainActivity, whose first screen it names.
val uiModule = module {
    factoryOf(::MainViewModelImp) bind MainViewModel::class
    singleOf(::HomeViewModelImp) bind HomeViewModel::class
    factoryOf(::LoginViewModelImp) bind LoginViewModel::class
    factoryOf(::SearchViewModelImp) bind SearchViewModel::class
    factoryOf(::CategoriesViewModelImp) bind CategoriesViewModel::class
    factoryOf(::SettingsViewModelImp) bind SettingsViewModel::class
    factoryOf(::DeveloperOptionsViewModelImp) bind DeveloperOptionsViewModel::class
    factoryOf(::FeatureTogglesViewModelImp) bind FeatureTogglesViewModel::class
}
