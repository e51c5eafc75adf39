// Stand-in for DataFixerUpper's K1 type-constructor marker (plain version for running the mod without the game).
package com.mojang.datafixers.kinds;

public interface K1 {
}
