// Stand-in for the configuration server client's ProvisioningClient (outside code that cannot be had here).
package com.bea.security.scm.client.provisioning;

import java.io.IOException;

import com.bea.security.scm.client.data.DataObject;

/**
 * The connection to the configuration server. An interface: it is wrapped in a
 * java.lang.reflect.Proxy.
 */
public interface ProvisioningClient
{
    /**
     * The configuration object stored under the key, or null.
     */
    DataObject getDataObject(String key) throws IOException;
}
