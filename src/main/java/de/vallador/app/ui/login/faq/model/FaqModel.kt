package de.vallador.app.ui.login.faq.model

import androidx.annotation.StringRes

/** The FAQ's sections; SECTION_5 is the one about scanning the platform's QR code. */
enum class SectionKey(val key: String) {
    SECTION_1("section_1"),
    SECTION_2("section_2"),
    SECTION_3("section_3"),
    SECTION_4("section_4"),
    SECTION_5("section_5"),
}

/** One part of a section's answer. */
sealed class FaqContentElement

/** A markdown text, formatted with [placeholder] where it has any. */
data class MarkdownElement(
    @StringRes val markdownTextResId: Int,
    val placeholder: List<String> = emptyList(),
) : FaqContentElement()

class ButtonElement(
    @StringRes val buttonTextResId: Int,
    val action: () -> Unit,
) : FaqContentElement()

data class FaqSection(
    val key: String,
    @StringRes val titleResId: Int,
    val content: List<FaqContentElement>,
    val isCollapsed: Boolean = true,
)
