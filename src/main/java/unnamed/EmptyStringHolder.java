/*
 * Exposes one shared static string field, in a class that is never instantiated.
 */
package unnamed;

public final class EmptyStringHolder {
    /**
     * The private constructor blocks construction from outside the class.
     */
    private EmptyStringHolder(){}
    public static String empty = "";
}
