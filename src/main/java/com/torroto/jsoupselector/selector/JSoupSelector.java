package com.torroto.jsoupselector.selector;

import com.torroto.utils.FactoryUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector.SelectorParseException;

/**
 * Applies SelectorRule lists to a jsoup element. The rules of a list are alternatives: the first
 * rule that matches gives the result. A selector matches the root element itself too. A css query
 * that jsoup rejects counts as no match.
 */
public class JSoupSelector {

    /**
     * Returns the elements matched by the first rule that matches anything; never null.
     */
    public static List<Element> selectElements(Element root, List<SelectorRule> rules) {
        if (rules != null) {
            for (SelectorRule rule : rules) {
                Elements found = new Elements();
                if (rule.getSelectors() != null) {
                    for (SelectorRule.Selector selector : rule.getSelectors()) {
                        found.addAll(select(root, selector.getElementSelector()));
                    }
                }
                if (!found.isEmpty()) {
                    return found;
                }
            }
        }
        return new ArrayList<Element>();
    }

    /**
     * Returns the filled template of the first rule whose selectors all give a value, or null.
     */
    public static String selectString(Element root, List<SelectorRule> rules) {
        List<String> values = selectStrings(root, rules, false);
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Returns one filled template per matched element of the first rule that gives any; never
     * null.
     */
    public static List<String> selectStrings(Element root, List<SelectorRule> rules) {
        return selectStrings(root, rules, true);
    }

    private static List<String> selectStrings(Element root, List<SelectorRule> rules, boolean all) {
        if (rules != null) {
            for (SelectorRule rule : rules) {
                List<String> result = apply(root, rule, all);
                if (!result.isEmpty()) {
                    return result;
                }
            }
        }
        return new ArrayList<String>();
    }

    /**
     * The i-th result fills the template with the i-th value of every selector, so it exists only
     * when each selector gave at least i + 1 values.
     */
    private static List<String> apply(Element root, SelectorRule rule, boolean all) {
        List<String> result = new ArrayList<String>();
        SelectorRule.Selector[] selectors = rule.getSelectors();
        if (selectors == null || selectors.length == 0) {
            return result;
        }
        List<List<String>> columns = new ArrayList<List<String>>();
        int count = Integer.MAX_VALUE;
        for (SelectorRule.Selector selector : selectors) {
            List<String> column = values(root, selector, rule.getCaptureReg(), all);
            columns.add(column);
            count = Math.min(count, column.size());
        }
        for (int i = 0; i < count; i++) {
            Object[] args = new Object[columns.size()];
            for (int j = 0; j < args.length; j++) {
                args[j] = columns.get(j).get(i);
            }
            result.add(String.format(rule.getTemplate(), args));
        }
        return result;
    }

    /**
     * The attribute value (or the inner HTML without '@') of each matched element, with the
     * capture regex applied. Elements without the attribute are skipped.
     */
    private static List<String> values(Element root, SelectorRule.Selector selector, String captureReg, boolean all) {
        List<String> values = new ArrayList<String>();
        String attr = selector.getAttributeSelector();
        for (Element e : select(root, selector.getElementSelector())) {
            String value;
            if (attr == null) {
                value = e.html();
            } else if (e.hasAttr(attr)) {
                value = e.attr(attr);
                // A present boolean attribute such as selected or checked must read as set.
                if (value.isEmpty() && Attribute.isBooleanAttribute(attr)) {
                    value = attr;
                }
            } else {
                continue;
            }
            values.add(FactoryUtil.applyRegEx(value, captureReg));
            if (!all) {
                break;
            }
        }
        return values;
    }

    private static Elements select(Element root, String cssQuery) {
        try {
            return root.select(cssQuery);
        } catch (IllegalArgumentException | SelectorParseException e) {
            // Rejected query (e.g. empty or unbalanced): no match.
            return new Elements();
        }
    }
}
