// Stand-in for the host security framework's Resource (outside code that cannot be had here).
package weblogic.security.spi;

/**
 * A resource the host protects. Its toString() gives its full name.
 */
public interface Resource
{
    /**
     * The kind of resource; the provider picks the converter for the resource by it.
     */
    String getType();
}
