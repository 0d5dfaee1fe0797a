// Stand-in for the identity-context library's IdentityContext (outside code that cannot be had here).
package oracle.security.idm;

/**
 * The identity context of a request: named claims about the caller, sent encoded as text, and
 * the dictionary that declares every known claim with its value type.
 */
public class IdentityContext
{
    /**
     * A set of claims. The no-argument form gives a context that is used only for its dictionary;
     * the other form decodes the claims of a request.
     */
    public static class Context
    {
        public Context()
        {
        }

        /**
         * Decodes a context from its encoded text form.
         */
        public Context(String encoded)
        {
            throw new UnsupportedOperationException("unwritten");
        }

        /**
         * The dictionary of every known claim.
         */
        public Dictionary getDictionary()
        {
            throw new UnsupportedOperationException("unwritten");
        }

        /**
         * The named claim of this context.
         */
        public Claim getClaim(String claimName) throws UnknownClaimException
        {
            throw new UnsupportedOperationException("unwritten");
        }
    }

    /**
     * Declares the known claims.
     */
    public static class Dictionary
    {
        /**
         * The schema of the named claim.
         */
        public ClaimSchema getClaimSchema(String claimName) throws UnknownClaimException
        {
            throw new UnsupportedOperationException("unwritten");
        }
    }

    /**
     * The declaration of one claim: the Java type of its value.
     */
    public static class ClaimSchema
    {
        private Class<?> type;

        public ClaimSchema(Class<?> type)
        {
            this.type = type;
        }

        public Class<?> getType()
        {
            return type;
        }
    }

    /**
     * One claim, with its value as text.
     */
    public static class Claim
    {
        private String value;

        public Claim(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    /**
     * The claim is not declared, or not present in the context.
     */
    public static class UnknownClaimException extends Exception
    {
        public UnknownClaimException(String claimName)
        {
            super(claimName);
        }
    }
}
