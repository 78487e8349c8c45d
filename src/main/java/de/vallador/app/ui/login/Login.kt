/*
 * Draws the login screen for one selected platform and sends every user action back to the caller
 * through callbacks. Data comes in through LoginContract.State. The composable keeps only local UI
 * state: the typed username and password, password visibility, and which confirmation dialog is
 * open. When neither consent nor the SAML view is active, it builds the input form: logo, optional
 * platform texts, then either email and password fields or a single SAML button, followed by
 * footer links and dialogs. Otherwise it hands the state and callbacks to
 * ConsentAndSamlLoginContent. Email format is checked locally by a regex to enable the login
 * button, and is also reported upward through onCheckEmailFormat when the field loses focus.
 */
package de.vallador.app.ui.login

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView as AndroidWebView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import de.vallador.app.R
import de.vallador.app.security.AccountManager
import de.vallador.app.ui.settings.LanguageSelectionDialog
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.theme.Dimensions
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.utils.announceForAccessibilityWithDelay
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.isCurrentLanguageIsSupportedByPlatform
import de.vallador.app.ui.utils.getCurrentLanguageCodeSupportedByApp
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import de.vallador.app.ui.webcontent.openChromeTab
import com.google.accompanist.web.rememberWebViewStateWithHTMLData
import de.vallador.shared.data.network.login.PlatformText
import de.vallador.shared.data.network.platform.LoginType
import de.vallador.shared.ui.login.LoginContract
import dev.jeziellago.compose.markdowntext.MarkdownText
import io.github.aakira.napier.Napier

/**
 * Nothing here decides whether a login succeeds; the result comes back only through state flags
 * such as isInvalidEmail, isInvalidInput and errorMessage. isSamlVisible is hoisted to the caller,
 * so onSamlVisibilityChanged(true) has no visible effect until the caller passes true back in on
 * the next composition.
 */
@Composable
fun Login(
    state: LoginContract.State,
    isSamlVisible: Boolean,
    onSamlVisibilityChanged: (Boolean) -> Unit,
    backToSelectionClicked: () -> Unit,
    backToSearchClicked: () -> Unit,
    loginPressed: (String, String) -> Unit,
    loginSaml: (String, String) -> Unit,
    onCancelClicked: () -> Unit,
    onAcceptConsentClicked: () -> Unit,
    onCheckEmailFormat: (String) -> Unit,
    onClearErrorState: () -> Unit,
    onContactSupportSelected: (String?) -> Unit,
    onResetContactSupportSelected: () -> Unit,
    onPlatformStatusBarColorSelected: (Boolean) -> Unit,
) {
    // Remembered so the scroll position survives recomposition; only the main scrolling column
    // uses it.
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current

    // Held as a TextFieldValue, so text and cursor selection are kept together across
    // recompositions. Its text is what loginPressed, onCheckEmailFormat and
    // onContactSupportSelected receive.
    var username by remember {
        mutableStateOf(
            TextFieldValue(),
        )
    }

    // The password text is read only for loginPressed, for the button's enabled check and colour,
    // and for choosing the trailing icon.
    var password by remember {
        mutableStateOf(
            TextFieldValue(),
        )
    }

    // Converted to an ARGB Int once per composition, because openChromeTab takes the toolbar
    // colour as an Int rather than a Compose Color.
    val primaryColor = AppTheme.colors.primary.toArgb()

    // Lets the three legal links share one context and colour; the title argument is the link's
    // visible text.
    val openUrl = { title: String, url: String ->
        openChromeTab(context, url, title, primaryColor)
    }

    if (context is AppCompatActivity) {
        val accountManager =
            remember {
                AccountManager(
                    context,
                )
            }
    }

    // Evaluates to true only when a platform exists, it has a non-null, non-empty language list,
    // and the current app language is not in that list. Any null along the chain falls through to
    // false via the elvis. Examples: a null platform gives false; languages = [] gives false,
    // because an empty list is not treated as restrictive.
    val unsupportedLanguage =
        state.platform?.let {
            it.languages?.let { languages ->
                languages.isNotEmpty() &&
                !isCurrentLanguageIsSupportedByPlatform(context, languages)
            }
        } ?: false

    val isConsentFlowNeeded =
        !state.showConsent &&
            !state.isLoading &&
            !unsupportedLanguage &&
            state.platform?.loginType != LoginType.EMAIL_PASSWORD

    // The SAML view is used only when the platform's login type is SAML and the caller has set
    // isSamlVisible. For EMAIL_PASSWORD platforms, isSamlVisible is ignored.
    val isSamlLoginFlowVisible =
        state.platform?.loginType == LoginType.SAML &&
            isSamlVisible

    // Chooses between the two top-level branches. For example, showConsent=false, loginType=SAML
    // and isSamlVisible=false give the input flow with a single login button. Setting
    // isSamlVisible=true instead makes this false and routes to ConsentAndSamlLoginContent.
    val userInputFlow = !state.showConsent && !isSamlLoginFlowVisible

    if (userInputFlow) {
        // These flags are remembered inside the input-flow branch. Leaving that branch discards
        // them, so a dialog that was open is closed again when the form comes back.
        var showForgotPasswordDialog by remember { mutableStateOf(false) }
        var showRegisterDialog by remember { mutableStateOf(false) }

        // This code is the key into platformTexts. If the map lacks the key or is null,
        // currentPlatformText is null, and every header text, the divider and the start page below
        // are skipped.
        val language = getCurrentLanguageCodeSupportedByApp(context)

        val currentPlatformText = state.platformTexts?.get(language)
        // A single flag drives both the top spacer and the divider, so the two appear together
        // exactly when at least one of the three header texts exists.
        val needsSpacer = hasPlatformTopInfo(currentPlatformText)

        Column(modifier = Modifier.fillMaxSize()) {
            // Has no height of its own; statusBarsPadding gives it the status bar's height, so the
            // area behind the status bar is painted in the nav bar colour, or white when the theme
            // has none.
            Spacer(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(AppTheme.colors.navBarBackgroundColor ?: Color.White)
                        .statusBarsPadding(),
            )
            // Falls back to an empty string when no logo asset is configured, so one value can
            // serve as the image data and as both cache keys.
            val logoUrl = state.platformDesign?.design?.headerMobile?.logoAsset ?: ""
            // Using the logo URL as both the memory and disk cache key lets recompositions and
            // later screens reuse the downloaded image for the same URL.
            val imageRequest =
                ImageRequest
                    .Builder(
                        context,
                    ).data(
                        logoUrl,
                    ).memoryCacheKey(logoUrl)
                    .diskCacheKey(logoUrl)
                    .diskCachePolicy(
                        CachePolicy.ENABLED,
                    ).memoryCachePolicy(
                        CachePolicy.ENABLED,
                    ).build()
            // Fills the width with its height clamped between 50 and 90 dp; the 90 dp ceiling is
            // the amount subtracted from the screen height in the minimum-height column below.
            AsyncImage(
                model = imageRequest,
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(
                            min = 50.dp,
                            max = 90.dp,
                        ).semantics {
                            testTag =
                                CBAccessibilityIdentifiers.Login.MainScreen.LOGO_IMAGE
                                    .getFullIdentifier()
                        },
            )
            // The scrolling area holds the main form, the brands row, the legal footer and the
            // contact-support dialog, so the footer is reached by scrolling past the form.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Fills at least the screen height below the logo
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = LocalConfiguration.current.screenHeightDp.dp - 90.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Remembered inside the form column and toggled only by visibilityIcon; it
                    // decides both the password transformation and which eye icon is drawn.
                    var isPasswordVisible by remember { mutableStateOf(false) }

                    // Adds 8 dp above the first header text only when some header text exists, so
                    // screens without them start directly with the welcome title.
                    if (needsSpacer) {
                        Spacer(modifier = Modifier.height(8.dp))
                    }

                    // Each of the three optional texts renders only when its value is non-null.
                    // All share one style and padding and differ only in test tag.
                    currentPlatformText?.cbg3MobileHeadline?.let { text ->
                        Text(
                            text = text,
                            color = AppTheme.colors.primary,
                            style = AppTheme.typography.bodySmall,
                            textAlign = TextAlign.Center,
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp)
                                    .padding(horizontal = 32.dp)
                                    .semantics {
                                        testTag =
                                            CBAccessibilityIdentifiers.Login.MainScreen.CBG3_MOBILE_HEADLINE
                                                .getFullIdentifier()
                                    },
                        )
                    }

                    // Second optional header line, rendered under the same non-null rule as the
                    // headline.
                    currentPlatformText?.cbg3MobileSubline1?.let { text ->
                        Text(
                            text = text,
                            color = AppTheme.colors.primary,
                            style = AppTheme.typography.bodySmall,
                            textAlign = TextAlign.Center,
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp)
                                    .padding(horizontal = 32.dp)
                                    .semantics {
                                        testTag =
                                            CBAccessibilityIdentifiers.Login.MainScreen.CBG3_MOBILE_SUBLINE_1
                                                .getFullIdentifier()
                                    },
                        )
                    }
                    // Third optional header line; hasPlatformTopInfo checks the same three fields.
                    currentPlatformText?.cbg3MobileSubline2?.let { text ->
                        Text(
                            text = text,
                            color = AppTheme.colors.primary,
                            style = AppTheme.typography.bodySmall,
                            textAlign = TextAlign.Center,
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp)
                                    .padding(horizontal = 32.dp)
                                    .semantics {
                                        testTag =
                                            CBAccessibilityIdentifiers.Login.MainScreen.CBG3_MOBILE_SUBLINE_2
                                                .getFullIdentifier()
                                    },
                        )
                    }

                    // Separates the platform texts from the welcome title, under the same
                    // condition as the top spacer.
                    if (needsSpacer) {
                        HorizontalDivider(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp)
                                    .padding(horizontal = 32.dp),
                            color = AppTheme.colors.primary_9,
                        )
                    }

                    // Inserts the platform name, or an empty string when the platform is null. The
                    // colour falls back to primary when the theme's nrCbg3_1 is null.
                    Text(
                        text = stringResource(R.string.welcome_title_platform, state.platform?.name ?: ""),
                        color = AppTheme.colors.nrCbg3_1 ?: AppTheme.colors.primary,
                        style = AppTheme.typography.h1,
                        textAlign = TextAlign.Center,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(start = 32.dp, top = 30.dp, end = 32.dp)
                                .semantics {
                                    // Marks the title as a heading so screen readers can jump
                                    // straight to it.
                                    heading()
                                    testTag =
                                        CBAccessibilityIdentifiers.Login.MainScreen.WELCOME_TEXT
                                            .getFullIdentifier()
                                },
                    )
                    // Static explanatory line under the title; it does not change with the login
                    // type.
                    Text(
                        text = stringResource(R.string.login_type_info),
                        style = AppTheme.typography.body,
                        textAlign = TextAlign.Center,
                        color = AppTheme.colors.primary,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(start = 32.dp, top = 20.dp, end = 32.dp)
                                .semantics {
                                    testTag =
                                        CBAccessibilityIdentifiers.Login.MainScreen.SUBTITLE_TEXT
                                            .getFullIdentifier()
                                },
                    )

                    // Resolved here in composable scope because the LaunchedEffect body and
                    // semantics lambdas below are not composable and cannot call stringResource
                    // themselves.
                    val isInvalidInputText = stringResource(R.string.login_generic_input_error)
                    val errorIconContentDescription = stringResource(R.string.accessibility_error_icon)
                    // Shared by the email and password fields. It is typed as a nullable
                    // composable so it can sit in the same if-expressions that pick null or
                    // another icon as the trailing slot.
                    val errorIcon: @Composable (() -> Unit)? = {
                        Icon(
                            imageVector = Icons.Filled.Error,
                            contentDescription = errorIconContentDescription,
                            tint = AppTheme.colors.error,
                        )
                    }
                    // Flips isPasswordVisible. The open-eye icon is shown while the password is
                    // readable, and the crossed-out eye while it is masked.
                    val visibilityIcon: @Composable () -> Unit = {
                        IconButton(onClick = { isPasswordVisible = !isPasswordVisible }) {
                            Icon(
                                imageVector = if (isPasswordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                                contentDescription = null,
                            )
                        }
                    }

                    // SAML platforms get no credential fields here. The button only asks the
                    // caller to show the SAML view; once isSamlVisible comes back true, the whole
                    // branch is replaced by ConsentAndSamlLoginContent.
                    if (state.platform?.loginType == LoginType.SAML) {
                        // Together with the spacer after the button, this splits the column's
                        // spare minimum height evenly, placing the button midway between the
                        // header texts and the footer text.
                        Spacer(modifier = Modifier.weight(1f))
                        val loginButtonShape = RoundedCornerShape(8.dp)
                        val loginButtonColors =
                            ButtonDefaults.buttonColors(
                                disabledContainerColor = AppTheme.colors.primary_9,
                                disabledContentColor = AppTheme.colors.background_7,
                            )
                        // Reuses the email login button's test tag, so tests find one login button
                        // whichever login type is active.
                        Button(
                            onClick = { onSamlVisibilityChanged(true) },
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(start = 32.dp, top = 32.dp, end = 32.dp)
                                    .height(Dimensions.buttonHeight)
                                    .semantics {
                                        testTag =
                                            CBAccessibilityIdentifiers.Login.MainScreen.LOGIN_BUTTON
                                                .getFullIdentifier()
                                    },
                            shape = loginButtonShape,
                            colors = loginButtonColors,
                            elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
                        ) {
                            Text(
                                stringResource(R.string.lbl_login),
                            )
                        }
                        Spacer(modifier = Modifier.weight(1f))
                    } else {
                        // Keyed on isInvalidEmail, so the effect restarts each time the flag
                        // changes but announces only on the change to true, after a 500 ms delay.
                        // A flag that stays true across recompositions is announced once.
                        LaunchedEffect(state.isInvalidEmail) {
                            if (state.isInvalidEmail) {
                                announceForAccessibilityWithDelay(context, isInvalidInputText, 500L)
                            }
                        }
                        // Only an invalid email format shows the error icon; isInvalidInput marks
                        // the field red without an icon.
                        val trailingErrorIcon = if (state.isInvalidEmail) errorIcon else null
                        // Every edit calls onClearErrorState, so error flags from an earlier
                        // attempt or format check are cleared as soon as the user types again.
                        TextField(
                            value = username,
                            onValueChange = {
                                username = it
                                onClearErrorState()
                            },
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .onFocusChanged { focusState ->
                                        if (username.text.isNotEmpty() && !focusState.isFocused) {
                                            // The format check runs only when focus is lost and
                                            // the field holds text. Gaining focus, or leaving an
                                            // empty field, never calls it.
                                            onCheckEmailFormat(username.text)
                                        }
                                    }.padding(start = 32.dp, top = 20.dp, end = 32.dp)
                                    .semantics {
                                        testTag =
                                            CBAccessibilityIdentifiers.Login.MainScreen.EMAIL_FIELD
                                                .getFullIdentifier()
                                    },
                            label = { Text(stringResource(R.string.lbl_email)) },
                            trailingIcon = trailingErrorIcon,
                            isError = state.isInvalidEmail || state.isInvalidInput,
                            keyboardOptions =
                                KeyboardOptions(
                                    keyboardType = KeyboardType.Email,
                                    imeAction = ImeAction.Next,
                                ),
                            singleLine = true,
                            colors = loginTextFieldColors(),
                        )

                        // Text shown under the email field only for a format error. Its content
                        // description is the same text, so a screen reader reads the message
                        // itself.
                        if (state.isInvalidEmail) {
                            Text(
                                text = isInvalidInputText,
                                style = AppTheme.typography.bodySmall,
                                color = AppTheme.colors.error,
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 32.dp)
                                        .padding(top = 4.dp)
                                        .semantics {
                                            this.contentDescription = isInvalidInputText
                                            testTag =
                                                CBAccessibilityIdentifiers.Login.MainScreen.INVALID_INPUT
                                                    .getFullIdentifier()
                                        },
                            )
                        }

                        // Unlike the email field, edits here do not call onClearErrorState, and no
                        // format check is run on the password.
                        TextField(
                            value = password,
                            onValueChange = {
                                password = it
                            },
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(start = 32.dp, top = 20.dp, end = 32.dp)
                                    .semantics {
                                        testTag =
                                            CBAccessibilityIdentifiers.Login.MainScreen.PASSWORD_FIELD
                                                .getFullIdentifier()
                                    },
                            label = { Text(stringResource(R.string.lbl_password)) },
                            keyboardOptions =
                                KeyboardOptions(
                                    keyboardType = KeyboardType.Password,
                                    imeAction = ImeAction.Done,
                                ),
                            visualTransformation =
                                if (isPasswordVisible) {
                                    // With visibility on, the raw text is drawn unmasked.
                                    VisualTransformation.None
                                } else {
                                    // A new PasswordVisualTransformation is created each
                                    // composition; it only changes how characters are drawn, not
                                    // the stored text.
                                    PasswordVisualTransformation()
                                },
                            trailingIcon =
                                if (state.isInvalidPassword) {
                                    errorIcon
                                } else if (password.text.isEmpty()) {
                                    null
                                } else {
                                    visibilityIcon
                                },
                            isError = state.isInvalidPassword || state.isInvalidInput,
                            maxLines = 1,
                            colors = loginTextFieldColors(),
                        )

                        // The general failure message shows under the password. The message from
                        // state is preferred, with the bundled login_failed string as fallback. It
                        // shares the INVALID_INPUT test tag with the email format error, and both
                        // can appear at once.
                        if (state.isInvalidInput) {
                            Text(
                                text = state.errorMessage ?: stringResource(R.string.login_failed),
                                style = AppTheme.typography.bodySmall,
                                color = AppTheme.colors.error,
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 32.dp)
                                        .padding(top = 4.dp)
                                        .semantics {
                                            testTag =
                                                CBAccessibilityIdentifiers.Login.MainScreen.INVALID_INPUT
                                                    .getFullIdentifier()
                                        },
                            )
                        }

                        // SpaceBetween with a single child keeps the link at the start edge; the
                        // row exists only to hold that alignment and padding.
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(start = 32.dp, top = 16.dp, end = 32.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Tapping only opens the local confirmation dialog; the platform's
                            // password page opens only after the user continues in
                            // ForgotPasswordDialog.
                            Text(
                                text = stringResource(R.string.lbl_forgot_password),
                                style = AppTheme.typography.body,
                                color = AppTheme.colors.primary,
                                textDecoration = TextDecoration.Underline,
                                modifier =
                                    Modifier
                                        .clickable(
                                            interactionSource = remember { MutableInteractionSource() },
                                            indication = null,
                                            onClickLabel = stringResource(R.string.accessibility_link),
                                            onClick = { showForgotPasswordDialog = true },
                                        ).semantics {
                                            testTag =
                                                CBAccessibilityIdentifiers.Login.MainScreen.FORGOT_PASSWORD_BUTTON
                                                    .getFullIdentifier()
                                        },
                            )
                        }

                        // Enabled only when both fields hold text and the username passes
                        // isEmailIsValidFormat. Pressing passes the raw text without trimming. For
                        // example, "a@b" has no dot-separated label, so the button stays disabled.
                        Button(
                            onClick = { loginPressed(username.text, password.text) },
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(start = 32.dp, top = 32.dp, end = 32.dp)
                                    .height(Dimensions.buttonHeight)
                                    .semantics {
                                        testTag =
                                            CBAccessibilityIdentifiers.Login.MainScreen.LOGIN_BUTTON
                                                .getFullIdentifier()
                                    },
                            enabled = password.text.isNotEmpty() && username.text.isNotEmpty() && isEmailIsValidFormat(username.text),
                            shape = RoundedCornerShape(8.dp),
                            colors =
                                ButtonDefaults.buttonColors(
                                    disabledContainerColor = AppTheme.colors.primary_9,
                                    disabledContentColor = AppTheme.colors.background_7,
                                ),
                            elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
                        ) {
                            Text(
                                text = stringResource(R.string.lbl_login),
                                color = if (password.text.isNotEmpty() && username.text.isNotEmpty()) AppTheme.colors.onPrimary else Color.Unspecified,
                                style = AppTheme.typography.body,
                            )
                        }
                    }

                    // The Markdown string is chosen by isAssociate, and the platform short name is
                    // inserted, or an empty string when the platform is null.
                    MarkdownText(
                        markdown =
                            if (state.isAssociate) {
                                stringResource(R.string.login_platform_member_association, state.platform?.shortName ?: "")
                            } else {
                                stringResource(R.string.login_platform_member, state.platform?.shortName ?: "")
                            },
                        modifier =
                            Modifier
                                .padding(start = 32.dp, top = 48.dp, end = 32.dp)
                                .semantics {
                                    testTag =
                                        CBAccessibilityIdentifiers.Login.MainScreen.FOOTER_TEXT
                                            .getFullIdentifier()
                                },
                        style =
                            AppTheme.typography.body.copy(
                                color = AppTheme.colors.primary,
                                textAlign = TextAlign.Center,
                            ),
                    )

                    // The padding before clickable adds margin outside the touch area. The 16 dp
                    // vertical padding after clickable lies inside it, enlarging the tappable
                    // region without moving the text's surroundings.
                    Text(
                        text = stringResource(R.string.login_back_to_selection),
                        style = AppTheme.typography.body,
                        textAlign = TextAlign.Center,
                        color = AppTheme.colors.primary,
                        textDecoration = TextDecoration.Underline,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 0.dp, bottom = 16.dp)
                                .padding(horizontal = 32.dp)
                                .clickable { backToSelectionClicked() }
                                .padding(
                                    start = 0.dp,
                                    top = 16.dp,
                                    end = 0.dp,
                                    bottom = 16.dp,
                                ).semantics {
                                    // Declared as a button for accessibility services, since
                                    // visually it is only underlined text.
                                    role = Role.Button
                                    testTag =
                                        CBAccessibilityIdentifiers.Login.MainScreen.BACK_TO_SELECTION_BUTTON
                                            .getFullIdentifier()
                                },
                    )

                    // Platform Startpage
                    if (currentPlatformText?.startpage != null &&
                        state.platform?.loginType != LoginType.SAML
                    ) {
                        // The null check above already ran; the elvis is needed only because the
                        // compiler cannot smart-cast a property read through another object.
                        val startpage = currentPlatformText.startpage ?: ""

                        // The page is built from HTML data, not a URL, so the start page text from
                        // PlatformText is rendered directly.
                        val webViewState =
                            rememberWebViewStateWithHTMLData(
                                startpage,
                            )
                        // JavaScript is switched on when the view is created, before the HTML
                        // loads, so scripts in the start page run.
                        WebView(
                            state = webViewState,
                            modifier =
                                Modifier
                                    .padding(horizontal = 24.dp),
                            onCreated = { webView ->
                                webView.settings.javaScriptEnabled = true
                            },
                            client =
                                object : AccompanistWebViewClient() {
                                    // Links open outside of the embedded page
                                    override fun shouldOverrideUrlLoading(
                                        view: AndroidWebView?,
                                        request: WebResourceRequest?,
                                    ): Boolean {
                                        // Always returns true, so the embedded view never
                                        // navigates away from the start page. Non-null URLs go to
                                        // the Compose URI handler instead, and a failure there,
                                        // such as no app able to open the URI, is logged rather
                                        // than thrown.
                                        val url: Uri? = request?.url
                                        if (url != null) {
                                            try {
                                                uriHandler.openUri(url.toString())
                                            } catch (e: Exception) {
                                                Napier.e("Open Url failed", e)
                                            }
                                        }
                                        return true
                                    }
                                },
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    // Registration text is shown only for non-SAML platforms. Any link in the
                    // Markdown opens RegisterDialog instead of its own target, so the link
                    // destination written in the string is never followed.
                    if (state.platform?.loginType != LoginType.SAML) {
                        MarkdownText(
                            markdown =
                                if (state.isAssociate) {
                                    stringResource(R.string.lbl_registration_association, state.platform?.shortName ?: "")
                                } else {
                                    stringResource(R.string.lbl_registration, state.platform?.shortName ?: "")
                                },
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 32.dp)
                                    .semantics {
                                        testTag =
                                            CBAccessibilityIdentifiers.Login.MainScreen.REGISTER_BUTTON
                                                .getFullIdentifier()
                                    },
                            color = AppTheme.colors.primary,
                            style =
                                AppTheme.typography.body.copy(
                                    color = AppTheme.colors.primary,
                                    textAlign = TextAlign.Center,
                                ),
                            onLinkClicked = { showRegisterDialog = true },
                        )

                        // Bottom margin for the form column, added only when the registration text
                        // is present.
                        Spacer(modifier = Modifier.height(32.dp))
                    }
                }

                // Brands
                if (state.brands.isNotEmpty()) CBBrands(state.brands)

                // Legal footer. Each link opens the corresponding URL from state in a Custom Tab,
                // with the current language code added by appendLanguageCode.
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .background(AppTheme.colors.primary_9)
                            .padding(start = 32.dp, end = 32.dp, bottom = 16.dp),
                ) {
                    // Resolved once so each value serves both as the visible link text and as the
                    // tab title passed to openUrl.
                    val legalNoticeText = stringResource(R.string.lbl_legal_notice)
                    val privacyText = stringResource(R.string.settings_privacy_text)
                    val termsText = stringResource(R.string.settings_terms_text)
                    Text(
                        text = legalNoticeText,
                        color = AppTheme.colors.primary,
                        textDecoration = TextDecoration.Underline,
                        modifier =
                            Modifier
                                .padding(top = 32.dp)
                                .clickable(
                                    onClickLabel = stringResource(R.string.accessibility_link),
                                ) {
                                    // The URL is built at tap time, so the language in effect when
                                    // tapping is used, not the one at first composition.
                                    openUrl(legalNoticeText, appendLanguageCode(state.legalNoticeUrl, context))
                                },
                    )
                    Text(
                        text = privacyText,
                        color = AppTheme.colors.primary,
                        textDecoration = TextDecoration.Underline,
                        modifier =
                            Modifier
                                .padding(top = 16.dp)
                                .clickable(
                                    onClickLabel = stringResource(R.string.accessibility_link),
                                ) {
                                    openUrl(
                                        privacyText,
                                        appendLanguageCode(state.privacyUrl, context),
                                    )
                                },
                    )
                    Text(
                        text = termsText,
                        color = AppTheme.colors.primary,
                        textDecoration = TextDecoration.Underline,
                        modifier =
                            Modifier
                                .padding(top = 16.dp)
                                .clickable(
                                    onClickLabel = stringResource(R.string.accessibility_link),
                                ) {
                                    openUrl(
                                        termsText,
                                        appendLanguageCode(state.termsOfUseUrl, context),
                                    )
                                },
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                }

                // Visibility is owned by state. The primary action passes the current username
                // text, which may be empty, and the secondary action only asks the caller to reset
                // the flag.
                if (state.showContactSupportDialog) {
                    ContactSupportDialog(
                        onPrimaryButtonClicked = { onContactSupportSelected(username.text) },
                        onSecondaryButtonClicked = {
                            onResetContactSupportSelected()
                        },
                    )
                }
            }
        }

        // Dialogs are placed outside the scrolling column so they are not scrolled with the form.
        // Continue closes the dialog before opening the platform's /login page with the language
        // code added.
        if (showForgotPasswordDialog) {
            ForgotPasswordDialog(
                onCancelClicked = { showForgotPasswordDialog = false },
                onContinueClicked = {
                    showForgotPasswordDialog = false
                    uriHandler.openUri(appendLanguageCode("${state.platform?.urlWithProtocol}/login", context))
                },
            )
        }

        // The same condition as unsupportedLanguage, rechecked here, so the dialog stays on screen
        // on every composition while the app language is not offered by the platform. Only the
        // back action reaches the caller, through backToSearchClicked.
        val languages = state.platform?.languages
        if (languages != null && languages.isNotEmpty() &&
            !isCurrentLanguageIsSupportedByPlatform(context, languages)
        ) {
            LanguageSelectionDialog(
                title = stringResource(R.string.language_not_available_title),
                text = stringResource(R.string.language_not_available_text),
                next = stringResource(R.string.language_not_available_continue),
                back = stringResource(R.string.language_not_available_back),
                languages = languages,
                onDismiss = { /* Nothing to do for now */ },
                onContinue = { /* Nothing to do for now */ },
                onBack = {
                    backToSearchClicked()
                },
            )
        }

        // Continue closes the dialog and then opens the platform's registration URL with the
        // language code added.
        if (showRegisterDialog) {
            RegisterDialog(
                onCancelClicked = { showRegisterDialog = false },
                onContinueClicked = {
                    showRegisterDialog = false
                    uriHandler.openUri(
                        appendLanguageCode(
                            state.platform?.registrationUrl.toString(),
                            context,
                        ),
                    )
                },
            )
        }
    } else {
        // Used whenever consent must be shown or the SAML view is active. isSamlVisible becomes
        // isSamlRedirect, and loginSaml is passed on unchanged, since the input form never calls
        // it.
        ConsentAndSamlLoginContent(
            state = state,
            isSamlRedirect = isSamlVisible,
            onLoginSaml = loginSaml,
            onSamlVisibilityChanged = onSamlVisibilityChanged,
            onAcceptConsentClicked = onAcceptConsentClicked,
            onCancelClicked = onCancelClicked,
            onPlatformStatusBarColorSelected = onPlatformStatusBarColorSelected,
        )
    }
}

/**
 * Both text fields use this set, so their container, label and error colours match. The cursor is
 * black normally and takes the error colour while the field is in error.
 */
@Composable
private fun loginTextFieldColors() =
    TextFieldDefaults.colors(
        focusedTextColor = AppTheme.colors.primary,
        unfocusedTextColor = AppTheme.colors.primary,
        focusedContainerColor = AppTheme.colors.primary_9,
        unfocusedContainerColor = AppTheme.colors.primary_9,
        cursorColor = Color.Black,
        errorCursorColor = AppTheme.colors.error,
        errorIndicatorColor = AppTheme.colors.error,
        errorLeadingIconColor = AppTheme.colors.error,
        errorTrailingIconColor = AppTheme.colors.error,
        focusedLabelColor = AppTheme.colors.primary,
        errorLabelColor = AppTheme.colors.error,
    )

/**
 * Returns true if any of the three header texts is non-null. A null PlatformText gives false,
 * because each safe call then yields null.
 */
private fun hasPlatformTopInfo(currentPlatformText: PlatformText?): Boolean =
    currentPlatformText?.cbg3MobileHeadline != null ||
        currentPlatformText?.cbg3MobileSubline1 != null ||
        currentPlatformText?.cbg3MobileSubline2 != null

private fun isEmailIsValidFormat(username: String): Boolean {
    val emailFormatRegex =
        Regex("[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")
    return emailFormatRegex.matches(username)
}

/**
 * Preview of the email and password form: an EMAIL_PASSWORD platform with showConsent=false takes
 * the input branch. With no platform texts, no header texts or start page appear.
 */
@Composable
@Preview
private fun LoginPagePreview() {
    AppTheme {
        Login(
            state =
                LoginContract.State(
                    platform =
                        de.vallador.shared.data.network.login.PlatformData(
                            id = 123,
                            url = "www.google.com",
                            name = "Pl√§tform",
                            slug = "CB",
                            loginType = LoginType.EMAIL_PASSWORD,
                        ),
                    showConsent = false,
                ),
            isSamlVisible = false,
            onSamlVisibilityChanged = { /* Nothing to do for now */ },
            backToSelectionClicked = { /* Nothing to do for now */ },
            backToSearchClicked = { /* Nothing to do for now */ },
            loginPressed = { _: String, _: String -> /* Nothing to do for now */ },
            loginSaml = { _: String, _: String -> /* Nothing to do for now */ },
            onCancelClicked = { /* Nothing to do for now */ },
            onAcceptConsentClicked = { /* Nothing to do for now */ },
            onCheckEmailFormat = { _: String -> /* Nothing to do for now */ },
            onClearErrorState = { /* Nothing to do for now */ },
            onContactSupportSelected = { /* Nothing to do for now */ },
            onResetContactSupportSelected = { /* Nothing to do for now */ },
            onPlatformStatusBarColorSelected = { /* Nothing to do for now */ },
        )
    }
}

/**
 * With a SAML platform and isSamlVisible=true, isSamlLoginFlowVisible is true, so this preview
 * renders ConsentAndSamlLoginContent rather than the SAML login button.
 */
@Composable
@Preview
private fun LoginPageSamlPreview() {
    AppTheme {
        Login(
            state =
                LoginContract.State(
                    platform =
                        de.vallador.shared.data.network.login.PlatformData(
                            id = 123,
                            url = "www.google.com",
                            name = "Sample Platform",
                            slug = "CB",
                            loginType = LoginType.SAML,
                        ),
                    showConsent = false,
                ),
            isSamlVisible = true,
            onSamlVisibilityChanged = { /* Nothing to do for now */ },
            backToSelectionClicked = { /* Nothing to do for now */ },
            backToSearchClicked = { /* Nothing to do for now */ },
            loginPressed = { _: String, _: String -> /* Nothing to do for now */ },
            loginSaml = { _: String, _: String -> /* Nothing to do for now */ },
            onCancelClicked = { /* Nothing to do for now */ },
            onAcceptConsentClicked = { /* Nothing to do for now */ },
            onCheckEmailFormat = { _: String -> /* Nothing to do for now */ },
            onClearErrorState = { /* Nothing to do for now */ },
            onContactSupportSelected = { /* Nothing to do for now */ },
            onResetContactSupportSelected = { /* Nothing to do for now */ },
            onPlatformStatusBarColorSelected = { /* Nothing to do for now */ },
        )
    }
}
