package com.bea.security.quark;

import java.util.ArrayList;

/**
 * An enumeration (kind 2): value names in declaration order.
 */
public class EnumDeclaration extends Declaration {

    private ArrayList enumValueNames;

    public ArrayList getEnumValueNames() {
        return enumValueNames;
    }

    /**
     * The numeric code of a value name.
     */
    public long getEnumValueNumericValue(String valueName) {
        throw new UnsupportedOperationException("unwritten");
    }
}
