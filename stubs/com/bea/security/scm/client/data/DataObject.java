// Stand-in for the configuration server client's DataObject (outside code that cannot be had here).
package com.bea.security.scm.client.data;

/**
 * A configuration object read from the configuration server.
 */
public interface DataObject
{
}
