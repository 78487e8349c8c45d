/*
 * Wraps a screen's content in a Material 3 Scaffold whose centered top app bar has a back control
 * and a profile icon that opens a settings modal. The title's measured text height is written into
 * state, which picks one of three expanded bar heights, so a title that wraps makes the bar taller
 * on the next composition. Colors fall back from the caller's arguments to theme values. The
 * modal's visibility is a saveable flag: the profile icon sets it and calls onSettingsOpen, and
 * dismissing the modal clears it and then calls onSettingsDismiss.
 */
package de.vallador.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlin.math.max

import de.vallador.app.R
import de.vallador.app.ui.settings.SettingsModal
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

/**
 * When hideToolbar is true, no top bar is drawn and content gets only the Scaffold padding. When
 * showBackLabel is true, a back text sits next to the icon and the title is not shown. controller
 * is used only to build SettingsModal.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolbarComponent(
    title: String,
    hideToolbar: Boolean = false,
    showSettingsIcon: Boolean = true,
    showBackIcon: Boolean = true,
    showBackLabel: Boolean = false,
    onBackPressed: () -> Unit,
    onSettingsDismiss: () -> Unit = {},
    onSettingsOpen: () -> Unit = {},
    controller: NavHostController? = null,
    textAlign: TextAlign = TextAlign.Center,
    containerColor: Color? = null,
    contentColor: Color? = null,
    content: @Composable (innerPadding: PaddingValues) -> Unit,
) {
    // Saved with rememberSaveable so an open settings modal stays open after the activity is
    // recreated.
    var openSettingsDialog by rememberSaveable { mutableStateOf(false) }
    val topBarItemsColor = contentColor ?: AppTheme.colors.navBarItemsColor
    // The primary color is used only when topBarItemsColor is null, so this single tint covers the
    // title, the icons and the back label.
    val topBarTitleColor = topBarItemsColor ?: AppTheme.colors.primary
    val topBarContainerColor = containerColor ?: AppTheme.colors.headerMobileBackgroundColor ?: AppTheme.colors.background
    // Starts at the default bar height and is updated from the title's text layout, so the first
    // frame always uses the standard height.
    var titleHeight by remember { mutableStateOf(TopAppBarDefaults.TopAppBarExpandedHeight) }
    val localDensity = LocalDensity.current

    // Example: if the title text measures 60dp, titleHeight becomes 60 + 16 = 76dp. That is above
    // the 64dp default, so unless it also exceeds the medium height, the bar uses the medium
    // expanded height.
    val toolbarHeight = when {
        titleHeight > TopAppBarDefaults.MediumAppBarExpandedHeight -> {
            TopAppBarDefaults.LargeAppBarExpandedHeight
        }

        titleHeight > TopAppBarDefaults.TopAppBarExpandedHeight -> {
            TopAppBarDefaults.MediumAppBarExpandedHeight
        }

        else -> TopAppBarDefaults.TopAppBarExpandedHeight
    }

    // The padding comes before clickable, so the 12dp start inset is not part of the touch target.
    // The null contentDescription leaves the icon unlabeled for screen readers, while the test tag
    // lets UI tests find it.
    val backNavigationIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            modifier = Modifier
                .padding(start = 12.dp)
                .clickable(onClick = onBackPressed)
                .semantics {
                    testTag = CBAccessibilityIdentifiers.General.MenuItems.BACK_BUTTON.fullIdentifier
                },
            tint = topBarTitleColor,
        )
    }

    // Sets the flag before notifying the caller, so the modal is shown on the next composition
    // whatever onSettingsOpen does.
    val rightIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Person,
            contentDescription = stringResource(R.string.lbl_settings),
            modifier = Modifier
                .padding(end = 12.dp)
                .clickable(onClick = {
                    openSettingsDialog = true
                    onSettingsOpen()
                })
                .semantics {
                    testTag = CBAccessibilityIdentifiers.General.MenuItems.PROFILE_BUTTON.fullIdentifier
                },
            tint = topBarTitleColor,
        )
    }

    // Zero contentWindowInsets keep system bar insets out of the padding passed to content, so it
    // reflects only the top bar.
    Scaffold(
        topBar = {
            if (!hideToolbar) {
                val topAppBarColors = TopAppBarDefaults.topAppBarColors(
                    containerColor = topBarContainerColor,
                    navigationIconContentColor = topBarTitleColor,
                    titleContentColor = topBarTitleColor,
                    actionIconContentColor = topBarTitleColor,
                )
                CenterAlignedTopAppBar(
                    title = {
                        if (!showBackLabel) {
                            // Marked as a heading so accessibility services can jump to it.
                            Text(
                                title,
                                modifier = Modifier
                                    .padding(horizontal = 8.dp, vertical = 0.dp)
                                    .semantics { heading() },
                                color = topBarTitleColor,
                                textAlign = textAlign,
                                // Grow the app bar when the title needs more height than the default
                                onTextLayout = { textLayoutResult: TextLayoutResult ->
                                    val textHeight = with(localDensity) {
                                        // The layout size is in pixels; it is converted to dp with
                                        // the current density, and its raw float is taken for the
                                        // max below. The 8f * 2 matches the 8dp vertical room
                                        // added around the text.
                                        textLayoutResult.size.height.toDp().value
                                    }
                                    titleHeight = max(
                                        TopAppBarDefaults.TopAppBarExpandedHeight.value,
                                        textHeight + 8f * 2,
                                    ).dp
                                },
                                style = AppTheme.typography.bodyBold,
                            )
                        } else {
                            // Without a measured title, the height is reset to the default so an
                            // earlier tall title does not keep the bar enlarged.
                            titleHeight = TopAppBarDefaults.TopAppBarExpandedHeight
                        }
                    },
                    navigationIcon = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            if (showBackIcon) {
                                backNavigationIcon()
                            } else {
                                // Reserves a 36dp slot when the back icon is hidden, keeping the
                                // navigation area from collapsing.
                                Spacer(Modifier.width(36.dp))
                            }
                            if (showBackLabel) {
                                // The label is its own click target and calls the same
                                // onBackPressed as the icon.
                                Text(
                                    stringResource(R.string.lbl_back),
                                    modifier = Modifier
                                        .padding(horizontal = 8.dp)
                                        .clickable(onClick = onBackPressed),
                                    color = topBarTitleColor,
                                    textAlign = textAlign,
                                    style = AppTheme.typography.bodyBold,
                                )
                            }
                        }
                    },
                    actions = {
                        if (showSettingsIcon) {
                            rightIcon()
                        } else {
                            Spacer(Modifier.width(36.dp))
                        }
                    },
                    expandedHeight = toolbarHeight,
                    colors = topAppBarColors,
                )
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) {
        // The padding includes the top bar's height, which is zero when hideToolbar is true.
        content.invoke(it)
    }
    // Composed after the Scaffold so the modal layers over the screen. Its dismiss callback clears
    // the flag before calling onSettingsDismiss.
    if (openSettingsDialog) {
        SettingsModal(controller) {
            openSettingsDialog = false
            onSettingsDismiss()
        }
    }
}

/**
 * Preview with default flags: the back icon and the profile icon are both visible around the
 * sample title.
 */
@Preview
@Composable
private fun ToolbarComponentPreview() {
    AppTheme {
        ToolbarComponent("Toolbar Title", onBackPressed = {}) {
            Box(modifier = Modifier.padding(it)) {}
        }
    }
}
