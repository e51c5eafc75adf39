// Stand-in for the EryndorRP Consequences mod (plain version: per-player consequences kept as a data
// attachment and synced to the client; written from the calls the EryndorRP core mod makes).
package fr.belretix.eryndorrpconsequences;

import java.util.function.Supplier;

import fr.belretix.eryndorrpconsequences.consequence.PlayerConsequences;
import fr.belretix.eryndorrpconsequences.network.ConsequenceSyncMessage;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@Mod(EryndorRPConsequencesMod.MODID)
public class EryndorRPConsequencesMod {
    public static final String MODID = "eryndorrp_consequences";

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, MODID);

    public static final Supplier<AttachmentType<PlayerConsequences>> PLAYER_CONSEQUENCES =
            ATTACHMENT_TYPES.register("player_consequences",
                    () -> AttachmentType.serializable(() -> new PlayerConsequences()).copyOnDeath().build());

    public EryndorRPConsequencesMod(IEventBus modEventBus, ModContainer container) {
        ATTACHMENT_TYPES.register(modEventBus);
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, EryndorRPConsequencesMod::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(MODID);
        registrar.playBidirectional(ConsequenceSyncMessage.TYPE, ConsequenceSyncMessage.STREAM_CODEC,
                ConsequenceSyncMessage::handle);
    }
}
