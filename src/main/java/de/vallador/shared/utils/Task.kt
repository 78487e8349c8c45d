/*
 * Holds either a computed value or the error it threw; map transforms successes and passes
 * failures through unchanged.
 */
package de.vallador.shared.utils

sealed class Task<T> {
    data class Success<T>(val value: T): Task<T>()
    data class Failed<T>(val exception: Throwable): Task<T>()

    fun getOrNull(): T? = when(this) {
        is Failed -> null
        is Success -> this.value
    }

    fun exepctionOrNull(): Throwable? = when(this) {
        is Failed -> this.exception
        is Success -> null
    }

    /**
     * Any Throwable thrown by block becomes Failed instead of propagating.
     */
    fun <E> map(block: (T) -> E): Task<E> = when(this) {
        is Failed -> Failed(this.exception)
        is Success -> try{ Success(block(this.value)) } catch (e:Throwable) { Failed(e) }
    }
}
