package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeSet;
import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.engine.ARME;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.BaseAttributeRetriever;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.LdapAttribute;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.QueryAttribute;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.RdbmsAttribute;
import com.bea.security.providers.authorization.asi.ARME.ootbretrievers.attribute.RetrieverAttribute;
import com.bea.security.providers.utils.UserUtils;
import com.jalrazo.BadParameterException;
import com.jalrazo.util.AttributeElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.util.JpsBundle;
import oracle.security.jps.util.JpsBundleType;

/**
 * Common utilities used by all retrievers
 */
public abstract class BaseAttributeRetrieverImpl implements BuiltInAttributeRetriever {

    private static final String OPSS_PERCENT_SIGN = "__OPSS_PERCENT_SIGN__";

    private JpsBundle BUNDLE = JpsBundle
            .getResourceBundle(JpsBundleType.POLICYSTORE);

    private static RetrieverConfiguration retrieverConfiguration;

    /* latest failure to suspend queries to this retriever */
	Date latestFailure = null;
	
    private static Logger LOGGER = OESLogger.getLogger(
            OESLogger.ATZ_PROVIDER, BaseAttributeRetrieverImpl.class);

    protected static final String SEPERATOR = ",";

    private static final String DELIMITER = "%";

    private static final String SYS_USER = "SYS_USER";

    private static final String NO_QUERY = "NoQuery";

    /* holds the authorizer beans */
    private Map<String, Map<String, Object>> mAuthorizerbean = null;

    public BaseAttributeRetrieverImpl(Map<String, Map<String, Object>> mBean) {
        mAuthorizerbean = mBean;

        init();
    }

    public BaseAttributeRetrieverImpl() {
        init();
    }

    private void init() {
        retrieverConfiguration = RetrieverConfiguration
                .getInstance(mAuthorizerbean);
    }

    protected RetrieverConfiguration getRetrieverConfiguration() {
        return retrieverConfiguration;
    }

    protected String expandLDAPQuery(QueryAttribute queryAttribute,
            String query, EvalSession session) throws ArmeRuntimeException,
            BadParameterException, CredvarException, NotReadyException {
        if (query == null || query.length() == 0)
            return "";
        StringBuffer newQuery = new StringBuffer();
        // this may be required later to support multi-value case dependent
        // attribute

        HashMap multiAttribute = new HashMap();
        StringTokenizer queryTokenizer = new StringTokenizer(query,
                DELIMITER);
        int totalTokens = queryTokenizer.countTokens() / 2;

        if (totalTokens < 1)
            return query;

        int fromIndex = 0;
        int attrIndexStart = 0;
        int attrIndexEnd = 0;
        for (int i = 0; i < totalTokens; i++) {
            attrIndexStart = query.indexOf(DELIMITER, fromIndex);
            attrIndexStart++;
            attrIndexEnd = query.indexOf(DELIMITER, attrIndexStart);
            // for a dangling "%"
            if (attrIndexEnd == -1) {
                attrIndexStart--;
                newQuery.append(query.substring(fromIndex, attrIndexStart));
                attrIndexEnd = attrIndexStart;
                fromIndex = attrIndexEnd;
                continue;
            }
            String attribute = query.substring(attrIndexStart, attrIndexEnd);
            AttributeElement value = getDependentValue(
                    queryAttribute.getAttributeName(), attribute.trim(), session);
            if (value == null) {
                LOGGER.fine("dependent attribute " + attribute
                        + " is not available");
                multiAttribute.put(attribute, " ");
                newQuery.append(query.substring(fromIndex, attrIndexEnd));
                attrIndexEnd++;
                fromIndex = attrIndexEnd;
            } else if (value.isList()) {
                multiAttribute.put(attribute, value.getValue());

                newQuery.append(query.substring(fromIndex, attrIndexEnd));
                attrIndexEnd++;
                fromIndex = attrIndexEnd;

            } else {
                attrIndexStart--;
                newQuery.append(query.substring(fromIndex, attrIndexStart));
                newQuery.append(escapeLDAPFilterValue(String.valueOf(value
                        .getValue())));
                attrIndexEnd++;
                fromIndex = attrIndexEnd;
            }
        }
        newQuery.append(query.substring(attrIndexEnd, query.length()));

        return newQuery.toString();
    }

    private static String escapeLDAPFilterValue(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\5c");
                break;
            case '*':
                sb.append("\\2a");
                break;
            case '(':
                sb.append("\\28");
                break;
            case ')':
                sb.append("\\29");
                break;
            case '\u0000':
                sb.append("\\00");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private AttributeElement getDependentValue(String queryAttr, String attrName,
            EvalSession session) throws ArmeRuntimeException,
            BadParameterException, CredvarException, NotReadyException {
        AttributeElement value = session.getAttribute(attrName, false);
        if (value == null) {
            BoolEvaluator boolEval = ARME.getInstance().boolEvaluatorInstance;
            BuiltInAttributeRetriever attrRetriever = boolEval
                    .findBuiltInAttrRetr(attrName);
            // A built-in retriever resolves the attribute itself; otherwise
            // the custom attribute retriever is asked for it.
            if (attrRetriever != null
                    && attrRetriever instanceof BaseAttributeRetrieverImpl) {
				/*
				 * detect circular dependencies between query attributes
				 */
                if (checkAttrDep(queryAttr, attrName)) {
                    throw new ArmeRuntimeException(BUNDLE.getString(
                            "JPS-03264", new Object[] { queryAttr, attrName }));
                }
                attrRetriever.getAttributeValue(session, attrName);

            } else {
				/*
				 * custom attribute retrievers are not checked for circular
				 * dependencies
				 */
                boolEval.myCustomAttributeRetriever.getAttributeValue(
                        attrName, session, session
                                .getExtendedContext());
            }
            value = session.getAttribute(attrName, false);
        }
        return value;
    }

    protected String expandQuery(QueryAttribute queryAttribute,
            EvalSession session, List<String> params)
            throws ArmeRuntimeException, BadParameterException,
            CredvarException, NotReadyException {
        StringBuffer newQuery = new StringBuffer();
        // this may be required later to support multi-value case dependent
        // attribute

        HashMap multiAttribute = new HashMap();
        String query = queryAttribute.getAttributeQuery();
        StringTokenizer queryTokenizer = new StringTokenizer(query,
                DELIMITER);
        int totalTokens = queryTokenizer.countTokens() / 2;

        if (totalTokens < 1)
            return query.replaceAll(OPSS_PERCENT_SIGN, DELIMITER);

        int fromIndex = 0;
        int attrIndexStart = 0;
        int attrIndexEnd = 0;
        for (int i = 0; i < totalTokens; i++) {
            attrIndexStart = query.indexOf(DELIMITER, fromIndex);
            attrIndexStart++;
            attrIndexEnd = query.indexOf(DELIMITER, attrIndexStart);
            // for a dangling "%"
            if (attrIndexEnd == -1) {
                attrIndexStart--;
                newQuery.append(query.substring(fromIndex, attrIndexStart));
                attrIndexEnd = attrIndexStart;
                fromIndex = attrIndexEnd;
                continue;
            }
            String attribute = query.substring(attrIndexStart, attrIndexEnd);

            AttributeElement value = getDependentValue(
                    queryAttribute.getAttributeName(), attribute.trim(), session);
            if (value == null) {
                LOGGER.fine("dependent attribute " + attribute
                        + " is not available");
                multiAttribute.put(attribute, new ArrayList());
                newQuery.append(query.substring(fromIndex, attrIndexEnd));
                attrIndexEnd++;
                fromIndex = attrIndexEnd;
            } else if (value.isList()) {
                multiAttribute.put(attribute, value.getValue());
                newQuery.append(query.substring(fromIndex, attrIndexEnd));
                attrIndexEnd++;
                fromIndex = attrIndexEnd;
            } else {
                attrIndexStart--;
                newQuery.append(query.substring(fromIndex, attrIndexStart));
                newQuery.append("?");
                params.add(value.getValue().toString());
                attrIndexEnd++;
                fromIndex = attrIndexEnd;
            }
        }
        newQuery.append(query.substring(attrIndexEnd, query.length()));

        // for multi-valued dependent attributes, the query becomes the union of
        // a sub-query for each value of the first such attribute

        Set keys = multiAttribute.keySet();
        if (keys != null) {
            Iterator iterator = keys.iterator();
            if (iterator != null) {
                if (!iterator.hasNext())
                    return newQuery.toString().replaceAll(OPSS_PERCENT_SIGN, DELIMITER);
                Collection value = (Collection) multiAttribute.get(iterator
                        .next());
                int valueSize = value.size();
                newQuery.setLength(0);
                newQuery.append("(");
                for (int i = 0; i < valueSize; i++) {
                    fromIndex = 0;
                    newQuery.append("(");
                    for (int j = 0; j < keys.size(); j++) {

                        int attrIndexStart1 = query.indexOf(DELIMITER,
                                fromIndex);
                        attrIndexStart1++;
                        int attrIndexEnd1 = query.indexOf(DELIMITER,
                                attrIndexStart1);

                        String attribute = query.substring(attrIndexStart1,
                                attrIndexEnd1);
                        Vector vect = new Vector((Collection) multiAttribute
                                .get(attribute));
                        attrIndexStart1--;
                        newQuery.append(query.substring(fromIndex,
                                attrIndexStart1));
                        newQuery.append("?");
                        params.add((String) vect.get(i));
                        attrIndexEnd1++;
                        fromIndex = attrIndexEnd1;
                    }
                    newQuery.append(query.substring(fromIndex));

                    // ldap and rdbms behave differently
                    if (queryAttribute instanceof RdbmsAttribute) {
                        if (i == valueSize - 1) {
                            newQuery.append(")");
                        } else {
                            newQuery.append(") union ");
                        }
                    } else if (queryAttribute instanceof LdapAttribute
                            && i == valueSize - 1) {
                        newQuery.append(")");

                    }
                }
                newQuery.append(")");
            }
        }
        String expanded = newQuery.toString();
        expanded = expanded.replaceAll(OPSS_PERCENT_SIGN, DELIMITER);

        return expanded;
    }

    protected String[] expandSDOQuery(String sdoquery, EvalSession session)
            throws ArmeRuntimeException, BadParameterException,
            CredvarException, NotReadyException {
        ArrayList params = new ArrayList();
        HashMap multiAttribute = new HashMap();
        StringTokenizer paramaterTokenizer = new StringTokenizer(sdoquery,
                SEPERATOR);
        while (paramaterTokenizer.hasMoreTokens()) {
            int attrIndexStart = 0;
            int attrIndexEnd = 0;
            int fromIndex = 0;
            StringBuffer newQuery = new StringBuffer();
            String query = paramaterTokenizer.nextToken();
            StringTokenizer queryTokenizer = new StringTokenizer(query,
                    DELIMITER);
            int totalTokens = queryTokenizer.countTokens() / 2;

            if (totalTokens < 1) {
                params.add(query);
                continue;
            }

            for (int i = 0; i < totalTokens; i++) {
                attrIndexStart = query.indexOf(DELIMITER, fromIndex);
                attrIndexStart++;
                attrIndexEnd = query.indexOf(DELIMITER, attrIndexStart);
                // for a dangling "%"
                if (attrIndexEnd == -1) {
                    attrIndexStart--;
                    newQuery.append(query.substring(fromIndex, attrIndexStart));
                    attrIndexEnd = attrIndexStart;
                    fromIndex = attrIndexEnd;
                    continue;
                }
                String attribute = query.substring(attrIndexStart,
                        attrIndexEnd);

                AttributeElement value = session.getAttribute(
                        attribute.trim(), false);
                if (value == null) {
                    multiAttribute.put(attribute, " ");
                    newQuery.append(query.substring(fromIndex, attrIndexEnd));
                    attrIndexEnd++;
                    fromIndex = attrIndexEnd;
                } else if (value.isList()) {
                    multiAttribute.put(attribute, value.getValue());

                    newQuery.append(query.substring(fromIndex, attrIndexEnd));
                    attrIndexEnd++;
                    fromIndex = attrIndexEnd;
                } else {
                    attrIndexStart--;
                    newQuery.append(query.substring(fromIndex, attrIndexStart));
                    newQuery.append(value.getValue());
                    attrIndexEnd++;
                    fromIndex = attrIndexEnd;
                }
            }
            newQuery.append(query.substring(attrIndexEnd, query.length()));
            params.add(newQuery.toString());
        }
        return (String[]) params.toArray(new String[params.size()]);
    }

	/**
	 * This method returns true if the component in question is "active" and is
	 * considered "up and running".
	 * <p>
	 * It is meant to be called before continuing to process.
	 * <p>
	 * If the component has been inactive for more than
	 * <code>sacTimoutSec</code> seconds it is then considered active.
	 * <p>
	 * If it is considered active it is up to the code calling to make sure that
	 * whatever processing is done next to the component is properly protected
	 * with <code>try ... catch</code> and that a failure is recorded to the
	 * component.
	 * 
	 * @param sacTimoutSec
	 *            seconds of inactivity before component is considered active
	 * @return true or false depending the "live" state of the called object
	 */
	public boolean isActive(long sacTimoutSec) {

      if (latestFailure == null) {    	  
    	  return true;
      }
      
      Date now = new Date();
      
      if (((now.getTime() - latestFailure.getTime())/1000) > sacTimoutSec) {
    	  LOGGER.fine("Subject connector to " + this +" reactivated");
    	  latestFailure = null;
    	  return true;
      }
		
      return false;	
	}
	
	/**
	 * This method sets the subject PIP connector to inactive with timestamp when it did.
	 */
	public void setToInactive() {
		latestFailure = new Date();
	}
	
	/**
	 * This is an utility method that updates the input map by iterating through
	 * all the attribute names. For the attributes that do not already exist in
	 * the map, corresponding retriever is added to the list in the map. The
	 * attributes that are already listed in the map, corresponding retriever
	 * instance is added to the existing list of retrievers.
	 * 
	 * @param attributeName
	 * @param retriever
	 * @param map
	 */
	protected void updateAttributeMap(String attributeName,
			BaseAttributeRetriever retriever, HashMap map) {
		StringTokenizer tokens = new StringTokenizer(attributeName, SEPERATOR);
		while (tokens.hasMoreTokens()) {
			String name = tokens.nextToken().trim();
			List retrievers = (List) map.get(name);
			if (retrievers == null) {
				retrievers = new ArrayList();
			}
			retrievers.add(retriever);
			map.put(name, retrievers);
		}
	}

	/**
	 * This utility method returns the attributes that are part of the input map
	 * as keys.
	 * 
	 * @param attributesMap
	 * @return the attribute names found in the keys of the map
	 */
	protected String[] getInternalHandledAttributes(HashMap attributesMap) {
		ArrayList attributes = new ArrayList();
		Iterator keyIterator = attributesMap.keySet().iterator();
		if (keyIterator != null) {
			while (keyIterator.hasNext()) {
				String key = (String) keyIterator.next();
				StringTokenizer tokens = new StringTokenizer(key, SEPERATOR);
				while (tokens.hasMoreTokens())
					attributes.add(tokens.nextToken().trim());
			}
		}
		return (String[]) attributes.toArray(new String[attributes.size()]);
	}
	
    /**
     * Method to check for an attribute value in the attribute cache
     * 
     * @param session
     * @param retAttribute
     * @param attrName
     * @return the cached attribute value, or null
     * @throws ArmeRuntimeException
     * @throws BadParameterException
     */
    public AttributeValue getFromAttributeCache(EvalSession session,
            RetrieverAttribute retAttribute, String attrName)
            throws ArmeRuntimeException, BadParameterException {
        AttributeValue attrValue = null;
        try {
            AttributeElement attrElement = session
                    .getAttribute(SYS_USER, false);
            if (attrElement != null) {
                String subjectId = (String) attrElement.getValue();

                String query = (null != retAttribute
                        && retAttribute instanceof QueryAttribute) ? ((QueryAttribute) retAttribute)
                        .getAttributeQuery() : null;

                attrValue = getFromAttributeCache(subjectId, query, attrName);
            }
        } catch (CredvarException ce) {
            LOGGER.log(Level.WARNING, "JPS-03214", ce);
        } catch (NotReadyException ne) {
            LOGGER.log(Level.WARNING, "JPS-03214", ne);
        }

        return attrValue;
    }

    /**
     * Method to check for an attribute value in the attribute cache
     * 
     * @param identity
     * @param query
     * @param attrName
     * @return always null
     */
    private AttributeValue getFromAttributeCache(String identity, String query,
            String attrName) {
        String longUserName = UserUtils.GetInstance().makeLongUserName(
                identity);
        LOGGER.fine("Getting value of attribute: " + attrName
                + " from cache for qualified username: " + longUserName
                + " and query: " + query);
        return null;
    }

    /**
     * Method to add the attribute set to cache
     * 
     * @param session
     * @param retAttribute
     * @param attrs
     * @throws ArmeRuntimeException
     * @throws BadParameterException
     */
    public void addToAttributeCache(EvalSession session,
            RetrieverAttribute retAttribute, AttributeSet attrs)
            throws ArmeRuntimeException, BadParameterException {
        int ttl = null != retAttribute ? retAttribute.getTTL() : 0;
        addToAttributeCache(session, retAttribute, attrs, ttl);
    }

    /**
     * Method to add the attribute set to cache
     * 
     * @param session
     * @param retAttribute
     * @param attrs
     * @param ttl
     * @throws ArmeRuntimeException
     * @throws BadParameterException
     */
    public void addToAttributeCache(EvalSession session,
            RetrieverAttribute retAttribute, AttributeSet attrs, int ttl)
            throws ArmeRuntimeException, BadParameterException {
        boolean cache = (null != retAttribute) ? retAttribute.isCached() : true;

        LOGGER.fine("Asked to add an attribute to cache, isCached: "
                + cache + ", ttl: " + ttl + ", attr obj: " + retAttribute);
        if (cache && ttl > -1) {
            try {
                AttributeElement attrElement = session.getAttribute(
                        SYS_USER, false);
                if (attrElement != null) {
                    String subjectId = (String) attrElement.getValue();

                    String query = (null != retAttribute && retAttribute instanceof QueryAttribute) ? ((QueryAttribute) retAttribute)
                            .getAttributeQuery() : null;
                    LOGGER.fine("Add an attribute to cache, Subject: "
                            + subjectId + ", query: " + query);
                    addToAttributeCache(subjectId, query, attrs, ttl);
                }
            } catch (CredvarException ce) {
                LOGGER.log(Level.WARNING, "JPS-03214", ce);
            } catch (NotReadyException ne) {
                LOGGER.log(Level.WARNING, "JPS-03214", ne);
            }
        }
    }

    /**
     * Method to add the attribute set to cache
     * 
     * @param identity
     * @param query
     * @param attrs
     * @param ttl
     */
    public void addToAttributeCache(String identity, String query,
            AttributeSet attrs, int ttl) {
        String longUserName = UserUtils.GetInstance().makeLongUserName(
                identity);
        LOGGER.fine("Adding attribute set to cache for qualified username: "
                + longUserName + " and query: " + query);
    }

    @SuppressWarnings("rawtypes")
    protected void logAttributes(HashMap map, Logger LOGGER) {

        Set attributes = map.keySet();
        if (attributes != null) {
            Iterator iter = attributes.iterator();
            while (iter.hasNext()) {
                String attribute = (String) iter.next();
                LOGGER.fine("Attribute handled: " + attribute);
            }
        }

    }

    @Override
    public String[] getHandledAttributeNames() {
        return new String[] {};
    }

    @Override
    public boolean getAttributeValue(EvalSession session, String attributeName)
            throws BadParameterException, ArmeRuntimeException {
        return false;
    }
    
    private static OotbPipAttributeCache attrCache  = OotbPipAttributeCache.getInstance();
    public AttributeValue getFromAttributeCache(String key){
        return attrCache.getFromCache(key);
    }
    public void addToAttributeCache(String key, AttributeValue obj, long ttl){
        attrCache.addToCache(key, obj, ttl);
    }
    // dependencies between attributes, split into those known to be safe and
    // those known to form a cycle
    private static Map<String, Set<String>> goodDepMap = new HashMap<String, Set<String>>();
    private static Map<String, Set<String>> dangerDepMap = new HashMap<String, Set<String>>();
    private static synchronized boolean checkAttrDep(String attr, String depAttr) {
    	Set<String> dangerDepSet = dangerDepMap.get(attr);
    	if(dangerDepSet != null && dangerDepSet.contains(depAttr)) {
    		return true;
    	}
    	
    	Set<String> goodDepSet = goodDepMap.get(attr);
    	
    	if(goodDepSet != null && goodDepSet.contains(depAttr)) {
    		return false;
    	}
    	
    	if(formsCycle(attr, depAttr)) {
    		if(dangerDepSet == null)
    			dangerDepSet = new HashSet<String>();
    		
    		dangerDepSet.add(depAttr);
    		dangerDepMap.put(attr, dangerDepSet);
    		return true;
    	} else {
    		if(goodDepSet == null)
    			goodDepSet = new HashSet<String>();
    		goodDepSet.add(depAttr);
    		goodDepMap.put(attr, goodDepSet);
    		return false;
    	}
    }
    
    private static boolean formsCycle(String attr, String depAttr) {
    	Set<String> depSet = goodDepMap.get(depAttr);
    	if(depSet != null) {
    		if(depSet.contains(attr)) {
    			return true;
    		}
    		for(String elem : depSet) {
    			if(formsCycle(attr, elem))
    				return true;
    		}
    	}
    	return false;
    }
}
