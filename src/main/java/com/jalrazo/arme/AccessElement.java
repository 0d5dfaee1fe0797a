/*
 * Value holder for one access query. Every field is fixed at construction except findAllFacts,
 * which setFindAllFacts can change later, and toString renders all six fields.
 */
package com.jalrazo.arme;

import java.util.Collection;

/**
 * One access query: application, privilege, resource and resource type, the input attributes
 * and whether all evaluation facts are wanted.
 */
public class AccessElement
{
  private String _application;
  private String _privilege;
  private String _resource;
  private String _resourceType;
  private Collection _allInAttributes;
  private boolean _findAllFacts;

  public AccessElement(String application, String privilege, String resource,
      String resourceType, Collection allInAttributes, boolean findAllFacts)
  {
    _application = application;
    _privilege = privilege;
    _resource = resource;
    _resourceType = resourceType;
    // Kept by reference, so later changes to the caller's collection show in getAllInAttributes
    // and toString.
    _allInAttributes = allInAttributes;
    _findAllFacts = findAllFacts;
  }

  public String getApplication()
  {
    return _application;
  }

  public String getPrivilege()
  {
    return _privilege;
  }

  public String getResource()
  {
    return _resource;
  }

  public String getResourceType()
  {
    return _resourceType;
  }

  /**
   * @return the input attributes (AttributeElement), or null
   */
  public Collection getAllInAttributes()
  {
    return _allInAttributes;
  }

  public boolean getFindAllFacts()
  {
    return _findAllFacts;
  }

  public void setFindAllFacts(boolean findAllFacts)
  {
    // Every holder of this same element sees the new flag.
    _findAllFacts = findAllFacts;
  }

  public String toString()
  {
    // Nulls print as null, for example privilege=null, and the attributes print through the
    // collection's own toString.
    return "application=" + _application + ", resourceType=" + _resourceType
        + ", resource=" + _resource + ", privilege=" + _privilege
        + ", inAttributes=" + _allInAttributes + ", findAllFacts=" + _findAllFacts;
  }
}
