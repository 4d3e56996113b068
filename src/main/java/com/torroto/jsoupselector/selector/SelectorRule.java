/*
 * Holds a scraping rule made of one or more selectors, a template string and an optional capture
 * pattern string. The constructors that take selector text parse it into Selector objects right
 * away. Each selector string is split at its first "@" into an element part and an optional
 * attribute part, and getSelectors returns that array itself.
 */
package com.torroto.jsoupselector.selector;

public class SelectorRule {
    
    private String captureReg;
    private Selector[] selectors;
    private String template;

    /**
     * Leaves all three fields null, so selectors must be set before anything reads them.
     */
    public SelectorRule() {
    }

    /**
     * Uses "%s" as the template and null as the capture pattern.
     */
    public SelectorRule(String selector) {
        this("%s", selector);
    }

    public SelectorRule(String template, String selector) {
        this(template, selector, null);
    }

    public SelectorRule(String template, String selector, String captureReg) {
        this.selectors = new Selector[1];
        selectors[0] = new Selector(selector);
        this.template = template;
        setTemplate(template);
        setCaptureReg(captureReg);
    }

    /**
     * Builds one Selector per input string, in input order. An empty array gives a rule with no
     * selectors, and a null array throws NullPointerException when its length is read.
     */
    public SelectorRule(String template, String[] selectorStrings, String captureReg) {
        this.selectors = new Selector[selectorStrings.length];
        
        for (int i = 0; i < selectorStrings.length; i++) {
            selectors[i] = new Selector(selectorStrings[i]);
        }
        
        this.template = template;
        setTemplate(template);
        setCaptureReg(captureReg);
    }

    public String getCaptureReg() {
        return captureReg;
    }

    public Selector[] getSelectors() {
        return selectors;
    }

    public String getTemplate() {
        return template;
    }

    public void setCaptureReg(String captureReg) {
        this.captureReg = captureReg;
    }

    public void setSelectors(Selector[] selectors) {
        this.selectors = selectors;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * One parsed selector: the element part, plus the attribute part when the text held an "@".
     */
    public static class Selector {

        private String attributeSelector;
        private String elementSelector;

        public Selector(String selector) {
            String attrSelector = null;
            final int delIndex = selector.indexOf("@");
            if (delIndex != -1) {
                attrSelector = selector.substring(delIndex + 1);
                selector = selector.substring(0, delIndex);
            }
            this.elementSelector = selector;
            this.attributeSelector = attrSelector;
        }

        public String getAttributeSelector() {
            return attributeSelector;
        }

        public String getElementSelector() {
            return elementSelector;
        }

        public void setAttributeSelector(String attributeSelector) {
            this.attributeSelector = attributeSelector;
        }

        public void setElementSelector(String elementSelector) {
            this.elementSelector = elementSelector;
        }
    }
}
