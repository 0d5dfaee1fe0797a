/*
 * Implemented by plug-ins that need the mbean attribute map at start or a hook to release
 * resources at stop.
 */
package com.bea.security.providers.authorization.asi;

import java.util.Map;

/**
 * Optional contract of an evaluation function plug-in: init receives the mbean attribute map
 * before any of its methods is registered, shutdown is called once when the provider stops.
 */
public interface InitializationShutdownFunction {

    void init(Map mbeanAttributes);

    void shutdown();
}
