/*
 * Checks an XmlObject against a profile of XQuery rules, recording one outcome per rule in a
 * report named after the profile. Rules run in profile order through the injected evaluator; the
 * first rule whose query fails aborts the whole run with an XQueryException naming that rule.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XQueryException;
import com.sellefen.cysafen.api.XQueryValidationProfile;
import com.sellefen.cysafen.api.XQueryValidationReport;
import com.sellefen.cysafen.api.XQueryValidationRule;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectXQueryEvaluator;
import com.sellefen.cysafen.api.XmlObjectXQueryValidator;

import java.util.List;

/**
 * Runs each rule of a profile: the last item of its result is its outcome (true: passed), the
 * others are the nodes it points at.
 */
final class XmlObjectXQueryValidatorImpl implements XmlObjectXQueryValidator {

	private final XmlObjectXQueryEvaluator xqueryEvaluator;

	XmlObjectXQueryValidatorImpl(XmlObjectXQueryEvaluator xqueryEvaluator) {
		this.xqueryEvaluator = xqueryEvaluator;
	}

	@Override
	public XQueryValidationReport validate(XmlObject xmlObject, XQueryValidationProfile profile) throws XQueryException {
		final XQueryValidationReport report = new XQueryValidationReport(profile.getName());
		for (XQueryValidationRule rule : profile.getRules()) {
			final List<?> result;
			try {
				result = xqueryEvaluator.evaluate(xmlObject, rule.getXQuery());
			} catch (XQueryException e) {
				throw new XQueryException(String.format("Rule '%s': %s", rule.getName(), e.getMessage()), e);
			}
			final int last = result.size() - 1;
			// Only Boolean TRUE as the last item passes; an empty result, false or the string
			// "true" fails. For [n1, n2, true], last is 2, the rule passes and points at [n1, n2];
			// for an empty result last is -1 and Math.max keeps subList(0, 0) from throwing.
			report.addRuleOutcome(rule, last >= 0 && Boolean.TRUE.equals(result.get(last)), result.subList(0, Math.max(0, last)));
		}
		return report;
	}

}
