/*
 * Holds one named value seen while a rule was evaluated, tagged with its source and its data type,
 * and maps policy-store data types onto the smaller DataType set.
 */
package com.jalrazo.util;

/**
 * An attribute or function value recorded for a rule during a debugged evaluation.
 */
public class DebugConstraintAttribute
{
  /**
   * Where the value came from.
   */
  public enum AttrType
  {
    Function,
    Unknown,
    Dynamic,
    Resource
  }

  /**
   * The type of the value.
   */
  public enum DataType
  {
    Unknown,
    Integer,
    String,
    Date,
    Time,
    IP,
    Boolean
  }

  private java.lang.String _name;
  private Object _value;
  private AttrType _attrType;
  private DataType _dataType;

  public DebugConstraintAttribute(java.lang.String name, Object value, AttrType attrType,
      DataType dataType)
  {
    _name = name;
    _value = value;
    _attrType = attrType;
    _dataType = dataType;
  }

  /**
   * @return the debug type of a policy-store value
   */
  public static DataType convertToDataType(
      oracle.security.jps.service.policystore.info.DataType value)
  {
    if (value == null)
      return DataType.Unknown;
    // DATE and DATE_TIME both become Date, and null or any kind not listed here becomes Unknown,
    // so the result is never null.
    switch (value.getType())
    {
      case INTEGER:
        return DataType.Integer;
      case STRING:
        return DataType.String;
      case DATE:
      case DATE_TIME:
        return DataType.Date;
      case TIME:
        return DataType.Time;
      case IP_ADDRESS:
        return DataType.IP;
      case BOOLEAN:
        return DataType.Boolean;
      default:
        return DataType.Unknown;
    }
  }

  public java.lang.String toString()
  {
    return _name + "=" + _value + " (" + _attrType + ", " + _dataType + ")";
  }
}
