// Stand-in for Minecraft's DefaultAttributes (plain in-memory version for running the mod without the game).
// Per-type attribute suppliers; the mod's EntityAttributeCreationEvent/ModificationEvent results go in here.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s != null) return s;
        if (type == EntityType.PLAYER) return Player.createAttributes().build();
        // Unknown types fall back to mob attributes; the game's lookup returns null.
        return Mob.createMobAttributes().build();
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type) || type == EntityType.PLAYER;
    }

    /** Stand-in hook: the loader stores what the attribute events produced. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
