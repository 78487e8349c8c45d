package de.vallador.app.ui.home

class ItemsIndexedContentType(
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Accesses the item only for the index check; no content type is used
        items[index]
        // Every index maps to null, so all rows share one content type.
        return null
    }
}
