// Small working replacement for the compose-markdown library's MarkdownText, which no registry
// serves: see the README. The served commonmark parses; the text is drawn with Compose's own Text.
package dev.jeziellago.compose.markdowntext

import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlInline
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text as TextNode
import org.commonmark.parser.Parser

/** Font sizes in sp: the text starts at the largest and shrinks by the step while it overflows. */
data class AutoSizeConfig(val minFontSize: Int, val maxFontSize: Int, val stepGranularity: Int)

/**
 * Draws [markdown]: emphasis, strong, code, headings, lists and links. Links, and the bare web
 * addresses, e-mail addresses and phone numbers that [linkifyMask] picks out, go to [onLinkClicked]
 * or else open through the UriHandler; [disableLinkMovementMethod] leaves them as styled text that
 * takes no taps.
 */
@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    linkColor: Color = Color.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
    autoSizeConfig: AutoSizeConfig? = null,
    disableLinkMovementMethod: Boolean = false,
    linkifyMask: Int = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS,
    onLinkClicked: ((String) -> Unit)? = null,
) {
    val uriHandler = LocalUriHandler.current
    val openLink: (String) -> Unit = { url -> onLinkClicked?.invoke(url) ?: uriHandler.openUri(url) }
    val linkStyle = SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)
    val text = remember(markdown, linkColor, disableLinkMovementMethod, linkifyMask, onLinkClicked) {
        val renderer = AnnotatedRenderer(linkStyle, if (disableLinkMovementMethod) null else openLink, linkifyMask)
        renderer.render(Parser.builder().build().parse(markdown))
    }
    var fontSize by remember(markdown, autoSizeConfig) { mutableIntStateOf(autoSizeConfig?.maxFontSize ?: 0) }
    Text(
        text = text,
        modifier = modifier,
        color = color,
        maxLines = maxLines,
        style = if (autoSizeConfig != null) style.copy(fontSize = fontSize.sp) else style,
        onTextLayout = { layout ->
            if (autoSizeConfig != null && layout.hasVisualOverflow && fontSize > autoSizeConfig.minFontSize) {
                fontSize = (fontSize - autoSizeConfig.stepGranularity).coerceAtLeast(autoSizeConfig.minFontSize)
            }
        },
    )
}

private class AnnotatedRenderer(
    private val linkStyle: SpanStyle,
    private val openLink: ((String) -> Unit)?,
    private val linkifyMask: Int,
) {
    private val builder = AnnotatedString.Builder()

    fun render(document: Node): AnnotatedString {
        var block = document.firstChild
        while (block != null) {
            if (block.previous != null) builder.append("\n\n")
            visit(block)
            block = block.next
        }
        return builder.toAnnotatedString()
    }

    private fun visitChildren(node: Node) {
        var child = node.firstChild
        while (child != null) {
            visit(child)
            child = child.next
        }
    }

    /**
     * Nodes without their own branch only pass on their children's text. Fenced and indented code
     * blocks keep their text in a literal with no children, so they draw nothing here. Headings
     * only turn bold at the text's own size. The library renders through Markwon, which draws code
     * blocks in monospace and enlarges headings by level.
     */
    private fun visit(node: Node) {
        when (node) {
            is TextNode -> appendLinkified(node.literal)
            is SoftLineBreak -> builder.append(" ")
            is HardLineBreak -> builder.append("\n")
            is HtmlInline -> if (node.literal.startsWith("<br", ignoreCase = true)) builder.append("\n")
            is Code -> builder.withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) { append(node.literal) }
            is Emphasis -> builder.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { visitChildren(node) }
            is StrongEmphasis, is Heading -> builder.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { visitChildren(node) }
            is Link -> link(node.destination) { visitChildren(node) }
            is BulletList, is OrderedList -> listItems(node)
            else -> visitChildren(node)
        }
    }

    private fun listItems(list: Node) {
        var number = (list as? OrderedList)?.markerStartNumber ?: 0
        var item = list.firstChild
        while (item != null) {
            if (item.previous != null) builder.append("\n")
            builder.append(if (list is OrderedList) "${number++}. " else "• ")
            // The paragraphs of one item stay on its line.
            var part = (item as? ListItem)?.firstChild
            while (part != null) {
                if (part.previous != null) builder.append("\n")
                if (part is BulletList || part is OrderedList) listItems(part) else visitChildren(part)
                part = part.next
            }
            item = item.next
        }
    }

    private fun link(url: String, content: AnnotatedString.Builder.() -> Unit) {
        val open = openLink
        if (open == null) {
            builder.withStyle(linkStyle) { content() }
        } else {
            builder.withLink(LinkAnnotation.Clickable(url, TextLinkStyles(linkStyle)) { open(url) }) { content() }
        }
    }

    /** Bare addresses become links as Android's Linkify finds them for [linkifyMask]. */
    private fun appendLinkified(literal: String) {
        val spannable = SpannableString(literal)
        if (linkifyMask == 0 || !Linkify.addLinks(spannable, linkifyMask)) {
            builder.append(literal)
            return
        }
        var position = 0
        spannable.getSpans(0, literal.length, URLSpan::class.java)
            .sortedBy { spannable.getSpanStart(it) }
            .forEach { span ->
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                if (start < position) return@forEach
                builder.append(literal.substring(position, start))
                link(span.url) { append(literal.substring(start, end)) }
                position = end
            }
        builder.append(literal.substring(position))
    }
}
