/*
 * Converts an HTML-like string into a Spanned by running it through a SAX XML parser with
 * HtmlContentHandler as content handler. Before parsing, entities that the XML parser doesn't know
 * are rewritten using ENTITIES. Each start tag puts a zero-width marker span at the current end of
 * the shared builder, and character data is appended with its newlines collapsed. Each end tag
 * finds the last marker of its kind, removes it and sets real spans over the text written since,
 * passing style attributes to CssSpanStyler. After parsing, paragraph-style spans get their ranges
 * and flags adjusted.
 */
package com.torverex.label;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds the entity table and a one-call conversion; all parsing state lives in an
 * HtmlContentHandler that fromHtml creates fresh for each call.
 */
public class HtmlSpanParser {

    /**
     * The XML parser does not know these entities, so they are replaced in the raw string before
     * parsing. Keys act as regular expressions and values as replacement strings, which is why "$"
     * is escaped: "\\$" yields a literal "$". "&nbsp;" becomes an ordinary space.
     */
    public static final Map<String, String> ENTITIES = new HashMap<String, String>(){{
        put("&dollar;", "\\$");
        put("&lcub;", "{");
        put("&rcub;", "}");
        put("&nbsp;", " ");
    }};

    /**
     * Builds a handler with no image getter and no unknown-tag handler, so img tags show the
     * system fallback drawable and tags outside the known set are dropped.
     */
    public static Spanned fromHtml(String source){
        return new HtmlContentHandler(source).toSpanned();
    }

    /**
     * SAX handler that turns HTML markup into spans.
     */
    static class HtmlContentHandler implements ContentHandler {

        /**
         * Raw markup; toSpanned overwrites it with the entity-replaced string before parsing.
         */
        private String html;
        /**
         * Output being built, shared by every handler method; open-tag markers sit on it as spans
         * until their end tag arrives.
         */
        private SpannableStringBuilder text;
        private Html.ImageGetter imageGetter;
        private UnknownTagHandler tagHandler;

        /**
         * Relative sizes indexed by heading level minus one: h1 gives 1.5x and h6 gives 1x.
         */
        private static final float[] HEADING_SIZES = {
                1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f,
        };

        public HtmlContentHandler(String html) {
            this(html, null, null);
        }

        /**
         * The getter supplies img drawables and the handler receives unknown tags; either may be
         * null.
         */
        public HtmlContentHandler(String html, Html.ImageGetter imageGetter,
                                  UnknownTagHandler tagHandler) {
            this.html = html;
            this.text = new SpannableStringBuilder();
            this.imageGetter = imageGetter;
            this.tagHandler = tagHandler;
        }

        /**
         * Closes a tag that has no attributes: the marker's start and the current end bound the
         * new span. For example, "a<big>bc</big>" gives RelativeSizeSpan(1.25) over 1..3, while an
         * empty element adds nothing but still loses its marker.
         */
        private static void applySpan(SpannableStringBuilder text, Class markClass, Object tag) {
            int len = text.length();
            Object obj = getLastSpan(text, markClass);
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);

            if (where != len)
            {
                text.setSpan(tag, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Links with no href attribute keep their text but get no URLSpan.
         */
        private static void applyLink(SpannableStringBuilder text) {
            int len = text.length();
            Object obj = getLastSpan(text, LinkMarker.class);
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);

            if (where != len) {
                LinkMarker me = (LinkMarker) obj;

                if (me.href != null) {
                    text.setSpan(new URLSpan(me.href), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        /**
         * Any CSS color and size from the style attribute is set first; the bold span is set
         * outside the range check.
         */
        private static void applyBold(SpannableStringBuilder text) {
            int len = text.length();
            Object obj = getLastSpan(text, BoldMarker.class);
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);

            if (where != len) {
                BoldMarker me = (BoldMarker) obj;

                if (me.style != null) {
                    CssSpanStyler.applyStyle(text, me.style, where, len);
                }
            }

            text.setSpan(new StyleSpan(Typeface.BOLD), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Color values beginning with "@" resolve to a system android color state list through a
         * TextAppearanceSpan; other values go through Color.parseColor.
         */
        private static void applyFont(SpannableStringBuilder text) {
            int len = text.length();
            Object obj = getLastSpan(text, FontMarker.class);
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);

            if (where != len) {
                FontMarker f = (FontMarker) obj;

                if (!TextUtils.isEmpty(f.color)) {
                    if (f.color.startsWith("@")) {
                        Resources res = Resources.getSystem();
                        String name = f.color.substring(1);
                        int colorRes = res.getIdentifier(name, "color", "android");
                        if (colorRes != 0) {
                            ColorStateList colors = res.getColorStateList(colorRes);
                            text.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null), where, len,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        try {
                            int c = Color.parseColor(f.color);
                            // OR-ing in 0xFF000000 forces full opacity, so "#80FF0000" paints as
                            // 0xFFFF0000.
                            text.setSpan(new ForegroundColorSpan(c | 0xFF000000), where, len,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (IllegalArgumentException ignored) {
                            // Color.parseColor throws on an unknown name, which adds nothing, as an unknown "@" name does.
                        }
                    }
                }
                if (f.face != null) {
                    text.setSpan(new TypefaceSpan(f.face), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (f.style != null) {
                    CssSpanStyler.applyStyle(text, f.style, where, len);
                }
            }
        }

        /**
         * The level stored at the start tag selects the size factor; for example, h2 stores 1 and
         * gets 1.4x plus bold.
         */
        private static void applyHeading(SpannableStringBuilder text) {
            int len = text.length();
            Object obj = getLastSpan(text, HeadingMarker.class);
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);

            // Remove extra newline for now.
            while (len > where && text.charAt(len - 1) == '\n') {
                len--;
            }

            // Trailing newlines were trimmed above, so a heading that holds only newlines gets no
            // spans.
            if (where != len) {
                HeadingMarker h = (HeadingMarker) obj;
                text.setSpan(new RelativeSizeSpan(HEADING_SIZES[h.level]),
                        where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new StyleSpan(Typeface.BOLD), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Shared by em, cite, dfn and i; it has the same shape as applyBold but sets an italic
         * style span.
         */
        private static void applyItalic(SpannableStringBuilder text) {
            int len = text.length();
            Object obj = getLastSpan(text, ItalicMarker.class);
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);

            if (where != len) {
                ItalicMarker me = (ItalicMarker) obj;

                if (me.style != null) {
                    CssSpanStyler.applyStyle(text, me.style, where, len);
                }
            }

            text.setSpan(new StyleSpan(Typeface.ITALIC), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        private static void applyParagraph(SpannableStringBuilder text) {
            // The newline is appended before the length is read, so the paragraph's range and its
            // style include its own line break; div closes the same way.
            appendNewline(text);

            int len = text.length();
            Object obj = getLastSpan(text, ParagraphMarker.class);
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);

            if (where != len) {
                ParagraphMarker me = (ParagraphMarker) obj;

                if (me.style != null) {
                    CssSpanStyler.applyStyle(text, me.style, where, len);
                }
            }
        }

        /**
         * Closes a span element, applying its style attribute over the text written since its
         * start tag.
         */
        private static void applySpanStyle(SpannableStringBuilder text) {
            int len = text.length();
            Object obj = getLastSpan(text, SpanMarker.class);
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);

            if (where != len) {
                SpanMarker me = (SpanMarker) obj;

                if (me.style != null) {
                    CssSpanStyler.applyStyle(text, me.style, where, len);
                }

                if (!TextUtils.isEmpty(me.size)) {
                    text.setSpan(new AbsoluteSizeSpan(16), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        /**
         * Same shape as applyBold: any CSS from the style attribute is applied first, then the
         * underline over the whole range.
         */
        private static void applyUnderline(SpannableStringBuilder text) {
            int len = text.length();
            Object obj = getLastSpan(text, UnderlineMarker.class);
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);

            if (where != len) {
                UnderlineMarker me = (UnderlineMarker) obj;

                if (me.style != null) {
                    CssSpanStyler.applyStyle(text, me.style, where, len);
                }
            }

            text.setSpan(new UnderlineSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Returns null when no marker of the kind exists. Otherwise it returns the last marker
         * getSpans reports, which the callers treat as the innermost open tag of that kind.
         */
        private static Object getLastSpan(Spanned text, Class kind) {
            Object[] objs = text.getSpans(0, text.length(), kind);

            if (objs.length == 0) {
                return null;
            } else {
                return objs[objs.length - 1];
            }
        }

        private static void appendNewline(SpannableStringBuilder text) {
            text.append("\n");
        }

        /**
         * Dispatches a closing tag by its case-insensitive name. Each branch must pair with the
         * marker that the matching branch in handleStartTag added, or getLastSpan finds nothing.
         */
        private void handleEndTag(final String tag) {
            if (tag.equalsIgnoreCase("br")) {
                appendNewline(text);
            } else if (tag.equalsIgnoreCase("p")) {
                applyParagraph(text);
            } else if (tag.equalsIgnoreCase("div")) {
                applyParagraph(text);
            } else if (tag.equalsIgnoreCase("strong")) {
                applyBold(text);
            } else if (tag.equalsIgnoreCase("b")) {
                applyBold(text);
            } else if (tag.equalsIgnoreCase("em")) {
                applyItalic(text);
            } else if (tag.equalsIgnoreCase("cite")) {
                applyItalic(text);
            } else if (tag.equalsIgnoreCase("dfn")) {
                applyItalic(text);
            } else if (tag.equalsIgnoreCase("i")) {
                applyItalic(text);

            } else if (tag.equalsIgnoreCase("big")) {
                applySpan(text, BigMarker.class, new RelativeSizeSpan(1.25f));

            } else if (tag.equalsIgnoreCase("small")) {
                applySpan(text, SmallMarker.class, new RelativeSizeSpan(0.8f));

            } else if (tag.equalsIgnoreCase("font")) {
                applyFont(text);

            } else if (tag.equalsIgnoreCase("blockquote")) {
                applySpan(text, QuoteMarker.class, new QuoteSpan());

            } else if (tag.equalsIgnoreCase("tt")) {
                applySpan(text, MonospaceMarker.class, new TypefaceSpan("monospace"));

            } else if (tag.equalsIgnoreCase("a")) {
                applyLink(text);

            } else if (tag.equalsIgnoreCase("u")) {
                applyUnderline(text);

            } else if (tag.equalsIgnoreCase("sup")) {
                applySpan(text, SuperscriptMarker.class, new SuperscriptSpan());

            } else if (tag.equalsIgnoreCase("sub")) {
                applySpan(text, SubscriptMarker.class, new SubscriptSpan());

            } else if (tag.length() == 2 &&
                    Character.toLowerCase(tag.charAt(0)) == 'h' &&
                    tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
                // Matches h1 to h6 only; "h7" or "h10" fall through to the later branches.
                applyHeading(text);
            } else if (tag.equalsIgnoreCase("span")) {
                applySpanStyle(text);
            } else {
                // Unknown tags go to the optional handler with opening false and null attributes;
                // with no handler they are dropped and their text is kept.
                if (tagHandler != null) {
                    tagHandler.handleTag(false, tag, text, null);
                }
            }
        }

        /**
         * Mirrors handleEndTag: each known tag records a marker at the current end of text. The
         * exception is img, which inserts its content at once and has no end-tag branch.
         */
        private void handleStartTag(String tag, Attributes attributes) {
            if (tag.equalsIgnoreCase("br")) {
                // The line break is emitted when the closing tag is handled.
            } else if (tag.equalsIgnoreCase("p")) {
                addParagraphMarker(text, attributes);
            } else if (tag.equalsIgnoreCase("div")) {
                addParagraphMarker(text, attributes);
            } else if (tag.equalsIgnoreCase("strong")) {
                addBoldMarker(text, attributes);
            } else if (tag.equalsIgnoreCase("b")) {
                addBoldMarker(text, attributes);
            } else if (tag.equalsIgnoreCase("em")) {
                addItalicMarker(text, attributes);
            } else if (tag.equalsIgnoreCase("cite")) {
                addItalicMarker(text, attributes);
            } else if (tag.equalsIgnoreCase("dfn")) {
                addItalicMarker(text, attributes);
            } else if (tag.equalsIgnoreCase("i")) {
                addItalicMarker(text, attributes);
            } else if (tag.equalsIgnoreCase("big")) {
                addMarker(text, new BigMarker());
            } else if (tag.equalsIgnoreCase("small")) {
                addMarker(text, new SmallMarker());
            } else if (tag.equalsIgnoreCase("font")) {
                addFontMarker(text, attributes);
            } else if (tag.equalsIgnoreCase("blockquote")) {
                addMarker(text, new QuoteMarker());
            } else if (tag.equalsIgnoreCase("tt")) {
                addMarker(text, new MonospaceMarker());
            } else if (tag.equalsIgnoreCase("a")) {
                addLinkMarker(text, attributes);
            } else if (tag.equalsIgnoreCase("u")) {
                addUnderlineMarker(text, attributes);
            } else if (tag.equalsIgnoreCase("sup")) {
                addMarker(text, new SuperscriptMarker());
            } else if (tag.equalsIgnoreCase("sub")) {
                addMarker(text, new SubscriptMarker());
            } else if (tag.length() == 2 &&
                    Character.toLowerCase(tag.charAt(0)) == 'h' &&
                    tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
                addMarker(text, new HeadingMarker(tag.charAt(1) - '1'));
            } else if (tag.equalsIgnoreCase("img")) {
                addImage(text, attributes, imageGetter);
            } else if (tag.equalsIgnoreCase("span")) {
                addSpanMarker(text, attributes);
            } else {
                if (tagHandler != null) {
                    tagHandler.handleTag(true, tag, text, attributes);
                }
            }
        }

        /**
         * A pair is applied only when its key occurs literally in html, so strings without those
         * entities pass through unchanged.
         */
        private String replaceEntities(String str){
            Iterator iterator = ENTITIES.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                String value = entry.getKey();
                if(html.contains(entry.getKey())){
                    str = str.replaceAll(value, entry.getValue());
                }
            }
            return str;
        }

        /**
         * SPAN_MARK_MARK keeps a zero-width marker at its offset while text is appended after it,
         * so at the end tag its start still points to where the element began.
         */
        private static void addMarker(SpannableStringBuilder text, Object marker) {
            int len = text.length();
            text.setSpan(marker, len, len, Spannable.SPAN_MARK_MARK);
        }

        private static void addLinkMarker(SpannableStringBuilder text, Attributes attributes) {
            String href = attributes.getValue("", "href");

            int len = text.length();
            text.setSpan(new LinkMarker(href), len, len, Spannable.SPAN_MARK_MARK);
        }

        private static void addBoldMarker(SpannableStringBuilder text, Attributes attributes) {
            String style = attributes.getValue("", "style");

            int len = text.length();
            text.setSpan(new BoldMarker(style), len, len, Spannable.SPAN_MARK_MARK);
        }

        private static void addFontMarker(SpannableStringBuilder text, Attributes attributes) {
            String color = attributes.getValue("", "color");
            String face = attributes.getValue("", "face");
            String style = attributes.getValue("", "style");

            int len = text.length();
            text.setSpan(new FontMarker(color, face, style), len, len, Spannable.SPAN_MARK_MARK);
        }

        /**
         * Uses the getter's drawable when the getter returns one; otherwise it falls back to the
         * system ic_delete drawable, sized to its intrinsic bounds.
         */
        private static void addImage(SpannableStringBuilder text, Attributes attributes,
                                     Html.ImageGetter img) {
            String src = attributes.getValue("", "src");
            Drawable d = null;

            if (img != null) {
                d = img.getDrawable(src);
            }

            if (d == null) {
                d = Resources.getSystem().
                        getDrawable(android.R.drawable.ic_delete);

                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }

            int len = text.length();
            // U+FFFC, the object replacement character, gives the ImageSpan a one-character range
            // to replace.
            text.append("\uFFFC");

            text.setSpan(new ImageSpan(d, src), len, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        private static void addItalicMarker(SpannableStringBuilder text, Attributes attributes) {
            String style = attributes.getValue("", "style");

            int len = text.length();
            text.setSpan(new ItalicMarker(style), len, len, Spannable.SPAN_MARK_MARK);
        }

        private static void addParagraphMarker(SpannableStringBuilder text, Attributes attributes) {
            String style = attributes.getValue("", "style");

            int len = text.length();
            text.setSpan(new ParagraphMarker(style), len, len, Spannable.SPAN_MARK_MARK);
        }

        private void addSpanMarker(SpannableStringBuilder text, Attributes attributes) {
            String style = attributes.getValue("", "style");
            String size = attributes.getValue("", "size");

            int len = text.length();
            text.setSpan(new SpanMarker(style, size), len, len, Spannable.SPAN_MARK_MARK);
        }

        private static void addUnderlineMarker(SpannableStringBuilder text, Attributes attributes) {
            String style = attributes.getValue("", "style");

            int len = text.length();
            text.setSpan(new UnderlineMarker(style), len, len, Spannable.SPAN_MARK_MARK);
        }

        /**
         * Runs the whole conversion once: entity replacement, then SAX parsing that fills text
         * through the callbacks below, then paragraph-span cleanup. Any parse exception is
         * printed, and the spans built up to that point are still returned.
         */
        public Spanned toSpanned() {
            try {
                html = replaceEntities(html);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // startElement reads localName, which a SAX parser gives only with namespaces on.
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                try {
                    // Turns off resolving of external general and parameter entities.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                    // Not every parser supports these features.
                }
                reader.setContentHandler(this);
                // Parsing is synchronous: the callbacks write into text before parse returns, so
                // the cleanup below sees the finished text.
                reader.parse(new InputSource(new StringReader(html)));
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Fix flags and range for paragraph-type markup.
            Object[] obj = text.getSpans(0, text.length(), ParagraphStyle.class);
            // Re-sets every ParagraphStyle span, such as the QuoteSpan from blockquote, with
            // SPAN_PARAGRAPH flags.
            for (int i = 0; i < obj.length; i++) {
                int start = text.getSpanStart(obj[i]);
                int end = text.getSpanEnd(obj[i]);

                // If the last line of the range is blank, back off by one.
                if (end - 2 >= 0) {
                    // For example, a blockquote ending in "text\n\n" is shortened by one
                    // character, so it ends after the first newline.
                    if (text.charAt(end - 1) == '\n' &&
                            text.charAt(end - 2) == '\n') {
                        end--;
                    }
                }

                // A range that shrinks to nothing is removed rather than re-set.
                if (end == start) {
                    text.removeSpan(obj[i]);
                } else {
                    text.setSpan(obj[i], start, end, Spannable.SPAN_PARAGRAPH);
                }
            }

            return text;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            handleStartTag(localName, attributes);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            handleEndTag(localName);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // For example, "a\nb" appends "a b", and "a \nb" also appends "a b". A newline at the
            // very start of the output is dropped, because pred is then taken as '\n'.
            StringBuilder sb = new StringBuilder();

            /*
             * A newline becomes a space unless it immediately follows
             * a space or another newline.
             */

            for (int i = 0; i < length; i++) {
                char c = ch[i + start];

                if (c == '\n') {
                    char pred;
                    int len = sb.length();

                    // With nothing buffered in this call, the check looks back into text, since
                    // SAX may deliver one run of characters across several calls.
                    if (len == 0) {
                        len = text.length();

                        if (len == 0) {
                            pred = '\n';
                        } else {
                            pred = text.charAt(len - 1);
                        }
                    } else {
                        pred = sb.charAt(len - 1);
                    }

                    // A newline after a space or newline adds nothing, so runs of line breaks in
                    // the source never widen the spacing.
                    if (pred != ' ' && pred != '\n') {
                        sb.append(' ');
                    }
                } else {
                    sb.append(c);
                }
            }

            text.append(sb);
        }

        /**
         * The remaining callbacks are empty; only element and character events build output.
         */
        @Override
        public void setDocumentLocator(Locator locator) {
        }

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void startPrefixMapping(String s, String s1) throws SAXException {
        }

        @Override
        public void endPrefixMapping(String s) throws SAXException {
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        }

        @Override
        public void processingInstruction(String target, String data) throws SAXException {
        }

        @Override
        public void skippedEntity(String name) throws SAXException {
        }

        /**
         * Holds the href read at the start tag until applyLink uses it.
         */
        private static class LinkMarker {
            public String href;

            public LinkMarker(String href) {
                this.href = href;
            }
        }

        /**
         * Carries the color, face and style attributes from the start tag to the end tag; any of
         * them may be null.
         */
        private static class FontMarker {
            public String color;
            public String face;
            String style;

            public FontMarker(String color, String face, String style) {
                this.color = color;
                this.face = face;
                this.style = style;
            }
        }

        @SuppressWarnings("unused")
        private static class SuperscriptMarker {
        }

        @SuppressWarnings("unused")
        private static class SubscriptMarker {
        }

        @SuppressWarnings("unused")
        private static class BigMarker {
        }

        @SuppressWarnings("unused")
        private static class SmallMarker {
        }

        /**
         * Heading level, from 0 for h1 up to 5 for h6.
         */
        private static class HeadingMarker {
            private int level;

            public HeadingMarker(int level) {
                this.level = level;
            }
        }

        @SuppressWarnings("unused")
        private static class MonospaceMarker {
        }

        private static class QuoteMarker {
        }

        /**
         * Carries the raw style attribute, null when absent, for CssSpanStyler at the end tag;
         * ItalicMarker, ParagraphMarker and UnderlineMarker hold the same.
         */
        private static class BoldMarker {
            String style;

            BoldMarker(String style) {
                this.style = style;
            }
        }

        private static class ItalicMarker {
            String style;

            ItalicMarker(String style) {
                this.style = style;
            }
        }

        private static class ParagraphMarker {
            String style;

            ParagraphMarker(String style) {
                this.style = style;
            }
        }

        /**
         * Holds the style and size attributes; at the end tag, only whether size is empty matters.
         */
        private static class SpanMarker {
            String style;
            String size;

            public SpanMarker(String style, String size) {
                this.style = style;
                this.size = size;
            }
        }

        private static class UnderlineMarker {
            String style;

            UnderlineMarker(String style) {
                this.style = style;
            }
        }
    }

    /**
     * Callback for tags outside the built-in set. It is called with opening true and the
     * attributes at the start tag, and with opening false and null attributes at the end tag, and
     * it edits the output builder directly.
     */
    public interface UnknownTagHandler {

        void handleTag(final boolean opening, final String tag, final SpannableStringBuilder output,
                       final Attributes attributes);
    }
}
