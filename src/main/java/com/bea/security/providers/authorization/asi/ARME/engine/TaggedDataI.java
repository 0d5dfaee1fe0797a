/*
 * Pairs a string tag with an AttributeValue, held either as its own copy or as a shared reference,
 * as ownAttribute records. appendValue, setValue and clear act only on an owned value, so a shared
 * value is never changed through this object, and acquire turns a shared reference into an owned
 * copy. Reads give indexed access to list or scalar values, an emptiness test and XML output as a
 * DATA element with VALUE children.
 */
package com.bea.security.providers.authorization.asi.ARME.engine;

import com.bea.security.providers.authorization.asi.ARME.common.AttributeValue;
import com.bea.security.providers.authorization.asi.ARME.exceptions.ArmeRuntimeException;

public class TaggedDataI
{
	private String myTag;
	private AttributeValue myAttributeValue;
	/**
	 * True when myAttributeValue is a copy made here; false when it is the caller's object used by
	 * reference.
	 */
	private boolean ownAttribute;

	/**
	 * The tag stays null until setTag or another constructor sets it.
	 */
	public TaggedDataI( boolean isList )
	{
		myAttributeValue = new AttributeValue( isList );
		ownAttribute = true;
	}

	public TaggedDataI( String strTag, AttributeValue value )
	{
		myTag = strTag;
		myAttributeValue = new AttributeValue( value );
		ownAttribute = true;
	}

	/**
	 * With useReference true the caller's object is stored without copying, and the mutators leave
	 * it alone.
	 */
	public TaggedDataI( String strTag, AttributeValue value, boolean useReference )
	{
		myTag = strTag;
		ownAttribute = ( false == useReference );

		if ( true == ownAttribute )
		{
			myAttributeValue = new AttributeValue( value );
		}
		else
		{
			myAttributeValue = value;
		}
	}

	/**
	 * Keeps the source's ownership mode: an owned value is copied, and a shared one stays the same
	 * reference.
	 */
	public TaggedDataI( TaggedDataI init )
	{
		myTag = init.myTag;
		ownAttribute = init.ownAttribute;

		if ( true == ownAttribute )
		{
			myAttributeValue = new AttributeValue( init.myAttributeValue );
		}
		else
		{
			myAttributeValue = init.myAttributeValue;
		}
	}

	public void setTag( String strName )
	{
		// A null name becomes "", so getTag is non-null after this call.
		if ( strName != null )
			myTag = strName;
		else
			myTag = "";
	}

	public void appendValue( String value )
		throws ArmeRuntimeException
	{
		// Appending to a scalar or to a shared value is silently ignored.
		if ( ( true == ownAttribute ) && ( true == myAttributeValue.isList() ) )
		{
			myAttributeValue.addValue( value, false );
		}
	}

	private TaggedDataI assignOperator( TaggedDataI rhs )
	{
		if ( this == rhs )
		{
			return this;
		}

		myTag = rhs.myTag;
		ownAttribute = rhs.ownAttribute;

		if ( true == ownAttribute )
		{
			myAttributeValue = new AttributeValue( rhs.myAttributeValue );
		}
		else
		{
			myAttributeValue = rhs.myAttributeValue;
		}

		return this;
	}

	public void setValue( AttributeValue value )
		throws ArmeRuntimeException
	{
		// A shared value is left unchanged, and no exception is raised.
		if ( true == ownAttribute )
		{
			myAttributeValue.assignOperator( value );
		}
	}

	public String elementAtOperator( int idx )
		throws ArmeRuntimeException
	{
		// For a scalar, only index 0 gives the value; any other index returns null.
		if ( true == myAttributeValue.isList() )
		{
			return myAttributeValue.elementAtOperator( idx );
		}
		else if ( idx == 0 )
		{
			return myAttributeValue.getValue();
		}
		return null;
	}

	private int size()
	{
		return myAttributeValue.size();
	}

	/**
	 * The object is empty only when the tag is null or blank and the value has no elements; a tag
	 * of "  " with size 0 gives true, and a null tag with size 1 gives false.
	 */
	public boolean empty()
	{
		 if( ( ( myTag != null ) && !"".equals( myTag.trim() ) ) || ( 0 != size() ) )
		 {
		 	return false;
		 }
		 return true;
	}

	public String getTag()
	{
		return myTag;
	}

	public AttributeValue getData()
	{
		return myAttributeValue;
	}

	/**
	 * Once this runs, the mutators take effect; an already owned value is left as it is.
	 */
	public void acquire()
	{
		if ( false == ownAttribute )
		{
			myAttributeValue = new AttributeValue( myAttributeValue );
			ownAttribute = true;
		}
	}

	/**
	 * Keeps the list or scalar kind; for a shared value, neither the tag nor the value changes.
	 */
	public void clear()
	{
		if ( true == ownAttribute )
		{
			final boolean isList = myAttributeValue.isList();
			myAttributeValue = new AttributeValue( isList );
			myTag = "";
		}
	}

	/**
	 * Example: tag a"b with list value x gives <DATA key="a&quot;b" type="list"
	 * ><VALUE><![CDATA[x]]></VALUE></DATA>. The "]]>" split closes the CDATA section after "]]"
	 * and reopens it before ">".
	 */
	public String toXMLString()
		throws ArmeRuntimeException
	{
		final StringBuffer rep = new StringBuffer();

		// The ampersand is replaced first; later it would turn &lt; into &amp;lt;. A null tag is
		// written as the text null.
		rep.append( "<DATA key=\"" );
		// escape characters that would end the attribute or break the markup
		rep.append( String.valueOf( myTag ).replace( "&", "&amp;" )
			.replace( "<", "&lt;" ).replace( "\"", "&quot;" ) );

		rep.append("\" type=\"");
		if ( true == myAttributeValue.isList() )
		{
			rep.append("list\" ");
		}
		else
		{
			rep.append("scalar\" ");
		}

		rep.append(">");

		// String.valueOf writes a null element as the text null.
		for ( int i = 0; i < this.size(); ++i )
		{
			rep.append( "<VALUE><![CDATA[" );
			// split any CDATA end marker inside the value
			rep.append( String.valueOf( this.elementAtOperator( i ) )
				.replace( "]]>", "]]]]><![CDATA[>" ) );
			rep.append( "]]></VALUE>" );
		}

		rep.append( "</DATA>" );

		return rep.toString();
	}
}
