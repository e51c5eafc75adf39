/*
 * Registers one serializable player attachment holding the roleplay name. A fresh PlayerVariables
 * is the default, its NBT is written and read with the player, and copyOnDeath carries it over to
 * the respawned player.
 */
package fr.belretix.eryndorrpcore.network;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-player variables kept as a data attachment, saved with the player and copied on death.
 */
public class EryndorrpCoreModVariables {
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
			DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "eryndorrp_core");

	/**
	 * The factory builds the default instance for a player that has no saved data yet.
	 */
	public static final Supplier<AttachmentType<PlayerVariables>> PLAYER_VARIABLES = ATTACHMENT_TYPES.register("player_variables",
			() -> AttachmentType.serializable(() -> new PlayerVariables()).copyOnDeath().build());

	public static class PlayerVariables implements INBTSerializable<CompoundTag> {
		/** An empty quoted string means no roleplay name was chosen. */
		public String RoleplayName = "\"\"";

		@Override
		public CompoundTag serializeNBT(HolderLookup.Provider lookupProvider) {
			CompoundTag nbt = new CompoundTag();
			nbt.putString("RoleplayName", RoleplayName);
			return nbt;
		}

		@Override
		public void deserializeNBT(HolderLookup.Provider lookupProvider, CompoundTag nbt) {
			// A tag without the key yields an empty string here, not the field's default.
			RoleplayName = nbt.getString("RoleplayName");
		}
	}
}
