// Stand-in for DataFixerUpper's Applicative (plain version: only what record codec builders need).
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/**
 * Unlike the library's, this extends no Functor and has no ap.
 */
public interface Applicative<F extends K1, Mu extends K1> {
    <A> App<F, A> point(A value);

    /** Combines the parts; the function gets their values in order. */
    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> function);
}
