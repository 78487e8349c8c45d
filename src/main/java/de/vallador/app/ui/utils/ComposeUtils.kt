package de.vallador.app.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel

/** The view model that [factory] makes, kept in the current ViewModelStoreOwner across recompositions. */
@Composable
inline fun <reified T : ViewModel> rememberViewModel(noinline factory: () -> T): T = viewModel(initializer = { factory() })

/** The last event of this lifecycle, as state. */
@Composable
fun Lifecycle.observeAsState(): State<Lifecycle.Event> {
    val state = remember(this) { mutableStateOf(Lifecycle.Event.ON_ANY) }
    DisposableEffect(this) {
        val observer = LifecycleEventObserver { _, event -> state.value = event }
        addObserver(observer)
        onDispose { removeObserver(observer) }
    }
    return state
}

/** A text size of [value] that the user's font scale leaves as it is, for labels in bars of fixed height. */
@Composable
fun scaledSp(value: Int): TextUnit = with(LocalDensity.current) { value.dp.toSp() }
