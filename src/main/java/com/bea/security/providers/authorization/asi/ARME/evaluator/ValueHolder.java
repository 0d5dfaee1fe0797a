/*
 * A mutable argument or result slot for the evaluation functions. Whichever of setValue,
 * setCollection or setAttrName ran last decides the kind, and getList, isNullValue and toString
 * read the field tied to that kind.
 */
package com.bea.security.providers.authorization.asi.ARME.evaluator;

import java.util.Collections;
import java.util.List;

import oracle.security.jps.service.policystore.info.DataType;
import oracle.security.jps.service.policystore.info.ValueCollection;
import oracle.security.oes.RuntimeAttribute;

/**
 * Carries one argument or result of a function. setValue makes it a LITERAL, setCollection a
 * LITERAL_LIST and setAttrName an ATTRIBUTE (a holder that carries only the attribute name). The
 * runtime attribute set with setXacmlAttribute does not decide the kind.
 */
public class ValueHolder {

    public enum ValueType { LITERAL, LITERAL_LIST, ATTRIBUTE }

    /**
     * Stays null until a kind-setting setter runs, so a fresh holder counts as null in
     * isNullValue.
     */
    private ValueType valueType;
    private DataType value;
    private ValueCollection collection;
    private String attrName;
    private RuntimeAttribute xacmlAttribute;

    public ValueHolder() {
    }

    public ValueType getValueType() {
        return valueType;
    }

    public DataType getValue() {
        return value;
    }

    public void setValue(DataType value) {
        // Setters never clear the other fields, so an older collection or name stays in place but
        // is not read while the kind is LITERAL.
        this.value = value;
        this.valueType = ValueType.LITERAL;
    }

    public ValueCollection getCollection() {
        return collection;
    }

    public void setCollection(ValueCollection collection) {
        this.collection = collection;
        this.valueType = ValueType.LITERAL_LIST;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
        this.valueType = ValueType.ATTRIBUTE;
    }

    public RuntimeAttribute getXacmlAttribute() {
        return xacmlAttribute;
    }

    public void setXacmlAttribute(RuntimeAttribute xacmlAttribute) {
        this.xacmlAttribute = xacmlAttribute;
    }

    /**
     * The values of a LITERAL_LIST holder, null when there is no collection; a LITERAL holder
     * gives a list of its one value, null when it has none.
     */
    public List<? extends DataType> getList() {
        if (valueType == ValueType.LITERAL) {
            // A LITERAL is wrapped as an immutable one-element list; e.g. value x gives [x].
            return value == null ? null : Collections.singletonList(value);
        }
        // LITERAL_LIST, and also ATTRIBUTE or an unset kind, read the collection field here, so
        // they give the collection's values or null.
        return collection == null ? null : collection.getValues();
    }

    /**
     * True when there is no value: a null holder, a LITERAL with a null value or a LITERAL_LIST
     * with a null collection. An ATTRIBUTE holder with a name is not null.
     */
    public static boolean isNullValue(ValueHolder holder) {
        // The null kind is tested first because a switch on a null enum would throw
        // NullPointerException.
        if (holder == null || holder.valueType == null) {
            return true;
        }
        switch (holder.valueType) {
            case LITERAL: return holder.value == null;
            case LITERAL_LIST: return holder.collection == null;
            // ATTRIBUTE is the only kind left, so the default branch tests the name.
            default: return holder.attrName == null;
        }
    }

    /**
     * The plain text held: the literal's text, the list of values' texts, or the attribute name
     * for an ATTRIBUTE holder.
     */
    public String toString() {
        if (valueType == ValueType.ATTRIBUTE) {
            return attrName;
        }
        // String.valueOf prints a missing list or value as null, and a list as its elements'
        // texts, e.g. [a, b].
        return String.valueOf(valueType == ValueType.LITERAL_LIST ? getList() : value);
    }
}
