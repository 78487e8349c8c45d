/*
 * Builds the platform-selection login screen: a bottom-sheet scaffold whose main area holds the
 * platform-selection content and whose sheet holds the FAQ, plus a search modal drawn only while
 * the caller passes showSearchModal as true. The caller owns that flag and learns of opening and
 * dismissal through onSearchUpdated(true/false). FaqContent reports its header height back into
 * local state, which sets the sheet's peek height. The FAQ view model is reset whenever the sheet
 * settles partially expanded. The main content's scan button only opens the FAQ; the caller's scan
 * callback is reached from inside the FAQ.
 */
package de.vallador.app.ui.login.platform

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import de.vallador.app.ui.login.faq.FaqContent
import de.vallador.app.ui.login.faq.FaqViewModel
import de.vallador.app.ui.login.faq.model.SectionKey
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.ui.webcontent.openChromeTab
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.ui.login.LoginContract
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlatformSelection(
    onItemSelected: (PlatformData) -> Unit,
    onQueryChanged: (String) -> Unit,
    onScanSelected: () -> Unit,
    showEnvironment: () -> Unit,
    onSearchUpdated: (Boolean) -> Unit,
    showSearchModal: Boolean,
    state: LoginContract.State
) {
    val sheetScope = rememberCoroutineScope()
    val isPreview = LocalInspectionMode.current
    val context = LocalContext.current
    // In inspection mode the view model is built directly; otherwise it is resolved through Koin's
    // inject on a throwaway KoinComponent.
    val faqViewModel = rememberViewModel {
        if (isPreview) {
            FaqViewModel()
        } else {
            object : KoinComponent {
                val value: FaqViewModel by inject()
            }.value
        }
    }
    val primaryArgb = AppTheme.colors.primary.toArgb()
    // Starts at 0 until FaqContent reports a measured header height, so the first frame peeks at
    // just 60.dp.
    var faqHeaderHeightPx by remember { mutableIntStateOf(0) }
    val density = LocalDensity.current
    // The collapsed sheet shows the measured FAQ header plus a fixed gap
    val sheetPeekHeight = with(density) { faqHeaderHeightPx.toDp() } + 60.dp
    // Keyed on context and colour so the same lambda instance is reused across recompositions
    // until either changes.
    val onOpenUri = remember(context, primaryArgb) {
        { pageName: String, openUrl: String ->
            openChromeTab(context, openUrl, pageName, primaryArgb)
        }
    }
    // Both wrappers are keyed on onSearchUpdated and only differ in the Boolean they forward.
    val onSearchSelected = remember(onSearchUpdated) { { onSearchUpdated(true) } }
    val onSearchDismissed = remember(onSearchUpdated) { { onSearchUpdated(false) } }
    val faqSheetState = rememberStandardBottomSheetState(
        initialValue = SheetValue.PartiallyExpanded,
    )
    val scaffoldState = rememberBottomSheetScaffoldState(
        bottomSheetState = faqSheetState
    )

    val sheetValue = scaffoldState.bottomSheetState.currentValue
    // The effect restarts each time the settled sheet value changes. Because the sheet starts
    // PartiallyExpanded, resetFaqState also runs on first composition, not only after collapsing.
    LaunchedEffect(sheetValue) {
        if (scaffoldState.bottomSheetState.currentValue == SheetValue.PartiallyExpanded) {
            faqViewModel.resetFaqState()
        }
    }

    // Passes true for the SECTION_5 key before expanding the sheet, so the expanded FAQ shows that
    // entry in its new state.
    val onShowFaqScan: () -> Unit = {
        faqViewModel.onItemStateChanged(SectionKey.SECTION_5.key, true)
        sheetScope.launch {
            // expand suspends while the sheet animates, so it runs in the remembered scope rather
            // than directly in the click handler.
            scaffoldState.bottomSheetState.expand()
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // bottomSheetIsExpanded is recomputed from currentValue on each recomposition of the sheet
        // content.
        BottomSheetScaffold(
            sheetContent = {
                FaqContent(
                    faqViewModel = faqViewModel,
                    bottomSheetIsExpanded = scaffoldState.bottomSheetState.currentValue == SheetValue.Expanded,
                    openUri = onOpenUri,
                    onScanInvoked = onScanSelected,
                    onFaqHeaderSizeChanged = { h -> faqHeaderHeightPx = h },
                )
            },
            scaffoldState = scaffoldState,
            sheetPeekHeight = sheetPeekHeight,
            sheetShape = RoundedCornerShape(
                topStart = 20.dp,
                topEnd = 20.dp,
            ),
            sheetContainerColor = AppTheme.colors.surface,
            sheetDragHandle = {
                // Tapping the handle toggles between expanded and partially expanded
                BottomSheetDefaults.DragHandle(
                    modifier = Modifier.clickable {
                        // currentValue is read inside the coroutine, so the toggle direction
                        // reflects the state at the moment of the tap.
                        sheetScope.launch {
                            if (scaffoldState.bottomSheetState.currentValue == SheetValue.Expanded) {
                                scaffoldState.bottomSheetState.partialExpand()
                            } else {
                                scaffoldState.bottomSheetState.expand()
                            }
                        }
                    })
            },
            containerColor = AppTheme.colors.background,
        ) { padding ->
            PlatformSelectionContent(
                modifier = Modifier.padding(padding),
                showEnvironment = showEnvironment,
                onSearchSelected = onSearchSelected,
                onScanSelected = onShowFaqScan,
            )
        }
    }

    // The modal and its sheet state exist only while the caller keeps this flag true; dismissing
    // goes through onSearchDismissed, which asks the caller to clear it.
    if (showSearchModal) {
        val searchModalSheetState = when {
            // isPreview stays fixed for a composition, so the same remember call is taken on every
            // recomposition.
            isPreview -> rememberStandardBottomSheetState(
                initialValue = SheetValue.Expanded,
            )

            else -> rememberModalBottomSheetState(skipPartiallyExpanded = true)
        }

        SearchPlatformModal(
            state = state,
            onItemSelected = onItemSelected,
            onQueryChanged = onQueryChanged,
            onDismiss = onSearchDismissed,
            sheetState = searchModalSheetState,
        )
    }
}

/**
 * Renders the screen with the search modal closed and an empty default login state.
 */
@PreviewLightDark
@Composable
private fun PlatformSelectionPreview() {
    AppTheme {
        PlatformSelection(
            onItemSelected = {},
            onQueryChanged = {},
            onScanSelected = {},
            showEnvironment = {},
            onSearchUpdated = {},
            showSearchModal = false,
            state = LoginContract.State()
        )
    }
}

/**
 * Same setup with showSearchModal true, so the preview draws the search sheet expanded over the
 * screen.
 */
@PreviewLightDark
@Composable
private fun PlatformSelectionSearchPreview() {
    AppTheme {
        PlatformSelection(
            onItemSelected = {},
            onQueryChanged = {},
            onScanSelected = {},
            showEnvironment = {},
            onSearchUpdated = {},
            showSearchModal = true,
            state = LoginContract.State()
        )
    }
}
