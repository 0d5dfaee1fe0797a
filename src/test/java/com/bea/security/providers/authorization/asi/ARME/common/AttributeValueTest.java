package com.bea.security.providers.authorization.asi.ARME.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import oracle.security.oes.RuntimeAttribute;
import oracle.security.oes.RuntimeAttributeValue;

class AttributeValueTest
{
    private static RuntimeAttributeValue string(String value)
    {
        return new RuntimeAttributeValue()
        {
            public DataType getDataType()
            {
                return DataType.STRING;
            }

            public String getStringRepresentation()
            {
                return value;
            }
        };
    }

    /** += on a list appends the values of a request attribute that are not in it yet. */
    @Test
    void plusAssignAppendsTheValuesOfARequestAttribute() throws Exception
    {
        RuntimeAttribute groups = new RuntimeAttribute()
        {
            public RuntimeAttributeValue[] getAttributeValues()
            {
                return new RuntimeAttributeValue[] { string("staff"), string("admins") };
            }

            public String getCategory()
            {
                return null;
            }

            public String getIssuer()
            {
                return null;
            }
        };
        AttributeValue list = new AttributeValue(true);
        list.addValue("staff", false);

        list.additonAssignOperator(new AttributeValue(groups));

        assertEquals(2, list.size());
        assertEquals("admins", list.elementAtOperator(1));
    }
}
