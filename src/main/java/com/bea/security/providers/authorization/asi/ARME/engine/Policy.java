/*
 * Keeps one in-memory authorization policy per application name in a static cache guarded by a
 * read/write lock pair, and evicts an entry when a policy-store change event names that
 * application. The rules in policyRulesArrayList are distributed by hashRules into lookup maps
 * keyed by RuleHead triples, split by grant, deny and delegate effect, plus a
 * resource-to-privilege map. Credential variable values are type checked against declarations
 * fetched through the application's extensions manager and the enum values in the symbol table.
 * print writes the object tree, application names, declarations and rules to four files in one
 * directory, each through the same Cipher.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.Index;
import com.bea.security.providers.authorization.asi.ARME.common.RuleHead;
import com.bea.security.providers.authorization.asi.ARME.evaluator.PolicyRule;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.CredvarException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotFoundException;
import com.bea.security.quark.ConstDeclaration;
import com.bea.security.quark.CredDeclaration;
import com.bea.security.quark.Declaration;
import com.bea.security.quark.EnumDeclaration;
import com.bea.security.quark.SymbolTable;
import com.bea.security.quark.Value;
import com.jalrazo.BadParameterException;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import oracle.security.jps.JpsException;
import oracle.security.jps.az.common.info.FunctionEntry;
import oracle.security.jps.az.common.util.JpsLock;
import oracle.security.jps.az.common.util.JpsLockFactory;
import oracle.security.jps.az.common.util.JpsLockType;
import oracle.security.jps.az.runtime.entitymanager.ExtensionsManager;
import oracle.security.jps.az.runtime.listener.AppUpdateListener;
import oracle.security.jps.az.runtime.listener.AppUpdateListenerRegistry;
import oracle.security.jps.az.runtime.policy.ApplicationPolicy;
import oracle.security.jps.internal.common.event.PolicyStoreChangeEvent;
import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.jps.service.JpsEvent;
import oracle.security.jps.service.JpsEventListener;
import oracle.security.oes.holders.BooleanHolder;
import oracle.security.oes.holders.LongHolder;

public class Policy {
    private static final Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER, Policy.class);
    /**
     * Returned by index() and handed to the object tree at the end of hashRules, after every rule
     * has run setIndex.
     */
    private Index policyIndex = new Index();
    /**
     * These paths stay null until print calls setDirectory, which rebuilds all of them from the
     * given directory.
     */
    private StringBuffer directory;
    private StringBuffer appFile;
    private StringBuffer declFile;
    private StringBuffer ruleFile;
    private StringBuffer objFile;
    private long        policyId;
    private ObjectTree  objectTree = new ObjectTree();
    /**
     * Names added by addApplication in call order, with duplicates kept; print writes them one per
     * line after a count.
     */
    private ArrayList   applicationsList = new ArrayList<String>();
    /**
     * Source list for hashRules, deleteRule and print; hashRules reads it in list order.
     */
    private ArrayList   policyRulesArrayList = new ArrayList<PolicyRule>();
    /**
     * Grant rules keyed by (action, resource, subject); each value list holds every rule sharing
     * that key, in the order hashRules met them.
     */
    private HashMap     grantAAOSHash = new HashMap<RuleHead, ArrayList<PolicyRule>>(); // Action to rules HM
    private HashMap     denyAAOSHash = new HashMap<RuleHead, ArrayList<PolicyRule>>();
    /**
     * Only grant rules whose action type is "role", keyed by (resource, subject, 0).
     */
    private HashMap     grantROSHash = new HashMap<RuleHead, ArrayList<PolicyRule>>(); // Role to rules HM
    private HashMap     denyROSHash = new HashMap<RuleHead, ArrayList<PolicyRule>>();
    /**
     * Delegate rules with a "role" action type go here keyed by (resource, subject, 0) and also
     * into delegateRAOSHash keyed by the full (action, resource, subject) triple.
     */
    private HashMap     delegateROSHash = new HashMap<RuleHead, ArrayList<PolicyRule>>(); // Delegate role rule HM
    private HashMap     delegateRAOSHash = new HashMap<RuleHead, ArrayList<PolicyRule>>(); // Delegate roles action
    /**
     * Delegate rules whose action type is not "role", keyed by (action, resource, subject).
     */
    private HashMap     delegetePAOSHash = new HashMap<RuleHead, ArrayList<PolicyRule>>();
    /**
     * Grant rules whose subject type is "rolesubject", keyed by (action, resource, 0), so the
     * subject is left out of the lookup.
     */
    private HashMap     RPOHash = new HashMap<RuleHead, ArrayList<PolicyRule>>(); // Role to process object
    // map resource to its privilege set
    private HashMap     resourcePrivilegeHash = new HashMap<Integer, Set<Integer>>();

    /**
     * Taken once in the constructor; enum checks, declaration printing, constUpdate and
     * deleteDeclaration all go through this instance.
     */
    private final SymbolTable symTab;
    private final String applicationName;

    /**
     * Shared by all threads and keyed by ApplicationPolicy.getName(); each read or change happens
     * while holding the matching entry of policyMapLock.
     */
    private static final Map<String, Policy> policyMap =
        new HashMap<String, Policy>();
    /**
     * Indexed by JpsLockType ordinal: the READ entry guards lookups in getPolicy, and the WRITE
     * entry guards insertion and eviction.
     */
    private static JpsLock[] policyMapLock = 
        JpsLockFactory.getReadAndWriteLocks("policyMap");

  /**
   * One listener serves every application, so eviction works by name rather than through a Policy
   * instance.
   */
  private static final EventListener listener = new EventListener();

  static {
    // Runs once at class initialization, so change events can evict cache entries before any
    // Policy has been built.
    AppUpdateListenerRegistry.registerListener(listener);
  }

  /**
   * Exposes the same instance so callers can also register it as a JpsEventListener.
   */
  public static final JpsEventListener getListener() {
    return listener;
  }

    // constructor
  private Policy(ApplicationPolicy appPolicy) 
      throws BadParameterException, ArmeRuntimeException
  {
      // The name and symbol table are fixed here, whereas getFunction and typeCheckCredVariable
      // look up the current ApplicationPolicy through ARME on every call.
      applicationName = appPolicy.getName();
      ExtensionsManager extensionMgr = appPolicy.getRuntimeExtensionsManager();
      symTab = extensionMgr.getSymbolTable();
  }

  /**
   * Double-checked lookup: a read-locked probe, then construction with no lock held, then a
   * recheck under the write lock. If two threads miss together, both build a Policy, but only the
   * first stored is kept and returned to both, so all callers for one name share one instance
   * until refreshApplicationPolicy evicts it.
   */
  public static Policy getPolicy(ApplicationPolicy applicationPolicy) 
      throws BadParameterException, ArmeRuntimeException
  {
    // if policyobjet has already been created, return that, 	
      JpsLock readLock = policyMapLock[JpsLockType.READ.ordinal()];
      readLock.lock();
    try {
      Policy appPolicy = (Policy) policyMap.get(applicationPolicy.getName());
      if (appPolicy != null) {
        return appPolicy;
      }
    } finally {
      readLock.unlock();
    }
    	
    // if not, create one
    Policy appPolicy = new Policy(applicationPolicy);
        
    // put in the list, recheck the map when holding the write lock
    JpsLock writeLock = policyMapLock[JpsLockType.WRITE.ordinal()];
    writeLock.lock();
    try {
      // This recheck is what keeps a concurrent insert from being overwritten by a second
      // instance.
      Policy p = (Policy) policyMap.get(applicationPolicy.getName());
      if (p == null) {
        policyMap.put(applicationPolicy.getName(), appPolicy);
      } else
        appPolicy = p;
    } finally {
      writeLock.unlock();
    }
    return appPolicy;
  }

    /**
     * Resolves the function through the application's current extensions manager;
     * NotFoundException becomes an ArmeRuntimeException carrying only the message, without the
     * cause.
     */
    public FunctionEntry getFunction(String functionName) throws ArmeRuntimeException
  {
    try {
      ApplicationPolicy appPolicyInternal =
        ARME.getInstance().getApplicationPolicyInternal(applicationName);
      ExtensionsManager extensionManager =
        appPolicyInternal.getRuntimeExtensionsManager();
            FunctionEntry function = extensionManager.getFunction(functionName);
            return function;
    } catch (NotFoundException e) {
      throw new ArmeRuntimeException(e.getMessage());
    }
  }

    
    // getter
    public long getPolicyId(){
        return policyId;
    }
    
    public SymbolTable getSymTab() {
        return symTab;
    }

/**
 * Checks that name refers to a credential declaration and that value suits its declared type. Only
 * the enum branch writes the holders, so for other types isEnum and enumValue keep whatever the
 * caller put in them. For example, with a credential of enum type E and value "x", the lookup
 * finds the enum that owns "x"; if that is E, isEnum becomes true and enumValue gets x's numeric
 * value, and if it is another enum, a CredvarException follows.
 */
public void typeCheckCredVariable(String name, String value, 
            BooleanHolder isEnum, LongHolder enumValue)
        throws BadParameterException, CredvarException, ArmeRuntimeException
    {
    	// A null, empty or blank name is rejected before any lookup.
    	if (name == null || name.trim().equals(""))
    		throw new BadParameterException("name parameter is null");
    	Declaration decl=null;
    	try{
        ApplicationPolicy appPolicyInternal =
          ARME.getInstance().getApplicationPolicyInternal(applicationName);
        ExtensionsManager extensionManager =
          appPolicyInternal.getRuntimeExtensionsManager();
        // The declaration is looked up by name on each call, so changes made through the
        // extensions manager are seen at once.
        decl = extensionManager.getDeclaration(name);
    	}catch(NotFoundException e) {
    		ArmeRuntimeException are = new ArmeRuntimeException(e.getMessage());
    		are.initCause(e);
    		throw are;
    	}
    	if (decl == null){
    		throw new CredvarException(name, "cred var undefined");
    	}
    	// kind 1: credential variable declaration
    	if (decl.getDeclKind() != 1)
    		throw new CredvarException("invalid name for credential variable", 
    								"cred var invalid name");
    	// This cast holds because kind 1 has just been checked.
    	int cvtype = ((CredDeclaration) decl).getType();

    	// type 15: enum
    	if (cvtype == 15) {
    		if (value == null) {
    			 String  exceptionContent = "credvar " + name + " value is null";
    			 throw new CredvarException(exceptionContent, "cred var invalid value");
    		}
    		// The enum is found by the value's name across the whole symbol table, so the next
    		// check must confirm it is the credential's own enum.
    		EnumDeclaration enumDeclaration = symTab.lookupEnumValueName(value);
    		if (enumDeclaration == null) {
    		    String  exceptionContent = "invalid value " + value + " for credvar " + name;
    			throw new CredvarException(exceptionContent, 
                "cred var invalid value");
            }
    		if (!(((CredDeclaration) decl).getEnumName().equals(enumDeclaration.getName())))
			  {
                LOGGER.fine("enum value declObj for value "+ value+ " obj: "+ enumDeclaration.getName());
                LOGGER.fine("enum name declObj for name "+ name+ " obj: "+ decl.getName());
				String  exceptionContent = "invalid value " + value + " for credvar " + name;
				throw new CredvarException(exceptionContent, 
                    "cred var invalid value");
			  }
			isEnum.value = true;
			enumValue.value = enumDeclaration.getEnumValueNumericValue(value);
		} else if ((cvtype == 11) || (cvtype == 19)) {
		    // string and other need no check
		} else if (cvtype == 18) {
    		// boolean
    		try {
    			Boolean.valueOf(value);
    		} catch(Exception e) {
    			 String  exceptionContent = "credential variable " + name + " has invalid value "
					+ value+e.getMessage();
    			 throw new CredvarException(exceptionContent, 
                "cred var invalid value");
    		}
    	} else if (cvtype == 10) {
    		// integer
    		try {
    			// Integer.valueOf needs a decimal int, so "12a", "3000000000" and a null value all
    			// throw NumberFormatException and are reported as an invalid value.
    			Integer.valueOf(value);
    		} catch (NumberFormatException e) {
    			 String  exceptionContent = "credential variable " + name + " has invalid value "
					+ value + e.getMessage();
    			 throw new CredvarException(exceptionContent, 
                "cred var invalid value");
    		}
        } else if ((cvtype == 12) || 
        (cvtype == 13) || 
        (cvtype == 14) || 
        (cvtype == 16)) {
            // date, time, ip and range need no check
		} else {
			 // Any type code outside the ones handled above is rejected.
			 String exceptionContent = "unexcepted credvar type value " + cvtype+
			 ", credvar name=" + name;
			 throw new CredvarException(exceptionContent, 
            "cred var undefined");
		}
	}
	
	// index
	public Index index(){
		return policyIndex;
	}

    /**
     * Returns true whether or not a declaration with that name was present.
     */
    public boolean deleteDeclaration(String strName){
        symTab.remove(strName);
        return true;
    }
	
	// delete rule with ID
    public boolean deleteRule(long ruleId){
        PolicyRule targetPolicyRule = new PolicyRule();
        for(int i=0; i<policyRulesArrayList.size(); i++){
            targetPolicyRule = (PolicyRule)policyRulesArrayList.get(i);
            if(targetPolicyRule.id() == ruleId){
                policyRulesArrayList.remove(i);
                return true;
            }
        }
        return false;
    }
    
    // to add the rules
    public void hashRules() throws BadParameterException, ArmeRuntimeException
    {
        Iterator itOfPolicyRuleArrayList = policyRulesArrayList.iterator();
        while(true == itOfPolicyRuleArrayList.hasNext()){
            PolicyRule policyRule = (PolicyRule)itOfPolicyRuleArrayList.next();
            // Runs before the rule's integers are read for the keys below.
            policyRule.setIndex();

            if (LOGGER.isLoggable(Level.FINE))
              LOGGER.fine("Add policy: " + policyRule.toString());

            /////////////////////////////////////////////////////////////////////
            /* Set insert rules into new hashtable */
            // for grant rules
            if(policyRule.effect().equals("grant")){
                // grantAAOSHash, HashMap:action, HashMap:subject,
                // ArrayList:Rule
                RuleHead ruleHeadAll = new RuleHead();
                ruleHeadAll.one = policyRule.actionInteger();
                ruleHeadAll.two = policyRule.resourceInteger();
                ruleHeadAll.three = policyRule.subjectInteger();
                if (LOGGER.isLoggable(Level.FINE))
                  LOGGER.fine("Add rule head to grantAAOSHash: " +
                    ruleHeadAll.one + " " +
                    ruleHeadAll.two + " " +
                    ruleHeadAll.three);
                addToHash(policyRule, ruleHeadAll, grantAAOSHash);
                // grantROSHash, HashMap:ttype, HashMap:subject,
                // ArrayList:Rule
                if (policyRule.actionType().equals("role")) {
                    RuleHead ruleHeadRole = new RuleHead();
                    ruleHeadRole.one = policyRule.resourceInteger();
                    ruleHeadRole.two = policyRule.subjectInteger();
                    ruleHeadRole.three = 0;
                    if (LOGGER.isLoggable(Level.FINE))
                      LOGGER.fine("Add rule head to grantROSHash: " +
                        ruleHeadRole.one + " " +
                        ruleHeadRole.two + " " +
                        ruleHeadRole.three);
                    addToHash(policyRule, ruleHeadRole, grantROSHash);
                }
                
                // For RPO hash
                if (policyRule.subjectType().equals("rolesubject")) {
                    RuleHead ruleHeadRoleSubject = new RuleHead();
                    ruleHeadRoleSubject.one = policyRule.actionInteger();
                    ruleHeadRoleSubject.two = policyRule.resourceInteger();
                    ruleHeadRoleSubject.three = 0;
                    if (LOGGER.isLoggable(Level.FINE))
                      LOGGER.fine("Add rule head to RPOHash: " +
                        ruleHeadRoleSubject.one + " " +
                        ruleHeadRoleSubject.two + " " +
                        ruleHeadRoleSubject.three);
                    addToHash(policyRule, ruleHeadRoleSubject, RPOHash);
                }
            }
            // for deny rules
            else if(policyRule.effect().equals("deny")) {
                // Deny rules have no RPOHash entry; only the full triple and, for role actions,
                // the (resource, subject, 0) key are filed.
                RuleHead ruleHeadDeny = new RuleHead();
                ruleHeadDeny.one = policyRule.actionInteger();
                ruleHeadDeny.two = policyRule.resourceInteger();
                ruleHeadDeny.three = policyRule.subjectInteger();
                if (LOGGER.isLoggable(Level.FINE))
                  LOGGER.fine("Add rule head to denyAAOSHash: " +
                    ruleHeadDeny.one + " " +
                    ruleHeadDeny.two + " " +
                    ruleHeadDeny.three);
                addToHash(policyRule, ruleHeadDeny, denyAAOSHash);
                if (policyRule.actionType().equals("role")) {
                    RuleHead ruleHeadDenyRole = new RuleHead();
                    ruleHeadDenyRole.one = policyRule.resourceInteger();
                    ruleHeadDenyRole.two = policyRule.subjectInteger();
                    ruleHeadDenyRole.three = 0;
                    if (LOGGER.isLoggable(Level.FINE))
                      LOGGER.fine("Add rule head to denyROSHash: " +
                        ruleHeadDenyRole.one + " " +
                        ruleHeadDenyRole.two + " " +
                        ruleHeadDenyRole.three);
                    addToHash (policyRule, ruleHeadDenyRole, denyROSHash);
                }
            }
            else if(policyRule.effect().equals("delegate")){
                // delegateROSHash, HashMap:ttype, HashMap:subject,
                // ArrayList:Rule
                if (false == ARME.getInstance().groupPluginInstalled)
                    throw(new BadParameterException(
                                "Can not use delegation rules without group connector"));
                if (policyRule.actionType().equals("role")) {
                    RuleHead ruleHeadDelegate = new RuleHead();
                    ruleHeadDelegate.one = policyRule.resourceInteger();
                    ruleHeadDelegate.two = policyRule.subjectInteger();
                    ruleHeadDelegate.three = 0;
                    if (LOGGER.isLoggable(Level.FINE))
                      LOGGER.fine("Add rule head to delegateROSHash: " +
                        ruleHeadDelegate.one + " " +
                        ruleHeadDelegate.two + " " +
                        ruleHeadDelegate.three);
                    addToHash(policyRule, ruleHeadDelegate, delegateROSHash);
                    
                    RuleHead ruleHead = new RuleHead();
                    ruleHead.one = policyRule.actionInteger();
                    ruleHead.two = policyRule.resourceInteger();
                    ruleHead.three = policyRule.subjectInteger();
                    if (LOGGER.isLoggable(Level.FINE))
                      LOGGER.fine("Add rule head to delegateRAOSHash: " +
                        ruleHead.one + " " +
                        ruleHead.two + " " +
                        ruleHead.three);
                    addToHash(policyRule, ruleHead, delegateRAOSHash);                
                } else {
                    RuleHead ruleHead = new RuleHead();
                    ruleHead.one = policyRule.actionInteger();
                    ruleHead.two = policyRule.resourceInteger();
                    ruleHead.three = policyRule.subjectInteger();
                    if (LOGGER.isLoggable(Level.FINE))
                      LOGGER.fine("Add rule head to delegetePAOSHash: " +
                        ruleHead.one + " " +
                        ruleHead.two + " " +
                        ruleHead.three);
                    addToHash(policyRule, ruleHead, delegetePAOSHash);
                }
            }
            
            // Update the resource:privilege mapping
            if (policyRule.actionType().equals("privilege")) {
                Integer privilege = policyRule.actionInteger();
                Integer resource = policyRule.resourceInteger();
                Set privSet = (Set) resourcePrivilegeHash.get(resource);
                if (privSet == null) {
                    privSet = new HashSet<Integer>();
                    resourcePrivilegeHash.put(resource, privSet);
                }
                privSet.add(privilege);
            }
        }
        
        // now pass the index down to the object tree
        objectTree.setIndexForObjects(policyIndex);
        
   }
    
   /**
    * Returns the union of privilege sets for the given resources in a fresh set, so callers can
    * change it without touching resourcePrivilegeHash. Resources with no entry are skipped, an
    * empty list gives an empty set, and elements must be Integer or the cast throws. Example: with
    * 7 -> {3,4} and 8 -> {4,6}, the list [7,8,9] gives {3,4,6}.
    */
   public Set getPrivilegesByResource(List resources) {
       Set privileges = new HashSet<Integer>();
       Iterator ite = resources.iterator();
       while(ite.hasNext()) {
           Integer res = (Integer) ite.next();
           Set privSet = (Set)(resourcePrivilegeHash.get(res));
           if (privSet != null) {
               privileges.addAll(privSet);
           }
       }
       
       return privileges;
   }

        /**
         * Appends the rule to the list already stored under an equal RuleHead, or stores a new
         * one-element list, so each list keeps insertion order.
         */
        private void  addToHash(PolicyRule policyRule, RuleHead ruleHead,
                HashMap hashMap) throws ArmeRuntimeException
        {
            ArrayList value = (ArrayList)hashMap.get(ruleHead);
            if( value != null ){
                // RuleHead already exist
                // Insert into ArrayList
                value.add(policyRule);
            }
            else{
                // RuleHead does not exist
                // Add new RuleHead
                ArrayList rv = new ArrayList();
                rv.add(policyRule);
                hashMap.put(ruleHead, rv);
                if(hashMap.get(ruleHead) == null){
                  throw(new ArmeRuntimeException(
                                "Failed to insert rule into hash"));
                }
            }
        }

        // print
    public void print(String strDirectory, Cipher outputCipher)
     throws ArmeRuntimeException
    {
        // Must come first, because every file path below is rebuilt from strDirectory. Files are
        // written in order: objects, applications, declarations, rules. On an IOException the
        // error is logged and rethrown, and files already finished stay on disk.
        setDirectory(strDirectory);
        FileOutputStream ostream = null;
        try {
          // The object tree writes its own file with the same cipher before any other file is
          // opened.
          objectTree.storeState(objFile.toString(), outputCipher);

          // open the file and create the encrypting output stream
          ostream = new FileOutputStream(appFile.toString());
          // The same outputCipher encrypts every file; closing a CipherOutputStream finishes the
          // cipher, which resets it to its initialized state so the next file can reuse it.
          CipherOutputStream costream = 
              new CipherOutputStream(ostream, outputCipher);
          BufferedWriter bufWriter = 
              new BufferedWriter (new OutputStreamWriter(costream, "UTF-8"));
          saveAppDataIntoLocal(bufWriter, applicationsList);
          // Closing the writer chain flushes the buffer and finalizes the cipher; it has to happen
          // before the next file reuses outputCipher.
          bufWriter.close();
        
          // open the file and create the encrypting output stream
          ostream = new FileOutputStream(declFile.toString());
          costream = new CipherOutputStream(ostream, outputCipher);
          OutputStreamWriter outputStreamWriter = new OutputStreamWriter(costream, "UTF-8");
          printDeclarations(outputStreamWriter);
          // Closing here also finalizes encryption of the declarations file, since
          // printDeclarations only flushes.
          outputStreamWriter.close();


          // open the file and create the encrypting output stream
          ostream = new FileOutputStream(ruleFile.toString());
          costream = new CipherOutputStream(ostream, outputCipher);
          OutputStreamWriter writer = new OutputStreamWriter(costream, "UTF-8");
          saveRulesDataIntoLocal(writer, policyRulesArrayList);
          writer.close();
        }
        catch (IOException ioe) {
          String messages = "can not save data files: " + ioe;
          LOGGER.log(Level.SEVERE, "JPS-03164", messages);
          throw new ArmeRuntimeException(messages);
        }
        finally {
          // ostream has been reassigned for each file, so only the last one opened is closed here;
          // the earlier ones were closed through their writers.
          if(ostream != null)
            try {
              ostream.close();
        }
          catch (IOException ioe) {
              LOGGER.log(Level.SEVERE, "JPS-03210", ioe.toString());
        }
    } 
    }

     /**
      * Writes one line per declaration, in symbol-table order, as "id: " plus a kind-specific
      * body, for example "enum E = (a,b);" or "enum E;" when the enum has no value names. A
      * credential whose type code is not listed gets "cred N: ;". It flushes after each line but
      * leaves closing the stream to the caller.
      */
     private void printDeclarations(OutputStreamWriter output) throws IOException {
        ArrayList decls = symTab.getAllDeclarations();
        BufferedWriter out = new BufferedWriter(output);
        for (int i = 0; i < decls.size(); i++) {
            Declaration decl = (Declaration) decls.get(i);
            out.write(decl.getDeclId() + ": ");
            int kind = decl.getDeclKind();
            // kinds: 0 const, 1 cred, 2 enum, 3 eval
            switch (kind) {
            case 3:
                out.write("eval " + decl.getName() + ";");
                break;
            case 0:
                out.write("const " + decl.getName() + " = ");
                ConstDeclaration constDecl = (ConstDeclaration) decl;
                Value constValue = constDecl.getValue();
                if (constValue != null) {
                    // we always need to surround the value for the const in the quotes
                    constValue.setUseQuotes(true);
                    out.write(constValue.toString() + ";");
                    constValue.setUseQuotes(false);
                }
                break;
            case 1:
                out.write("cred " + decl.getName() + ": ");
                CredDeclaration credDecl = (CredDeclaration) decl;
                int type = credDecl.getType();
                credDecl.getValue();
                switch (type) {
                case 10:
                    out.write("integer");
                    break;
                case 11:
                    out.write("string");
                    break;
                case 12:
                    out.write("date");
                    break;
                case 13:
                    out.write("time");
                    break;
                case 14:
                    out.write("ip");
                    break;
                case 15:
                    out.write(credDecl.getEnumName());
                    break;
                case 16:
                    // A range type is written as its bounds joined by "..", in place of a type
                    // name.
                    out.write(credDecl.getRange().getLowValue().toString()
                            + ".." + credDecl.getRange().getHighValue().toString());
                    break;
                case 18:
                    out.write("boolean");
                    break;
                case 19:
                    out.write("other");
                    break;
                }
                out.write(";");
                break;
            case 2:
                EnumDeclaration enumDecl = (EnumDeclaration) decl;
                ArrayList names = enumDecl.getEnumValueNames();
                if (names.isEmpty() == false) {
                    out.write("enum " + enumDecl.getName() + " = " + "(");

                    // The first name is written without a leading comma, which lets the loop
                    // prefix each later name with one.
                    out.write(names.get(0).toString());
                    for (int j = 1; j < names.size(); j++) {                       
                        out.write("," + names.get(j));                     
                    }
                    out.write(");");
                }
                else {
                    out.write("enum " + enumDecl.getName() + ";");

                }
                break;
            }
            out.newLine();
            out.flush();


        }       
    }
    
    /**
     * Writes the count, a space and a newline, then one name per line; two applications A and B
     * give "2 ", "A", "B" on three lines. The caller closes the writer.
     */
    private void saveAppDataIntoLocal(BufferedWriter bufWriter, ArrayList arrayList) throws IOException {
            bufWriter.write((new Integer(arrayList.size())).toString());
            bufWriter.write(" ");
            bufWriter.newLine();

            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                bufWriter.write((String) it.next());
                bufWriter.newLine();
            }
    }
    
    /**
     * Writes the rule count header, then lets each PolicyRule write itself to the underlying
     * writer.
     */
    private void saveRulesDataIntoLocal(OutputStreamWriter writer, ArrayList arrayList) throws IOException {
            BufferedWriter bufWriter = new BufferedWriter(writer);
            bufWriter.write((new Integer(arrayList.size())).toString());
            bufWriter.write(" ");
            bufWriter.newLine();
            // The header sits in the BufferedWriter, while the rules bypass it, so this flush
            // keeps the count ahead of the rule text.
            bufWriter.flush();
            
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                PolicyRule policyRule = (PolicyRule)it.next();
                policyRule.write(writer);
            }
            // Pushes the rule text on to the cipher stream; the caller then closes the writer to
            // finish encryption.
            writer.flush();
    }
    // add an application
    public void addApplication(String strApplication) {
        applicationsList.add(strApplication);
    }   

    // used by print
    private void setDirectory(String strDirectory){

        // Each path joins the directory and a fixed file name with "/", so "/tmp/p" gives
        // "/tmp/p/rules.data" and the other three alike.
        directory = new StringBuffer(strDirectory);
        StringBuffer sl = new StringBuffer(strDirectory);
        sl.append("/");
        
        appFile = new StringBuffer(sl.toString());
        appFile.append("applications.data");

        declFile = new StringBuffer(sl.toString());
        declFile.append("declarations.data");
        
        ruleFile = new StringBuffer(sl.toString());
        ruleFile.append("rules.data");
        
        objFile = new StringBuffer(sl.toString());
        objFile.append("objects.data");
    }

    // getter
    public ArrayList getApplications(){
        // Returns the live list, so changes a caller makes show up in what print writes next.
        return applicationsList;
    }

    /**
     * Accepts exactly one statement, and only a const declaration; it then copies that value into
     * the symbol-table const with the same name. An empty list, more than one statement or a
     * non-const kind returns false with nothing changed.
     */
    public boolean constUpdate(ArrayList statements){
        if (statements.isEmpty() == true || statements.size() > 1) {
            return false;
        }

        Declaration decl = (Declaration)statements.get(0);
        // only const declarations (kind 0) can be updated
        if (decl.getDeclKind() != 0) {
            return false;
        }

        // The cast needs the name to be declared as a const in symTab.
        ConstDeclaration constDecl = (ConstDeclaration)symTab.lookup(decl.getName());
        constDecl.setValue(((ConstDeclaration)decl).getValue());
        return true;
    }


    /**
     * Returns the same tree that hashRules indexes and print stores.
     */
    public ObjectTree objects()
    {
        return objectTree;
    }

  /**
   * Handles both listener interfaces by evicting the named application's Policy from the shared
   * cache, so the next getPolicy builds a fresh one; instances callers already hold are not
   * changed.
   */
  public static class EventListener implements AppUpdateListener,
      JpsEventListener 
  {
      /**
       * Package-private; the single instance is the static field above.
       */
      EventListener() {}

      @Override
      public void handle(JpsEvent event) throws JpsException
    {
      // Only a PolicyStoreChangeEvent that carries an application name causes an eviction; any
      // other event is just logged at FINE.
      if (event instanceof PolicyStoreChangeEvent) {
        String appName = ((PolicyStoreChangeEvent) event).getAppName();
        if (appName != null) {
          refreshApplicationPolicy(appName);
          if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, EventListener.class.getName(), "handle",
                "Event: {0}, Refreshed ApplicationName: {1}",
                new Object[]{event, appName});
        }
      } else if (LOGGER.isLoggable(Level.FINE))
        LOGGER.logp(Level.FINE, EventListener.class.getName(), "handle",
            "Event: {0}, Ignored", new Object[]{event});
    }

    @Override
      public void refreshApplicationPolicy(String applicationName) {
      // Takes the write lock so eviction cannot interleave with getPolicy's recheck and insert;
      // removing a name that is not cached does nothing.
      JpsLock writeLock = policyMapLock[JpsLockType.WRITE.ordinal()];
      writeLock.lock();
      try {
        policyMap.remove(applicationName);
      } finally {
        writeLock.unlock();
      }
    }
    
    }

}
