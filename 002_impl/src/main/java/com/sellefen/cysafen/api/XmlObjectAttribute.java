package com.sellefen.cysafen.api;

/**
 * An attribute node.
 */
public interface XmlObjectAttribute extends XmlObjectNode {
}
