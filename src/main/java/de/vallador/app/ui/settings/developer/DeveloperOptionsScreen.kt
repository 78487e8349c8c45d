/*
 * Shows a scrollable developer screen with the stored tokens and web cookie, live countdowns until
 * the token and cookie expire, two identifiers read from Melrerel.instance(), and a
 * dummy-error-page toggle. Data flows one way: DeveloperOptionsScreen collects viewState and turns
 * each expiry from epoch seconds into a remaining time in milliseconds. It passes that to
 * rememberCountdownTimerState, and getDurationBreakdown formats the ticking value.
 * getFormattedDate renders the absolute times. The toggle event is the only thing sent back to the
 * view model.
 */
package de.vallador.app.ui.settings.developer

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.melrerel.Melrerel
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.ui.settings.developer.DeveloperOptionsContract
import de.vallador.shared.ui.settings.developer.DeveloperOptionsViewModel
import de.vallador.shared.utils.getKoinInstance
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * A caller can pass its own model; otherwise one is obtained from Koin inside rememberViewModel.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
fun DeveloperOptionsScreen(
    onBackPressed: () -> Unit,
    model: DeveloperOptionsViewModel =
        rememberViewModel { getKoinInstance<DeveloperOptionsViewModel>() },
) {
    // Each new viewState emitted by the model recomposes the screen, which derives every expiry
    // below again.
    val viewState by model.viewState.collectAsState()
    // True when Compose tooling renders the screen rather than a device; it gates the Melrerel
    // calls further down.
    val isInPreview = LocalInspectionMode.current

    val title = stringResource(R.string.android_settings_developer_options)
    ToolbarComponent(
        title = title,
        onBackPressed = onBackPressed,
    ) { paddingValues ->
        Column(
            modifier =
                Modifier
                    .padding(paddingValues)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DeveloperOptionItem(title = "JWT Token", content = viewState.jwtToken)
            Text(
                "JWT Token Creation Time",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp),
                color = AppTheme.colors.primary,
                style = AppTheme.typography.bodySmallBold,
            )
            Text(
                "Created: ${getFormattedDate(viewState.jwtTokenData?.creationTimestamptSecondsGMT)}",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 8.dp),
                color = AppTheme.colors.background_7,
                style = AppTheme.typography.subline,
                overflow = TextOverflow.Ellipsis,
            )

            // Seconds become milliseconds to match System.currentTimeMillis(). With no token data
            // this is 0L, so the remaining time is negative, the countdown never runs and the
            // label shows --:--:--. Example: an expiry 90 s ahead gives about 90000 ms and a first
            // label of 00:01:30.
            val expirationTimeMillis =
                viewState.jwtTokenData
                    ?.expirationTimestampSecondsGMT
                    ?.times(1000) ?: 0L
            // Taken from the wall clock once for each expiry, so the countdown restarts only when
            // the expiry changes.
            val timeUntilExpiration = remember(expirationTimeMillis) { expirationTimeMillis - System.currentTimeMillis() }

            // The same state object is returned across recompositions; its value drops about once
            // per second, and each change recomposes the label below.
            val expiresInMillis = rememberCountdownTimerState(initialMillis = timeUntilExpiration)


            Text(
                "JWT Token Expires in: ${getDurationBreakdown(expiresInMillis.value)}",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp),
                color = AppTheme.colors.primary,
                style = AppTheme.typography.bodySmallBold,
            )
            Text(
                "Expires at : ${getFormattedDate(viewState.jwtTokenData?.expirationTimestampSecondsGMT)}",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 8.dp),
                color = AppTheme.colors.background_7,
                style = AppTheme.typography.subline,
                overflow = TextOverflow.Ellipsis,
            )

            DeveloperOptionItem(title = "Refresh Token", content = viewState.refreshToken)

            DeveloperOptionItem(title = "Web Cookie", content = viewState.cookie)

            // Derived the same way as the token expiry: null gives 0L and a countdown that never
            // starts.
            val expirationCookieTimeMillis =
                viewState.expirationCookieTimeSecondsGMT?.times(1000) ?: 0L
            val timeUntilCookieExpiration =
                remember(expirationCookieTimeMillis) { expirationCookieTimeMillis - System.currentTimeMillis() }
            val cookieExpiresInMillis = rememberCountdownTimerState(initialMillis = timeUntilCookieExpiration)


            Text(
                "Web Cookie Expires in: ${getDurationBreakdown(cookieExpiresInMillis.value)}",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp),
                color = AppTheme.colors.primary,
                style = AppTheme.typography.bodySmallBold,
            )
            Text(
                "Expires at : ${getFormattedDate(viewState.expirationCookieTimeSecondsGMT)}",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 8.dp),
                color = AppTheme.colors.background_7,
                style = AppTheme.typography.subline,
                overflow = TextOverflow.Ellipsis,
            )

            // The Mapp SDK is not available in previews
            val mappAlias = if (isInPreview) "--" else Melrerel.instance().alias
            // Falls back to -- when the map has no dmcUserId entry or it holds null.
            val dmcDeviceInfo = if (isInPreview) "--" else Melrerel.instance().dmcDeviceInfo.get("dmcUserId") as String? ?: "--"

            // The alias row is left out when the alias is null, while the device-info row below is
            // always shown, with -- as its placeholder.
            mappAlias?.let { DeveloperOptionItem(title = "Mapp Alias", content = it) }
            DeveloperOptionItem(title = "Mapp DMC Device Info ", content = dmcDeviceInfo)

            // The callback ignores the new checked value and only sends a toggle event; the switch
            // follows dummyErrorPageEnabled once the view model updates its state.
            ToggleItem(
                title = "Enable Dummy Error Page",
                isChecked = viewState.dummyErrorPageEnabled,
                onCheckedChange = {
                    model.setEvent(DeveloperOptionsContract.Event.ToggleDummyErrorPage)
                },
            )
        }
    }
}

@Composable
@PreviewLightDark
private fun DeveloperOptionsScreenPreview() {
    AppTheme {
        DeveloperOptionsScreen(onBackPressed = {})
    }
}

/**
 * Returns -- for null; otherwise epoch seconds are shown as device-local wall time, and MMM gives
 * a month abbreviation in the default locale.
 */
private fun getFormattedDate(epochInSeconds: Long?): String {
    val epochInMillis = epochInSeconds?.times(1000) ?: return "--"
    val ldtDateTime = epochInMillis.millisGMTToLocalDateTime()
    val formatter = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss")
    return ldtDateTime.format(formatter)
}

/**
 * The epoch value carries no zone; ZoneId.systemDefault() turns it into the device's local wall
 * time.
 */
private fun Long.millisGMTToLocalDateTime(): LocalDateTime =
    LocalDateTime.ofInstant(
        Instant.ofEpochMilli(this),
        ZoneId.systemDefault(),
    )

/**
 * Counts down from initialMillis in steps of step milliseconds and exposes the remaining time as
 * state that the caller reads on each recomposition. A zero or negative initialMillis is stored as
 * is and starts no ticking.
 */
@Composable
fun rememberCountdownTimerState(
    initialMillis: Long,
    step: Long = 1000L
): MutableState<Long> {
    // This remember has no key; each new initialMillis reaches the state through the effect below.
    val remainingTime = remember { mutableLongStateOf(initialMillis) }

    LaunchedEffect(initialMillis, step) {
        // Uptime is monotonic, so changing the wall clock does not shift the countdown. Each tick
        // recomputes the remaining time from this start instead of subtracting step, so late
        // delays don't add up to drift.
        val startTime = SystemClock.uptimeMillis()
        // Resets the shared state as soon as a key changes, because the keyless remember above
        // still holds the old value.
        remainingTime.longValue = initialMillis

        // The loop stops when the value reaches zero or when the effect is cancelled by a key
        // change or by leaving composition.
        while (isActive && remainingTime.longValue > 0L) {
            val currentTime = SystemClock.uptimeMillis()
            val elapsed = (currentTime - startTime).coerceAtLeast(0L)

            remainingTime.longValue = (initialMillis - elapsed).coerceAtLeast(0L)
            // Sleeps no longer than the time left: with 300 ms left and a step of 1000 it waits
            // 300 ms, the next pass sets 0, and the loop ends.
            delay(step.coerceAtMost(remainingTime.longValue))
        }
    }

    return remainingTime
}

// Formats as HH:mm:ss; whole days are not included
private fun getDurationBreakdown(milliseconds: Long): String {
    // Zero and negative inputs, including a countdown that never started, show a placeholder
    // instead of a time.
    if (milliseconds <= 0) {
        return "--:--:--"
    }

    // Each unit is taken from what remains after the larger units are removed. Example: 90061000
    // ms is 1 day, 1 h, 1 min and 1 s, and prints 01:01:01 with the day dropped.
    val days = TimeUnit.MILLISECONDS.toDays(milliseconds)
    val hours = TimeUnit.MILLISECONDS.toHours(milliseconds - TimeUnit.DAYS.toMillis(days))
    val minutes =
        TimeUnit.MILLISECONDS.toMinutes(
            milliseconds - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours),
        )
    val seconds =
        TimeUnit.MILLISECONDS.toSeconds(
            milliseconds -
                TimeUnit.DAYS.toMillis(days) -
                TimeUnit.HOURS.toMillis(hours) -
                TimeUnit.MINUTES.toMillis(minutes),
        )

    val sb = StringBuilder(64)
    sb.append(String.format( "%02d", hours))
    sb.append(":")
    sb.append(String.format("%02d", minutes))
    sb.append(":")
    sb.append(String.format("%02d", seconds))

    return sb.toString()
}
