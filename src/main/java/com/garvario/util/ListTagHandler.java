/*
 * Adds list support to Html text parsing through the TagHandler hook: ul, ol and li tags become
 * indentation and bullet spans, and other tags are logged. tagStack tracks the open list tags, so
 * nesting depth decides the margins. listCounters holds one counter per open ol for the item
 * numbers. An opening li places a zero-length marker span at the current end of the text. The
 * closing li replaces the latest marker of that type with real spans covering the item's text.
 */
package com.garvario.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
    /**
     * A shared span used only to read the standard leading margin of a bullet with gap 10, when
     * gaps for nested lists are computed.
     */
    private static final BulletSpan bulletSpan = new BulletSpan(10);
    Stack tagStack = new Stack();
    /**
     * Integer counters; the top one is the next number for the innermost open ol.
     */
    Stack listCounters = new Stack();

    public void handleTag(boolean opening, String tag, Editable editable, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                this.tagStack.push(tag);
            } else {
                this.tagStack.pop();
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                this.tagStack.push(tag);
                // A new ol starts counting at 1.
                this.listCounters.push(Integer.valueOf(1)).toString();
            } else {
                // Popping the counter lets an outer ol resume its own numbering after a nested ol
                // ends.
                this.tagStack.pop();
                ((Integer) this.listCounters.pop()).toString();
            }
        } else if (!tag.equalsIgnoreCase("li")) {
            // Only the opening side of an unsupported tag is logged, so each one is logged once.
            if (opening) {
                Log.d("TagHandler", "Found an unsupported tag " + tag);
            }
        } else if (opening) {
            // Each item starts on a new line: a newline is appended unless the text is empty or
            // already ends with one.
            if (editable.length() > 0 && editable.charAt(editable.length() - 1) != '\n') {
                editable.append("\n");
            }
            // peek throws EmptyStackException for an li that is not inside any ul or ol.
            String parentTag = (String) this.tagStack.peek();
            if (parentTag.equalsIgnoreCase("ol")) {
                addMarker(editable, new OrderedListMarker());
                // Numbered items get their number as text; the second item appends "2 •  ". The
                // counter is then popped and pushed back incremented.
                editable.append(new StringBuilder(String.valueOf(((Integer) this.listCounters.peek()).toString())).append(" •  ").toString());
                this.listCounters.push(Integer.valueOf(((Integer) this.listCounters.pop()).intValue() + 1));
            } else if (parentTag.equalsIgnoreCase("ul")) {
                addMarker(editable, new UnorderedListMarker());
            }
        } else if (((String) this.tagStack.peek()).equalsIgnoreCase("ul")) {
            if (editable.length() > 0 && editable.charAt(editable.length() - 1) != '\n') {
                editable.append("\n");
            }
            // The bullet gap is 10 at the top level. When nested it is 10 minus the base bullet
            // margin m, and from depth 3 on a further 20 is taken off per extra level, so depth 3
            // gives 10 - m - 20.
            int a = 10;
            if (this.tagStack.size() > 1) {
                a = 10 - bulletSpan.getLeadingMargin(true);
                if (this.tagStack.size() > 2) {
                    a -= (this.tagStack.size() - 2) * 20;
                }
            }
            Class markerClass = UnorderedListMarker.class;
            Object[] objArr = new Object[2];
            // The leading margin is 20 per level beyond the first: 0 at depth 1, 20 at depth 2.
            objArr[0] = new LeadingMarginSpan.Standard((this.tagStack.size() - 1) * 20);
            objArr[1] = new BulletSpan(a);
            replaceMarkerSpan(editable, markerClass, objArr);
        } else if (((String) this.tagStack.peek()).equalsIgnoreCase("ol")) {
            if (editable.length() > 0 && editable.charAt(editable.length() - 1) != '\n') {
                editable.append("\n");
            }
            // Ordered items indent 20 per level beyond the first, and the subtraction below caps
            // deeper levels. Depth 2 gives 20, and depth 3 gives 40 - 20 = 20.
            int a = (this.tagStack.size() - 1) * 20;
            if (this.tagStack.size() > 2) {
                a -= (this.tagStack.size() - 2) * 20;
            }
            replaceMarkerSpan(editable, OrderedListMarker.class, new LeadingMarginSpan.Standard(a));
        }
    }

    private static void addMarker(Editable editable, Object marker) {
        int length = editable.length();
        // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE. Text appended after the marker extends it, and its
        // start keeps the place where the item began.
        editable.setSpan(marker, length, length, 17);
    }

    /**
     * Takes the latest marker of cls, removes it, and sets each given span from the marker's start
     * to the current end with flag 33, SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private static void replaceMarkerSpan(Editable editable, Class cls, Object... spans) {
        int length = editable.length();
        Object lastSpan = findLastSpan((Spanned) editable, cls);
        int start = editable.getSpanStart(lastSpan);
        editable.removeSpan(lastSpan);
        // An empty item, whose marker still starts at the end, gets no spans.
        if (start != length) {
            for (Object span : spans) {
                editable.setSpan(span, start, length, 33);
            }
        }
    }

    private static Object findLastSpan(Spanned spanned, Class cls) {
        // The last element of the getSpans result is taken as the most recent marker; null is
        // returned when none exists.
        Object[] spans = spanned.getSpans(0, spanned.length(), cls);
        if (spans.length == 0) {
            return null;
        }
        return spans[spans.length - 1];
    }

    /**
     * Empty marker types, used only as span objects that record where an ordered or unordered item
     * began.
     */
    private static class OrderedListMarker {
    }

    private static class UnorderedListMarker {
    }
}
