// Stand-in for the host security framework's AccessResponse (outside code that cannot be had here).
package com.bea.security.spi;

/**
 * One answer a provider gives back to the caller of an access decision, besides the decision
 * itself.
 */
public interface AccessResponse
{
}
