/*
 * Null-returning list lookups: a null or absent element, or a null or out-of-range index, gives
 * null.
 */
package de.vallador.shared.utils

fun <T> List<T>.indexOfOrNull(element: T): Int? = if (element == null) null else indexOf(element).takeIf { it in (0 until size) }
fun <T> List<T>.getOrNull(index: Int?): T? = if (index == null || index < 0 || index >= size) null else get(index)
