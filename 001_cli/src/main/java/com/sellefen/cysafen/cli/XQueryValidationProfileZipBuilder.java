package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.XQueryValidationProfile;
import com.sellefen.cysafen.api.XQueryValidationRule;
import com.sellefen.easycommons.io.IOHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Builds a XQueryValidationProfile from a ZIP file
 */
public final class XQueryValidationProfileZipBuilder {

    /** LOG */
    private static Logger LOG = Logger.getLogger(
                    XQueryValidationProfileZipBuilder.class.getName());
    
    /** The XQueryValidationProfile zip file */
    private final File xqueryValidationProfileZip;
    
    /**
     * Constructor
     * @param xqueryValidationProfileZip The XQueryValidationProfile zip file
     */
    public XQueryValidationProfileZipBuilder(
            File xqueryValidationProfileZip) 
    {
        // Assertions run only with -ea. Without them a null file gets through and fails later with
        // a NullPointerException in build().
        assert xqueryValidationProfileZip != null;
        this.xqueryValidationProfileZip = xqueryValidationProfileZip;
    }
    
    /**
     * Builds the XQueryValidationProfile instance
     * @return The XQueryValidationProfile instance
     * @throws XQueryValidationProfileParsingException if the zip file cannot be opened
     */
    public XQueryValidationProfile build() throws XQueryValidationProfileParsingException {
        
        ZipFile zipFile = null;
        // ZipException is a subclass of IOException, so its catch must come first or it will not
        // compile. Both are wrapped the same way, with the absolute path in the message.
        try {
            zipFile = new ZipFile( this.xqueryValidationProfileZip );
            
        } catch (ZipException ze) {
            throw new XQueryValidationProfileParsingException(
                    String.format("Cannot create a validation profile from '%s'.", this.xqueryValidationProfileZip.getAbsolutePath()), 
                    ze );
            
        } catch (IOException ioe) {
            throw new XQueryValidationProfileParsingException(
                    String.format("Cannot create a validation profile from '%s'.", this.xqueryValidationProfileZip.getAbsolutePath()), 
                    ioe );
        }
        
        String profileName = zipFile.getName();
        // replaceAll removes every ".zip" or ".jar" anywhere in the path, not just a suffix. The
        // directory part stays, e.g. "profiles/basic.zip" becomes "profiles/basic".
        profileName = profileName.replaceAll("\\.zip", "");
        profileName = profileName.replaceAll("\\.jar", "");
        
        XQueryValidationProfile validationProfile = 
                new XQueryValidationProfile( profileName );
        
        // Entries are visited in the order the ZipFile lists them.
        for (ZipEntry zipEntry : Collections.list(zipFile.entries()) ) {
            
            // Zip entry is a directory
            if ( zipEntry.isDirectory() ) {
                continue;
            }
            
            // An entry that cannot be parsed is logged and skipped, not thrown. One bad rule does
            // not stop the profile from loading.
            try {
                XQueryValidationRule rule = buildRule( zipFile, zipEntry );

                validationProfile.addRule( rule );
                LOG.info(String.format("Added rule '%s' to profile '%s'.", rule.getName(), validationProfile.getName()));

            } catch ( XQueryValidationRuleParsingException xvrpe ) {
                // Only the entry name is logged; the cause of the parsing failure is dropped.
                LOG.warning(String.format("Cannot parse '%s' as a validation rule zip entry. Skipping it.", zipEntry.getName()));
            }
        }
        IOHelper.close( zipFile );


        // May hold no rules at all if the archive is empty or every entry failed to parse.
        return( validationProfile );
    }

    /**
     * Builds a validation rule from the specified zip file entry
     * @param zipFile The zip file
     * @param zipEntry The zip file entry that maintains the specified rule
     * @return The built validation rule
     * @throws XQueryValidationRuleParsingException if a problem occurs
     * while building the specified rule
     */
    private final XQueryValidationRule buildRule( 
            ZipFile zipFile, 
            ZipEntry zipEntry) 
            throws XQueryValidationRuleParsingException 
    {
        InputStream is = null;
        try {
            // Retrieves the InputStream for the specified zip entry
            is = zipFile.getInputStream( zipEntry );
            
            // Builds the rule
            XQueryValidationRuleInputStreamBuilder ruleBuilder = 
                    new XQueryValidationRuleInputStreamBuilder(is);
            
            return( ruleBuilder.build() );
            
        } catch ( IOException ioe ) {
            throw new XQueryValidationRuleParsingException( "Problem while building validation rule.", ioe );
            
        } finally {
            // Runs after both success and failure, so each entry's stream is closed before the
            // next entry is opened.
            IOHelper.close( is );
        }
    }
}
