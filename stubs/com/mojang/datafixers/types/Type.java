// Stand-in for DataFixerUpper's Type (plain marker: no data fixing is done by the stand-in).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
