// Stand-in for Minecraft's EntityAttachment (plain in-memory version for running the mod without the game).
package net.minecraft.world.entity;

public enum EntityAttachment {
    PASSENGER,
    VEHICLE,
    NAME_TAG,
    WARDEN_CHEST
}
