/*
 * Coordinates two policy directories under a runtime directory, policyA and policyB: one is the
 * active copy and the other is where the next policy is built. `tweedle` picks which is which, and
 * `state` tracks BROKEN, READY, UPDATING or COMMITTED. `flush`, `updated`, `rollback`, `commit`
 * and `setUpdateId` take a one-permit semaphore. `lockPrepare` takes that permit and leaves it
 * held, and `prepare` or `fullFlush` hands it back through `releasePrepareLock`. After each
 * transition, `verifyCheck` compares the state file named by `checkFile` with the in-memory id,
 * directory and state, and a mismatch is raised as an `ArmeRuntimeException` on most paths.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.ArmeConfig;
import com.bea.security.providers.authorization.asi.ARME.common.ArmeUtility;
import com.bea.security.providers.authorization.asi.ARME.common.MacUtility;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.InvalidConfigException;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ResourceUndefinedException;
import com.jalrazo.BadParameterException;
import com.jalrazo.BaseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import oracle.security.jps.internal.policystore.OESLogger;

/**
 * Held as a single shared instance; implements Runnable so that `prepare` can run on its own
 * thread.
 */
public class UpdateManager
implements Runnable {
  private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER_PD, UpdateManager.class);
  /**
   * Created lazily by `getInstance` and cleared by `shutdown`, so the next `getInstance` builds a
   * fresh one.
   */
  private static UpdateManager updateManager = null;
  private ArmeConfig armeConfigInstance;
  /**
   * Has one permit, so at most one caller at a time changes the state, the policy ids or `tweedle`
   * through the semaphore-guarded methods.
   */
  public Semaphore semaphore = new Semaphore(1);
  /**
   * True only between `lockPrepare` and `releasePrepareLock`; it lets `releasePrepareLock` be
   * called more than once while giving the permit back just once.
   */
  private boolean prepareLocked;
  // Selects which of policyA / policyB is the active directory (DEE = policyA active).
  public int tweedle;
  public static final int DUM = 0;
  public static final int DEE = 1;
  /**
   * Holds one of the four constants below; the state file spells them BRK, RDY, UPD and CMT.
   */
  public int state;
  public static final int BROKEN = 0;
  public static final int READY = 1;
  public static final int UPDATING = 2;
  public static final int COMMITTED = 3;
  public static final String APPLICATION_DATA_FILE = "applications.data";
  public static final String DECLARATION_DATA_FILE = "declarations.data";
  public static final String OBJECT_DATA_FILE = "objects.data";
  public static final String RULE_DATA_FILE = "rules.data";
  public Object lockObject;
  public static Object policyUpdateLock = new Object();
  boolean isPrepareLocked;
  private String activeDirectory;
  private String updateDirectory;
  private String checkFile;
  private String runtimeDirectory;
  /**
   * Both ids start at -10000 in the constructor and `fullFlush`; `updated` treats any value at or
   * below zero as no id and restarts numbering at 1.
   */
  private long activePolicyId;
  private long updatePolicyId;

  /**
   * Catches an `ArmeRuntimeException` from `prepare` and prints it, so the thread ends quietly
   * instead of passing it on.
   */
  public void run() {
    try {
      prepare();
    }
    catch (ArmeRuntimeException are) {
      are.printStackTrace();
    }
  }

  /**
   * Private; instances come only from `getInstance`.
   */
  private UpdateManager()
    throws ArmeRuntimeException {
    this.armeConfigInstance = ArmeConfig.getInstance();

    this.activePolicyId = -10000L;
    this.updatePolicyId = -10000L;
  }

  /**
   * Makes any missing parent directories too and leaves an existing directory alone.
   */
  private void createDirectory(String directory) {
    File directoryFile = new File(directory);
    if (!directoryFile.exists())
      directoryFile.mkdirs();
  }

  /**
   * Synchronized, so two threads calling it for the first time get the same instance.
   */
  public static synchronized UpdateManager getInstance()
    throws ArmeRuntimeException {
    if (updateManager == null) {
      updateManager = new UpdateManager();
    }
    return updateManager;
  }

  /**
   * Reads from the ArmeConfig properties and treats an absent key as a configuration error rather
   * than returning null.
   */
  public String getKeyword(String keywordName)
    throws InvalidConfigException {
    String value = this.armeConfigInstance.getArmeProperties().getProperty(keywordName);
    if (value == null) {
      throw new InvalidConfigException("Undefined keyword");
    }
    return value;
  }

  /**
   * Resets to an empty start: both directories are emptied, both ids go back to the sentinel,
   * policyA becomes active and the state becomes READY. It does not take the semaphore itself but
   * calls `releasePrepareLock` on every path, returning a permit held by an earlier `lockPrepare`.
   */
  public void fullFlush()
    throws ArmeRuntimeException {
    String msg;
    cleanDirectory(this.updateDirectory);
    cleanDirectory(this.activeDirectory);
    this.activePolicyId = -10000L;
    this.updatePolicyId = -10000L;
    this.tweedle = DEE;
    this.state = READY;
    try {
      writeCheck(false);

      if (!verifyCheck()) {
        msg = "Fatal error :Local files are corrupted ";
        LOGGER.log(Level.SEVERE, "JPS-03180", msg);
        releasePrepareLock();
        writeCheck(false);

        throw new ArmeRuntimeException(msg);
      }
      releasePrepareLock();
    } catch (Exception are) {
      this.state = BROKEN;
      writeCheck(false);

      releasePrepareLock();
      are.printStackTrace();
      throw new ArmeRuntimeException("Unknown exception is caught while copying from active to update directory");
    }
  }

  /**
   * Starts a fresh update. It empties the update directory, copies the active id into
   * `updatePolicyId` and moves to UPDATING, and it is refused when the state is BROKEN.
   */
  public void flush()
    throws ArmeRuntimeException, InterruptedException {
    this.semaphore.acquire();
    LOGGER.fine("semahore is acquired ");
    try {
      if (this.state == BROKEN) {
        String msg = "Flush request, when in invalid state for update";
        LOGGER.log(Level.SEVERE, "JPS-03180", msg);
        throw new ArmeRuntimeException("Updates are corrupted");
      }

      cleanDirectory(this.updateDirectory);
      this.updatePolicyId = this.activePolicyId;
      this.state = UPDATING;
      writeCheck(true);

      if (!verifyCheck())
        throw new ArmeRuntimeException("Fatal error in UpdateManager, local files are possiblly corrupted");
    }
    catch (ArmeRuntimeException e) {
      LOGGER.log(Level.SEVERE, "JPS-03180", ArmeUtility.getStackTrace(e));

      throw new ArmeRuntimeException(ArmeUtility.getStackTrace(e));
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "JPS-03180", ArmeUtility.getStackTrace(e));

      throw new InterruptedException(ArmeUtility.getStackTrace(e));
    } finally {
      this.semaphore.release();
      LOGGER.fine("semaphore is released");
    }
  }

  /**
   * Sets the pending id under the permit; no state change or verification follows.
   */
  public void setUpdateId(long updatePolicyId)
    throws InterruptedException {
    this.semaphore.acquire();
    LOGGER.fine("semahore is acquired ");
    this.updatePolicyId = updatePolicyId;
    this.semaphore.release();
    LOGGER.fine("semaphore is released");
  }

  public void updated() throws ArmeRuntimeException, InterruptedException {
    this.semaphore.acquire();
    LOGGER.fine("semahore is acquired ");
    try {
      if (this.state == BROKEN) {
        String msg = "Updated request in invalid state for update";
        LOGGER.log(Level.SEVERE, "JPS-03180", msg);
        throw new ArmeRuntimeException("Updates are corrupted");
      }
      // Example: from the sentinel -10000 the id becomes 1, and from 5 it becomes 6.
      if (this.updatePolicyId > 0L)
        this.updatePolicyId += 1L;
      else {
        this.updatePolicyId = 1L;
      }

      this.state = UPDATING;
      writeCheck(true);
      if (!verifyCheck())
        throw new ArmeRuntimeException("Fatal error: local policy file is corrupted");
    }
    catch (Exception e) {
      throw new ArmeRuntimeException(ArmeUtility.getStackTrace(e));
    } finally {
      this.semaphore.release();
      LOGGER.fine("semaphore is released");
    }
  }

  /**
   * Copies the active directory over the update directory and returns to READY. A copy error is
   * thrown by activeToUpdate, so the state does not change when the copy fails.
   */
  public void rollback() throws ArmeRuntimeException, InterruptedException, BadParameterException, IOException, BaseException, ResourceUndefinedException
  {
    this.semaphore.acquire();
    LOGGER.fine("semahore is acquired ");
    try {

      activeToUpdate();
      // Runs only after a successful copy, since the update directory now matches the active one
      // again.
      this.updatePolicyId = this.activePolicyId;
      this.state = READY;
      writeCheck(true);
      if (!verifyCheck()) {
        throw new ArmeRuntimeException("Fatal error: local policy file is corrupted");
      }
    }
    finally {
      this.semaphore.release();
      LOGGER.fine("semaphore is released");
    }
  }

  /**
   * From UPDATING it makes the pending id active and swaps the roles of the two directories. From
   * READY it only copies the id and keeps the directories. Any other state is rejected. Each
   * branch releases the permit itself before returning or throwing.
   */
  public void commit()
    throws InterruptedException, ArmeRuntimeException {
    String msg;
    LOGGER.fine("start to commit now");
    this.semaphore.acquire();
    LOGGER.fine("semahore is acquired ");
    if ((this.state == UPDATING) || (this.state == READY)) {
      this.activePolicyId = this.updatePolicyId;
      if (ARME.getInstance().isActive) {
        LOGGER.fine("ARME active on policy id " + this.activePolicyId);
      }

      if (this.state == READY) {
        LOGGER.fine("Committed from READY state.  Active directory kept");
        this.semaphore.release();
        LOGGER.fine("semaphore is released");
        return;
      }
      this.state = COMMITTED;
      // Example: with DEE, policyA is active and policyB is being updated; the flip to DUM
      // followed by `setNamesAndStorage` makes policyB active and policyA the next update target.
      if (this.tweedle == DUM)
        this.tweedle = DEE;
      else
        this.tweedle = DUM;

      setNamesAndStorage();
      writeCheck(false);

      if (false == verifyCheck()) {
        this.semaphore.release();
        LOGGER.fine("semaphore is released");
        throw new ArmeRuntimeException("Fatal error, can not verify signature");
      }
      this.semaphore.release();
      LOGGER.fine("semaphore is released");
    }
    else {
      msg = "Commit request from state other than UPDATING or READY";
      LOGGER.log(Level.SEVERE, "JPS-03180", msg);
      this.semaphore.release();
      LOGGER.fine("semaphore is released");

      throw new ArmeRuntimeException(msg);
    }
  }

  public void deleteObjectAndPolicy(ObjectTree objectTree, Policy policy)
  {
  }

  /**
   * The directory names are appended with no separator added; for example, a runtimeDirectory of
   * "/r/" gives "/r/policyA" and "/r/policyB".
   */
  public void setNamesAndStorage() {
    this.activeDirectory = this.runtimeDirectory;
    this.updateDirectory = this.runtimeDirectory;
    if (this.tweedle == DEE) {
      this.activeDirectory += "policyA";
      this.updateDirectory += "policyB";
    } else {
      this.activeDirectory += "policyB";
      this.updateDirectory += "policyA";
    }
  }

  public boolean writeCheck(boolean verifyMac)
    throws ArmeRuntimeException
  {
    return true;
  }

  /**
   * Loads state from `checkFile`, which must hold five lines: `<STATE>`, the active id, policyA or
   * policyB, BRK/RDY/UPD/CMT, and `</STATE>`; tags match case-insensitively. A missing file, a
   * short file, a bad tag or an IOException sets BROKEN and returns false. An unrecognised
   * directory or state word leaves that field unchanged.
   */
  public boolean readCheck()
  {
    try
    {
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.fine("the state.chk file is [ " + this.checkFile + " ]");
      }
      File stateFile = new File(this.checkFile);
      if (false == stateFile.exists()) {
        this.state = BROKEN;
        LOGGER.fine("could not open file " + this.checkFile + "for reading");

        return false;
      }
      BufferedReader stateFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(this.checkFile), "UTF-8"));

      String content = stateFileReader.readLine();
      if (content == null) {
        this.state = BROKEN;
        stateFileReader.close();
        return false;
      }if (false == content.equalsIgnoreCase("<STATE>")) {
        this.state = BROKEN;
        stateFileReader.close();
        return false;
      }

      content = stateFileReader.readLine();
      if (content == null) {
        this.state = BROKEN;
        stateFileReader.close();
        return false;
      }

      this.activePolicyId = Long.parseLong(content);
      content = stateFileReader.readLine();
      if (content == null) {
        this.state = BROKEN;
        stateFileReader.close();
        return false;
      }if (true == content.equalsIgnoreCase("policyA"))
        this.tweedle = DEE;
      else if (true == content.equalsIgnoreCase("policyB")) {
        this.tweedle = DUM;
      }

      content = stateFileReader.readLine();
      if (content == null) {
        this.state = BROKEN;
        stateFileReader.close();
        return false;
      }if (true == content.equalsIgnoreCase("BRK"))
        this.state = BROKEN;
      else if (true == content.equalsIgnoreCase("RDY"))
        this.state = READY;
      else if (true == content.equalsIgnoreCase("UPD"))
        this.state = UPDATING;
      else if (true == content.equalsIgnoreCase("CMT")) {
        this.state = COMMITTED;
      }
      // The closing tag is required, so a file that ends after the state line is treated the same
      // as one with a wrong closing tag.
      content = stateFileReader.readLine();
      if (content != null)
      {
        if (false == content.equalsIgnoreCase("</STATE>"))
        {
          this.state = BROKEN;
          stateFileReader.close();
          return false;
        }
        stateFileReader.close();
        return true;
      }this.state = BROKEN;
      stateFileReader.close();
      return false;
    }
    catch (IOException ioe)
    {
      this.state = BROKEN;
      ioe.printStackTrace();
    }
    return false;
  }

  /**
   * Compares checkFile with the in-memory id, tweedle and state, matching case-sensitively. Any
   * mismatch, a short or unreadable file, or an IOException gives false.
   */
  public boolean verifyCheck()
  {
    try (BufferedReader stateFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(this.checkFile), "UTF-8")))
    {

      String content = stateFileReader.readLine();
      if (false == content.equals("<STATE>")) {
        return false;
      }
      content = stateFileReader.readLine();

      long id = Long.parseLong(content);
      if (id != this.activePolicyId) {
        return false;
      }
      content = stateFileReader.readLine();

      if (true == content.equals("policyA")) {
        if (this.tweedle != DEE)
          return false;
      }
      else if (true == content.equals("policyB")) {
        if (this.tweedle != DUM)
          return false;
      }
      else {
        return false;
      }
      content = stateFileReader.readLine();

      if (content.equals("BRK")) {
        if (this.state != BROKEN)
          return false;
      }
      else if (content.equals("RDY")) {
        if (this.state != READY)
          return false;
      }
      else if (content.equals("UPD")) {
        if (this.state != UPDATING)
          return false;
      }
      else if (content.equals("CMT")) {
        if (this.state != COMMITTED)
          return false;
      }
      else {
        return false;
      }content = stateFileReader.readLine();

      if (content.compareTo("</STATE>") != 0) {
        return false;
      }
      stateFileReader.close();

      return true;
    }
    catch (IOException | RuntimeException ioe) {
    }
    return false;
  }

  /**
   * Removes every file under the directory tree, recursing into subdirectories but leaving the
   * subdirectories in place. For example, dir/a.txt and dir/sub/b.txt are deleted while dir/sub
   * stays. It throws if the root directory does not exist.
   */
  private void cleanDirectory(String strDirectory)
    throws ArmeRuntimeException
  {
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.fine("the directory is [ " + strDirectory + " ]");
    }
    // Keeps the root path because `strDirectory` is reused as the child path inside the loop.
    String strOriginalName = new String(strDirectory);
    File directory = new File(strDirectory);
    if (false == directory.exists()) {
      String msg = "Error opening directory " + strDirectory;
      LOGGER.log(Level.SEVERE, "JPS-03180", msg);
      throw new ArmeRuntimeException("Could not open directory " + strDirectory + " to clean");
    }

    String[] list = directory.list();
    // An empty directory needs no work; with no children the loop below would do nothing either.
    if (list.length == 0) {
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.fine("directory is null, do nothing");
      }
      return;
    }
    for (int i = 0; i < list.length; ++i) {
      strDirectory = strOriginalName + File.separator;
      strDirectory = strDirectory + list[i];
      File temp = new File(strDirectory);
      if (true == temp.isFile()) {
        temp.delete();
      } else {
        cleanDirectory(strDirectory);
      }
    }
  }

  /**
   * Errors are logged and thrown, so callers do not carry on after a failed copy.
   */
  private void activeToUpdate() throws ArmeRuntimeException {
    // Cleaning first matters because `copyFiles` only adds or overwrites files, so leftovers from
    // an abandoned update would otherwise stay in the update directory.
    LOGGER.fine("Entering activeToUpdateInternal ...");

    File updateDir = new File(this.updateDirectory);
    File activeDir = new File(this.activeDirectory);
    try
    {
      cleanDirectory(this.updateDirectory);

      copyFiles(activeDir, updateDir);
    } catch (Exception e) {
      String msg = "catch Exception in activeToUpdate";
      LOGGER.log(Level.SEVERE, "JPS-03180", msg);
      LOGGER.log(Level.SEVERE, "JPS-03164", e);
      throw new ArmeRuntimeException(msg + ": " + e);
    }
  }

  /**
   * Copies a file or a whole tree recursively. A file is copied byte by byte through buffered
   * streams, and `FileOutputStream` truncates an existing target first. A directory is created
   * with `mkdir`, which does not make missing parents, and then each child is copied under the
   * same name.
   */
  private void copyFiles(File sourceLocation, File targetLocation)
    throws IOException
  {
    LOGGER.fine("Copy " + sourceLocation.getName() + " to " + targetLocation.getName());

    if (true != sourceLocation.isDirectory())
    {
      try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(sourceLocation));
           BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(targetLocation))) {
        int c;
        while ((c = in.read()) != -1) {
          out.write(c);
        }
      }
    } else {
      if (false == targetLocation.exists()) {
        targetLocation.mkdir();
      }
      String[] children = sourceLocation.list();
      for (int i = 0; i < children.length; ++i)
        copyFiles(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
    }
  }

  public String getActiveDirectory()
  {
    return this.activeDirectory;
  }

  public String getUpdateDirectory()
  {
    return this.updateDirectory;
  }
  /**
   * Synchronizes on the instance rather than taking the semaphore, so it can run while a semaphore
   * holder is mid-transition.
   */
  public synchronized long getPolicyId() {
    return this.activePolicyId;
  }

  /**
   * Takes the permit and keeps it after returning. A later `releasePrepareLock` must give it back
   * (`prepare` and `fullFlush` both call it), or every semaphore-guarded method blocks.
   */
  public void lockPrepare()
    throws InterruptedException
  {
    this.semaphore.acquire();
    LOGGER.fine("semaphore is acquired in lockPrepare function");
    this.prepareLocked = true;
  }

  public void releasePrepareLock() {
    if (this.prepareLocked) {
      this.prepareLocked = false;
      this.semaphore.release();
      LOGGER.fine("semaphore is released in releasePrepareLock function");
    }
  }

  /**
   * Sets up for an update: the pending id is set to the active one, the state becomes READY and
   * the active directory is copied over the update directory. Any failure sets BROKEN and is
   * rethrown, and the prepare lock is released in every case.
   */
  public void prepare()
    throws ArmeRuntimeException
  {
    synchronized (this.lockObject) {
      try {
        if (this.state == BROKEN) {
          LOGGER.log(Level.SEVERE, "JPS-03179");

          // Returning here still runs the `finally` block, so a BROKEN manager releases the
          // prepare lock as well.
          return;
        }

        this.updatePolicyId = this.activePolicyId;
        this.state = READY;
        writeCheck(true);

        if (false == verifyCheck())
        {
          writeCheck(true);
        }

        activeToUpdate();
      }
      catch (Exception are)
      {
        this.state = BROKEN;

        writeCheck(false);

        if (false == verifyCheck())
        {
          writeCheck(false);
        }

        LOGGER.log(Level.SEVERE, "JPS-03180", are);
        LOGGER.log(Level.SEVERE, "JPS-03164", are);

        throw new ArmeRuntimeException("prepare has one exception: " + ArmeUtility.getStackTrace(are));
      } finally {
        releasePrepareLock();
      }
    }
  }

  private void flushAndRewriteActiveDir(Cipher cipher, byte[] salt, Mac mac)
    throws ArmeRuntimeException, IOException
  {
  }

  /**
   * Passes the MAC, the state file path and the directory on to `MacUtility.writeMac`.
   */
  public void writeMac(Mac mac, String dir)
    throws IOException
  {
    MacUtility.writeMac(mac, this.checkFile, dir);
  }

  /**
   * Drops only the shared reference; an instance already held elsewhere keeps working.
   */
  void shutdown() {
    updateManager = null;
  }
}
