package com.sellefen.cysafen.api;

/**
 * Marks the model objects that XmlObjects wrap.
 */
public interface ModelObject {
}
