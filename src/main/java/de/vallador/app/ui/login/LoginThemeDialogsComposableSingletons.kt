/*
 * Holds ready-made composable lambdas that render login dialogs and a PDF screen with do-nothing
 * callbacks. Some wrap their content in LoginThemeContainer and then LoginTheme. Others render the
 * dialog bare and rely on a wrapper lambda that gives them a nav controller.
 */
package de.vallador.app.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.rememberNavController
import de.vallador.app.ui.navigation.LocalNavHostController

@Suppress("ktlint:standard:class-naming")
object LoginThemeDialogsComposableSingletons {
    /**
     * Container comes first and LoginTheme second, so the dialog sits inside both.
     */
    internal val lambda_1285046265: @Composable () -> Unit =
        {
            LoginThemeContainer {
                LoginTheme {
                    MockMultiEntitlementDialog({})
                }
            }
        }
    internal val lambda_1359815865: @Composable () -> Unit =
        {
            LoginThemeContainer {
                LoginTheme {
                    MultiEntitlementVoucherAppDialog({})
                }
            }
        }
    /**
     * Rendered without theme wrappers; lambda_861932446 is the only one here that supplies it a
     * nav controller.
     */
    internal val lambda_254842590: @Composable () -> Unit =
        {
            RegisterDialog({}, {})
        }
    /**
     * "ACME" is passed as the first argument, with both callbacks left empty.
     */
    internal val lambda_810374183: @Composable () -> Unit =
        {
            SamlUsageDialog("ACME", {}, {})
        }
    internal val lambda1116393490: @Composable () -> Unit =
        {
            SamlErrorDialog({})
        }

    // The wrappers below give the dialogs a nav controller through LocalNavHostController.
    internal val lambda_523522862: @Composable () -> Unit =
        {
            val navController = rememberNavController()
            CompositionLocalProvider(LocalNavHostController provides navController, content = lambda1116393490)
        }
    /**
     * rememberNavController keeps the same controller across recompositions, and the inner lambda
     * field is read only when this lambda runs.
     */
    internal val lambda_861932446: @Composable () -> Unit =
        {
            val navController = rememberNavController()
            CompositionLocalProvider(LocalNavHostController provides navController, content = lambda_254842590)
        }
    internal val lambda_2096160842: @Composable () -> Unit =
        {
            LoginThemeContainer {
                LoginTheme {
                    // The trailing block passed to PdfScreenContainerMock is empty, so it renders
                    // with no extra content.
                    PdfScreenContainerMock {
                    }
                }
            }
        }
    internal val lambda2124036854: @Composable () -> Unit =
        {
            val navController = rememberNavController()
            CompositionLocalProvider(LocalNavHostController provides navController, content = lambda_2096160842)
        }
    internal val lambda1844676761: @Composable () -> Unit =
        {
            val navController = rememberNavController()
            CompositionLocalProvider(LocalNavHostController provides navController, content = lambda_810374183)
        }
}
