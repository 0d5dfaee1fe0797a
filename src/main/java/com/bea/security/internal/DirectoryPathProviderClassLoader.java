package com.bea.security.internal;

import com.bea.security.utils.Messages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Class loader that searches a list of registered jar files for classes and resources, either
 * after or before its parent, as set by the "provider.isolate" system property.
 */
public class DirectoryPathProviderClassLoader extends SecureClassLoader
{
    private static Logger LOGGER = Logger.getLogger(DirectoryPathProviderClassLoader.class);
	//Store non-system jars that need to be searched for classes
	private Vector jarFiles = new Vector();
	/**
	 * Each jar is opened on its first lookup and reused afterwards, so it is not reopened for
	 * every class or resource; keys are the File objects held in jarFiles.
	 */
	private WeakHashMap jarObjects = new WeakHashMap();//Cache of opened jar files
    
	/**
	 * false: the parent is tried first; true: the registered jars are tried before the parent.
	 */
	private boolean isolationmode = false; 
	
	/**
	 * Constructor with no args
	 * 
	 * Defaults parent classloader to system class loader
	 *
	 */
	public DirectoryPathProviderClassLoader()
	{
		
		String flag = System.getProperty("provider.isolate");
		if (flag != null){
		logMessage("Provider Isolation Mode: " + flag) ;
		
			// Only "true", in any letter case, turns isolation on; any other non-null value leaves
			// it off.
			Boolean bFlag = new Boolean(flag) ;
			isolationmode = bFlag.booleanValue() ;
		} else {
		    logMessage ("Provider Isolation Mode: " + (new Boolean(this.isolationmode)).toString()) ;
		}
				
	}
	
	/**
	 * Constructor that sets the parent class loader
	 * 
	 * @param parent
	 */
	public DirectoryPathProviderClassLoader(ClassLoader parent)
	{
		super(parent);
		String flag = System.getProperty("provider.isolate");
		if (flag != null){
		logMessage("Provider Isolation Mode: " + flag) ;
		
			Boolean bFlag = new Boolean(flag) ;
			isolationmode = bFlag.booleanValue() ;
		} else {
		    logMessage ("Provider Isolation Mode: " + (new Boolean(this.isolationmode)).toString()) ;
		}
		
	}

    /**
     * Array order is search order: the first jar holding a class or resource wins.
     */
    public DirectoryPathProviderClassLoader(File[] files, ClassLoader parent)
    {
        super(parent);
        
        //Store the jar files to be searched for classes
        for (int loop=0; loop<files.length; loop++)
        {
            jarFiles.add(files[loop]);
        }
        
		String flag = System.getProperty("provider.isolate");
		if (flag != null){
		logMessage("Provider Isolation Mode: " + flag) ;
		
			Boolean bFlag = new Boolean(flag) ;
			isolationmode = bFlag.booleanValue() ;
		} else {
		    logMessage ("Provider Isolation Mode: false"); 
		}
    }
	
    public void addJar(File jar)
    {
        // Appended jars are searched after those already registered, and cannot replace a class
        // already defined, because the cache is checked before any jar is scanned.
        logMessage("Adding Jar: " + jar.toString());
        jarFiles.add(jar);
    }

	
	/**
	 * Overridden method that will attempt to load a class with this classloader
	 * 
	 * Checks if the classloader is set to isolate providers from system cl, defaults to no isolation
	 * 
	 * @param classname name of the class
	 * @return the {@link java.lang.Class} object
	 * @exception ClassNotFoundException if the class is unable to be loaded
	 */
	public Class loadClass(String classname) throws ClassNotFoundException
    {
    	logMessage("loadClass: "+classname);   
    	if (isolationmode)
    	{
    		logMessage("loadClass: system last: "+classname);
    		return loadProviderClass(classname, false);
    	} else {
    		logMessage("loadClass: system first: "+classname);
    		return loadProviderClass(classname, true);
    	}
    }

	/**
	 * loadProviderClass attempts to find the class by jarfile specified by the user
	 * 
	 * @param classname fully qualified name of the class to load
	 * @param systemfirst boolean is used - pass in 'true' if looking in systemclasspath first, 'false' otherwise
	 * @return {@link java.lang.Class} the class object
	 * @exception ClassNotFoundException if the class is unable to be loaded
	 */
	private Class loadProviderClass(String classname, boolean systemfirst) throws ClassNotFoundException
	{
		
		logMessage("loadProviderClass: "+classname);
		if (systemfirst)//look in the parent classloader before the registered jars
		{
			// If getParent is refused by a security manager, or there is no parent, the system
			// class loader is used instead.
			ClassLoader parent = null;
			Class clazz = null;
			try
			{
				parent = getParent();
			}
			catch(SecurityException exc)
			{
				parent = null;
			}
			if (parent == null)
			{
				parent = getSystemClassLoader();
			}
			try
			{
				// A miss here is swallowed so the registered jars are still searched.
				clazz = parent.loadClass(classname);
			}
			catch (ClassNotFoundException exc)
			{
				clazz = null;
			}
			if (clazz != null)
			{
				return clazz;
			}
		}
		
		//Look in the class cache - this is used to maintain one class per name
		final Class cachedCls;
		
		//synchronize on classloader instance - swaps contention with serialized class loads
		synchronized (this)
		{
			// This check and defineClass below run under the same lock; otherwise two threads
			// could define the same name and the second defineClass would throw a LinkageError.
			cachedCls = findLoadedClass(classname);
			if (cachedCls != null)
			{
				logMessage("Class \""+classname+"\" found in class cache");
				return cachedCls;
			}
			//Look through the jars for class file
			logMessage("Number of jars registered: "+String.valueOf(this.jarFiles.size()));
			
			for (int loop=0; loop<this.jarFiles.size(); loop++)
			{
			    final File fl = (File) this.jarFiles.elementAt(loop);
			    JarFile pjf = null;//Real jar to search through
			    Object jobj = this.jarObjects.get(fl);
			    if (jobj == null)
			    {
			        try
			        {
			            pjf = new JarFile(fl);
			            // Only jars that opened are cached; a jar that fails to open is skipped
			            // now and retried on the next lookup.
			            this.jarObjects.put(fl,pjf);
			        }
			        catch(Exception exc)
			        {
			            logMessage(exc.getMessage());//error loading the jar file, try looking in next jar
			            continue;
			        }
			    }
			    else
			    {
			        pjf = (JarFile) jobj;
			    }
			    //Guard against the fetched jar being null
			    if (pjf != null)
			    {
			        //Need named vars to access from within doPrivileged call below
			        final JarFile jf = pjf;
					String buf = new String(classname);
					// For example, "com.x.Foo" becomes "com/x/Foo.class", the entry name inside
					// the jar.
					buf = buf.replace('.', '/');
					buf+=".class";
			        logMessage("Looking in jar \""+fl.toString()+"\" for "+buf);

			        final JarEntry ent = jf.getJarEntry(buf);
			        if (ent != null)
	                {
			            logMessage("Found class in jar");
		
			            //Found the class, load it
			            try
			            {
			                // doPrivileged lets the read and define run with this loader's own
			                // permissions rather than those of the code asking for the class.
			                Class clazz = (Class) (AccessController.doPrivileged(
		                		new PrivilegedExceptionAction() {

		                            public Object run() throws ClassNotFoundException {
	
		                            	byte[] buf = null;
		                            	try
		                            	{
		                            		buf = readClassBytes(ent, jf);
		                            	}
		                            	catch (Exception e)
		                            	{
		                            		logMessage("Caught exception reading class bytes: "+e.getMessage());
		                            	}
		                            	if (buf == null)
		                            	{
		                            		throw new ClassNotFoundException(classname);
		                            	}
		                            	
		                            	// Each class gets its own code source URL, for example
		                            	// jar:file:/p/a.jar!/com/x/Foo.class, with no
		                            	// certificates.
		                            	CodeSource src = getCodeSource(ent, fl);
				                        
		                            	Class rcls = defineClass(classname, buf, 0, buf.length, src);
		                                resolveClass(rcls);
		                                return rcls;
		                            }
		                        }
				            ));
			                return clazz;
			            }
			            catch (PrivilegedActionException exc)
			            {
			            	// A failure while defining is logged and the search moves on to the
			            	// next jar.
			            	logMessage("Caught priviledged "+exc.getMessage());
			            }
		            }
			    }
			    else
			    {
			        logMessage("Error fetching jar - continuing...");
			    }
			}
		}
		// In isolation mode the parent is tried last, and its ClassNotFoundException reaches the
		// caller.
		if (!systemfirst) //search in system classloaders
		{
			ClassLoader parent = null;
			try
			{
				parent = getParent();
			}
			catch(SecurityException exc)
			{
				parent = null;
			}
			if (parent == null)
			{
				parent = getSystemClassLoader();
			}
			return parent.loadClass(classname);
		}
		else
		{
			// In parent-first mode the parent has already been tried, so nothing is left to
			// search.
			throw new ClassNotFoundException(Messages.getString("com.bea.security.internal.DirectoryPathProviderClassLoader.1")+classname);
		}
   	}

	protected Enumeration findResources(String resourcename)
	{
	    // Returns URLs from every registered jar that holds the resource, in jar order.
	    return findResources(resourcename,false);
	}
	protected URL findResource(String resourcename)
	{
	    // Stops at the first jar holding the resource; returns null when none does.
	    Enumeration resources = findResources(resourcename,true);
	    if (resources != null && resources.hasMoreElements())
	    {
	        return (URL) resources.nextElement();
	    }
	    return null;
	}
	
	protected synchronized Enumeration findResources(String resourcename, boolean justOne)
	{
		logMessage("Finding resource: "+resourcename);
	    
		Vector resources = new Vector();
		
	    logMessage("Number of jars registered: "+String.valueOf(this.jarFiles.size()));
		
		for (int loop=0; loop<this.jarFiles.size(); loop++)
		{
		    File fl = (File) this.jarFiles.elementAt(loop);
		    JarFile pjf = null;//Real jar to search through
		    Object jobj = this.jarObjects.get(fl);
		    if (jobj == null)
		    {
		        try
		        {
		            pjf = new JarFile(fl);
		            this.jarObjects.put(fl,pjf);
		        }
		        catch(Exception exc)
		        {
		            logMessage(exc.getMessage());//error loading the jar file, try looking in next jar
		            continue;
		        }
		    }
		    else
		    {
		        pjf = (JarFile) jobj;
		    }
		    //Guard against the fetched jar being null
		    if (pjf != null)
		    {
		        JarFile jf = pjf;
				String buf = new String(resourcename);
				int pos = buf.lastIndexOf('.');
				if (pos != -1)
				{
					String ext = buf.substring(pos, buf.length());
					String base = buf.substring(0, pos);
					base.replace('.', '/');
					buf = base+ext;
				}
		        logMessage("Looking in jar "+jf.getName()+" for "+buf);

		        JarEntry ent = jf.getJarEntry(buf);
		        if (ent != null)
                {
		            logMessage("Found resource in jar");
		
		            //Found the resource, 
		            //TODO can apps rely on resources with an explicit URL connection?
		            try
		            {
		                // Built from the jar's path and the entry name, for example
		                // jar:file:/p/a.jar!/conf/x.xml.
		                URL url = new URL("jar:file:"+jf.getName()+"!/"+buf);
		                logMessage("adding URL " + url);
		                resources.add(url);
		                if (justOne)
		                {
		                    logMessage("Only one resource requested, returning now");
		                    return resources.elements();
		                }
		            }
		            catch (MalformedURLException e)
		            {
		                logMessage(e.getMessage());
		            }
	            }
		    }
		    else
		    {
		        logMessage("Error fetching jar - continuing...");
		    }
		}
        
		logMessage("returning "+resources.size()+" matches for resource "+resourcename);
	    // Never returns null; an empty enumeration means no jar held the resource.
	    return resources.elements();
	}
	
	/**
	 * Reads the whole entry into an array sized from the entry's declared size; returns null when
	 * the stream cannot be opened or a read fails.
	 */
	protected byte[] readClassBytes(JarEntry ent, JarFile file)
	{
	    int cSz = (int)ent.getSize();
	    byte[] buf = new byte[cSz];
	    InputStream jarin = null;
	    BufferedInputStream bufin = null;

	    try
	    {
	    	jarin = file.getInputStream(ent);
	    	bufin = new BufferedInputStream(jarin);	        

	    	int bytesread = 0;
            // read may return fewer bytes than asked for, so it loops until the declared size is
            // filled.
            while (bytesread < cSz)
            {
                int chunksize = 0;
                
                try
                {
                    chunksize = bufin.read(buf, bytesread, (cSz-bytesread));
                    bytesread += chunksize;
                }
                catch(IOException exc)
                {
                	logMessage("Got IO Exception "+exc.getMessage());
                    return null;
                }
            }
            return buf;
	    }
	    catch (IOException exc)
	    {
	    	logMessage("Got IO Exception "+exc.getMessage());
	        return null;
	    }
	    finally
	    {
	        try
	        {
	            if (jarin != null)
	            {
	                jarin.close();
	            }
	        }
	        catch (IOException exc)
	        {
	            logMessage("Got IO Exception "+exc.getMessage());
	        }
	    }
	}

	protected CodeSource getCodeSource(JarEntry ent, File file)
	{
	    CodeSource src = null;
        
        URL source = null;
		try
        {
            // The entry name is resolved against the jar root URL. If this fails, source stays
            // null and the CodeSource gets a null location.
            source = new URL(new URL
            		("jar:" +file.getAbsoluteFile().toURI().toURL()+"!/"),ent.getName());  
        }
        catch (Exception e)
        {
            //Do nothing
        }
	    logMessage ("Registering codesource as " + source);
        try
        {
	        //todo need to work out how to use the certificate
	        src = new CodeSource(source, new Certificate[0]);
        }
        catch (Exception e)
        {
            logMessage ("Caught Exception forming code source: " + e.getMessage());   
        }
	    return src;
	}
	
    protected void logMessage(String message)
    {
        // Messages are only written at debug level, but every caller still builds the message
        // string.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug(message);
        }
    }
}
