package com.sellefen.cysafen.api;

import java.util.List;

/**
 * The outcome of each rule of a profile run against one document.
 */
public final class XQueryValidationReport {

	private final String profileName;
	private final StringBuilder rulesReport = new StringBuilder();
	private int passedCount;
	private int failedCount;

	public XQueryValidationReport(String profileName) {
		this.profileName = profileName;
	}

	/**
	 * Records the outcome of one rule with the nodes it points at.
	 */
	public void addRuleOutcome(XQueryValidationRule rule, boolean passed, List<?> nodes) {
		if (passed)
			passedCount++;
		else
			failedCount++;
		rulesReport.append(String.format("%n[%s] %s : %s", passed ? "PASSED" : "FAILED", rule.getName(),
				rule.getDescription()));
		for (Object node : nodes)
			rulesReport.append(String.format("%n    %s", node));
	}

	@Override
	public String toString() {
		return String.format("Validation profile '%s': %d rule(s) passed, %d rule(s) failed.%s", profileName,
				passedCount, failedCount, rulesReport);
	}

}
