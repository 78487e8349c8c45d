/*
 * Runs the permission steps of the onboarding wizard as a Compose navigation route, with
 * notifications first and then location. Taps on the page go to handleNotificationPermission or
 * handleLocationPermission. Each of these either launches the system request or opens a rationale
 * or settings dialog, depending on the current status and on whether a request has already
 * returned. The permission callbacks write Melrerel's push flag, flip pushNotificationState to
 * move the page on, and send events to MainViewModel. The location step ends with an EndWizard
 * event, sent either by finishOnboarding or by the resume check after the user returns from system
 * settings.
 */
package de.vallador.app.ui.onboarding

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melrerel.Melrerel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState
import de.vallador.app.R
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.permissions.PermissionDialog
import de.vallador.shared.ui.main.MainContract
import de.vallador.shared.ui.main.MainViewModel

/**
 * InlinedApi is suppressed for POST_NOTIFICATIONS, which the code only touches behind a TIRAMISU
 * check.
 */
@SuppressLint("InlinedApi")
@Suppress("DEPRECATION")
@OptIn(ExperimentalPermissionsApi::class)
object OnboardingRoute : BaseRoute() {
    /**
     * All dialog flags and request bookkeeping live here as local Compose state. The private
     * helpers get them as MutableState references, so they can open a dialog by writing a value
     * instead of returning one.
     */
    @Composable
    override fun Content(
        entry: NavBackStackEntry,
        controller: NavHostController,
        model: MainViewModel?
    ) {
        // Without a view model nothing is composed at all, and no permission state or lifecycle
        // effect is set up.
        val viewModel = model ?: return
        // Reading viewState.value below makes the route recompose whenever
        // notificationPermissionIsSelected changes, which drives both scrollToLastItem and the
        // resume check.
        val viewState = viewModel.viewState.collectAsState()

        val context = LocalContext.current

        // This is a tri-state flag that starts at null and is only ever flipped, never set back to
        // null. Each flip gives scrollToNextItem a value that differs from the last one, e.g. null
        // → true → false → true. It uses remember, so after recreation it starts at null again.
        val pushNotificationState = remember { mutableStateOf<Boolean?>(null) }
        // The dialog flags use rememberSaveable, so a dialog that was open is shown again after
        // rotation or process recreation.
        val showNotificationRationaleDialog = rememberSaveable { mutableStateOf(false) }
        val showNotificationSettingsDialog = rememberSaveable { mutableStateOf(false) }
        val showNotificationInfoDialog = rememberSaveable { mutableStateOf(false) }
        // Read once per composition lifetime with remember, not rememberSaveable, so it is read
        // from Melrerel again after the activity is recreated.
        val pushCurrentStatus = remember { mutableStateOf(Melrerel.instance().isPushEnabled) }

        // This becomes true once the notification request has returned a result, whether granted
        // or denied, and it never turns false again. After that, a Denied status without a
        // rationale opens the settings dialog instead of launching a request the system would
        // refuse without asking.
        val notificationResultReceived = rememberSaveable { mutableStateOf(false) }

        // Notifications do not require permission to be granted for apps below TIRAMISU
        val notificationPermissionState =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // This callback runs when the system dialog closes, with true only if
                // POST_NOTIFICATIONS was granted.
                rememberPermissionState(permission = Manifest.permission.POST_NOTIFICATIONS) {
                    if (it) {
                        // Melrerel's flag and the local pushCurrentStatus are written together.
                        // The next tap in handleNotificationPermission then sees
                        // granted-and-enabled and only flips the page state.
                        Melrerel.instance().isPushEnabled = true
                        pushCurrentStatus.value = true
                        // Toggling instead of assigning true makes sure the value really changes,
                        // even if it was already true from an earlier grant.
                        pushNotificationState.value = pushNotificationState.value?.not() ?: true
                    } else {
                        // On a denial the page does not move on here. It moves on when the info
                        // dialog's button is pressed, because that also flips
                        // pushNotificationState.
                        showNotificationInfoDialog.value = true
                    }
                    notificationResultReceived.value = true
                    // The event is sent for a grant and for a denial alike. This lets the wizard
                    // record the notification step as handled either way.
                    viewModel.setEvent(MainContract.Event.NotificationItemSelected)
                }
            } else {
                null
            }

        // This marks that the location request has returned at least once.
        // handleLocationPermission reads it the same way notificationResultReceived is read for
        // notifications.
        val locationPermissionRequested = rememberSaveable { mutableStateOf(false) }
        val showLocationRationaleDialog = rememberSaveable { mutableStateOf(false) }
        val showLocationInfoDialog = rememberSaveable { mutableStateOf(false) }
        val showLocationSettingsDialog = rememberSaveable { mutableStateOf(false) }
        // Fine and coarse location are requested in one system dialog. The result map passed to
        // the callback holds one entry per permission that was answered.
        val locationPermissionsState = rememberMultiplePermissionsState(
            permissions = listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
        ) {
            // all() over both results; an empty result map (an interrupted request) grants nothing
            // and counts as a denial.
            if (it.isNotEmpty() && it.values.all { permission -> permission }) {
                // finishOnboarding ends the wizard before the flags below are written; those writes
                // and the OnboardingSeen event still run.
                finishOnboarding(viewModel = viewModel, navController = controller)
                // Both branches mark the request as returned and send OnboardingSeen. Only the
                // grant branch ends the wizard right away; a denial waits for the info dialog's
                // button.
                locationPermissionRequested.value = true
                viewModel.setEvent(MainContract.Event.OnboardingSeen)
            } else {
                showLocationInfoDialog.value = true
                locationPermissionRequested.value = true
                viewModel.setEvent(MainContract.Event.OnboardingSeen)
            }
        }

        // Also runs when returning from the app settings screen, so permissions granted there are
        // picked up. Location sends EndWizard here, as finishOnboarding does.
        LifecycleEventEffect(event = Lifecycle.Event.ON_RESUME) {
            // with(...) keeps the nullable state as this, so the safe calls below run unchanged on
            // every API level.
            with(notificationPermissionState) {
                // notificationPermissionState is null below TIRAMISU, so this check is false there
                // and the flag is left as it is.
                if (this?.status?.isGranted == true && viewState.value.notificationPermissionIsSelected) {
                    // Granted means wanted and enabled, on every resume alike.
                    pushNotificationState.value = true
                    // An info dialog raised by an earlier denial is closed once the user has
                    // granted notifications in settings.
                    showNotificationInfoDialog.value = false
                }
            }
            // This check does not look at the SDK level. On resume with both location permissions
            // granted and the notification step already selected, the wizard ends even if no
            // location tap happened in this session.
            if (locationPermissionsState.allPermissionsGranted &&
                viewState.value.notificationPermissionIsSelected
            ) {
                showLocationInfoDialog.value = false
                viewModel.setEvent(MainContract.Event.EndWizard)
            }
        }

        // Both handlers read the state values when the tap happens, not when this is composed,
        // because they are passed as lambdas.
        OnboardingPage(
            onHandleNotificationPermission = {
                handleNotificationPermission(
                    notificationPermissionState = notificationPermissionState,
                    pushEnabled = pushCurrentStatus,
                    permissionAlreadyRequested = notificationResultReceived.value,
                    showNotificationRationaleDialog = showNotificationRationaleDialog,
                    showNotificationSettingsDialog = showNotificationSettingsDialog
                ) {
                    // This runs in three cases: when the permission is already granted and push is
                    // on, when it is granted but push was off (after the flag has been written),
                    // and on every tap below TIRAMISU.
                    pushNotificationState.value = pushNotificationState.value?.not() ?: true
                }
            },
            onHandleLocationPermission = {
                handleLocationPermission(
                    locationPermissionsState = locationPermissionsState,
                    locationPermissionAlreadyRequested = locationPermissionRequested.value,
                    showLocationRationaleDialog = showLocationRationaleDialog,
                    showLocationSettingsDialog = showLocationSettingsDialog,
                    viewModel = viewModel,
                    navController = controller
                )
            },
            scrollToNextItem = pushNotificationState.value,
            scrollToLastItem = viewState.value.notificationPermissionIsSelected
        )

        // This dialog is shown after a tap while shouldShowRationale is true. Its positive button
        // goes straight to the system request without going back through
        // handleNotificationPermission.
        if (showNotificationRationaleDialog.value) {
            PermissionDialog(
                title = stringResource(id = R.string.onboarding_page_permission_notification_title),
                text = stringResource(id = R.string.onboarding_page_permission_notification_text),
                positiveButtonTitle = stringResource(id = R.string.onboarding_page_permission_notification_allow_text),
                onPositiveButtonClickListener = {
                    showNotificationRationaleDialog.value = false
                    notificationPermissionState?.launchPermissionRequest()
                },
                negativeButtonTitle = stringResource(id = R.string.onboarding_page_permission_notification_deny_text),
                onNegativeButtonClickListener = {
                    showNotificationRationaleDialog.value = false
                },
                onDismissRequest = { showNotificationRationaleDialog.value = false }
            )
        }

        // This dialog is shown when the permission is denied, a result has already come back, and
        // no rationale is due. Only the app's settings screen can change the status then.
        if (showNotificationSettingsDialog.value) {
            PermissionDialog(
                title = stringResource(id = R.string.onboarding_page_permission_notification_title),
                text = stringResource(id = R.string.onboarding_page_permission_notification_text),
                positiveButtonTitle = stringResource(id = R.string.lbl_settings),
                onPositiveButtonClickListener = {
                    showNotificationSettingsDialog.value = false
                    context.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null)
                        )
                    )
                },
                negativeButtonTitle = stringResource(id = R.string.onboarding_page_permission_notification_deny_text),
                onNegativeButtonClickListener = {
                    showNotificationSettingsDialog.value = false
                },
                onDismissRequest = { showNotificationSettingsDialog.value = false }
            )
        }

        // This dialog is raised only by the denial branch of the notification callback. Its button
        // moves the page on without granting anything.
        if (showNotificationInfoDialog.value) {
            PermissionDialog(
                title = stringResource(id = R.string.permission_dialog_notification_title),
                text = stringResource(id = R.string.permission_dialog_notification_text),
                positiveButtonTitle = stringResource(id = R.string.onboarding_page_permission_notification_info_button),
                onPositiveButtonClickListener = {
                    pushNotificationState.value = pushNotificationState.value?.not() ?: true
                    showNotificationInfoDialog.value = false
                },
            ) {}
        }

        // This dialog is raised by a location denial. Its button ends the wizard without location
        // access.
        if (showLocationInfoDialog.value) {
            PermissionDialog(
                title = stringResource(id = R.string.permission_dialog_location_title),
                text = stringResource(id = R.string.permission_dialog_location_text),
                positiveButtonTitle = stringResource(id = R.string.onboarding_page_permission_location_info_button),
                onPositiveButtonClickListener = {
                    showLocationInfoDialog.value = false
                    finishOnboarding(viewModel = viewModel, navController = controller)
                },
            ) {}
        }

        // The title is formatted with the app name as its argument. The denial button ends the
        // wizard, while a plain dismiss only hides the dialog and leaves the step open.
        if (showLocationRationaleDialog.value) {
            PermissionDialog(
                title = stringResource(
                    id = R.string.android_onboarding_page_permission_location_title,
                    stringResource(id = R.string.app_name)
                ),
                text = stringResource(id = R.string.android_onboarding_page_permission_location_text),
                positiveButtonTitle = stringResource(id = R.string.onboarding_page_permission_notification_allow_text),
                onPositiveButtonClickListener = {
                    showLocationRationaleDialog.value = false
                    locationPermissionsState.launchMultiplePermissionRequest()
                },
                negativeButtonTitle = stringResource(id = R.string.onboarding_page_permission_notification_deny_text),
                onNegativeButtonClickListener = {
                    showLocationRationaleDialog.value = false
                    finishOnboarding(viewModel = viewModel, navController = controller)
                },
                onDismissRequest = { showLocationRationaleDialog.value = false }
            )
        }

        // Choosing settings leaves the wizard open. It ends either through the ON_RESUME check
        // once both permissions are granted, or through a later tap.
        if (showLocationSettingsDialog.value) {
            PermissionDialog(
                title = stringResource(
                    id = R.string.android_onboarding_page_permission_location_title,
                    stringResource(id = R.string.app_name)
                ),
                text = stringResource(id = R.string.android_onboarding_page_permission_location_text),
                positiveButtonTitle = stringResource(id = R.string.lbl_settings),
                onPositiveButtonClickListener = {
                    showLocationSettingsDialog.value = false
                    context.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null)
                        )
                    )
                },
                negativeButtonTitle = stringResource(id = R.string.onboarding_page_permission_notification_deny_text),
                onNegativeButtonClickListener = {
                    showLocationSettingsDialog.value = false
                    finishOnboarding(viewModel = viewModel, navController = controller)
                },
                onDismissRequest = { showLocationSettingsDialog.value = false }
            )
        }
    }

    /**
     * pushEnabled is the Melrerel push flag as last read or written here. A granted permission
     * alone does not count as done while this flag is false.
     */
    private fun handleNotificationPermission(
        notificationPermissionState: PermissionState?,
        pushEnabled: MutableState<Boolean>,
        permissionAlreadyRequested: Boolean,
        showNotificationRationaleDialog: MutableState<Boolean>,
        showNotificationSettingsDialog: MutableState<Boolean>,
        onPermissionGranted: () -> Unit
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && notificationPermissionState != null) {
            // Granted but push switched off in Melrerel falls through to the Granted branch below,
            // which switches push on.
            if (notificationPermissionState.status.isGranted && pushEnabled.value) {
                onPermissionGranted()
            } else {
                // The status is read again here. It can be Granted while pushEnabled is false, and
                // that case is handled by the Granted branch.
                when (val status = notificationPermissionState.status) {
                    is PermissionStatus.Denied -> {
                        // This condition is true only on the first request, before any result and
                        // with no rationale due. That is the one case where the system dialog is
                        // expected to appear.
                        if (!permissionAlreadyRequested && !status.shouldShowRationale) {
                            notificationPermissionState.launchPermissionRequest()
                        } else {
                            // Rationale due → rationale dialog. No rationale after a result has
                            // come back → the system will not ask again, so the settings dialog is
                            // shown.
                            if (status.shouldShowRationale) {
                                showNotificationRationaleDialog.value = true
                            } else {
                                showNotificationSettingsDialog.value = true
                            }
                        }
                    }

                    PermissionStatus.Granted -> {
                        Melrerel.instance().isPushEnabled = true
                        pushEnabled.value = true
                        onPermissionGranted()
                    }
                }
            }
        } else {
            // Below TIRAMISU no runtime permission exists; the toggle runs without changing
            // Melrerel's push flag.
            onPermissionGranted()
        }
    }

    /**
     * The same decision table as for notifications is used here. Every branch that does not open a
     * dialog or a request ends the wizard.
     */
    private fun handleLocationPermission(
        locationPermissionsState: MultiplePermissionsState,
        locationPermissionAlreadyRequested: Boolean,
        showLocationRationaleDialog: MutableState<Boolean>,
        showLocationSettingsDialog: MutableState<Boolean>,
        viewModel: MainViewModel,
        navController: NavHostController,
    ) {
        if (!locationPermissionsState.allPermissionsGranted) {
            // Only the first entry, ACCESS_FINE_LOCATION, decides the branch. For example, fine
            // denied with coarse granted takes the Denied branch.
            when (val status = locationPermissionsState.permissions.first().status) {
                is PermissionStatus.Denied -> {
                    if (!locationPermissionAlreadyRequested && !status.shouldShowRationale) {
                        locationPermissionsState.launchMultiplePermissionRequest()
                    } else {
                        if (status.shouldShowRationale) {
                            showLocationRationaleDialog.value = true
                        } else {
                            showLocationSettingsDialog.value = true
                        }
                    }
                }

                // This branch is reached only when fine location is granted while coarse is not,
                // since allPermissionsGranted was false.
                PermissionStatus.Granted -> {
                    finishOnboarding(viewModel = viewModel, navController = navController)
                }
            }
        } else {
            finishOnboarding(viewModel = viewModel, navController = navController)
        }
    }

    /**
     * The view model answers EndWizard with the next screen, which replaces this one on the back
     * stack (launchOnCreate), so this entry is not popped here as well.
     */
    private fun finishOnboarding(viewModel: MainViewModel, @Suppress("UNUSED_PARAMETER") navController: NavHostController) {
        // This is the only step taken. Navigating away is left to the view model's reaction to
        // EndWizard.
        viewModel.setEvent(MainContract.Event.EndWizard)
    }
}
