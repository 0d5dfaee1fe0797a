/*
 * Keeps one shared cache of authorization sessions, keyed by a generated mark or, for delegator
 * sessions, by the user name. A HashMap gives lookup by key, and an ArrayList keeps the same keys
 * in insertion order so the oldest can be evicted. startSession and getDelegatorSession insert
 * entries under mapLock and call cleanup once the map passes EVICTION_CAPACITY. getSession and
 * getSessionByUser drop expired entries when they look them up, and done removes one entry. When
 * user attributes are in use, new sessions go onto a blocking queue; a LoadingWorker fills each
 * session's groups, marks it loaded and wakes waiters, and it stops when it takes any other queued
 * object.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.ArmeConfig;
import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.common.ConfigDefiniens;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.DBImplException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotFoundException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.NotReadyException;
import com.bea.security.providers.authorization.asi.ASIAuthorizerMBean;
import com.jalrazo.BadParameterException;
import com.jalrazo.BaseException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;

public class SessionServer implements ConfigDefiniens
{
	private static Logger LOGGER = OESLogger.getLogger(
		OESLogger.ATZ_PROVIDER, SessionServer.class );

	/**
	 * Created lazily by getInstance, which is static synchronized, so concurrent first calls still
	 * produce a single instance.
	 */
	private static SessionServer m_instance;

	private static final SecureRandom MARK_RANDOM = new SecureRandom();

	/**
	 * The map and the list must always hold the same keys and change together under mapLock; the
	 * list is oldest first, and cleanup relies on that order.
	 */
	private HashMap m_sessionMap;
    private ArrayList m_sessionList;

	/**
	 * Holds sessions waiting for their data to load, plus plain Object markers that tell a
	 * LoadingWorker to stop.
	 */
	private LinkedBlockingQueue m_loadingQueue;

	/**
	 * Appended to each mark; it is read and incremented only through the synchronized getCounter
	 * and countUp, which lock this instance rather than mapLock.
	 */
	private long sessionCounter = 0;
	private Object mutexForSemphore;

	/**
	 * mapLock guards m_sessionMap and m_sessionList; queLock orders the puts onto m_loadingQueue.
	 */
	private Object mapLock = new Object();
	private Object queLock = new Object();

	/**
	 * These are static, so every instance shares them and they are overwritten by
	 * initConfigFromATZMBean and init; the capacity is the map size above which an insert triggers
	 * cleanup.
	 */
	public static int EVICTION_CAPACITY = 20;
	public static int LOADING_THREADS = 2;
	/**
	 * The number of oldest entries that cleanup removes without checking their age.
	 */
	public static int EVICTIONCOUNT = 10;

	private SessionServer()
	{
		mutexForSemphore = new Object();

		m_sessionMap   = new HashMap();
		m_sessionList  = new ArrayList();
		m_loadingQueue = new LinkedBlockingQueue();
	}


	public static synchronized SessionServer getInstance()
	{
		if ( m_instance == null )
		{
			m_instance = new SessionServer();
		}
		return m_instance;
	}

	public void initConfigFromATZMBean(ASIAuthorizerMBean mbean){
		try {
			// Example: a capacity of 20 and a percentage of 50 give 20 * 0.5 = 10 evictions; a
			// capacity of 5 at 10% gives 0.5, which truncates to 0 and is raised to 1 by Math.max.
			EVICTION_CAPACITY = mbean.getSessionEvictionCapacity();
			// The MBean gives seconds; the session compares in milliseconds.
			AuthorizationSession.EXPIRATION_INTERVAL =
				mbean.getSessionExpirationSec().intValue() * 1000;

			double percentage =
				mbean.getSessionEvictionPercentage().doubleValue() / 100.00;
			EVICTIONCOUNT = Math.max((int)(EVICTION_CAPACITY * percentage),1);

			long timeout = 0;
			timeout = mbean.getSubjectDataCacheExpirationSec().longValue();

		}catch ( NumberFormatException e ) {
			logDebug("Catch number format exception: " + e.getCause()+e.getMessage());
		}

		// output the settings
		logDebug("evictionCapacity is " + EVICTION_CAPACITY);
		logDebug("sessionExpirationSec is " + AuthorizationSession.EXPIRATION_INTERVAL);
		logDebug("evictionCount is " + EVICTIONCOUNT);

	}



	public void init( ASIAuthorizerMBean mbean ) throws ArmeRuntimeException
	{
		final Properties config = ArmeConfig.getInstance().getArmeProperties();
		// If the property is absent, LOADING_THREADS keeps its current value; a non-numeric value
		// is logged and ignored.
		final String threadsNumber = config.getProperty( "loadingThreads" );
		try
		{
			if ( threadsNumber != null )
			{
				LOADING_THREADS = Integer.parseInt( threadsNumber );
			}
		}
		catch ( NumberFormatException e )
		{
			logDebug("Catch number format exception: " + e.getCause()+e.getMessage());
		}
	}

	public void start() throws ArmeRuntimeException
	{
	}

	/**
	 * Returns the mark that callers later pass to getSession and done. The session is either ready
	 * at once or queued for a LoadingWorker to fill.
	 */
	public String startSession( SubjectVector subjectVector, boolean needGroups )
		throws InterruptedException, BadParameterException
	{
		logDebug("Initializing session for " + subjectVector.user());

		// The mark is built outside mapLock; the counter has its own synchronization.
		String mark = generateMark( subjectVector );
		synchronized ( mapLock )
		{
			AuthorizationSession atzSession =
				new AuthorizationSession( subjectVector, mark );

			logDebug("Session for "+subjectVector.user()+" : "+mark+" created.");

			// If a session with the same mark is already cached, remove the old
			// one from the m_sessionMap and insert the new one.

			Object existing = m_sessionMap.get(mark);
			// Removing the key from both collections keeps a single list entry per key;
			// ArrayList.remove(Object) drops the first equal element.
			if(existing != null){
				m_sessionMap.remove(mark);
				m_sessionList.remove(mark);
			}
			//  check the capacity of the session map
			if( m_sessionMap.size() > EVICTION_CAPACITY )
			{
				logDebug("Map exceeded eviction capacity.  Cleaned up");
				cleanup();
			}

			m_sessionMap.put( mark, atzSession );
			m_sessionList.add( mark );
			logDebug("New session successfully inserted into cache.");

			// Without user attributes there is nothing to load, so the session is marked ready;
			// otherwise it is queued while mapLock is still held.
			if(false == ARME.getInstance().useUserAttributes) {
				atzSession.setDataLoaded( true );
			}
			else {
				queueSession( atzSession );
			}
		}
		return mark;
	}

	/**
	 * Builds "&" + first user id + "!" + epoch seconds + counter + 32 hex digits; with user u,
	 * seconds S and counter 5, that gives "&u!S5" followed by the random hex. No separator falls
	 * between the seconds and the counter.
	 */
	private String generateMark( SubjectVector subjectVector )
	{
		StringBuffer markBuffer = new StringBuffer();

		markBuffer.append( "&" );
		markBuffer.append( subjectVector.userid( 0 ) );

		long seconds = System.currentTimeMillis() / 1000;
		markBuffer.append( "!" );
		markBuffer.append( seconds );

		// The value is read before the increment, so the first mark uses 0.
		long counter = getCounter();
		countUp();
		markBuffer.append( counter );

		byte[] randomBytes = new byte[16];
		MARK_RANDOM.nextBytes( randomBytes );
		for ( int i = 0; i < randomBytes.length; ++i )
		{
			// Each byte becomes two lowercase hex digits, high nibble first; masking after the
			// shift drops sign extension, so byte -1 gives 15 and 15, which is "ff".
			markBuffer.append( Character.forDigit( ( randomBytes[i] >> 4 ) & 0xF, 16 ) );
			markBuffer.append( Character.forDigit( randomBytes[i] & 0xF, 16 ) );
		}

		String mark = markBuffer.toString();

		return mark;
	}

	/**
	 * Runs with mapLock held, from the insert paths. It walks a snapshot of keys from oldest to
	 * newest and always removes the first EVICTIONCOUNT. After that it removes expired sessions
	 * and returns at the first one still live. The loop stops before the last snapshot key.
	 * Example: with 25 keys and EVICTIONCOUNT 10, indexes 0 to 9 go; if index 10 is live, 15
	 * remain.
	 */
	private void cleanup( )
	{
		Object[] objs = m_sessionList.toArray();
        long now = System.currentTimeMillis();

        for(int i = 0; i < objs.length - 1; i++){
        	if(i < EVICTIONCOUNT){
        		m_sessionMap.remove(objs[i]);
        		m_sessionList.remove(objs[i]);
        		logDebug("session:"+i+" is purged due to order");
        	}
        	else{
        		// Keys in the list are always present in the map, so this lookup finds a session.
        		AuthorizationSession as = (AuthorizationSession)m_sessionMap.get(objs[i]);
        		// if not expired, we don't need to continue the check
        		if(!as.isExpired(now))
        			return;

        		m_sessionMap.remove(objs[i]);
        		m_sessionList.remove(objs[i]);
        		logDebug("Expired session:"+objs[i] +"is purged");
        	}
        }
	}

	private synchronized void countUp()
	{
		++sessionCounter;
	}

	private synchronized long getCounter()
	{
		return sessionCounter;
	}

	/**
	 * A null or unknown marker raises NotFoundException, and so does an expired one after it is
	 * removed from both collections. A live session gets its subject vector index updated before
	 * it is returned.
	 */
	public AuthorizationSession getSession( String marker )
		throws NotFoundException, ArmeRuntimeException
	{
		if( null == marker )
			throw new NotFoundException( "Invalid session name" );

		AuthorizationSession atzSession;
		synchronized ( mapLock )
		{
			try
			{
				logDebug("Session " + marker + " requested.");
				atzSession = ( AuthorizationSession ) m_sessionMap.get( marker );

				if( null == atzSession )
				{
					throw new NotFoundException( "Session not found" );
				}

				// check the session expiration
				if ( atzSession.isExpired() )
				{
					m_sessionMap.remove( marker );
					m_sessionList.remove( marker );

					logDebug("Session " + marker + " did expire.  Cleaned up.");
					throw new NotFoundException( "Session expired" );
				}

				atzSession.updateSubjectVectorIndex();
			}
			catch(NotFoundException e){
				// Rethrown as is so it is not wrapped by the general handler below.
				throw e;
			}
			catch( Exception e )
			{
				logDebug("Unknown exception caught when getting session.");
				throw new ArmeRuntimeException( "Unresolved session exception" );
			}

			return atzSession;
		}
	}

	/**
	 * Delegator sessions share the map with marked sessions but use the user name as their key.
	 * The cache is checked three times: before and after the subject vector is built, and again
	 * inside mapLock. The vector holds the user and an "allusers" subject from the same directory.
	 * Any exception is turned into ArmeRuntimeException.
	 */
	public AuthorizationSession getDelegatorSession( String user )
		throws NotReadyException, ArmeRuntimeException
	{
		AuthorizationSession atzSession;

		try
		{
			logDebug("Delegator session for " + user + " requested.");

			atzSession = getSessionByUser(user);
			if(atzSession != null)
				return atzSession;
			else{
				SubjectVector sv = new SubjectVector();
				Subject userSubject = new Subject(user);
				sv.addSubject(userSubject);

			    Subject allUsersSubject = new Subject("allusers", sv.userdir(), false);
			    sv.addSubject(allUsersSubject);

			    atzSession = getSessionByUser(user);
				if(atzSession != null){
					return atzSession;
				}
				else {
					synchronized ( mapLock )
					{
						// Another thread may have inserted one between that look and this lock.
						atzSession = getSessionByUser(user);
						if(atzSession != null)
							return atzSession;

						// The user name serves as both the map key and the session marker.
						atzSession = new AuthorizationSession( sv, user );

						logDebug("Delegator session for "+user+" created.");

						// The same check as in startSession
						if( m_sessionMap.size() > EVICTION_CAPACITY )
						{
							cleanup();
						}

						m_sessionMap.put( user, atzSession );
						m_sessionList.add( user );
						logDebug("New session successfully inserted into cache.");

						// Updates the index as a cache hit in getSessionByUser would.
						atzSession.updateSubjectVectorIndex();

						if ( false == ARME.getInstance().useUserAttributes ){
							atzSession.setDataLoaded( true );
						}
						else{
							queueSession( atzSession );
						}
					}
				}
			}
		}
		catch ( Exception e )
		{
			logDebug("Exception caught when getting delegator session.");
			throw new ArmeRuntimeException( "Delegator session exception" );
		}

		return atzSession;
	}

	/**
	 * Returns a live cached session after updating its index, and removes an expired one. It
	 * returns null if the session is missing or expired. mapLock is reentrant, so calling this
	 * inside getDelegatorSession's synchronized block is allowed.
	 */
	private AuthorizationSession getSessionByUser(String user)
		throws ArmeRuntimeException, BadParameterException, BaseException {
		synchronized( mapLock )
		{
			// check if it is in the cached first
			AuthorizationSession atzSession = (AuthorizationSession)m_sessionMap.get(user);
			if ( null != atzSession )
			{

				// check the expiration
				if ( !atzSession.isExpired() )
				{
					logDebug("Delegator session for "+user+" found in cache.");

					atzSession.updateSubjectVectorIndex();

					return atzSession;
				}
				else{
					logDebug("Delegator session for "+user+" did expire.");

					m_sessionMap.remove( user );
					m_sessionList.remove( user);
				}
			}


			return null;
		}

	}

	/**
	 * Unknown markers are ignored; removing the key from both collections keeps them matched.
	 */
	public void done( String marker )
	{
		synchronized ( mapLock )
		{
			Object session = m_sessionMap.get(marker);
			if(null != session) {
				m_sessionMap.remove( marker );
				m_sessionList.remove( marker );

				logDebug("Session "+marker+" done.");
			}
		}
	}

	/**
	 * queLock orders puts between threads; the queue was created without a capacity, so put does
	 * not wait for space.
	 */
	private void queueSession( final Object session )
		throws InterruptedException
	{
		synchronized ( queLock )
		{
			m_loadingQueue.put( session );
		}
	}

	private static void logDebug( String message )
	{
		if (LOGGER.isLoggable(Level.FINE) ) {
			LOGGER.fine(message);
		}
	}

	/**
	 * The stop object is queued once per loading thread, because each worker that takes one exits.
	 * Being FIFO, the queue still lets the sessions already waiting be loaded first.
	 */
	public void clearQueueSessionThreads() throws InterruptedException
	{
		if( m_loadingQueue != null )
		{
			Object quitObject = new Object();
			for( int i = 0 ; i < LOADING_THREADS ; ++i )
			{
				this.queueSession( quitObject );
			}
		}
	}

    /**
     * An inner class, so it reads the outer instance's queue and mapLock; each instance consumes
     * queue items until it takes a non-session item or is interrupted.
     */
    private class LoadingWorker extends Thread{
        public void run(){
    		logDebug("Session data loading thread started");

    		while( true )
			{
				try
				{
					final Object item = SessionServer.this.m_loadingQueue.take();

					// The queue never holds null, so the instanceof Object branch matches every
					// non-session item and ends the loop.
					if( false != ( item instanceof AuthorizationSession ) )
					{
						try
						{
							loadSession( ( AuthorizationSession )item );
							LOGGER.fine("Session loaded");
						}
						catch ( Exception e )
						{
							((AuthorizationSession)item).setCanNotBeLoaded( true );
							synchronized ( item )
							{
								((AuthorizationSession)item).setDataLoaded( true );
								item.notifyAll();
							}
							synchronized( mapLock )
							{
								LOGGER.log(Level.SEVERE,"JPS-03212");
								SessionServer.this.m_sessionMap.remove( ( (AuthorizationSession) item).marker() );
								SessionServer.this.m_sessionList.remove( ( (AuthorizationSession) item).marker() );
							}
						}
					}
					else if ( false != ( item instanceof Object ) )
					{
						// any other queued object tells the worker to stop
						LOGGER.fine("loadingworker thread quits now");
						break;
					}
				}
				catch ( InterruptedException ie )
				{
					ie.printStackTrace();
					LOGGER.log(Level.SEVERE,"JPS-03211");
					break;
				}
			}
			LOGGER.fine("Session data loading thread stopped");
        }

    	/**
    	 * Holds the session's monitor while it adds each subject of the subject vector to the
    	 * asi_subjectgroups attribute. It then sets dataLoaded and calls notifyAll before
    	 * releasing the monitor, so waiters see the groups complete.
    	 */
    	private void loadSession( final AuthorizationSession session )
    		throws DBImplException, Exception
		{
			final SubjectVector sv = session.getSubjectVector();

			synchronized ( session )
			{
				final AttributeValue groups = session.getAttributeSetUnlocked().elementAtOperator( "asi_subjectgroups" );
				for ( int subjectCount = 0 ; subjectCount < sv.length() ; ++subjectCount )
				{
					groups.addValue( sv.elementAtOperator( subjectCount ), false );
				}

				session.setDataLoaded( true );
				session.notifyAll();
			}
	   }
    }

}
