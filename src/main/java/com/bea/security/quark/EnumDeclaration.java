/*
 * Holds an enumeration's value names in order, copied at construction so later changes to the
 * caller's list do not show here.
 */
package com.bea.security.quark;

import java.util.ArrayList;
import java.util.List;

/**
 * An enumeration (kind 2): value names in declaration order.
 */
public class EnumDeclaration extends Declaration {

    private ArrayList enumValueNames;

    public EnumDeclaration(String name, List enumValueNames) {
        super(name, 2);
        this.enumValueNames = new ArrayList(enumValueNames);
    }

    /**
     * Returns the internal list itself, so changes made through it alter the numeric codes.
     */
    public ArrayList getEnumValueNames() {
        return enumValueNames;
    }

    /**
     * The numeric code of a value name: its position in the declaration, -1 for none.
     */
    public long getEnumValueNumericValue(String valueName) {
        // For names [LOW, MID, HIGH], MID gives 1 and an unknown name gives -1; with duplicates,
        // the first position counts.
        return enumValueNames.indexOf(valueName);
    }
}
