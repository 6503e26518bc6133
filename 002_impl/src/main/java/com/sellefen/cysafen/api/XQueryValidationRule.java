package com.sellefen.cysafen.api;

import java.util.Objects;

/**
 * A named rule whose XQuery returns the nodes it points at, then its outcome (true: the document
 * passes) as last item.
 */
public final class XQueryValidationRule {

	private final String name;
	private final String description;
	private final String xquery;

	public XQueryValidationRule(String name, String description, String xquery) {
		this.name = name;
		this.description = description;
		this.xquery = xquery;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getXQuery() {
		return xquery;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, description, xquery);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof XQueryValidationRule))
			return false;
		final XQueryValidationRule other = (XQueryValidationRule) obj;
		return Objects.equals(name, other.name) && Objects.equals(description, other.description)
				&& Objects.equals(xquery, other.xquery);
	}

}
