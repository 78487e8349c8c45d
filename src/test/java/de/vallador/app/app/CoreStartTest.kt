/*
 * Runs the shared Kotlin module as VallaDorApplication starts it, against a backend started fresh
 * for each test. One test searches for a platform, selects it, loads its info and logs in, first
 * with a wrongly cased password and then with the right one. The other logs in and asks the
 * categories view model for categories, polling on the main looper until the state is filled.
 */
package de.vallador.app.app

import android.os.Looper
import de.vallador.app.StandIn
import de.vallador.app.ui.logInTheSampleUser
import de.vallador.app.ui.pointAppAt
import de.vallador.app.ui.selectPlatformFoundBy
import de.vallador.backend.BackendStandIn
import de.vallador.shared.data.repository.UserRepository
import de.vallador.shared.domain.GetPlatformInfoUsecase
import de.vallador.shared.ui.categories.CategoriesContract
import de.vallador.shared.ui.categories.CategoriesViewModel
import de.vallador.shared.ui.categories.Category
import de.vallador.shared.utils.getKoinInstance
import kotlinx.coroutines.flow.first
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
        backend = StandIn.start()
        // Runs before any Koin lookup, so every instance the tests get comes from the app pointed
        // at this backend.
        pointAppAt(app, backend)
    }

    @After
    fun stopTheStandIn() {
        backend.stop()
    }

    /**
     * Each poll first runs the work queued on the main looper and then checks, because the view
     * model's state is only updated there.
     */
    private fun awaitOnMain(condition: () -> Boolean) = StandIn.await {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /** Platform search, selection (with its info, as the login screen does it) and login. */
    private fun logIn() = runBlocking {
        selectPlatformFoundBy("lindgruen")
        assertTrue(logInTheSampleUser())
    }

    @Test
    fun aPlatformFoundBySearchLogsInWithItsUsersPasswordOnly() = runBlocking {
        val users = getKoinInstance<UserRepository>()
        // single() throws for zero or for several hits, so the prefix "lindgr" must match exactly
        // one platform.
        val found = users.searchPlatform("lindgr").single()
        assertEquals("lindgruen.vorteilsportal.example", found.url)
        users.onPlatformSelected(found)
        // Invoking the use case loads the selected platform's info into platformDataFlow; the !!
        // below would throw if that had not happened.
        getKoinInstance<GetPlatformInfoUsecase>()()
        val platform = users.platformDataFlow.value!!
        assertFalse(platform.showDisclaimer)

        // The passwords differ only in the case of their first letter. login returns a pair of
        // success and error, and the refusal must carry the backend's message and leave the user
        // logged out.
        val refused = users.login("jana.berg@lindgruen.example", "radweg-42", platform)
        assertEquals(false to "E-Mail-Adresse oder Passwort ist falsch.", refused.first to refused.second?.message)
        assertFalse(users.isLoggedIn.first())

        assertEquals(true to null, users.login("jana.berg@lindgruen.example", "Radweg-42", platform))
        assertTrue(users.isLoggedIn.first())
        // A successful login stores a PHP session cookie.
        assertTrue(users.cookieFlow.first()!!.startsWith("PHPSESSID="))
    }

    @Test
    fun aLoggedInUserGetsTheCategoriesOfTheirPlatformWithAllOffersFirst() {
        logIn()

        val categories = getKoinInstance<CategoriesViewModel>()
        categories.setEvent(CategoriesContract.Event.GetCategories)
        awaitOnMain { categories.viewState.value.categories.isNotEmpty() }
        // Destructuring reads the first two categories; a list shorter than two would throw.
        val (sport, food) = categories.viewState.value.categories
        // The first subcategory is the all-offers entry, with the parent category's URL (/12), and
        // the two children (121, 122) follow it.
        assertEquals(listOf("ALL_OFFERS_TAG" to "https://lindgruen.vorteilsportal.example/kategorie/12",
            "Fahrrad" to "https://lindgruen.vorteilsportal.example/kategorie/121", "Fitness" to "https://lindgruen.vorteilsportal.example/kategorie/122"),
            sport.subcategories.map { it.name to it.url })
        assertEquals("Essen & Trinken" to emptyList<Category>(), food.name to food.subcategories)
    }
}
