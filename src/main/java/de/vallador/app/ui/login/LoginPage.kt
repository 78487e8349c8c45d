/*
 * Shows the whole login flow in one composable. While the view model's state has no platform, it
 * shows the platform picker with search and barcode scanning; once a platform is set, it shows the
 * login form. User actions become LoginContract events passed to setEvent. One-shot effects
 * collected from the view model drive navigation, accessibility announcements, a toast and the
 * SAML error dialog. Dialog visibility and the SAML loading flag are remembered local state, while
 * loading, platform and request id come from the collected viewState. Two previews render the page
 * with a view model that ignores every event.
 */
package de.vallador.app.ui.login

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.accessibility.AccessibilityManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.compose.rememberNavController
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import de.vallador.app.R
import de.vallador.app.ui.components.ProgressOverlay
import de.vallador.app.ui.home.TabsHolderRoute
import de.vallador.app.ui.login.platform.BarcodeCaptureActivity
import de.vallador.app.ui.login.platform.PlatformSelection
import de.vallador.app.ui.navigation.LocalNavHostController
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.announceForAccessibility
import de.vallador.app.ui.utils.announceForAccessibilityWithDelay
import de.vallador.app.ui.utils.getCurrentLanguageEmail
import de.vallador.app.utils.Constants
import de.vallador.app.utils.DateUtils
import de.vallador.shared.generateMD5Hash
import de.vallador.shared.ui.login.LoginContract
import de.vallador.shared.ui.login.LoginViewModel
import de.vallador.shared.ui.main.MainContract
import de.vallador.shared.ui.main.MainViewModel

/**
 * Entry composable for login. mainViewModel is only used to forward the platform status bar colour
 * choice; when it is null, that choice is dropped through the safe call.
 */
@Composable
fun LoginPage(loginViewModel: LoginViewModel, mainViewModel: MainViewModel?) {
    val navController = LocalNavHostController.current
    val context = LocalContext.current
    // Read here during composition because stringResource is composable and cannot be called from
    // inside the onScanSelected click lambda.
    val hintText = stringResource(R.string.scanner_hint_text)
    var showBackendEnvironmentDialog by remember { mutableStateOf(false) }
    var showSamlErrorDialog by remember { mutableStateOf(false) }
    // Shared with Login as isSamlVisible and cleared again when the SAML error dialog is
    // dismissed, so the two stay in step.
    var isSamlLoading by remember { mutableStateOf(false) }
    // Keyed on Unit, so collection starts once when LoginPage enters composition, survives
    // recompositions and is cancelled when the page leaves.
    LaunchedEffect(Unit) {
        loginViewModel.effect.collect {
            when (it) {
                is LoginContract.Effect.UserSignedIn -> {
                    // The current back stack entry is popped before navigating, so the tabs screen
                    // is not stacked on top of it.
                    navController.popBackStack()
                    navController.navigate(TabsHolderRoute.route)
                }
                LoginContract.Effect.ScanError -> {
                    val text = context.getString(R.string.accessibility_scan_error)
                    announceForAccessibility(context, text)
                    // The toast is shown only when accessibility is off; with it on, the spoken
                    // announcement above is the only feedback.
                    val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                    if (!accessibilityManager.isEnabled) {
                        Toast.makeText(context, context.getString(R.string.scanner_request_invalid), Toast.LENGTH_SHORT).show()
                    }
                }
                LoginContract.Effect.LoginFailed -> {
                    //Do Nothing
                }
                LoginContract.Effect.ScanSuccess -> {
                    val text = context.getString(R.string.accessibility_scan_success)
                    announceForAccessibility(context, text)
                }
                LoginContract.Effect.LoginSuccess -> {
                    val text = context.getString(R.string.accessibility_login_success)
                    // Announced after a 500 ms delay, unlike the scan messages, which are
                    // announced at once.
                    announceForAccessibilityWithDelay(context, text, 500)
                }
                LoginContract.Effect.LoginSamlFailed -> {
                    // Only raises the flag; the dialog itself is drawn at the end of the Box,
                    // above the other content.
                    showSamlErrorDialog = true
                }
            }
        }
    }
    // Registered during composition as the launcher contract requires. When scanning is cancelled
    // the result's contents are null, so no ScanResult event is sent.
    val scanLauncher = rememberLauncherForActivityResult(contract = ScanContract()) { result ->
        result.contents?.let {
            loginViewModel.setEvent(LoginContract.Event.ScanResult(it))
        }
    }
    val viewState by loginViewModel.viewState.collectAsState()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        contentAlignment = Alignment.TopStart
    ) {
        var isSelectionSamlLoading by remember { mutableStateOf(false) }
        // The platform search sheet over the selection screen.
        var showSearchModal by remember { mutableStateOf(false) }
        // The platform in viewState selects the screen: null shows the picker, any value shows the
        // login form.
        if (viewState.platform == null) {
            PlatformSelection(
                onItemSelected = {
                    showSearchModal = false
                    val text = context.getString(R.string.accessibility_platform_selected)
                    announceForAccessibility(context, text)
                    loginViewModel.setEvent(LoginContract.Event.PlatformSelected(it))
                },
                onQueryChanged = {
                    loginViewModel.setEvent(LoginContract.Event.SearchPlatform(it))
                },
                onScanSelected = {
                    loginViewModel.setEvent(LoginContract.Event.ScanSelected)
                    val options = ScanOptions().apply {
                        // hintText was resolved during composition; the prompt is shown by the
                        // scanner screen.
                        setPrompt(hintText)
                        // Scanning runs in this app's own capture activity rather than the
                        // library's default one.
                        setCaptureActivity(BarcodeCaptureActivity::class.java)
                    }
                    scanLauncher.launch(options)
                },
                showEnvironment = { },
                onSearchUpdated = { showSearchModal = it },
                showSearchModal = showSearchModal,
                state = viewState
            )
        } else {
            // Keyed on Unit inside this branch, so the announcement plays each time the branch
            // enters composition, for example after returning to selection and picking a platform
            // again.
            LaunchedEffect(Unit) {
                val text = context.getString(R.string.accessibility_login_screen)
                announceForAccessibility(context, text)
            }
            // Cancel and back-to-selection both send BackToSelection, but cancel also resets the
            // local selection flag. Back-to-search sends Logout instead.
            Login(
                state = viewState,
                isSamlVisible = isSamlLoading,
                onSamlVisibilityChanged = { isSamlLoading = it },
                onCancelClicked = {
                    isSelectionSamlLoading = false
                    loginViewModel.setEvent(LoginContract.Event.BackToSelection)
                }, backToSelectionClicked = { loginViewModel.setEvent(LoginContract.Event.BackToSelection) },
                loginPressed = { email, password -> loginViewModel.setEvent(LoginContract.Event.LoginPressed(email, password)) },
                loginSaml = { uid, token -> loginViewModel.setEvent(LoginContract.Event.LoginSaml(uid, token)) },
                backToSearchClicked = { loginViewModel.setEvent(LoginContract.Event.Logout) },
                onAcceptConsentClicked = { loginViewModel.setEvent(LoginContract.Event.AcceptConsent) },
                onCheckEmailFormat = { email -> loginViewModel.setEvent(LoginContract.Event.CheckEmail(email)) },
                onClearErrorState = { loginViewModel.setEvent(LoginContract.Event.ClearInvalidStates) },
                onContactSupportSelected = { email ->
                    loginViewModel.setEvent(LoginContract.Event.ResetContactSupportDialog)
                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        // ACTION_SENDTO with a bare mailto: limits the chooser to mail apps; the
                        // recipient comes from EXTRA_EMAIL instead of the URI.
                        data = Uri.parse("mailto:")
                        // The recipient is picked by getCurrentLanguageEmail on the context.
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getCurrentLanguageEmail()))
                        putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.contact_support_email_subject))
                        // Built once so the appended hash matches the text exactly
                        val supportInfo = """
                            +++
                            ${context.getString(R.string.support_mail_email, email).trim()}
                            ${context.getString(R.string.support_mail_platform_url, viewState.platform?.url ?: "").trim()}
                            ${context.getString(R.string.support_mail_timestamp, DateUtils.getISO8601UTC()).trim()}
                            ${context.getString(R.string.support_mail_app_version, "3.2.0 (2398) DE").trim()}
                            ${"X-Request-ID: ${viewState.xRequestedId}".trim()}
                            ${context.getString(R.string.support_mail_os, "Android ${android.os.Build.VERSION.RELEASE}").trim()}
                            ${context.getString(R.string.support_mail_app_name, Constants.configCountry.codeName.uppercase()).trim()}
                            
                            ${context.getString(R.string.support_mail_sentmobile)}
                            ---
                        """.trimIndent()
                        // The body is the intro, three blank lines, the support block and then its
                        // hash on the last line. For the hash to match, supportInfo must be passed
                        // to generateMD5Hash exactly as it is placed in the body.
                        putExtra(Intent.EXTRA_TEXT, context.getString(R.string.support_mail_intro) + "\n" +
                            "\n" +
                            "\n" +
                            "\n" +
                                    supportInfo + "\n" +
                                supportInfo.generateMD5Hash("Android/de.vallador.app"))
                    }
                    if (intent.resolveActivity(context.packageManager) != null) {
                        // Starts only when some activity resolves the intent. Otherwise the tap
                        // has no visible effect, although ResetContactSupportDialog was already
                        // sent.
                        context.startActivity(intent)
                    }
                }, onResetContactSupportSelected = { loginViewModel.setEvent(LoginContract.Event.ResetContactSupportDialog) }, onPlatformStatusBarColorSelected = { usePlatformStatusBarColor ->
                    mainViewModel?.setEvent(MainContract.Event.UsePlatformStatusBarColor(usePlatformStatusBarColor))
                }
            )
        }
        // Drawn after the screen content in the Box, so the overlay covers it while loading, with
        // full opacity.
        if (viewState.isLoading) {
            ProgressOverlay(alpha = 1f)
        }
        if (showBackendEnvironmentDialog) {
            // Dismissing the dialog only clears the local flag; no event reaches the view model.
            BackendEnvironmentDialog {
                showBackendEnvironmentDialog = false
            }
        }
        
        if (showSamlErrorDialog) {
            // Dismissal also clears isSamlLoading so that Login stops showing its SAML view
            // together with the error.
            SamlErrorDialog {
                showSamlErrorDialog = false
                isSamlLoading = false
            }
        }
    }
}

/**
 * Three previews of the picker state: light, dark, and a Pixel 6 Pro device frame in its own
 * group.
 */
@Preview(name = "Default")
@Preview(name = "Default - dark mode", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Diff corner radius", group = "Corner radius",
    showSystemUi = true, device = "id:pixel_6_pro")
@Composable
private fun LoginPagePlatformSelectionPreview() {
    // LoginPage reads LocalNavHostController, so a controller has to be provided even though
    // nothing navigates in a preview.
    val navController = rememberNavController()

    AppTheme {
        CompositionLocalProvider(LocalNavHostController provides navController) {
            Scaffold {
                // The preview view model keeps its first state, so the screen shown is the one
                // for no selected platform.
                LoginPage(
                    loginViewModel = PreviewLoginViewModel(),
                    mainViewModel = null
                )
            }
        }
    }
}

@Preview(name = "Default")
@Preview(name = "Default - dark mode", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Diff corner radius", group = "Corner radius",
    showSystemUi = true, device = "id:pixel_6_pro")
@Composable
private fun LoginPageLoginPreview() {
    // The same preview view model as above is used, so this preview renders from the same default
    // state.
    val navController = rememberNavController()

    AppTheme {
        CompositionLocalProvider(LocalNavHostController provides navController) {
            Scaffold {
                LoginPage(
                    loginViewModel = PreviewLoginViewModel(),
                    mainViewModel = null
                )
            }
        }
    }
}

/** A login view model for the previews: its first state, and no event handled. */
private class PreviewLoginViewModel : LoginViewModel() {
    /**
     * The state is the default LoginContract.State, and because events are ignored it never
     * changes.
     */
    override fun setInitialState() = LoginContract.State()

    /**
     * Every event sent from the page's callbacks is dropped, so interacting with the preview
     * leaves the screen as it is.
     */
    override fun handleEvents(event: LoginContract.Event) = Unit
}
