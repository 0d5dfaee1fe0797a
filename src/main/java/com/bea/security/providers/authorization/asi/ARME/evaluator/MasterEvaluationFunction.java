/*
 * Dispatches named evaluation functions, used while authorization policies are evaluated, to Java
 * objects found by reflection. At construction, each listed class is instantiated and initialized
 * if it implements InitializationShutdownFunction. Its public methods with the fixed six-parameter
 * signature are then registered by method name, and shutdown later calls back the initialized
 * ones. evaluate strips the request's scope prefix from the name and looks for a registered
 * method; failing that, it loads the class named by the active policy's function entry through a
 * per-class-loader cache of weakly held instances. The chosen method is invoked reflectively, and
 * its result and failures are mapped onto DataType and the declared exceptions; a second evaluate
 * entry point first decodes an encoded attribute string into a name and argument list.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import com.bea.security.providers.authorization.asi.ARME.common.ArmeUtility;
import com.bea.security.providers.authorization.asi.ARME.engine.Policy;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.InitializationShutdownFunction;
import com.bea.security.providers.authorization.asi.Text;
import com.bea.security.providers.utils.Messages;
import com.jalrazo.BadParameterException;
import com.jalrazo.arme.EvalFuncInnerException;
import com.jalrazo.arme.MissingAttributeException;
import com.jalrazo.util.AttributeElement;
import com.jalrazo.util.Config;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.security.jps.az.common.info.FunctionEntry;
import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.OpssBoolean;
import oracle.security.jps.util.JpsBundle;
import oracle.security.jps.util.JpsBundleType;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;

/**
 * Master intermediary class that relies on multiple custom evaluation functions rather than implementing any of its own.
 */
public class MasterEvaluationFunction {

  /**
   * Resource bundle used only to build the message for the final no-evaluator error in evaluate.
   */
  private static final JpsBundle BUNDLE = JpsBundle.getResourceBundle(JpsBundleType.POLICYSTORE);
  /**
   * Package prefixes whose function classes are loaded through the thread context class loader
   * instead of the loader of FunctionEntry; computed once when the class is initialized.
   */
  private static String[] customfunc_prefix_list =
    AccessController.doPrivileged(new PrivilegedAction<String[]>() {

          @Override
          public String[] run() {
            // Read inside doPrivileged so that a security manager checks this class's permissions
            // rather than those of whichever caller first triggers class initialization.
            String customfunc_prefix =
              System.getProperty("oes.appclassloader.customfunction.prefix");
            // The built-in prefix is always appended, so the list is never empty. For example,
            // "com.example.fn" gives ["com.example.fn", "oracle.security.am"]. An empty entry, as
            // produced by a trailing comma, matches every class name because startsWith("") is
            // true.
            if (customfunc_prefix != null && !customfunc_prefix.equals("")) {
              customfunc_prefix = customfunc_prefix.concat(",oracle.security.am");
            }else {
              customfunc_prefix = "oracle.security.am";
            }
            String[] customfunc_prefix_list = customfunc_prefix.split(",");
            return customfunc_prefix_list;
          }
        });
    
  
    /**
     * Constructor
     *
     * @param evaluatorClassNames The names of user developed functions
     * @param mbeanAttrs attributes needed for function

     * @exception BadParameterException Argument contains bad parameter(s)
     */
    public MasterEvaluationFunction(String evaluatorClassNames[], Map mbeanAttrs) throws BadParameterException {
        
        // The attributes are kept so that installEvaluator can pass them to each
        // InitializationShutdownFunction's init.
        _mbeanAttributes = mbeanAttrs;
        callBack = new CallBackEvalFunction();
        _universalShutdowns = new ArrayList();
        // The exact parameter list every evaluation method must declare. installEvaluator compares
        // types with equals, so subtypes or a different order do not match, and evaluate looks
        // methods up with this same array.
        _evaluationFunctionSignature = new Class[6];
         _evaluationFunctionSignature[0] = RequestHandle.class;
        _evaluationFunctionSignature[1] = Object[].class;
        _evaluationFunctionSignature[2] = Subject.class;
        _evaluationFunctionSignature[3] = Map.class;
        _evaluationFunctionSignature[4] = Resource.class;
        _evaluationFunctionSignature[5] = ContextHandler.class;
        
        // Must run last, because installEvaluator reads _mbeanAttributes, _universalShutdowns and
        // _evaluationFunctionSignature, all set above; a failing class aborts construction with
        // BadParameterException.
        installEvaluators(evaluatorClassNames);
    }

    //map ClassLoader -> (function FQCN -> weakly held function instance)
    private Map<ClassLoader, Map<String, WeakReference<Object>>> loadedFunctionInstances =
      new WeakHashMap<ClassLoader, Map<String, WeakReference<Object>>>();
    /**
     * Guards loadedFunctionInstances, a WeakHashMap that is not safe for concurrent use on its
     * own.
     */
    private ReentrantReadWriteLock funcInstancesLock = new ReentrantReadWriteLock();

    /**
     * Returns one shared instance per (class loader, class name) pair and creates it on first use,
     * and again once the unused instance has been garbage collected.
     * Exceptions from ClassValidator.validate are raised outside the try block and propagate
     * unwrapped.
     */
    private Object loadInstanceofFunctionClass(String functionName, String functionClassName)
      throws BadParameterException {
      if (LOGGER.isLoggable(Level.FINE) )
        LOGGER.fine("Loading function " + functionName + ", class " + functionClassName);
      
      // loaders[0] both chooses where the class is loaded from and serves as the cache key, so the
      // same class name gets a separate instance under each context class loader.
      ClassLoader[] loaders = new ClassLoader[2];
     
      // The first matching prefix wins. Names matching no prefix fall back below, so the choice
      // depends only on the class name and not on where the call comes from.
      for(String prefix : customfunc_prefix_list){
        if(functionClassName.startsWith(prefix)){
            loaders[0] = Thread.currentThread().getContextClassLoader();
            break;
        }
      }
      
      if(loaders[0] == null){
        loaders[0] = FunctionEntry.class.getClassLoader();
      }
      
      loaders[1] = null;

      // The cache is keyed by class loader in a WeakHashMap and holds the instances weakly, so an
      // instance does not keep its loader, and the loader's entries disappear once it is garbage
      // collected. The read lock keeps the common hit path concurrent.
      ReentrantReadWriteLock.ReadLock rl = funcInstancesLock.readLock();

      //first check if function instance exists in cache using read lock
      rl.lock();
      try {
        Map<String, WeakReference<Object>> map = loadedFunctionInstances.get(loaders[0]);
        Object obj = null;
        // An entry whose referent was collected yields null here and falls through to reloading,
        // which replaces the stale WeakReference.
        if (map != null && map.get(functionClassName) != null) {
          obj = map.get(functionClassName).get();
        }

        if (obj != null) {
          return obj;
        }
      } finally {
        // The read lock is released before loading, because a ReentrantReadWriteLock cannot
        // upgrade a held read lock to the write lock.
        rl.unlock();
      }

      //not found in cache, load class and cache function instance using write lock
      Config.ClassValidator classValidator = new Config.ClassValidator(loaders);
      Class funcClass = classValidator.validate(functionClassName);

      try {
        // Built outside any lock. Two threads that miss at the same time may each create an
        // instance; both are returned to their callers, and the later put replaces the earlier
        // cache entry.
        Object instance = funcClass.newInstance();

        ReentrantReadWriteLock.WriteLock wl = funcInstancesLock.writeLock();

        wl.lock();

        try {
          // Re-reads the map under the write lock, because another thread may have created this
          // loader's map since the read lock was released.
          Map<String, WeakReference<Object>> map = loadedFunctionInstances.get(loaders[0]);
          if (map == null) {
            map = new HashMap<String, WeakReference<Object>>();
            loadedFunctionInstances.put(loaders[0], map);
          }
          map.put(functionClassName, new WeakReference<Object>(instance));
        } finally {
          wl.unlock();
        }

        return instance;
      } catch (Exception e) {
        final String errMsg = "Can't instantiate Function" + functionName + " of class " + functionClassName +
          " for exception " + e;
        BadParameterException bpe = new BadParameterException(errMsg);
        bpe.initCause(e);
        throw bpe;
      }
    }

    /**
     * Evaluation function.
     *
     * @param funcname The predicate name
     * @param requestHandle A session specific to the current evaluation
     * @param args An array of arguments available for this predicate
     * @param subject The client identity
     * @param roles The roles granted to the client identity
     * @param resource the resource being protected
     * @return A result of evaluation
     * @exception BadParameterException Argument contains bad parameter(s)
     * @exception MissingAttributeException A requested attribute is missing
     * @exception EvalFuncInnerException Exception thrown by the evaluation function
     * @exception ArmeRuntimeException Arme runtime error
     * @exception CredvarException Exception for credential variables
     */
    public DataType evaluate(String funcname, RequestHandle requestHandle, Object[] args, Subject subject, Map roles, Resource resource, ContextHandler contextHandler)
            throws BadParameterException, MissingAttributeException, EvalFuncInnerException, ArmeRuntimeException, CredvarException {

        if (LOGGER.isLoggable(Level.FINE) )
      LOGGER.fine("eval func name = " + funcname);

        Object evaluator = null;

        //handles lookup for custom evaluation predicates
        //first we try to find an installed evaluator to handle the name; if that fails, we try loading the custom function from the active policy
        AttributeElement ae;
        String scope = null;
        Class<? extends DataType> returnType = null;

        try {
            // Any failure here, including a null attribute element that fails on getValue with
            // NullPointerException, becomes ArmeRuntimeException.
            ae = requestHandle.getAttribute("sys_scope", false);
            Object obj = ae.getValue();
            // The value "-1" is treated the same as an absent scope, so no prefix is stripped.
            if(obj != null && !(obj.toString().equals("-1"))){
              scope = obj.toString();
            }
        } catch (Exception ex) {
            ArmeRuntimeException are =  new ArmeRuntimeException("Failed to retrieve scope information.");
            are.initCause(ex);
            throw are;
        }

        String scopeFreeName = funcname;

        // Drops the scope plus one separator character, one that cannot be part of a method name.
        // For example, scope "app1" and name "app1.f" give "f"; "app1f" and "app1" stay as they are.
        if (scope != null && funcname.startsWith(scope) && funcname.length() > scope.length()
                && !Character.isJavaIdentifierPart(funcname.charAt(scope.length()))) {
            //need to strip off the scope/version name prefix
            scopeFreeName = funcname.substring(scope.length() + 1);
        }

        if (LOGGER.isLoggable(Level.FINE) )
      LOGGER.fine("scope free eval func name = " + scopeFreeName);

        //look for built-ins
        evaluator = _evaluationfunctions.get(scopeFreeName);

        if (evaluator == null) {
            if (LOGGER.isLoggable(Level.FINE) )
        LOGGER.fine("trying to load custom evaluation function");
            //try loading custom evaluation function
            
            EvalSession session = (EvalSession)requestHandle;
            Policy activePolicy = session.getPolicy();
            // Only the scope-free name is searched in the policy, so "app1.f" and "f" resolve to
            // the same function entry.
            FunctionEntry function = activePolicy.getFunction(scopeFreeName);
            
            if (function != null) {
              String className = function.getFunctionClassName();
              returnType = function.getReturnType();
              // The instance comes from the weak cache, so repeated calls to the same custom
              // function reuse one object while it is still referenced.
              evaluator = loadInstanceofFunctionClass(function.getName(), className);
            } else{
              throw new ArmeRuntimeException("Failed to retrieve function " + scopeFreeName);
            }
         }

        //we have found the evaluator.  Go ahead and call the targeted predicate.
         if (evaluator != null) {
            Class evalClass = null;
            try {
                evalClass = evaluator.getClass();
                // getMethod finds only public methods, inherited ones included, with exactly this
                // signature. A custom class found through the policy is not checked against the
                // signature in advance, so a mismatch is first seen here as NoSuchMethodException.
                Method evalMethod = evalClass.getMethod(scopeFreeName, _evaluationFunctionSignature);
                
                Object[] params = new Object[6];
                params[0] = requestHandle;
                params[1] = args;
                params[2] = subject;
                params[3] = roles;
                params[4] = resource;
                params[5] = contextHandler;
                
                Object result = evalMethod.invoke(evaluator, params);
                // Methods declared to return primitive boolean reach this point boxed by
                // reflection, so both boolean and Boolean results become OpssBoolean.
                if (result instanceof Boolean) {
                    Boolean bool = (Boolean) result;
                    return new OpssBoolean(bool);
                } else if (result instanceof DataType) {
                    return (DataType) result;
                }
                // A null result also ends here, and its message shows "null" as the type.
                final String message = "return type error: " + (result == null ? null : result.getClass().getName());
                LOGGER.log(Level.SEVERE, "JPS-03180", message);
                throw new BadParameterException(message);
            } catch (NoSuchMethodException e) {
                final String message = "NoSuchMethodException while invoke " + funcname + " in class " + evalClass +
                  ". Exception:" + e.getMessage();
                LOGGER.log(Level.SEVERE, "JPS-03180", message);
                LOGGER.log(Level.SEVERE, "JPS-03164", e);
                BadParameterException bpe = new BadParameterException(message);
                bpe.initCause(e);
                throw bpe;
            } catch (IllegalArgumentException e) {
                final String message = "IllegalArgumentException while invoke " + funcname + " in class " + evalClass +
                  ". Exception:" + e.getMessage();
                LOGGER.log(Level.SEVERE, "JPS-03180", message);
                LOGGER.log(Level.SEVERE, "JPS-03164", e);
                BadParameterException bpe = new BadParameterException(message);
                bpe.initCause(e);
                throw bpe;
            } catch (InvocationTargetException e) {
                Throwable thr = e.getTargetException();
                // A missing attribute inside the function becomes CredvarException carrying the
                // attribute name, not EvalFuncInnerException, so callers can tell that a
                // credential variable was not available.
                if (thr instanceof MissingAttributeException) {
                    String attrName = ((MissingAttributeException) thr).getAttributeName();
                    final String message = "InvocationTargetException caused by missing attribute " + attrName + " in class " + evalClass;
                    LOGGER.log(Level.SEVERE, "JPS-03180", message);
                    LOGGER.log(Level.SEVERE, "JPS-03164", e);
                    throw new CredvarException("attribute not available for custom function " + evalClass, //$NON-NLS-1$
                            "cred var not available", attrName); //$NON-NLS-1$
                } else {
                    final String message = "InvocationTargetException while invoke " + funcname + " in class " + evalClass +
                      ". Exception:" + e;
                    if (LOGGER.isLoggable(Level.FINE) )
            LOGGER.fine(ArmeUtility.getStackTrace(e.getCause()));
                    // Other failures thrown by the function are passed on as
                    // EvalFuncInnerException holding the cause's stack trace text and the
                    // original, unstripped name.
                    throw new EvalFuncInnerException(ArmeUtility.getStackTrace(e.getCause()),funcname);
                }
            } catch (IllegalAccessException e) {
                final String message = "IllegalAccessException while invoke " + funcname + " in class " + evalClass +
                  ". Exception:" + e.getMessage();
                LOGGER.log(Level.SEVERE, "JPS-03180", message);
                LOGGER.log(Level.SEVERE, "JPS-03164", e);
                BadParameterException bpe = new BadParameterException(message);
                bpe.initCause(e);
                throw bpe;
            }
        }
        else {
          if (LOGGER.isLoggable(Level.FINE) )
        LOGGER.fine("no locally defined matching eval func found for " + funcname + " calling back to client");
          
          throw new ArmeRuntimeException(BUNDLE.getString("JPS-03261", new String[] {funcname}));
        }
    }

    private Object decode(String encoded) throws CredvarException {
        // Recursive decoder for one token. "0" yields null, and "2" yields the empty string. A
        // token starting with "3" is a list whose elements are split on "1" and decoded one by
        // one; anything else is a plain string written as two letters per character.
        if (encoded.equals(ENCODE_UNDEFINED)) {
            return null;
        } else if (encoded.startsWith(ENCODE_LIST_PREFIX)) {
            encoded = encoded.substring(ENCODE_LIST_PREFIX.length());
            StringTokenizer tok = new StringTokenizer(encoded, ENCODE_LIST_DELIM);
            List lval = new LinkedList();
            while (tok.hasMoreTokens()) {
                lval.add(decode(tok.nextToken()));
            }
            // The list is returned as a String[], so each element is expected to decode to a
            // String or null.
            String sarr[] = new String[lval.size()];
            return lval.toArray(sarr);
        } else if (encoded.equals(ENCODE_EMPTY_ARG)) {
            return ""; //empty
        }
        // Plain strings need an even length because each character takes two letters.
        if (encoded.length() % 2 != 0) {
           throw new CredvarException(encoded + Messages.getString("com.bea.security.providers.sl") + Messages.getString("com.bea.security.providers.authorization.asi.MasterEvaluationFunction.3"),"custom eval func not found"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        StringBuffer unencoded = new StringBuffer();
        for (int i = 0; i < encoded.length(); i = i + 2) {
            // Each letter holds four bits, counted from 'a'. For example, "gh" gives ('g'-'a')=6
            // as the high nibble and ('h'-'a')=7 as the low nibble, so 0x67, which is 'g'; letters
            // from 'a' to 'p' cover the values 0 to 15.
            char highEnc = (char) ((encoded.charAt(i) - ENCODE_BASE) << 4);
            char lowEnc = (char) ((encoded.charAt(i + 1) - ENCODE_BASE));
            char uenc = (char) (highEnc | lowEnc);
            unencoded.append(uenc);
        }
        return unencoded.toString();
    }

    /**
     * Decodes only the first "_"-separated token after the prefix, which is the function name, and
     * ignores any argument tokens. The prefix check comes first, so a null input is rejected with
     * CredvarException and does not throw NullPointerException.
     */
    public String getFunctionName(String encoded) throws CredvarException {
    String funcname = null;

        // A prefix with nothing after it, or only delimiters, has no token and gets the other
        // error message below.
        if (encoded != null && encoded.startsWith(Text.ASI_EVAL_FUNC_PREFIX)) {
            String buff = encoded.substring(Text.ASI_EVAL_FUNC_PREFIX.length());
            StringTokenizer tok = new StringTokenizer(buff, ENCODE_ARG_DELIM);
          if (tok.hasMoreTokens()) {
          funcname = (String) decode(tok.nextToken());
          return funcname;
            }
          else {
        throw new CredvarException(encoded + Messages.getString("com.bea.security.providers.sl") + Messages.getString("com.bea.security.providers.authorization.asi.MasterEvaluationFunction.5"),"custom eval func not found"); //$NON-NLS-1$ //$NON-NLS-2$
          }
          }
        else {
          throw new CredvarException(encoded + Messages.getString("com.bea.security.providers.sl") + Messages.getString("com.bea.security.providers.authorization.asi.MasterEvaluationFunction.4"),"custom eval func not found"); //$NON-NLS-1$ //$NON-NLS-2$
        }


    }

    /**
     * Same parsing as getFunctionName, but every token after the name is decoded and appended, in
     * order, to the caller's argsOutput list.
     */
    private String decodeEF(String encoded, List argsOutput) throws CredvarException {
        String funcname = null;

        if (encoded != null && encoded.startsWith(Text.ASI_EVAL_FUNC_PREFIX)) {
            String buff = encoded.substring(Text.ASI_EVAL_FUNC_PREFIX.length());
            StringTokenizer tok = new StringTokenizer(buff, ENCODE_ARG_DELIM);
            if (tok.hasMoreTokens()) {
                funcname = (String) decode(tok.nextToken());
                while (tok.hasMoreTokens()) {
                    // StringTokenizer skips empty tokens, so adjacent "_" delimiters drop nothing
                    // from the output; an empty argument has to be encoded as "2".
                    argsOutput.add(decode(tok.nextToken()));
                }
                return funcname;
            } else {
                throw new CredvarException(encoded + Messages.getString("com.bea.security.providers.sl") + Messages.getString("com.bea.security.providers.authorization.asi.MasterEvaluationFunction.5"),"custom eval func not found"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            throw new CredvarException(encoded + Messages.getString("com.bea.security.providers.sl") + Messages.getString("com.bea.security.providers.authorization.asi.MasterEvaluationFunction.4"),"custom eval func not found"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public boolean isEncodedEvalFunction(String attrName) {
        // Throws NullPointerException for a null name, unlike decodeEF, which checks for null
        // before the prefix.
        return (attrName.startsWith(Text.ASI_EVAL_FUNC_PREFIX));
    }

    /**
     * Evaluation function.
     *
     * @param encoded An encoding of the arguments to be passed to the evaluation predicate function
     * @param session A session specific to the current evaluation
     * @param subject The client identity
     * @return A result of evaluation
     * @exception CredvarException Exception for credential variables
     * @exception BadParameterException Argument contains bad parameter(s)
     * @exception MissingAttributeException A requested attribute is missing
     * @exception EvalFuncInnerException Exception thrown by the evaluation function
     * @exception ArmeRuntimeException Arme runtime error
     */
    public DataType evaluate(String encoded, RequestHandle session, Subject subject, Map roles, Resource resource, ContextHandler contextHandler)
            throws CredvarException, BadParameterException, MissingAttributeException, EvalFuncInnerException, ArmeRuntimeException {
        List argList = new LinkedList();
        String funcname = decodeEF(encoded, argList);
        // Decoded arguments arrive as Strings, String arrays or nulls in an Object[], in the order
        // they were encoded, and then follow the name-based path above.
        return evaluate(funcname, session, argList.toArray(), subject, roles, resource, contextHandler);
    }

    public Object[] getHandledFunctionNames() {
        // Lists only built-ins registered at construction; custom functions loaded from policies
        // are not included.
        return _evaluationfunctions.keySet().toArray();
    }

    public boolean isFunctionExist(String fname) {      
        return true;
    }

    /**
     * Calls shutdown on each initialized evaluator in installation order. An exception from one
     * stops the loop and propagates, so later functions are not shut down.
     */
    public void shutdown() {
        Iterator iShut = _universalShutdowns.iterator();
        while (iShut.hasNext()) {
            InitializationShutdownFunction shutFunc = (InitializationShutdownFunction) iShut.next();
            shutFunc.shutdown();
        }
    }

    private void installEvaluators(String[] evaluatorClassNames) throws BadParameterException {
        if (evaluatorClassNames == null) {
            return;
        }
        
        // Built-in evaluators always load through this class's own loader, unlike custom
        // functions, whose loader depends on the name prefix.
        ClassLoader[] loaders = new ClassLoader[2];
               
        loaders[0] = MasterEvaluationFunction.class.getClassLoader();
        loaders[1] = null;

        Config.ClassValidator classValidator=new Config.ClassValidator(loaders);

        for (int i = 0; i < evaluatorClassNames.length; i++) {
            // Entries starting with "#", after trimming, are skipped as comments.
            if (evaluatorClassNames[i].trim().startsWith("#")) {
                continue;
            }
            // Only the first whitespace-separated token is used as the class name; the rest of the
            // entry is ignored, and blank entries yield no token and are skipped.
            StringTokenizer tok = new StringTokenizer(evaluatorClassNames[i]);
            if (tok.hasMoreTokens()) {
                String className = tok.nextToken();
                Class funcC = null;
                Object func = null;

                // Called outside the try, so validation failures propagate as thrown and are not
                // wrapped or logged here.
                funcC = classValidator.validate(className);

                try {
                    if (LOGGER.isLoggable(Level.FINE) )
            LOGGER.fine("installing evaluation function of type " + funcC.getName());
                    
                    func = funcC.newInstance();
                    installEvaluator(func);
                } catch (Exception e) {
                    final String errMsg = Messages.getString("com.bea.security.providers.authorization.asi.MasterEvaluationFunction.2") + funcC.getName() + Messages.getString("com.bea.security.providers.authorization.asi.BasicSecurityProviderImpl.4") + e;
                    LOGGER.log(Level.SEVERE, "JPS-03180", errMsg);
                    BadParameterException bpe = new BadParameterException(errMsg);
                    bpe.initCause(e);
                    throw bpe;
                }
            }
        }
    }

    /**
     * Initializes the object if needed, then registers each of its public methods whose parameter
     * types match the signature exactly and whose return type is boolean or DataType. It registers
     * by method name, so a name already present, from this object or an earlier one, now maps to
     * this object.
     */
    void installEvaluator(Object func) throws BadParameterException {

        if (func instanceof InitializationShutdownFunction) {
            try {
                ((InitializationShutdownFunction) func).init(_mbeanAttributes);
                // Added only after init returns normally, so an evaluator whose init threw is
                // never shut down.
                _universalShutdowns.add(func);
            } catch (RuntimeException e) {
                final String errMsg = "InitializationShutdownFunction plugin reported RuntimeException.";
                LOGGER.log(Level.SEVERE, "JPS-03180", errMsg);
                LOGGER.log(Level.SEVERE, "JPS-03164", e);
                BadParameterException bpe = new BadParameterException(errMsg);
                bpe.initCause(e);
                throw bpe;
            }
        }

        Class evalClass = func.getClass();
        try {
            Method[] evalMethods = evalClass.getMethods();

            for (int i = 0; i < evalMethods.length; i++) {
                Class[] params = evalMethods[i].getParameterTypes();
                Class returnType = evalMethods[i].getReturnType();

                // The parameter types must be exactly the six-entry signature.
                boolean match = params.length == _evaluationFunctionSignature.length;
                for (int j = 0; match && j < params.length; j++) {
                    if (!params[j].equals(_evaluationFunctionSignature[j])) {
                        match = false;
                        break;
                    }
                }

                // Methods returning Boolean, or a subtype of DataType, are not registered because
                // the test uses equals rather than assignability.
                if (match && (returnType.equals(boolean.class) || returnType.equals(DataType.class))) {
                    _evaluationfunctions.put(evalMethods[i].getName(), func);
                    if (LOGGER.isLoggable(Level.FINE) )
            LOGGER.fine("register evaluation function: " + evalMethods[i].getName());
                }
            }
        } catch (SecurityException e) {
            final String errMsg = "caught SecurityException while install evaluation function of type " + evalClass.getName();
            LOGGER.log(Level.SEVERE, "JPS-03180", errMsg);
            LOGGER.log(Level.SEVERE, "JPS-03164", e);
            BadParameterException bpe = new BadParameterException(errMsg);
            bpe.initCause(e);
            throw bpe;
        }
    }
    private CallBackEvalFunction callBack;
    /**
     * Registered method name mapped to the evaluator instance owning it; filled only during
     * construction and read by evaluate.
     */
    private Map _evaluationfunctions = new HashMap(); //name to evaluation function instance
    private Map _mbeanAttributes;
    /**
     * InitializationShutdownFunction instances whose init succeeded, in the order they were
     * installed.
     */
    private List _universalShutdowns; //initialized functions to shut down
    private Class _evaluationFunctionSignature[];
    /**
     * Encoding constants used by decode and decodeEF. ENCODE_BASE is the letter that stands for
     * nibble value zero.
     */
    private static char ENCODE_BASE = 'a';
    private static String ENCODE_ARG_DELIM = "_";
    private static String ENCODE_UNDEFINED = "0";
    private static String ENCODE_LIST_DELIM = "1";
    private static String ENCODE_EMPTY_ARG = "2";
    private static String ENCODE_LIST_PREFIX = "3";
    private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, MasterEvaluationFunction.class);
}
