/*
 * Holds an attribute value in one of four forms, chosen by the type code: undefined, one string, a
 * growable list of strings, or a wrapped runtime attribute that is read but never changed. Setters
 * and the += and -= style operators turn an undefined value into single or list form on first use.
 * After that they throw ArmeRuntimeException when the requested form does not match. Reads such as
 * getValue, elementAtOperator, size and isExisted count a wrapped attribute with one value as
 * single and with more as a list. Each list entry carries an enum number alongside its string, and
 * addValue and additionAssignOperator clear the typeChecked flag.
 */
package com.bea.security.providers.authorization.asi.ARME.common;

import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;
import com.jalrazo.BadParameterException;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.jps.internal.policystore.OESLogger;
import oracle.security.oes.RuntimeAttribute;

/**
 * This class is an attribute value class holds values of different types:
 * undefined, a single string value, a list of string values, or a
 * wrapped XACML runtime attribute. Single and list values may also
 * carry enum values.
 */
public class AttributeValue {
    
    private static Logger LOGGER = OESLogger.getLogger(OESLogger.ATZ_PROVIDER,AttributeValue.class);
    private SingleValue singleValue;
    private ListValue  listValue;
    private static final int UNDEFINED  = 0;
    private static final int SINGLEVALUE = 1;
    private static final int LISTVALUE  = 2;
    private static final int XACML_AV  = 3;
    /**
     * One of the four codes above. It selects whether singleValue, listValue or xacmlAttrValue
     * holds the data, and the holders for the other forms are left null.
     */
    private int type;
    /**
     * Set by both setEnumValue methods and copied by the copy constructor and assignOperator; both
     * getEnumValue methods refuse to read unless it is true.
     */
    private boolean isEnum ;
    /**
     * Only stored here; it is read and written through isTypeChecked and setTypeChecked.
     */
    private boolean typeChecked;
    /**
     * Non-null only for the XACML_AV form. Being final, assignOperator can never take over another
     * instance's wrapped attribute.
     */
    private final RuntimeAttribute xacmlAttrValue;

    /**
     * Keeps the attribute reference and asks it for its values on every read, so single or list is
     * decided by its value count at that moment.
     */
    public AttributeValue(RuntimeAttribute value) {

         isEnum = false;
         typeChecked = false;
         singleValue = null;
         xacmlAttrValue = value;
         type = XACML_AV;
    }

    public AttributeValue() {
        type = UNDEFINED; 
        isEnum = false;
        typeChecked = false;
        singleValue = null;
         xacmlAttrValue = null;
    }

    /**
     * A null or blank string is only logged at FINE level; the value is still built as a single
     * value holding that string.
     */
    public AttributeValue(String strValue) throws BadParameterException {
        if (strValue == null || strValue.trim().length() == 0) {
            if(true == LOGGER.isLoggable(Level.FINE)){
                LOGGER.fine("Value Parameter is null");
            }
        }
        type = SINGLEVALUE;
        isEnum = false;
        typeChecked = false;
        singleValue = new SingleValue(strValue);
        xacmlAttrValue = null;
    }

    /**
     * Creates an empty value of the chosen form: a list with room for 16 entries, or a single
     * value holding the empty string with enum number 0.
     */
    public AttributeValue(boolean isList) {
        type = (true == isList) ? LISTVALUE : SINGLEVALUE;
        isEnum = false;
        typeChecked = false;

        if (true == isList) {
            listValue = new ListValue();
        }
        else {
            singleValue = new SingleValue();
        }
        xacmlAttrValue = null;
    }

    /**
     * Single and list forms are copied into new holders, a wrapped attribute is shared by
     * reference, and an undefined source gives an undefined copy.
     */
    public AttributeValue(AttributeValue av) {
        type = av.type;
        isEnum = av.isEnum;
        typeChecked = av.typeChecked;
        if (type == LISTVALUE) {
            listValue = new ListValue(av.listValue);
        }
        else if (type == SINGLEVALUE) {
            singleValue = new SingleValue(av.singleValue);
        }
        else{
            singleValue = null ;
       }
        xacmlAttrValue = av.xacmlAttrValue;
    }

    /**
     * Makes this a copy of av and returns this. An undefined target takes av's form, while a
     * defined target must already have the same form.
     */
    public AttributeValue assignOperator(AttributeValue av) 
            throws ArmeRuntimeException {
        // Two undefined values never compare equal, so they go on to the checks below, which
        // change nothing but the flags.
        if (true == av.equals(this)) {
            return this;
        }

        // The form check runs before the flags are copied, so a mismatch leaves this value
        // untouched.
        if (type != UNDEFINED) {    	  
            if (type != av.type) {	   
                throw new ArmeRuntimeException("Attribute value type mismatch");
            }
        }

        isEnum = av.isEnum;
        typeChecked = av.typeChecked;
        // When av is undefined or wrapped, neither branch runs and only the two flags change.
        if (av.type == SINGLEVALUE) {
            if (type == UNDEFINED) {
                type = SINGLEVALUE;
                // The fresh copy already equals av, so the assignOperator call just below returns
                // at once.
                singleValue = new SingleValue(av.singleValue);
            } // if
            singleValue.assignOperator(av.singleValue);
        } else if (av.type == LISTVALUE) {
            if (type == UNDEFINED) {
                type = LISTVALUE;
                listValue = new ListValue(av.listValue);
            } // if
            listValue.assignOperator(av.listValue);
        } // else

        return this;
    }

    public boolean isUndefined() {
        return (type == UNDEFINED);
    }

    /**
     * A wrapped attribute with no values counts as neither single nor list.
     */
    public boolean isSingle() {
        if (type == XACML_AV) {
            return xacmlAttrValue.getAttributeValues().length == 1;
        }        
        return (type == SINGLEVALUE);
    }

    public boolean isList() {
        if (type == XACML_AV) {
            return xacmlAttrValue.getAttributeValues().length > 1;
        }        
        return (type == LISTVALUE);
    }
    
    public RuntimeAttribute getXacmlAttrValue() {
        return xacmlAttrValue;
    }

    public void setValue(String strValue) throws ArmeRuntimeException {
        if  (type == XACML_AV) {
            throw new ArmeRuntimeException(
                " value cannot be set for AttributeValue.XACML_AV");
        }

        // The first setValue fixes an undefined value as single; a list or wrapped value then
        // throws.
        if (type == UNDEFINED) {
            type = SINGLEVALUE;
            singleValue = new SingleValue(strValue);
        }
        else if (type != SINGLEVALUE) {
            throw new ArmeRuntimeException("attribute value type mismatch");
        }
        else {
            typeChecked = false;
            singleValue.setValue(strValue);
        } // else
    }

    public String getValue() throws ArmeRuntimeException {
        if  (type == XACML_AV) {
            // A wrapped attribute with several values counts as a list here, and one with none as
            // neither; otherwise its one value is returned.
            if(xacmlAttrValue.getAttributeValues().length != 1){
                throw new 
                ArmeRuntimeException("attribute value type mismatch");
            }
            return xacmlAttrValue.getAttributeValues()[0].getStringRepresentation();
        }
        if (type != SINGLEVALUE) {
            throw new ArmeRuntimeException("attribute value type mismatch");
        }
        return singleValue.stringValue;
    }

    /**
     * Marks the whole value as an enum; the stored string is left as it is.
     */
    public void setEnumValue(long value) throws ArmeRuntimeException {
        if (type != SINGLEVALUE) {
            throw new ArmeRuntimeException("attribute value type mismatch");
        }

        isEnum = true;
        singleValue.setEnumValue(value);
    }

    public long getEnumValue() throws ArmeRuntimeException {
        if ((type == SINGLEVALUE) && (isEnum == true)) {
            return singleValue.getEnumValue();
        }

        throw new ArmeRuntimeException("attribute value type mismatch");
    }

    /**
     * idx must lie within the current entries or the list throws. The long is stored through an
     * int cast.
     */
    public void setEnumValue(long value, int idx) throws
            ArmeRuntimeException {
        if (type != LISTVALUE) {
            throw new ArmeRuntimeException("attribute value type mismatch");
        }

        isEnum = true;
        listValue.setEnumValue(value, idx);
    }

    public int getEnumValue(int idx) throws ArmeRuntimeException {
        if ((type == LISTVALUE) && (isEnum == true)) {
            return listValue.getEnumValue(idx);
        }
        throw new ArmeRuntimeException("attribute value type mismatch");
    }

    /**
     * With bCheckUnique true, a string already present is skipped silently.
     */
    public void addValue(String strValue, boolean bCheckUnique) throws
            ArmeRuntimeException {        
        if  (type == XACML_AV) {
            throw new ArmeRuntimeException(
                " addValue cannot be set for AttributeValue.XACML_AV");
        }

        if (type == UNDEFINED) {
            type = LISTVALUE;
            listValue = new ListValue();
        }
        else if (type != LISTVALUE) {
            throw new ArmeRuntimeException("attribute value type mismatch");
        }
        typeChecked = false;
        listValue.addValue(strValue, bCheckUnique);
    }

    /**
     * Merges av into this and returns this. An undefined target copies av's values: a list without
     * a duplicate check, or a single value. A single target has its string replaced, not appended.
     * A list target appends each of av's values, skipping ones already present; for example [a, b]
     * += [b, c] gives [a, b, c].
     */
    public AttributeValue additionAssignOperator(AttributeValue av) 
                throws ArmeRuntimeException
    {
        // If av is undefined or a wrapped attribute with no values, neither branch matches and
        // this stays undefined.
        if (type == UNDEFINED) {
            if (av.isList()) {
                type = LISTVALUE;
                listValue = new ListValue();
                int avSize = av.size();
                for (int i =0 ; i < avSize; i++) {
                    listValue.addValue(av.elementAtOperator(i), false);
                }
            } // if (av.isList())
            else if (av.isSingle()) {
                type = SINGLEVALUE;
                singleValue = new SingleValue();
                singleValue.setValue(av.elementAtOperator(0));
            } // else if (av.isSingle())
        }
        else if (type == SINGLEVALUE) {
            // A wrapped av with exactly one value passes this check, because isSingle counts its
            // values.
            if (!av.isSingle()) {
                throw new ArmeRuntimeException("Type mismatch: += adding " +
                    "list values to a single value attribute");
            }
            singleValue.setValue(av.elementAtOperator(0));
        } // else if (type == SINGLEVALUE)
        else {
            // A wrapped target also lands here, and its addValue call throws.
            if (av.type == SINGLEVALUE) {
                addValue(av.singleValue.stringValue, true);
            }
            else {
                int avSize = av.size();
                for (int i=0; i < avSize; i++) {
                    addValue(av.elementAtOperator(i), true);
                }
            }
        } // else
        typeChecked = false;
        return this;
    }

    /**
     * For each of av's values, removes the first equal entry. av may be single, list or wrapped,
     * and an undefined av removes nothing because its size is 0. For example [a, b, a] -= [a]
     * gives [b, a].
     */
    public AttributeValue minusAssignOperator(AttributeValue av) throws
        ArmeRuntimeException {
        if (type != LISTVALUE) {
            throw new ArmeRuntimeException("Trying to -= values from a single " +
                "value or undefined attribute");
        }
        int size = av.size();
        for (int i = 0; i < size; i++) {
            removeValue(av.elementAtOperator(i));
        }
        return this;
    }

    /**
     * Returns the removed string, or null when no entry matches.
     */
    public String removeValue(String strValue ) throws ArmeRuntimeException {
        if (type != LISTVALUE) {
            throw new ArmeRuntimeException(
                "attribute value type mismatch");
        }
        
        return listValue.removeValue(strValue);
    }

    /**
     * An index outside the list returns null instead of throwing.
     */
    public String removeAt(int idx) throws ArmeRuntimeException {
        if (type != LISTVALUE) {
            throw new ArmeRuntimeException(
                "attribute value type mismatch");
        }
    
        return listValue.removeAt(idx);
    }

    /**
     * Reads the idx-th string. A list logs and returns null for a bad index, a single value
     * accepts only index 0, and a wrapped attribute throws for an index past its value count.
     */
    public String elementAtOperator(int idx) throws
        ArmeRuntimeException {       
        if  (type == XACML_AV) {                
           int numVals = xacmlAttrValue.getAttributeValues().length;
           if(idx < numVals)
             return xacmlAttrValue.getAttributeValues()[idx].getStringRepresentation();
           throw new ArmeRuntimeException("attribute value type mismatch");
        }
        else if (type == LISTVALUE) {
            return listValue.elementAtOperator(idx);
        }
        else if ((type == SINGLEVALUE) && (idx == 0)) {
            return singleValue.stringValue;
        }
        throw new ArmeRuntimeException("attribute value type mismatch");
    }

    /**
     * Undefined values report false. strVl is dereferenced for the single and wrapped forms, so it
     * must not be null there.
     */
    public boolean isExisted(String strVl) {
        if (type == LISTVALUE) {
            return listValue.isExist(strVl);
        }
        else if (type == SINGLEVALUE) {
            return strVl.equals(singleValue.stringValue);
        }
        else if (type == XACML_AV) {
            int numVals = xacmlAttrValue.getAttributeValues().length;
            int i = 0;
            while(i < numVals){
               if(strVl.equals(xacmlAttrValue.getAttributeValues()[i++].getStringRepresentation()))
               return true;
            }
            if(i == numVals)
                return false;
        }
        return false;
    }

    /**
     * Stricter than size: single and undefined values throw, and so does a wrapped attribute with
     * fewer than two values.
     */
    public int entries() throws ArmeRuntimeException {
        if(type == XACML_AV){
            int size =  xacmlAttrValue.getAttributeValues().length;
            if( size <= 1){
                 throw new ArmeRuntimeException(
                    "attribute value type mismatch");
            }
            return size;
        }
        
        if (type != LISTVALUE) {
            throw new ArmeRuntimeException(
                "attribute value type mismatch");
        }
        return listValue.length;
    }

    /**
     * Never throws: undefined gives 0, single gives 1, and a wrapped attribute gives its value
     * count.
     */
    public int size() {
        if (type == LISTVALUE) {
            return listValue.length;
        } // if (type == LISTVALUE)
        else if (type == SINGLEVALUE) {
            return 1;
        } // else if (type == SINGLEVALUE)
        else if(type == XACML_AV) {
            return xacmlAttrValue.getAttributeValues().length ;
        }
        return 0;
    }

    public boolean isEnum() {
        return isEnum;
    }

    @Override
       public int hashCode() {
           // Only what equals compares: the string, the list's length (its order is ignored), the
           // type and the wrapped attribute.
           int result = singleValue != null && singleValue.stringValue != null ? singleValue.stringValue.hashCode() : 0;
           result = 29 * result + (listValue != null ? listValue.length : 0);
           result = 29 * result + type;
           result = 29 * result + (xacmlAttrValue != null ? xacmlAttrValue.hashCode() : 0);
           return result;
       }


       /**
        * Forms must match first. Two undefined values are unequal, and enum numbers and flags are
        * never compared.
        */
       @Override
    public boolean equals(Object obj) {
        AttributeValue rhs = (AttributeValue) obj;

        if (this.type != rhs.type) {
            return false;
        }

        if (type == SINGLEVALUE) {
            return singleValue.equals(rhs.singleValue);
        }
        else if (type == LISTVALUE) {
            return listValue.equals(rhs.listValue);
        }
         else if (type == XACML_AV) {
            return xacmlAttrValue.equals(rhs.xacmlAttrValue);
        }
        return false;
    }

    public boolean isTypeChecked() {
        return typeChecked;
    }

    public void setTypeChecked(boolean isChecked) {
        typeChecked = isChecked;
    }

    /**
     * Holds one string plus its enum number; equality looks at the string alone.
     */
    private class SingleValue {
        private String stringValue;
        private long iEnumValue;

        private SingleValue() {
            stringValue = "";
            iEnumValue = 0;
        }

        private SingleValue(String strValue) {
            if(true == LOGGER.isLoggable(Level.FINE)){
                LOGGER.fine("calling constructor SingleValue(String)");
            }
            stringValue = strValue;
            iEnumValue = 0;
        }
        private SingleValue(SingleValue sv) {
            stringValue = sv.stringValue;
            iEnumValue = sv.iEnumValue;
        }

        private SingleValue assignOperator(SingleValue rhs) {
            if (true == this.equals(rhs)) {
                return this;
            }
            stringValue = rhs.stringValue;
            iEnumValue = rhs.iEnumValue;
            return this;
        }

        private boolean equals(SingleValue rhs) {
            return rhs.stringValue. equals(stringValue);
        }

        private void setEnumValue(long value) {
            iEnumValue = value;
        }

        private long getEnumValue() {
            return iEnumValue;
        }

        private void setValue(String value) {
            stringValue = value;
        }
    }

    /**
     * Parallel arrays where only the first length slots are in use, with one enum slot for each
     * string.
     */
    private class ListValue {
        private String[] stringArray;
        private int length;
        private int maxLength;
        private int[] enumValuesArray;

        private ListValue() {
            maxLength = 16;
            length = 0;
            stringArray = new String[maxLength];
            enumValuesArray = new int[maxLength];
        }

        /**
         * Copies whole backing arrays, unused slots included, so the copy keeps the same capacity.
         */
        private ListValue(ListValue lv) {
            length = lv.length;
            maxLength = lv.maxLength;
            stringArray = new String[lv.maxLength];
            System.arraycopy(lv.stringArray, 0, stringArray, 0,
                lv.stringArray.length);
            enumValuesArray = new int[lv.maxLength];
            System.arraycopy(lv.enumValuesArray, 0, enumValuesArray, 0,
                lv.enumValuesArray.length);
        }

        /**
         * Unless the lists already count as equal, replaces this list's arrays with copies of
         * lv's.
         */
        private ListValue assignOperator(ListValue lv) {
            if (true == this.equals(lv)) {
                return this;
            }

            length = lv.length;
            maxLength = lv.maxLength;
            stringArray = new String[lv.maxLength];
            enumValuesArray = new int[lv.maxLength];
            System.arraycopy(lv.stringArray, 0, stringArray, 0,
                lv.stringArray.length);
            System.arraycopy(lv.enumValuesArray, 0, enumValuesArray, 0,
                lv.enumValuesArray.length);

            return this;
        }

        private boolean isExist(String strValue) {
            for (int i = 0; i < length; i++) {
                if (true == strValue.equals(stringArray[i])) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Growth happens when length reaches maxLength - 1, before writing, so one slot always
         * stays free. For example, at maxLength 16 and length 15, the arrays double to 32, slot 15
         * is written and length becomes 16.
         */
        private void addValue(String strValue, boolean bCheckUnique) {
            if (true == bCheckUnique) {
                if (true == isExist(strValue)) {
                    return ;
                }
            }

            if (length == maxLength - 1) {
                int originalMaxLength = maxLength;
                maxLength *= 2;
                String[] tempStringArray = new String[maxLength];
                int tempEnumValuesArray[] = new int[maxLength];
                System.arraycopy(stringArray, 0, tempStringArray, 0,
                        originalMaxLength);
                System.arraycopy(enumValuesArray, 0, tempEnumValuesArray, 0,
                        originalMaxLength);
                stringArray = tempStringArray;
                enumValuesArray = tempEnumValuesArray;
            }
            stringArray[ length++] = strValue;
        }

        /**
         * Only the first match is removed. Later strings and their enum numbers shift left one
         * slot, and the freed last slot is cleared.
         */
        private String removeValue(String strValue ) {
            String stringReturn = null;

            for (int i = 0; i < length; i++) {
                if (true != strValue.equals(stringArray[i])) {
                    continue;
                }
                stringReturn = stringArray[i];
                int j;
                for (j = i; j < (length-1); j++) {
                    stringArray[ j] = stringArray[ j + 1];
                    enumValuesArray[ j] = enumValuesArray[ j + 1];
                }
                stringArray[ length - 1] = null;
                enumValuesArray[ length - 1] = 0;
                length--;
                break;
            }
            return stringReturn;
        }

        /**
         * Shifts the same way as removeValue, keeping strings and enum numbers paired.
         */
        private String removeAt(int idx) {
            String stringReturn = null;
            if ((idx < 0) || (idx >= length)) {
                return null;
            }
            stringReturn = stringArray[idx];

            int j;
            for (j = idx; j < (length-1); j++) {
                stringArray[ j] = stringArray[ j + 1];
                enumValuesArray[ j] = enumValuesArray[ j + 1];
            }
            stringArray[ length - 1] = null;
            enumValuesArray[ length - 1] = 0;
            length--;
            return stringReturn;
        }

        private String elementAtOperator(int idx){
            if ((idx >=  0) && (idx < length)) {
                return stringArray[idx];
            }
            LOGGER.log(Level.SEVERE,"JPS-03192");
            return null;
        }

        /**
         * Needs equal lengths, and each of this list's strings must appear somewhere in lv. Order
         * is ignored and repeat counts are not compared, so [a, a, b] equals [a, b, b].
         */
        private boolean equals(ListValue lv) {
                if (length != lv.length) {
                    return false;
                }

                for (int i = 0; i < length; i++) {
                    if (false == lv.isExist(this.elementAtOperator(i))) {
                        return false;
                    }
                }
                return true;
        }

        /**
         * Index must be within the current entries; the long value is narrowed by the int cast.
         */
        private void setEnumValue(long value, int idx) throws
                ArmeRuntimeException {
            if ((idx < 0) || (idx >= length)) {
                throw new ArmeRuntimeException("index i = " +
                        idx + "out of range" + "[0.." +
                        (length - 1) + "]");
            }
            enumValuesArray[ idx] = (int) value;
        }

        /**
         * Same range rule as setEnumValue; the message names the highest valid index.
         */
        private int getEnumValue(int idx) throws ArmeRuntimeException {
            if ((idx < 0) || (idx >= length)) {
                String idxString = new Integer(idx).toString();
                String lengthString = new Integer(length - 1).toString();
                throw new ArmeRuntimeException("index i = " +
                    idxString + " out of range[0.." + lengthString +
                    "]");
            }

            return enumValuesArray[idx];
        }
    }
}
