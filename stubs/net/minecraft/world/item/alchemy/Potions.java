// Stand-in for Minecraft's Potions (plain in-memory version for running the mod without the game).
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public class Potions {
    public static final Holder<Potion> WATER = Holder.direct(new Potion("water"));
    public static final Holder<Potion> MUNDANE = Holder.direct(new Potion("mundane"));
    public static final Holder<Potion> THICK = Holder.direct(new Potion("thick"));
    public static final Holder<Potion> AWKWARD = Holder.direct(new Potion("awkward"));
}
