/*
 * Keeps policy declarations in one name-keyed map that remembers insertion order; add, lookup and
 * remove touch a single name, while listing and the enum-value search walk every entry in that
 * order.
 */
package com.bea.security.quark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The declarations of an application's policy, by name.
 */
public class SymbolTable {

    /**
     * Keyed by getName(); re-adding a name swaps the value but keeps its first place in the order.
     */
    private LinkedHashMap declarations = new LinkedHashMap();

    public SymbolTable() {
    }

    /**
     * Adds the declaration, replacing one of the same name.
     */
    public void add(Declaration declaration) {
        declarations.put(declaration.getName(), declaration);
    }

    public Declaration lookup(String name) {
        return (Declaration) declarations.get(name);
    }

    public Declaration remove(String name) {
        return (Declaration) declarations.remove(name);
    }

    /**
     * All declarations, in declaration order.
     */
    public ArrayList getAllDeclarations() {
        // A new list on each call, so callers can change it freely.
        return new ArrayList(declarations.values());
    }

    /**
     * The enumeration that declares the value name, or null.
     */
    public EnumDeclaration lookupEnumValueName(String valueName) {
        // When two enumerations share a value name, the one added first is returned.
        for (Iterator it = declarations.values().iterator(); it.hasNext();) {
            Object decl = it.next();
            if (decl instanceof EnumDeclaration && ((EnumDeclaration) decl).getEnumValueNames().contains(valueName)) {
                return (EnumDeclaration) decl;
            }
        }
        return null;
    }
}
