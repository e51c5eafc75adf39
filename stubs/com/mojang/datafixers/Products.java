// Stand-in for DataFixerUpper's Products (plain version: groups of record fields up to 8).
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import com.mojang.datafixers.util.*;

/**
 * Each apply packs its parts into a List and hands them to Applicative.combine, whose function
 * casts the Object array back by position. DataFixerUpper's products instead go through the
 * Applicative's ap methods and also accept the function wrapped in an App. They also offer and to
 * grow into the next larger product. None of these exist here.
 */
public interface Products {

    final class P1<F extends K1, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) {
            this.t1 = t1;
        }

        public App<F, T1> t1() {
            return t1;
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function<T1, R> function) {
            return instance.combine(List.of(t1), a -> function.apply((T1) a[0]));
        }
    }

    final class P2<F extends K1, T1, T2> {
        private final App<F, T1> t1; private final App<F, T2> t2;

        public P2(App<F, T1> t1, App<F, T2> t2) {
            this.t1 = t1; this.t2 = t2;
        }

        public App<F, T1> t1() {
            return t1;
        }

        public App<F, T2> t2() {
            return t2;
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, BiFunction<T1, T2, R> function) {
            return instance.combine(List.of(t1, t2), a -> function.apply((T1) a[0], (T2) a[1]));
        }
    }

    final class P3<F extends K1, T1, T2, T3> {
        private final App<F, T1> t1; private final App<F, T2> t2; private final App<F, T3> t3;

        public P3(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) {
            this.t1 = t1; this.t2 = t2; this.t3 = t3;
        }

        public App<F, T1> t1() {
            return t1;
        }

        public App<F, T2> t2() {
            return t2;
        }

        public App<F, T3> t3() {
            return t3;
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function3<T1, T2, T3, R> function) {
            return instance.combine(List.of(t1, t2, t3), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }
    }

    final class P4<F extends K1, T1, T2, T3, T4> {
        private final App<F, T1> t1; private final App<F, T2> t2; private final App<F, T3> t3; private final App<F, T4> t4;

        public P4(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) {
            this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4;
        }

        public App<F, T1> t1() {
            return t1;
        }

        public App<F, T2> t2() {
            return t2;
        }

        public App<F, T3> t3() {
            return t3;
        }

        public App<F, T4> t4() {
            return t4;
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function4<T1, T2, T3, T4, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }
    }

    final class P5<F extends K1, T1, T2, T3, T4, T5> {
        private final App<F, T1> t1; private final App<F, T2> t2; private final App<F, T3> t3; private final App<F, T4> t4; private final App<F, T5> t5;

        public P5(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
            this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5;
        }

        public App<F, T1> t1() {
            return t1;
        }

        public App<F, T2> t2() {
            return t2;
        }

        public App<F, T3> t3() {
            return t3;
        }

        public App<F, T4> t4() {
            return t4;
        }

        public App<F, T5> t5() {
            return t5;
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }
    }

    final class P6<F extends K1, T1, T2, T3, T4, T5, T6> {
        private final App<F, T1> t1; private final App<F, T2> t2; private final App<F, T3> t3; private final App<F, T4> t4; private final App<F, T5> t5; private final App<F, T6> t6;

        public P6(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) {
            this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; this.t6 = t6;
        }

        public App<F, T1> t1() {
            return t1;
        }

        public App<F, T2> t2() {
            return t2;
        }

        public App<F, T3> t3() {
            return t3;
        }

        public App<F, T4> t4() {
            return t4;
        }

        public App<F, T5> t5() {
            return t5;
        }

        public App<F, T6> t6() {
            return t6;
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
    }

    final class P7<F extends K1, T1, T2, T3, T4, T5, T6, T7> {
        private final App<F, T1> t1; private final App<F, T2> t2; private final App<F, T3> t3; private final App<F, T4> t4; private final App<F, T5> t5; private final App<F, T6> t6; private final App<F, T7> t7;

        public P7(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7) {
            this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; this.t6 = t6; this.t7 = t7;
        }

        public App<F, T1> t1() {
            return t1;
        }

        public App<F, T2> t2() {
            return t2;
        }

        public App<F, T3> t3() {
            return t3;
        }

        public App<F, T4> t4() {
            return t4;
        }

        public App<F, T5> t5() {
            return t5;
        }

        public App<F, T6> t6() {
            return t6;
        }

        public App<F, T7> t7() {
            return t7;
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6, t7), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
        }
    }

    final class P8<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8> {
        private final App<F, T1> t1; private final App<F, T2> t2; private final App<F, T3> t3; private final App<F, T4> t4; private final App<F, T5> t5; private final App<F, T6> t6; private final App<F, T7> t7; private final App<F, T8> t8;

        public P8(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8) {
            this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; this.t6 = t6; this.t7 = t7; this.t8 = t8;
        }

        public App<F, T1> t1() {
            return t1;
        }

        public App<F, T2> t2() {
            return t2;
        }

        public App<F, T3> t3() {
            return t3;
        }

        public App<F, T4> t4() {
            return t4;
        }

        public App<F, T5> t5() {
            return t5;
        }

        public App<F, T6> t6() {
            return t6;
        }

        public App<F, T7> t7() {
            return t7;
        }

        public App<F, T8> t8() {
            return t8;
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7]));
        }
    }
}
