/*
 * Holds two selector rule lists, key and value, created empty and filled in place through the
 * getters; PageMTO keeps a list of these as headers.
 */
package com.torroto.mto;

import com.torroto.jsoupselector.selector.SelectorRule;

import java.util.ArrayList;
import java.util.List;

public class KeyValuePairMto {
	private final List<SelectorRule> key = new ArrayList<>();
	private final List<SelectorRule> value = new ArrayList<>();

	public List<SelectorRule> getKey() {
		return key;
	}

	public List<SelectorRule> getValue() {
		return value;
	}
}
