// Stand-in for the identity-context library's IdentityContext (outside code that cannot be had here).
package oracle.security.idm;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The identity context of a request: named claims about the caller, sent encoded as text, and
 * the dictionary that declares every known claim with its value type. The text form is
 * name=value pairs joined by "&", each name and value URL-encoded (UTF-8).
 */
public class IdentityContext
{
    /**
     * A set of claims. The no-argument form gives a context that is used only for its dictionary;
     * the other form decodes the claims of a request.
     */
    public static class Context
    {
        private static final Dictionary DICTIONARY = new Dictionary();

        private final Map<String, Claim> claims = new HashMap<String, Claim>();

        public Context()
        {
        }

        /**
         * Decodes a context from its encoded text form.
         */
        public Context(String encoded) throws UnsupportedEncodingException
        {
            for (String pair : encoded.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    claims.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                               new Claim(URLDecoder.decode(pair.substring(eq + 1), "UTF-8")));
                }
            }
        }

        /**
         * The dictionary of every known claim.
         */
        public Dictionary getDictionary()
        {
            return DICTIONARY;
        }

        /**
         * The named claim of this context.
         */
        public Claim getClaim(String claimName) throws UnknownClaimException
        {
            Claim claim = claims.get(claimName);
            if (claim == null)
            {
                throw new UnknownClaimException(claimName);
            }
            return claim;
        }
    }

    /**
     * Declares the known claims; the host declares each claim it sends.
     */
    public static class Dictionary
    {
        private static final Map<String, ClaimSchema> SCHEMAS = new ConcurrentHashMap<String, ClaimSchema>();

        /**
         * Declares a claim and the Java type of its value.
         */
        public static void declare(String claimName, Class<?> type)
        {
            SCHEMAS.put(claimName, new ClaimSchema(type));
        }

        /**
         * The schema of the named claim.
         */
        public ClaimSchema getClaimSchema(String claimName) throws UnknownClaimException
        {
            ClaimSchema schema = SCHEMAS.get(claimName);
            if (schema == null)
            {
                throw new UnknownClaimException(claimName);
            }
            return schema;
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
