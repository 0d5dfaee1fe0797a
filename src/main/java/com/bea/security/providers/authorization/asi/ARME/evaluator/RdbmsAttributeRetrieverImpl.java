package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.Map;

/**
 * Resolves policy attributes with the SQL queries of the configured RDBMS attribute retrievers,
 * the JDBC sibling of LdapAttributeRetrieverImpl. The handled names come from the configuration.
 */
public class RdbmsAttributeRetrieverImpl extends BaseAttributeRetrieverImpl {

    public RdbmsAttributeRetrieverImpl(Map<String, Map<String, Object>> props) throws BadParameterException {
        super(props);
    }

    @Override
    public String[] getHandledAttributeNames() {
        throw new UnsupportedOperationException("unwritten");
    }

    @Override
    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
