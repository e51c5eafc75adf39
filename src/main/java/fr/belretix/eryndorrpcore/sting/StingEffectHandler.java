/*
 * Has no members or behaviour; the private constructor stops it from being instantiated.
 */
package fr.belretix.eryndorrpcore.sting;

public final class StingEffectHandler {

    private StingEffectHandler() {}

}
