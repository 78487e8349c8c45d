package de.vallador.app.app

import android.content.Context
import android.os.Looper
import com.google.gson.Gson
import de.vallador.app.AndroidKeyStoreStandIn
import de.vallador.app.StandIn
import de.vallador.backend.BackendStandIn
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.repository.UserRepository
import de.vallador.shared.domain.GetPlatformInfoUsecase
import de.vallador.shared.ui.categories.CategoriesContract
import de.vallador.shared.ui.categories.CategoriesViewModel
import de.vallador.shared.ui.categories.Category
import de.vallador.shared.ui.main.MainContract
import de.vallador.shared.ui.main.MainViewModel
import de.vallador.shared.utils.getKoinInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The shared module as VallaDorApplication starts it, on the backend stand-in that the developer
 * backend settings name.
 */
@RunWith(RobolectricTestRunner::class)
class CoreStartTest {

    private val app = RuntimeEnvironment.getApplication() as VallaDorApplication
    private lateinit var backend: BackendStandIn

    @Before
    fun startOnTheStandIn() {
        AndroidKeyStoreStandIn.install()
        backend = StandIn.start()
        app.getSharedPreferences("devmode", Context.MODE_PRIVATE).edit()
            .putString("keyEnvironment", "staging")
            .putString("keyCustomApiConfig", Gson().toJson(UrlsConfig(backend.baseUrl().removeSuffix("/"), "vorteilsportal.example")))
            .commit()
        app.onCreate()
    }

    @After
    fun stopTheStandIn() {
        backend.stop()
    }

    private fun awaitOnMain(condition: () -> Boolean) = StandIn.await {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /** Platform search, selection (with its info, as the login screen does it) and login. */
    private fun logIn() = runBlocking {
        val users = getKoinInstance<UserRepository>()
        users.onPlatformSelected(users.searchPlatform("lindgruen").single())
        getKoinInstance<GetPlatformInfoUsecase>()()
        assertTrue(users.login("jana.berg@lindgruen.example", "Radweg-42", users.platformDataFlow.value!!).first)
    }

    @Test
    fun aFreshStartLeadsToTheOnboardingAndThenToTheLogin() {
        val main = getKoinInstance<MainViewModel>()
        val effects = mutableListOf<MainContract.Effect>()
        main.effect.onEach { effects += it }.launchIn(main.viewModelScope)

        awaitOnMain { effects.isNotEmpty() }
        assertEquals(listOf(MainContract.Effect.NavigateToOnboarding), effects)
        assertTrue(main.viewState.value.shouldShowOnBoarding)

        main.setEvent(MainContract.Event.EndWizard)
        awaitOnMain { effects.size == 2 }
        assertEquals(MainContract.Effect.NavigateToLogin, effects[1])
        assertFalse(main.viewState.value.shouldShowOnBoarding)
    }

    @Test
    fun aStoredLoginWithItsCookieLeadsHome() {
        getKoinInstance<OnboardingPreference>().onBoardingShown = true
        logIn()

        val main = getKoinInstance<MainViewModel>()
        val effects = mutableListOf<MainContract.Effect>()
        main.effect.onEach { effects += it }.launchIn(main.viewModelScope)
        awaitOnMain { effects.isNotEmpty() }
        assertEquals(listOf(MainContract.Effect.NavigateToHome), effects)
    }

    @Test
    fun aPlatformFoundBySearchLogsInWithItsUsersPasswordOnly() = runBlocking {
        val users = getKoinInstance<UserRepository>()
        val found = users.searchPlatform("lindgr").single()
        assertEquals("lindgruen.vorteilsportal.example", found.url)
        users.onPlatformSelected(found)
        getKoinInstance<GetPlatformInfoUsecase>()()
        val platform = users.platformDataFlow.value!!
        assertFalse(platform.showDisclaimer)

        val refused = users.login("jana.berg@lindgruen.example", "radweg-42", platform)
        assertEquals(false to "E-Mail-Adresse oder Passwort ist falsch.", refused.first to refused.second?.message)
        assertFalse(users.isLoggedIn.first())

        assertEquals(true to null, users.login("jana.berg@lindgruen.example", "Radweg-42", platform))
        assertTrue(users.isLoggedIn.first())
        assertTrue(users.cookieFlow.first()!!.startsWith("PHPSESSID="))
    }

    @Test
    fun aLoggedInUserGetsTheCategoriesOfTheirPlatformWithAllOffersFirst() {
        logIn()

        val categories = getKoinInstance<CategoriesViewModel>()
        categories.setEvent(CategoriesContract.Event.GetCategories)
        awaitOnMain { categories.viewState.value.categories.isNotEmpty() }
        val (sport, food) = categories.viewState.value.categories
        assertEquals(listOf("ALL_OFFERS_TAG" to "/kategorie/12", "Fahrrad" to "/kategorie/121", "Fitness" to "/kategorie/122"),
            sport.subcategories.map { it.name to it.url })
        assertEquals("Essen & Trinken" to emptyList<Category>(), food.name to food.subcategories)
    }

    @Test
    fun theSelectedPlatformsDesignReachesTheMainState() {
        // Onboarding done and a platform chosen, as after a first start.
        getKoinInstance<OnboardingPreference>().onBoardingShown = true
        val users = getKoinInstance<UserRepository>()
        users.onPlatformSelected(runBlocking { users.searchPlatform("lindgruen").single() })

        val main = getKoinInstance<MainViewModel>()
        awaitOnMain { main.viewState.value.platformDesign != null }
        val design = main.viewState.value.platformDesign!!
        assertEquals("#E3EFE6", design.backgroundPrimaryColor)
        assertEquals("#2E4A3B", design.tintPrimaryColor)
        assertEquals("#3c8d5a", design.backgroundSecondaryColor)
        assertEquals("#FFFFFF", design.tintSecondaryColor)
        assertEquals("#2E4A3B", design.headerColor)
        assertEquals(backend.baseUrl() + "files/lindgruen-logo.png", design.logoAssetImage)
    }
}
