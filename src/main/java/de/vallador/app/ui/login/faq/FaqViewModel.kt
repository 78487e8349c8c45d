package de.vallador.app.ui.login.faq

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.vallador.app.R
import de.vallador.app.ui.login.faq.model.ButtonElement
import de.vallador.app.ui.login.faq.model.FaqSection
import de.vallador.app.ui.login.faq.model.MarkdownElement
import de.vallador.app.ui.login.faq.model.SectionKey
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.module.dsl.factoryOf
import org.koin.dsl.module

/** The FAQ of the platform selection: which sections are open, and the scanner it can ask for. */
class FaqViewModel : ViewModel() {

    private val effects = Channel<FaqEffect>(Channel.BUFFERED)
    val effect: Flow<FaqEffect> = effects.receiveAsFlow()

    private val openScan: () -> Unit = { sendEffect(FaqEffect.OpenScan) }

    private val sections = listOf(
        FaqSection(SectionKey.SECTION_1.key, R.string.faq_section_1_title, listOf(MarkdownElement(R.string.faq_section_1_text))),
        FaqSection(SectionKey.SECTION_2.key, R.string.faq_section_2_title, listOf(MarkdownElement(R.string.faq_section_2_text))),
        FaqSection(SectionKey.SECTION_3.key, R.string.faq_section_3_title, listOf(MarkdownElement(R.string.faq_section_3_text))),
        FaqSection(SectionKey.SECTION_4.key, R.string.faq_section_4_title, listOf(MarkdownElement(R.string.login_faq_text_free_of_charge))),
        FaqSection(
            SectionKey.SECTION_5.key,
            R.string.faq_section_5_title,
            listOf(
                MarkdownElement(R.string.faq_section_5_text, listOf(SCAN_LINK)),
                ButtonElement(R.string.scan_qr_code, openScan),
            ),
        ),
    )

    private val state = MutableStateFlow(sections)
    val faqState: StateFlow<List<FaqSection>> = state.asStateFlow()

    /** Opens or closes the section under [key]: as [expanded] says, or the other way round when it says nothing. */
    fun onItemStateChanged(key: String, expanded: Boolean? = null) {
        state.update { list ->
            list.map { section ->
                if (section.key == key) section.copy(isCollapsed = expanded?.not() ?: !section.isCollapsed) else section
            }
        }
    }

    /** A link in an answer: the scanner link asks for the scanner. */
    fun handleLinkListener(url: String) {
        if (url == SCAN_LINK) openScan()
    }

    /** All sections closed again. */
    fun resetFaqState() {
        state.value = sections
    }

    private fun sendEffect(effect: FaqEffect) {
        viewModelScope.launch { effects.send(effect) }
    }

    private companion object {
        /** The link target in the answers that stands for the scanner. */
        const val SCAN_LINK = "scan"
    }
}

/** The app's own view models, beside the shared module's (VallaDorApplication adds it to Koin). */
val appUiModule = module { factoryOf(::FaqViewModel) }
