// Stand-in for the policy platform's CallbackRegistry (outside code that cannot be had here).
package oracle.security.oes;

/**
 * The registry of call-backs the host hands to the engine at start-up.
 */
public interface CallbackRegistry
{
}
