package com.sellefen.cysafen.api;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.catalog.CatalogFeatures;
import javax.xml.catalog.CatalogManager;
import javax.xml.catalog.CatalogResolver;

import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.EntityResolver;

/**
 * A set of OASIS XML catalog files that resolve entities and schemas; what they do not map is
 * resolved as usual. One instance may be set for the whole process.
 */
public final class Catalog {

	private static final CatalogFeatures FEATURES = CatalogFeatures.builder()
			.with(CatalogFeatures.Feature.RESOLVE, "continue").build();

	private static volatile Catalog instance;

	private final List<URI> catalogFiles = new ArrayList<URI>();

	public static Catalog getInstance() {
		return instance;
	}

	/**
	 * Null unsets it.
	 */
	public static void setInstance(Catalog catalog) {
		instance = catalog;
	}

	public void addCatalogFile(File catalogFile) {
		catalogFiles.add(catalogFile.toURI());
	}

	public EntityResolver newEntityResolver() {
		return newCatalogResolver();
	}

	public LSResourceResolver newResourceResolver() {
		return newCatalogResolver();
	}

	private CatalogResolver newCatalogResolver() {
		return CatalogManager.catalogResolver(FEATURES, catalogFiles.toArray(new URI[catalogFiles.size()]));
	}

}
