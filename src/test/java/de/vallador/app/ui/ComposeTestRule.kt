package de.vallador.app.ui

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf

/**
 * The library manifests are not merged, so the activity that a compose rule starts is declared
 * here before the rule starts it.
 */
fun declaringComposeActivity(compose: ComposeContentTestRule): RuleChain =
    RuleChain.outerRule(
        object : ExternalResource() {
            override fun before() {
                val context = ApplicationProvider.getApplicationContext<Application>()
                val activity = ComponentName(context, ComponentActivity::class.java)
                shadowOf(context.packageManager).addActivityIfNotPresent(activity)
                shadowOf(context.packageManager).addIntentFilterForActivity(
                    activity,
                    IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
                )
            }
        },
    ).around(compose)

/** Runs [work] off the main thread; the main looper runs meanwhile, also when no activity shows. */
fun ComposeTestRule.offMain(work: suspend () -> Unit) {
    val done = Executors.newSingleThreadExecutor().submit { runBlocking { work() } }
    waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done.isDone }
    done.get()
}
