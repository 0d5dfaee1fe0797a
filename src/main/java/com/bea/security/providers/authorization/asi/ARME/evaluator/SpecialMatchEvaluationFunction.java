/*
 * Evaluates the X500-name and RFC822-name match built-ins on the text of two validated arguments.
 * The first argument's data type chooses between LDAP-name comparison and mail-address matching.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeBoolEvalInternalException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import oracle.security.jps.service.policystore.info.DataType;

/**
 * Implements the X500-name and RFC822-name match built-ins (category SPECIAL_MATCH_FUNCTIONS).
 */
public class SpecialMatchEvaluationFunction
                extends BaseEvaluationFunction
                implements BuiltInEvaluationFunction
{
    /**
     * X500-name match: the first name's RDNs are the trailing RDNs of the second. RFC822-name
     * match of a pattern (first argument) with a mail address: a pattern with "@" is a whole
     * mailbox whose domain is compared ignoring case, one starting with "." any domain that ends
     * with it, and any other pattern one domain, ignoring case.
     */
    public ValueHolder evaluate(ValueHolder[] args, String funcName)
        throws ArmeRuntimeException, BadParameterException, ArmeBoolEvalInternalException
    {
        validate(args, funcName);
        String pattern = args[0].getValue().toString();
        String name = args[1].getValue().toString();
        if (args[0].getValue().getType() == DataType.TYPE.X500_NAME) {
            try {
                // LdapName.startsWith compares RDNs from the rightmost, so pattern "o=corp"
                // matches "cn=ann,o=corp". Either text failing to parse becomes a
                // BadParameterException.
                return result(new LdapName(name).startsWith(new LdapName(pattern)));
            } catch (InvalidNameException ex) {
                throw new BadParameterException(ex.getMessage());
            }
        }
        int at = name.indexOf('@');
        // When the name has no '@', at is -1 and the whole name serves as its domain.
        String domain = name.substring(at + 1);
        int patternAt = pattern.indexOf('@');
        if (patternAt >= 0) {
            return result(pattern.substring(0, patternAt).equals(name.substring(0, Math.max(at, 0)))
                          && pattern.substring(patternAt + 1).equalsIgnoreCase(domain));
        }
        if (pattern.startsWith(".")) {
            return result(domain.toLowerCase().endsWith(pattern.toLowerCase()));
        }
        return result(domain.equalsIgnoreCase(pattern));
    }
}
