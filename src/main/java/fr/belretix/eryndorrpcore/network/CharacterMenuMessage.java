/*
 * Defines a client-to-server payload that carries two ints, an event type and a press duration,
 * and registers it during common setup. The stream codec writes and reads the two fields in the
 * same fixed order. handleData reacts only to server-bound deliveries, and registerMessage passes
 * the type, codec and handler to the mod's network registration.
 */
package fr.belretix.eryndorrpcore.network;

import fr.belretix.eryndorrpcore.EryndorrpCoreMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public record CharacterMenuMessage(int eventType, int pressedms) implements CustomPacketPayload {

  public static final CustomPacketPayload.Type<CharacterMenuMessage> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "key_character_menu"));

  public static final StreamCodec<RegistryFriendlyByteBuf, CharacterMenuMessage> STREAM_CODEC = StreamCodec.of(
          (RegistryFriendlyByteBuf buffer, CharacterMenuMessage message) -> {
    // Each message is eight bytes, eventType then pressedms. The decoder's two readInt calls run
    // left to right, so the first int read goes back into eventType.
    buffer.writeInt(message.eventType);
    buffer.writeInt(message.pressedms);
  }, (RegistryFriendlyByteBuf buffer) -> new CharacterMenuMessage(buffer.readInt(), buffer.readInt()));

  @Override
  public Type<CharacterMenuMessage> type() {
    return TYPE;
  }

  public static void handleData(final CharacterMenuMessage message, final IPayloadContext context) {
    // Client-bound copies are ignored. If the queued work fails, the sending connection is
    // dropped, with the exception's message as the reason.
    if (context.flow() == PacketFlow.SERVERBOUND) {
      context.enqueueWork(() -> {
      }).exceptionally(e -> {
        // Gérer l'exception
        context.connection().disconnect(Component.literal(e.getMessage()));
        return null;
      });
    }
  }

  @SubscribeEvent
  public static void registerMessage(FMLCommonSetupEvent event) {
    EryndorrpCoreMod.addNetworkMessage(CharacterMenuMessage.TYPE
            , CharacterMenuMessage.STREAM_CODEC
            , CharacterMenuMessage::handleData
    );
  }
}
