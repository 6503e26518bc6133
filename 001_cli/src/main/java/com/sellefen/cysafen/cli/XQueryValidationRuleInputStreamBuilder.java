package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.XQueryValidationRule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The builder of validation rules
 *
 */
public final class XQueryValidationRuleInputStreamBuilder
{
    /** The marker that introduces the Rule name */
    private static final String RULE_NAME_MARKER        = "name:";
    
    /** The marker that introduces the Rule description */
    private static final String RULE_DESCRIPTION_MARKER = "description:";
    
    
    /**
     * The input stream that maintains the XQuery rule
     */
    private final InputStream xqueryRuleInputStream;
    
    /**
     * The constructor
     * @param xqueryRuleInputStream The input stream that maintains the XQuery rule
     */
    public XQueryValidationRuleInputStreamBuilder(
            final InputStream xqueryRuleInputStream )
    {
        // This builder never closes the stream; the caller owns it.
        this.xqueryRuleInputStream = xqueryRuleInputStream;
    }

    /**
     * Builds a {@link XQueryValidationRule} object.
     * 
     * @return The built {@link XQueryValidationRule} object
     * @throws XQueryValidationRuleParsingException if a problem occurs while building the
     * {@link XQueryValidationRule} instance.
     */
    public XQueryValidationRule build()
                    throws XQueryValidationRuleParsingException
    {
        // Reads the rule line by line
        BufferedReader br = new BufferedReader( new InputStreamReader( this.xqueryRuleInputStream ) );
        
        // Marker lines are also copied into the XQuery text, because no else branch excludes them.
        String line = null;
        String ruleName = null;
        String ruleDescription = null;
        StringBuffer ruleXQuery = new StringBuffer();
        
        try {
            while ((line = br.readLine()) != null) {
                
                // A marker matches only at the start of the trimmed line. A line like "(: name: x
                // :)" starts with "(:" and sets no name.
                line = line.trim();
                if ( line.startsWith( RULE_NAME_MARKER ) ) {
                    // A later marker line overrides an earlier one. For example, "  name:  Foo "
                    // gives "Foo".
                    ruleName = line.substring( line.indexOf( RULE_NAME_MARKER ) + RULE_NAME_MARKER.length() ).trim();
                    
                } else if ( line.startsWith( RULE_DESCRIPTION_MARKER ) ) {
                    ruleDescription = line.substring( line.indexOf( RULE_DESCRIPTION_MARKER ) + RULE_DESCRIPTION_MARKER.length() ).trim();
                }
                
                // Blank lines are dropped. Every kept line ends in "\n", whatever the original
                // line ending was.
                if ( ! line.isEmpty() ) {
                    ruleXQuery.append( line ).append("\n");
                }
            }
            
        } catch ( IOException ioe ) {
            throw new XQueryValidationRuleParsingException("Unexpected error while parsing XQuery validation rule.", ioe );
        }
        
        
        if ( ruleName == null || ruleName.isEmpty() ) {
            throw new XQueryValidationRuleParsingException("No rule name found. Did you specify a 'name : ...' in the header comment ?");
        }

        if ( ruleDescription == null || ruleDescription.isEmpty() ) {
            throw new XQueryValidationRuleParsingException("No rule description found. Did you specify a 'description : ...' in the header comment ?");
        }
        
        // The header comment is kept in the XQuery text, so it does not count as XQuery.
        if ( ruleXQuery.toString().replaceAll( "(?s)\\(:.*?:\\)", "" ).trim().isEmpty() ) {
            throw new XQueryValidationRuleParsingException("No rule XQuery found.");
        }
        
        
        // Builds the XQuery Validation Rule
        return(
            new XQueryValidationRule( ruleName, ruleDescription, ruleXQuery.toString() )
        );
    }
}
