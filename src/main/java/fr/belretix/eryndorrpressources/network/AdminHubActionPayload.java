/*
 * Sends an admin hub action as an action id taken from the constants below, plus a double value
 * and a text field whose use depends on the action. The codec writes an int, a double and a string
 * in that order, and the reader builds the record in the same order.
 */
package fr.belretix.eryndorrpressources.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminHubActionPayload(int actionId, double value, String extra) implements CustomPacketPayload {
	/**
	 * Only the int goes over the wire, so both sides must agree on these numbers (1 to 15);
	 * changing or reusing a value changes the meaning of packets already in use.
	 */
	public static final int ACTION_TOGGLE_BLOOD_RAIN = 1;
	public static final int ACTION_HEAL_ALL_TRAUMA = 2;
	public static final int ACTION_OPEN_MINING = 3;
	public static final int ACTION_SET_COMA_TOLERANCE = 4;
	public static final int ACTION_TOGGLE_KNOCKOUT = 5;
	public static final int ACTION_SET_DOWNED_TIMER = 6;
	public static final int ACTION_REVIVE_ALL = 7;
	public static final int ACTION_HEAL_SELF_TRAUMA = 8;
	public static final int ACTION_TOGGLE_BLEEDING_ACCEL = 9;
	public static final int ACTION_SET_BALISE_SERVER_NAME = 10;
	public static final int ACTION_TOGGLE_INVENTORY_LOCK_ALL = 11;
	public static final int ACTION_TOGGLE_BALISE_EDIT_ALL = 12;
	public static final int ACTION_TOGGLE_STAFF_SPY = 13;
	public static final int ACTION_GIVE_BALISE_SELF = 14;
	public static final int ACTION_SYNC_ALL_BALISES = 15;

	public static final CustomPacketPayload.Type<AdminHubActionPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_ressources", "admin_hub_action"));

	public static final StreamCodec<FriendlyByteBuf, AdminHubActionPayload> STREAM_CODEC = StreamCodec.of(
			(buf, payload) -> {
				buf.writeInt(payload.actionId);
				buf.writeDouble(payload.value);
				// The string goes last, so the reader can take the fixed-size int and double first
				// and then the length-prefixed text.
				buf.writeUtf(payload.extra);
			},
			buf -> new AdminHubActionPayload(buf.readInt(), buf.readDouble(), buf.readUtf())
	);

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
