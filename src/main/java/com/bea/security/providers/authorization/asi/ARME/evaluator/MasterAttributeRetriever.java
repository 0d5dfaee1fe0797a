/*
 * Keeps the installed plug-in attribute retrievers and routes each attribute request to them. The
 * constructor loads retriever classes by name and installs each one. installRetriever initializes
 * a retriever, then files it under each name it handles, or among the universal retrievers when it
 * reports none. getAttributeValue asks the named retriever first and otherwise tries the universal
 * ones in installation order. This object's lock guards the three collections, shutdown releases
 * every InitializationShutdownFunction retriever, and transportObjectToAttributeValue converts
 * retriever output into the form stored in sessions.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.bea.security.providers.authorization.asi.ExtendedContext;
import com.bea.security.providers.authorization.asi.InitializationShutdownFunction;
import com.jalrazo.BadParameterException;
import com.jalrazo.util.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.security.oes.RuntimeAttribute;

/**
 * Registry of the custom (plug-in) attribute retrievers, the counterpart of
 * MasterEvaluationFunction. It answers an attribute by calling the retriever that handles its
 * name; the value ends up in the session. A retriever is a BuiltInAttributeRetriever; one that
 * reports no handled names (null or empty) is universal and is asked for any name that no other
 * retriever handles. A retriever that is an InitializationShutdownFunction is initialized with the
 * mbean attributes when installed and shut down with this registry.
 */
public class MasterAttributeRetriever {

    /**
     * Set once in the constructor, before any retriever is installed, and passed to the init of
     * each InitializationShutdownFunction retriever.
     */
    private Map _mbeanAttributes;
    // installed retrievers, in installation order
    private List _retrievers = new ArrayList();
    // attribute name -> retriever handling it
    private Map _namedRetrievers = new HashMap();
    /**
     * Retrievers that reported no handled names, kept and tried in installation order.
     */
    private List _universalRetrievers = new ArrayList();

    /**
     * Loads and installs the named retriever classes; mbeanAttrs is handed to their init.
     */
    public MasterAttributeRetriever(String[] retrieverClassNames, Map mbeanAttrs)
        throws BadParameterException
    {
        _mbeanAttributes = mbeanAttrs;
        // A null class list leaves an empty registry; retrievers can still be added later through
        // installRetriever.
        if (retrieverClassNames == null) {
            return;
        }
        Config.ClassValidator classValidator =
            new Config.ClassValidator(new ClassLoader[] { MasterAttributeRetriever.class.getClassLoader(), null });
        for (int i = 0; i < retrieverClassNames.length; i++) {
            // as for evaluation functions: "#" starts a comment, the first token is the class name
            if (retrieverClassNames[i].trim().startsWith("#")) {
                continue;
            }
            StringTokenizer tok = new StringTokenizer(retrieverClassNames[i]);
            // A blank entry has no token and is skipped, and any words after the first token are
            // ignored.
            if (tok.hasMoreTokens()) {
                Class retrieverClass = classValidator.validate(tok.nextToken());
                Object retriever;
                try {
                    // The class needs a no-argument constructor reachable from here. Any failure,
                    // including one thrown by that constructor, is wrapped with its cause kept.
                    retriever = retrieverClass.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    BadParameterException bpe =
                        new BadParameterException("cannot create the attribute retriever " + retrieverClass.getName() + ": " + e);
                    bpe.initCause(e);
                    throw bpe;
                }
                // An exception from this install aborts the constructor, so the entries after it
                // in the list are not installed.
                installRetriever(retriever);
            }
        }
    }

    public void installRetriever(Object retriever)
        throws BadParameterException
    {
        // The type check comes first, so a rejected object is never initialized.
        if (!(retriever instanceof BuiltInAttributeRetriever)) {
            throw new BadParameterException(retriever.getClass().getName() + " is not an attribute retriever");
        }
        // init runs before registration and outside the lock, so lookups can see a retriever only
        // after its initialization has returned.
        if (retriever instanceof InitializationShutdownFunction) {
            ((InitializationShutdownFunction) retriever).init(_mbeanAttributes);
        }
        synchronized (this) {
            _retrievers.add(retriever);
            String[] names = ((BuiltInAttributeRetriever) retriever).getHandledAttributeNames();
            if (names == null || names.length == 0) {
                _universalRetrievers.add(retriever);
            } else {
                for (int i = 0; i < names.length; i++) {
                    // A later retriever that claims the same name replaces the earlier one in the
                    // lookup map. The earlier one stays in _retrievers and is still shut down.
                    _namedRetrievers.put(names[i], retriever);
                }
            }
        }
    }

    /**
     * Rescans the installed retrievers that handle any attribute name.
     */
    public synchronized void refreshUniversalRetrievers()
        throws BadParameterException
    {
        // Only the universal list is rebuilt, from fresh getHandledAttributeNames answers; the
        // name mappings recorded at install time stay as they were.
        _universalRetrievers.clear();
        for (Iterator it = _retrievers.iterator(); it.hasNext();) {
            BuiltInAttributeRetriever retriever = (BuiltInAttributeRetriever) it.next();
            String[] names = retriever.getHandledAttributeNames();
            if (names == null || names.length == 0) {
                _universalRetrievers.add(retriever);
            }
        }
    }

    /**
     * Computes the attribute with the retriever that handles it and stores it in the session.
     * Returns false when no retriever produced a value.
     */
    public boolean getAttributeValue(String name, EvalSession session, ExtendedContext context)
        throws ArmeRuntimeException, BadParameterException, CredvarException, NotReadyException
    {
        BuiltInAttributeRetriever named;
        Object[] universal;
        // The lookups are copied under the lock and the retrievers run outside it. Slow retrievers
        // therefore do not block installation, and an install made during the call does not change
        // which retrievers are tried.
        synchronized (this) {
            named = (BuiltInAttributeRetriever) _namedRetrievers.get(name);
            universal = _universalRetrievers.toArray();
        }
        if (named != null) {
            // The named retriever's answer is final: if it returns false, the universal retrievers
            // are not consulted.
            return named.getAttributeValue(session, name);
        }
        for (int i = 0; i < universal.length; i++) {
            // The first universal retriever that stores a value ends the search, and later ones
            // are not called.
            if (((BuiltInAttributeRetriever) universal[i]).getAttributeValue(session, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shuts the installed retrievers down.
     */
    public synchronized void shutdown()
    {
        // The lists are not cleared, so the registry still holds its retrievers after shutdown.
        for (Iterator it = _retrievers.iterator(); it.hasNext();) {
            Object retriever = it.next();
            if (retriever instanceof InitializationShutdownFunction) {
                ((InitializationShutdownFunction) retriever).shutdown();
            }
        }
    }

    /**
     * Converts a context or plug-in object to an AttributeValue: an AttributeValue passes through,
     * a RuntimeAttribute, a String, a collection or array and any other object are converted.
     * Returns non-null for a present value.
     */
    public static AttributeValue transportObjectToAttributeValue(String name, Object value)
        throws BadParameterException, ArmeRuntimeException
    {
        // A null value comes back as null, and an AttributeValue is returned unchanged.
        if (value == null || value instanceof AttributeValue) {
            return (AttributeValue) value;
        }
        if (value instanceof RuntimeAttribute) {
            return new AttributeValue((RuntimeAttribute) value);
        }
        // An object array becomes a list so that it takes the collection path. A primitive array
        // is not an Object[] and falls through to toString.
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            AttributeValue list = new AttributeValue(true);
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
                // Each element is stored as its String.valueOf text, so a null element becomes the
                // string null, and {1, "a"} gives the values 1 and a.
                list.addValue(String.valueOf(it.next()), false);
            }
            return list;
        }
        // Any other object is stored as its toString text, so an Integer 5 becomes 5.
        return new AttributeValue(value.toString());
    }
}
