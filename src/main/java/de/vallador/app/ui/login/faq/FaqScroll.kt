package de.vallador.app.ui.login.faq

import androidx.compose.foundation.lazy.LazyListState

/** Back to the FAQ's header, at once, as the sheet closes. */
suspend fun scrollToTop(state: LazyListState) = state.scrollToItem(0)
