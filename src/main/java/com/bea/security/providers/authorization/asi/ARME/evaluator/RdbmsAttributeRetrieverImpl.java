package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.RDBMSAttributeRetriever;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.QueryAttribute;
import com.jalrazo.BadParameterException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Resolves policy attributes with the SQL queries of the configured RDBMS attribute retrievers,
 * the JDBC sibling of LdapAttributeRetrieverImpl. The handled names come from the configuration.
 */
public class RdbmsAttributeRetrieverImpl extends BaseAttributeRetrieverImpl {

    /**
     * Maps each attribute name to the retrievers that declare it; filled once, at construction.
     */
    private HashMap<String, List<RDBMSAttributeRetriever>> rdbmsAttributeMap = new HashMap<String, List<RDBMSAttributeRetriever>>();

    public RdbmsAttributeRetrieverImpl(Map<String, Map<String, Object>> props) throws BadParameterException {
        super(props);
        // With no RDBMS retrievers configured the map stays empty and no names are handled.
        HashMap rdbmsRetrievers = getRetrieverConfiguration().getRDBMSAttributeRetrievers();
        if (rdbmsRetrievers != null) {
            for (Iterator it = rdbmsRetrievers.values().iterator(); it.hasNext();) {
                RDBMSAttributeRetriever retriever = (RDBMSAttributeRetriever) it.next();
                HashMap attributes = retriever.getOOTBAttributes();
                if (attributes != null) {
                    for (Iterator attrIt = attributes.values().iterator(); attrIt.hasNext();) {
                        updateAttributeMap(((QueryAttribute) attrIt.next()).getAttributeName(), retriever, rdbmsAttributeMap);
                    }
                }
            }
        }
    }

    @Override
    public String[] getHandledAttributeNames() {
        return getInternalHandledAttributes(rdbmsAttributeMap);
    }

    @Override
    public boolean getAttributeValue(EvalSession session, String attributeName)
        throws BadParameterException, ArmeRuntimeException
    {
        throw new UnsupportedOperationException("unwritten");
    }
}
