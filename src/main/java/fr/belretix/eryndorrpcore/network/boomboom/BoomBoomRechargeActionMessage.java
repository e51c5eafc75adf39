/*
 * Sends a button action from the recharge screen to the server. The server routes it, on the main
 * thread, to the player's open recharge menu. The single int is encoded with the library int
 * codec.
 */
package fr.belretix.eryndorrpcore.network.boomboom;

import fr.belretix.eryndorrpcore.menu.BoomBoomRechargeMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BoomBoomRechargeActionMessage(int action) implements CustomPacketPayload {

	public static final Type<BoomBoomRechargeActionMessage> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "boom_boom_recharge_action"));

	public static final StreamCodec<FriendlyByteBuf, BoomBoomRechargeActionMessage> STREAM_CODEC =
		StreamCodec.composite(
			ByteBufCodecs.INT, BoomBoomRechargeActionMessage::action,
			BoomBoomRechargeActionMessage::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handleData(final BoomBoomRechargeActionMessage message, final IPayloadContext context) {
		context.enqueueWork(() -> {
			Player contextPlayer = context.player();
			// Nothing happens unless the sender is a server player whose open container is a
			// BoomBoomRechargeMenu. A message that arrives after the menu has been closed is
			// therefore dropped.
			if (contextPlayer instanceof ServerPlayer player) {
				if (player.containerMenu instanceof BoomBoomRechargeMenu menu) {
					// Action codes: 0 recharges, 1 auto-fills and 2 toggles the active state. Any
					// other value is ignored.
					if (message.action() == 0) {
						menu.handleRecharge();
					} else if (message.action() == 1) {
						menu.handleAutoFill();
					} else if (message.action() == 2) {
						menu.handleToggleActive();
					}
				}
			}
		});
	}
}
