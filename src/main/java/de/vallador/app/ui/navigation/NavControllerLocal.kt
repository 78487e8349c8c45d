/*
 * Lets Compose code reach navigation controllers through composition locals, and adds helpers for
 * navigating and for encoding and reading arguments. The Parcelable navigate overload and
 * requiredArg work as a pair: the first stores Parcelables in the new entry's arguments bundle,
 * and the second reads them back by key.
 */
package de.vallador.app.ui.navigation

import android.os.Parcelable

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Reading it where no provider supplies a value throws IllegalStateException.
 */
val LocalNavHostController: ProvidableCompositionLocal<NavHostController> = staticCompositionLocalOf<NavHostController> {
    error("no NavHostController provided")
}

val TabsLocalNavHostController: ProvidableCompositionLocal<NavHostController> = staticCompositionLocalOf<NavHostController> {
    error("no NavHostController provided")
}

fun NavHostController.navigate(
    route: BaseRoute,
    builder: NavOptionsBuilder.() -> Unit = {}
) = navigate(route.route) {
    builder()
}

/**
 * Navigation happens first so that the new entry is on top; the values then go into its arguments
 * bundle, and requireNotNull throws if that bundle is missing.
 */
fun NavHostController.navigate(route: String, vararg args: Pair<String, Parcelable>) {
    navigate(route)
    val bundle = requireNotNull(currentBackStackEntry?.arguments)
    args.forEach { (key, value) -> bundle.putParcelable(key, value) }
}

/**
 * For example, "a b+c" is encoded as "a+b%2Bc" and returned as "a%20b%2Bc".
 */
fun String.toUrlParam(): String {
    // Form encoding, with its "+" for a space (a "+" itself becomes "%2B") turned into the "%20"
    // that Navigation decodes back to a space.
    return URLEncoder.encode(this, StandardCharsets.UTF_8.toString())?.replace("+", "%20") ?: ""
}

/**
 * Throws IllegalArgumentException when the entry has no bundle or nothing is stored under key.
 */
fun <T : Parcelable> NavBackStackEntry.requiredArg(key: String): T {
    val bundle = requireNotNull(arguments) { "arguments bundle is null" }
    return requireNotNull(bundle.getParcelable<T>(key)) { "argument for $key is null" }
}
