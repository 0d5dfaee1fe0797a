/*
 * Describes a credential variable by name, type code and, for enums, the enumeration name. The
 * constructor sets only these three, so range, value and attribute type stay null in this class.
 */
package com.bea.security.quark;

/**
 * A credential variable (kind 1). Types: 10 integer, 11 string, 12 date, 13 time, 14 ip,
 * 15 enum (of getEnumName()), 16 range (getRange()), 18 boolean, 19 other.
 */
public class CredDeclaration extends Declaration {

    private int type;

    private String enumName;

    private Range range;

    private Value value;

    private Class attributeType;

    /**
     * @param enumName the enumeration of an enum variable (type 15), else null
     */
    public CredDeclaration(String name, int type, String enumName) {
        // Always kind 1, the cred kind of Declaration.
        super(name, 1);
        this.type = type;
        this.enumName = enumName;
    }

    public int getType() {
        return type;
    }

    public String getEnumName() {
        return enumName;
    }

    public Range getRange() {
        return range;
    }

    public Value getValue() {
        return value;
    }

    /**
     * The value class of the attribute, or null.
     */
    public Class getAttributeType() {
        return attributeType;
    }
}
