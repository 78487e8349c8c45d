/*
 * Turns a list index into a key by passing the index and its item to key.
 */
package de.vallador.app.ui.home

class ItemsIndexedKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
