// Stand-in for Minecraft's CommandBuildContext (plain version for running the mod without the game):
// the registries argument types may look up. The stand-in argument types need none; may be null.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
