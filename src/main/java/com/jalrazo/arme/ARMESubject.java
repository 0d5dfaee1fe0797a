/*
 * Holds a subject's user name, directory and group set exactly as given; the constructor neither
 * checks nor copies them.
 */
package com.jalrazo.arme;

import com.jalrazo.BadParameterException;

import java.util.Collection;
import java.util.Set;

/**
 * A subject as the engine sees it: user name, directory and group names.
 */
public class ARMESubject
{
  private String _username;
  private String _directory;
  private Set _subjectGroups;

  /**
   * @param username the user name
   * @param directory the directory of the user and the groups
   * @param subjectGroups the group names (String), or null for none
   */
  public ARMESubject(String username, String directory, Set subjectGroups, boolean flag)
      throws BadParameterException
  {
    _username = username;
    _directory = directory;
    // The set is kept by reference, so later changes the caller makes show through
    // getSubjectGroups.
    _subjectGroups = subjectGroups;
  }

  public String getUsername()
  {
    return _username;
  }

  public String getDirectory()
  {
    return _directory;
  }

  /**
   * @return the group names (String), or null when there are none
   */
  public Collection getSubjectGroups()
  {
    // Null stays null rather than becoming an empty collection.
    return _subjectGroups;
  }
}
