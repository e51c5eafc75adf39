// Stand-in for Minecraft's NarratedElementType (plain version for running the mod without the game).
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE, POSITION, HINT, USAGE }
