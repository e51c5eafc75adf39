// Stand-in for DataFixerUpper's App (plain version for running the mod without the game).
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
