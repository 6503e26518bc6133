package com.sellefen.cysafen.api;

/**
 * A text node.
 */
public interface XmlObjectText extends XmlObjectNode {
}
