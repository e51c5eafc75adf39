// Stand-in for NeoForge's AdvancedOpenScreenPayload: opens a menu screen on the client with extra data
// written by the server (ServerPlayer.openMenu with a buffer writer).
package net.neoforged.neoforge.network.payload;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;

public record AdvancedOpenScreenPayload(int windowId, MenuType<?> menuType, Component name, byte[] additionalData) implements CustomPacketPayload {
    public static final Type<AdvancedOpenScreenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("neoforge", "advanced_open_screen"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AdvancedOpenScreenPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AdvancedOpenScreenPayload::windowId,
            ByteBufCodecs.registry(Registries.MENU), AdvancedOpenScreenPayload::menuType,
            ComponentSerialization.TRUSTED_STREAM_CODEC, AdvancedOpenScreenPayload::name,
            ByteBufCodecs.BYTE_ARRAY, AdvancedOpenScreenPayload::additionalData,
            AdvancedOpenScreenPayload::new);

    @Override
    public Type<AdvancedOpenScreenPayload> type() {
        return TYPE;
    }
}
