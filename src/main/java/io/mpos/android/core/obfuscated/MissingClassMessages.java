/*
 * Builds the error text for a class that can't be instantiated, telling the caller which package
 * to add to the classpath.
 */
package io.mpos.android.core.obfuscated;

public class MissingClassMessages {

    public static String createMissingClassMessage(String classNamePlural, String missingPackage) {
        return "Can't create a " + classNamePlural + " instance. Did you add the " + missingPackage + " package to your classpath?";
    }

}
