package de.vallador.shared.utils

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

// Resolves an instance from Koin outside of a KoinComponent.
inline fun <reified T: Any> getKoinInstance(): T = object : KoinComponent {
    // The lazy inject resolves at once, since value is read immediately.
    val value: T by inject()
}.value
