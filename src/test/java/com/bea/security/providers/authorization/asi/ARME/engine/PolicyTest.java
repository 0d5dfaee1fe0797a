package com.bea.security.providers.authorization.asi.ARME.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.NullCipher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.bea.security.quark.EnumDeclaration;

import oracle.security.jps.az.internal.runtime.policy.ApplicationPolicyImpl;

class PolicyTest
{
    /** Each enumeration is saved as one declaration line, an empty one as the keyword and its name. */
    @Test
    void printSavesEachEnumerationAsADeclaration(@TempDir Path directory) throws Exception
    {
        ApplicationPolicyImpl application = new ApplicationPolicyImpl("library", null);
        application.getSymbolTable().add(new EnumDeclaration("colour", Arrays.asList("red", "green")));
        application.getSymbolTable().add(new EnumDeclaration("shade", Collections.emptyList()));

        Policy.getPolicy(application).print(directory.toString(), new NullCipher());

        assertEquals(Arrays.asList("0: enum colour = (red,green);", "0: enum shade;"),
                Files.readAllLines(directory.resolve("declarations.data"), StandardCharsets.UTF_8));
    }
}
