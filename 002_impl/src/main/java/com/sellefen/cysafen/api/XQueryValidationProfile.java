package com.sellefen.cysafen.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named set of XQuery validation rules, run in the order they were added.
 */
public final class XQueryValidationProfile {

	private final String name;
	private final List<XQueryValidationRule> rules = new ArrayList<XQueryValidationRule>();

	public XQueryValidationProfile(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addRule(XQueryValidationRule rule) {
		rules.add(rule);
	}

	public List<XQueryValidationRule> getRules() {
		return Collections.unmodifiableList(rules);
	}

}
