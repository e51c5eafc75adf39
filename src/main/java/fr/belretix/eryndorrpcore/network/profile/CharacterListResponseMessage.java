/*
 * Server-to-client payload that carries a player's character profiles as a list of NBT compounds
 * and opens the character list screen on arrival. The codec writes the count as an int followed by
 * each compound, and the decoder reads that count back to know how many follow. The handler
 * rebuilds CharacterProfile objects with fromNbt, builds CharacterListScreen with the current
 * screen as its parent and shows it. The list, create, delete and update requests reply with this
 * message.
 */
package fr.belretix.eryndorrpcore.network.profile;

import fr.belretix.eryndorrpcore.profile.CharacterProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CharacterListResponseMessage(ListTag profilesNBT) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<CharacterListResponseMessage> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "character_list_response"));

	public static final StreamCodec<RegistryFriendlyByteBuf, CharacterListResponseMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, CharacterListResponseMessage message) -> {
		// Each element is cast to CompoundTag, so a list holding any other tag type fails to
		// encode.
		buffer.writeInt(message.profilesNBT().size());
		for (int i = 0; i < message.profilesNBT().size(); i++) {
			buffer.writeNbt((CompoundTag) message.profilesNBT().get(i));
		}
	}, (RegistryFriendlyByteBuf buffer) -> {
		ListTag tag = new ListTag();
		int count = buffer.readInt();
		for (int i = 0; i < count; i++) {
			tag.add(buffer.readNbt());
		}
		return new CharacterListResponseMessage(tag);
	});

	@Override
	public CustomPacketPayload.Type<CharacterListResponseMessage> type() {
		return TYPE;
	}

	public static void handleData(CharacterListResponseMessage message, final IPayloadContext context) {
		if (context.flow() == PacketFlow.CLIENTBOUND) {
			context.enqueueWork(() -> {
				List<CharacterProfile> profiles = new ArrayList<>();
				for (int i = 0; i < message.profilesNBT().size(); i++) {
					// Profiles are rebuilt in the order the server listed them.
					CompoundTag tag = message.profilesNBT().getCompound(i);
					profiles.add(CharacterProfile.fromNbt(tag));
				}
				
				// Client classes are reached through reflection
				try {
					Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
					Object minecraft = minecraftClass.getMethod("getInstance").invoke(null);
					// The screen open when the message arrives becomes the parent passed to
					// CharacterListScreen; this is null when no screen is open.
					Object currentScreen = minecraftClass.getField("screen").get(minecraft);

					Class<?> screenClass = Class.forName("fr.belretix.eryndorrpcore.client.gui.CharacterListScreen");
					Object screen = screenClass.getConstructor(Class.forName("net.minecraft.client.gui.screens.Screen"), List.class)
						.newInstance(currentScreen, profiles);

					minecraftClass.getMethod("setScreen", Class.forName("net.minecraft.client.gui.screens.Screen"))
						.invoke(minecraft, screen);
				} catch (ReflectiveOperationException e) {
					// Any lookup or invocation failure is rethrown unchecked, so a missing or
					// changed screen class surfaces as an error rather than passing silently.
					throw new RuntimeException("Unable to open character list screen", e);
				}
			});
		}
	}
}
