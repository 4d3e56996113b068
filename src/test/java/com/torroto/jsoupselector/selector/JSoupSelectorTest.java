package com.torroto.jsoupselector.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;

public class JSoupSelectorTest {

    private static List<SelectorRule> rules(SelectorRule... rules) {
        return Arrays.asList(rules);
    }

    @Test
    public void appliesRules() {
        Document d = Jsoup.parse("<div id=p><a class=t href=/x><b>Shirt</b></a>"
                + "<span class=i>24</span><span class=d>99,-</span>"
                + "<select><option value=1>A</option><option value=2 selected>B</option></select>"
                + "<img src=a.jpg?w=1><img src=b.jpg?w=1></div>");

        // alternatives in order: the first rule that matches wins
        assertEquals("/x", JSoupSelector.selectString(d, rules(new SelectorRule("a.none@href"), new SelectorRule("a.t@href"),
                new SelectorRule("span.i"))));
        // bare query gives inner HTML; an attribute that is missing is no match
        assertEquals("<b>Shirt</b>", JSoupSelector.selectString(d, rules(new SelectorRule("a.t@title"), new SelectorRule("a.t"))));
        // a present boolean attribute reads as non-empty
        assertEquals("selected", JSoupSelector.selectString(d, rules(new SelectorRule("option[value=2]@selected"))));
        assertNull(JSoupSelector.selectString(d, rules(new SelectorRule("option[value=1]@selected"))));
        // two selectors fill the template in order, the capture regex applies to each value
        assertEquals("24.99", JSoupSelector.selectString(d, rules(new SelectorRule("%s.%s", new String[] { "span.i", "span.d" }, "([0-9]+)"))));
        assertEquals("sort=2", JSoupSelector.selectString(d, rules(new SelectorRule("sort=%s", "option[selected]@value"))));
        // no match gives null / empty lists, never "null"
        assertNull(JSoupSelector.selectString(d, rules(new SelectorRule("€ %s", "p.none"))));
        assertNull(JSoupSelector.selectString(d, null));
        assertTrue(JSoupSelector.selectElements(d, rules(new SelectorRule("p.none"))).isEmpty());
        assertTrue(JSoupSelector.selectStrings(d, rules(new SelectorRule("p.none@src"))).isEmpty());
        // rejected queries are no match, the next alternative still applies
        assertEquals("Shirt", JSoupSelector.selectString(d, rules(new SelectorRule(""), new SelectorRule("%s", "select>:not(option[value=0]"),
                new SelectorRule("a.t>b"))));
        assertEquals(2, JSoupSelector.selectElements(d, rules(new SelectorRule(""), new SelectorRule("option"))).size());
        // all values of the first matching rule, each through the regex
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), JSoupSelector.selectStrings(d, rules(new SelectorRule("%s", "img@src", "(.*)\\?"))));
        // the root element itself matches
        Element a = d.selectFirst("a.t");
        assertEquals("/x", JSoupSelector.selectString(a, rules(new SelectorRule("a@href"))));
        assertEquals(a, JSoupSelector.selectElements(a, rules(new SelectorRule("a"))).get(0));
    }
}
