// Stand-in for the configuration server's web-service client (outside code that cannot be had here).
// The configuration server is not rebuilt: the host puts the configuration objects that a server
// would hold at an address into this class, and a client connects only to an address that holds some.
package com.bea.security.scm.client.provisioning;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import com.bea.security.scm.client.data.DataObject;

/**
 * The web-service client of the configuration server, loaded by class name and called through a
 * ProvisioningClient proxy.
 */
public class ProvisioningWebServiceClient
{
    /** The configuration objects served, by "host:port" and key. */
    private static final Map<String, Map<String, DataObject>> served = new HashMap<String, Map<String, DataObject>>();

    private final Map<String, DataObject> objects;

    /**
     * Serves the configuration object under the key at the address.
     */
    public static synchronized void serve(String host, int port, String key, DataObject object)
    {
        String address = host + ":" + port;
        if (!served.containsKey(address))
            served.put(address, new HashMap<String, DataObject>());
        served.get(address).put(key, object);
    }

    /**
     * Connects to the configuration server at the address; IOException when none serves there.
     */
    public ProvisioningWebServiceClient(String host, int port, boolean useSSL, String keyFile, int timeout)
        throws IOException
    {
        synchronized (ProvisioningWebServiceClient.class)
        {
            objects = served.get(host + ":" + port);
        }
        if (objects == null)
            throw new ConnectException("Connection refused: " + host + ":" + port);
    }

    public DataObject getDataObject(String key)
    {
        synchronized (ProvisioningWebServiceClient.class)
        {
            return objects.get(key);
        }
    }
}
