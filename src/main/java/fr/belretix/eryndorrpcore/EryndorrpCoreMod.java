/*
 * Bootstraps the eryndorrp_core mod when the loader constructs it. The constructor hands
 * registries to the mod event bus and registers server and common config files. On the physical
 * client only, it adds render, particle and screen hooks. It also wires lifecycle and compat
 * listeners, queues network payloads and records permission names. Queued payloads sit in a static
 * map until the payload registration event drains them into a bidirectional registrar, and from
 * then on a static flag makes any further queueing throw. Separately, server-thread code can queue
 * delayed tasks that the game-bus end-of-tick handler counts down and runs when their counter
 * reaches zero.
 */
package fr.belretix.eryndorrpcore;

import fr.belretix.eryndorrpcore.client.chat.ChatRPIntegration;
import fr.belretix.eryndorrpcore.client.creative.CreativeSubTabScreenHandler;
import fr.belretix.eryndorrpcore.client.events.BlackDevicePropertyRegistration;
import fr.belretix.eryndorrpcore.client.events.BloodRainParticleRegistration;
import fr.belretix.eryndorrpcore.client.events.CarryClientEvents;
import fr.belretix.eryndorrpcore.client.events.KeyPouchScreenRegistration;
import fr.belretix.eryndorrpcore.client.events.SilkBallClientEvents;
import fr.belretix.eryndorrpcore.client.events.VampireHorseClientEvents;
import fr.belretix.eryndorrpcore.client.report.ReportClientSetup;
import fr.belretix.eryndorrpcore.compat.emotecraft.EmotecraftCompat;
import fr.belretix.eryndorrpcore.compat.parcool.ParCoolCompat;
import fr.belretix.eryndorrpcore.compat.parcool.ParCoolEvents;
import fr.belretix.eryndorrpcore.config.RPCarryConfig;
import fr.belretix.eryndorrpcore.config.RPChatConfig;
import fr.belretix.eryndorrpcore.config.RPEffectsConfig;
import fr.belretix.eryndorrpcore.config.RPKnockoutConfig;
import fr.belretix.eryndorrpcore.config.RPMachinesConfig;
import fr.belretix.eryndorrpcore.config.RPMedicalConfig;
import fr.belretix.eryndorrpcore.config.RPParCoolConfig;
import fr.belretix.eryndorrpcore.config.RPReportConfig;
import fr.belretix.eryndorrpcore.entity.VampireHorseEvents;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlockEntities;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlocks;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEntities;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMenus;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModParticleTypes;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModSounds;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModTabEvents;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModTabs;
import fr.belretix.eryndorrpcore.inventory.EryndorCoreUISlotsSetup;
import fr.belretix.eryndorrpcore.network.EryndorrpCoreModVariables;
import fr.belretix.eryndorrpcore.network.FirstAidKitCompleteMessage;
import fr.belretix.eryndorrpcore.network.bloodrain.BloodRainUpdateMessage;
import fr.belretix.eryndorrpcore.network.boomboom.BoomBoomRechargeActionMessage;
import fr.belretix.eryndorrpcore.network.boomboom.BoomBoomShakeMessage;
import fr.belretix.eryndorrpcore.network.cardreader.CardReaderActionMessage;
import fr.belretix.eryndorrpcore.network.cardreader.CardReaderCreateCardMessage;
import fr.belretix.eryndorrpcore.network.cardreader.OpenCardReaderGuiMessage;
import fr.belretix.eryndorrpcore.network.cardreader.OpenCardReaderLogsMessage;
import fr.belretix.eryndorrpcore.network.carry.SyncCarryStateMessage;
import fr.belretix.eryndorrpcore.network.charactermenu.OpenCharacterMenuRequestMessage;
import fr.belretix.eryndorrpcore.network.charactermenu.OpenCharacterMenuResponseMessage;
import fr.belretix.eryndorrpcore.network.classiccrafting.ClickClassicWorkbenchSlotMessage;
import fr.belretix.eryndorrpcore.network.classiccrafting.CraftClassicItemMessage;
import fr.belretix.eryndorrpcore.network.classiccrafting.OpenClassicWorkbenchMessage;
import fr.belretix.eryndorrpcore.network.classiccrafting.SyncClassicStorageMessage;
import fr.belretix.eryndorrpcore.network.doorname.DoorNamePromptRequestMessage;
import fr.belretix.eryndorrpcore.network.doorname.DoorNameSubmitMessage;
import fr.belretix.eryndorrpcore.network.fog.PlayerFogUpdateMessage;
import fr.belretix.eryndorrpcore.network.idcard.OpenIdCardScreenMessage;
import fr.belretix.eryndorrpcore.network.idcard.PresentIdCardRequestMessage;
import fr.belretix.eryndorrpcore.network.idcard.ReceiveCommunicationListMessage;
import fr.belretix.eryndorrpcore.network.idcard.RequestCommunicationListMessage;
import fr.belretix.eryndorrpcore.network.idcard.SaveCommunicationSettingsMessage;
import fr.belretix.eryndorrpcore.network.idcard.SaveIdCardDataRequestMessage;
import fr.belretix.eryndorrpcore.network.idcard.SendCommunicationMessage;
import fr.belretix.eryndorrpcore.network.idcard.SyncSentMessageMessage;
import fr.belretix.eryndorrpcore.network.idcard.SyncWaypointsMessage;
import fr.belretix.eryndorrpcore.network.keypouch.KeyPouchActionMessage;
import fr.belretix.eryndorrpcore.network.knockout.CallForHelpRequestMessage;
import fr.belretix.eryndorrpcore.network.knockout.GiveUpRequestMessage;
import fr.belretix.eryndorrpcore.network.knockout.ReviveInteractMessage;
import fr.belretix.eryndorrpcore.network.knockout.SyncKnockoutStateMessage;
import fr.belretix.eryndorrpcore.network.map.MapScrambleUpdateMessage;
import fr.belretix.eryndorrpcore.network.medical.ApplyMedicalTreatmentMessage;
import fr.belretix.eryndorrpcore.network.medical.OpenMedicalInspectionMessage;
import fr.belretix.eryndorrpcore.network.medical.PerformMedicalActionMessage;
import fr.belretix.eryndorrpcore.network.medical.StartMedicalActionMessage;
import fr.belretix.eryndorrpcore.network.medical.UpdateMedicalTreatmentResultMessage;
import fr.belretix.eryndorrpcore.network.medicalcrafting.CraftMedicalItemMessage;
import fr.belretix.eryndorrpcore.network.medicalcrafting.OpenMedicinalCraftingMessage;
import fr.belretix.eryndorrpcore.network.padlock.PadlockActionRequestMessage;
import fr.belretix.eryndorrpcore.network.padlock.PadlockMenuRequestMessage;
import fr.belretix.eryndorrpcore.network.profile.CharacterListRequestMessage;
import fr.belretix.eryndorrpcore.network.profile.CharacterListResponseMessage;
import fr.belretix.eryndorrpcore.network.profile.CreateCharacterRequestMessage;
import fr.belretix.eryndorrpcore.network.profile.DeleteCharacterRequestMessage;
import fr.belretix.eryndorrpcore.network.profile.LoadCharacterProfileRequestMessage;
import fr.belretix.eryndorrpcore.network.profile.UpdateCharacterRequestMessage;
import fr.belretix.eryndorrpcore.network.report.SubmitReportMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.CancelScientistCraftMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.ClickScientistWorkbenchSlotMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.CraftScientistItemMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.OpenScientistWorkbenchMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.RefillScientistWaterMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.StartScientistBatchCraftMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.SyncScientistStorageMessage;
import fr.belretix.eryndorrpcore.network.scientistcrafting.SyncScientistWorkbenchStateMessage;
import fr.belretix.eryndorrpcore.network.sting.ClearStingRequestMessage;
import fr.belretix.eryndorrpcore.network.temperature.TemperatureSyncMessage;
import fr.belretix.eryndorrpcore.network.ticket.TicketValidatorActionMessage;
import fr.belretix.eryndorrpcore.network.ticket.TicketValidatorPromptRequestMessage;
import fr.belretix.eryndorrpcore.network.ticket.TicketValidatorSyncWhitelistMessage;
import fr.belretix.eryndorrpcore.network.ticket.TicketValidatorUpdateWhitelistMessage;
import fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure;
import fr.belretix.eryndorrpressources.EryndorRPRessources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Tuple;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.util.thread.SidedThreadGroups;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The annotation value repeats MODID as a separate literal, so changing one of them does not
 * change the other.
 */
@Mod("eryndorrp_core")
public class EryndorrpCoreMod {

	public static final Logger LOGGER = LogManager.getLogger(EryndorrpCoreMod.class);
	/**
	 * Namespace string that registerNetworking passes when it opens the payload registrar.
	 */
	public static final String MODID = "eryndorrp_core";

	/**
	 * Set to true at the end of registerNetworking and never reset. addNetworkMessage checks it,
	 * so a payload queued after registration fails with an exception rather than being quietly
	 * left out of the registrar.
	 */
	private static boolean networkingRegistered = false;
	/**
	 * Keyed by payload type, so queueing the same type twice keeps only the last codec and
	 * handler, with no error. Because this is a HashMap, registerNetworking does not iterate it in
	 * the order of the addNetworkMessage calls, so nothing may depend on registration order.
	 */
	private static final Map<CustomPacketPayload.Type<?>, NetworkMessage<?>> MESSAGES = new HashMap<>();

	/**
	 * Runs once, before any of the mod-bus events it subscribes to fire. The listeners added here
	 * only record callbacks, while the network messages below go into static state that the
	 * payload event reads later.
	 */
	public EryndorrpCoreMod(IEventBus modEventBus, ModContainer modContainer) {
		// Registries are handed to the mod event bus inside the constructor because mod-bus
		// registration events fire after construction, and a holder attached later would miss
		// them. Menus come first, then blocks, block entities, entities and particles, with items
		// following blocks.
		EryndorrpCoreModMenus.REGISTRY.register(modEventBus);
		EryndorrpCoreModBlocks.REGISTRY.register(modEventBus);
		EryndorrpCoreModBlockEntities.REGISTRY.register(modEventBus);
		EryndorrpCoreModEntities.REGISTRY.register(modEventBus);
		EryndorrpCoreModParticleTypes.REGISTRY.register(modEventBus);

		EryndorrpCoreModItems.REGISTRY.register(modEventBus);

		EryndorrpCoreModSounds.REGISTRY.register(modEventBus);

		EryndorrpCoreModMobEffects.REGISTRY.register(modEventBus);
		EryndorrpCoreModTabs.REGISTRY.register(modEventBus);
		EryndorrpCoreModVariables.ATTACHMENT_TYPES.register(modEventBus);

		// Registers the resources module on the mod event bus
		new EryndorRPRessources(modEventBus);

		// Register the RP chat configuration
		modContainer.registerConfig(ModConfig.Type.SERVER, RPChatConfig.SPEC, "eryndor_rp_core/chat.toml");
		// Register the medical inspection configuration
		modContainer.registerConfig(ModConfig.Type.SERVER, RPMedicalConfig.SPEC, "eryndor_rp_core/medical.toml");
		// Register the RP effects tuning configuration
		modContainer.registerConfig(ModConfig.Type.SERVER, RPEffectsConfig.SPEC, "eryndor_rp_core/effects.toml");
		// Machine and report settings are SERVER configs like chat, medical and effects. They are
		// loaded per running server rather than at game startup, so their values are not available
		// before a server starts.
		modContainer.registerConfig(ModConfig.Type.SERVER, RPMachinesConfig.SPEC, "eryndor_rp_core/machines.toml");
		modContainer.registerConfig(ModConfig.Type.SERVER, RPReportConfig.SPEC, "eryndor_rp_core/report.toml");
		// Carry-specific configuration (common side)
		modContainer.registerConfig(ModConfig.Type.COMMON, RPCarryConfig.SPEC, "eryndor_rp_core/carry.toml");
		// Knockout and ParCool settings use the COMMON type, like carry. That type is loaded at
		// startup on both physical sides, so client code can read these values without a running
		// server.
		modContainer.registerConfig(ModConfig.Type.COMMON, RPKnockoutConfig.SPEC, "eryndor_rp_core/knockout.toml");
		modContainer.registerConfig(ModConfig.Type.COMMON, RPParCoolConfig.SPEC, "eryndor_rp_core/parcool.toml");

		// dist reports the physical side, so a dedicated server skips this whole block and never
		// runs the client-only classes named inside it. The listeners after the block apply to
		// both sides.
		if (FMLEnvironment.dist.isClient()) {
			// The six hooks starting here are mod-bus listeners for client registration events.
			// The creative sub-tab handler further down goes on the game bus as an object instead.
			modEventBus.addListener(BloodRainParticleRegistration::registerParticleProviders);
			modEventBus.addListener(BlackDevicePropertyRegistration::clientSetup);
			modEventBus.addListener(KeyPouchScreenRegistration::registerScreens);
			// Vampire Horse -- renderers
			modEventBus.addListener(VampireHorseClientEvents::registerRenderers);
			// Silk Ball -- renderers
			modEventBus.addListener(SilkBallClientEvents::registerRenderers);
			// Carry system -- renderers
			modEventBus.addListener(CarryClientEvents::registerRenderers);
			// Chat RP -- client-side setup
			ChatRPIntegration.init();
			// Report -- client-side setup
			ReportClientSetup.init();
			// Creative mode tab -- sub-tab screen handler
			NeoForge.EVENT_BUS.register(CreativeSubTabScreenHandler.get());
		}
		// VampireHorseEvents attribute registration sits outside the client check, so it runs on
		// dedicated servers as well as on clients.
		modEventBus.addListener(VampireHorseEvents::registerAttributes);
		// ParCool compat -- entity attribute modification
		modEventBus.addListener(ParCoolCompat::onEntityAttributeModification);
		// ParCool config load / reload
		modEventBus.addListener(ParCoolEvents::onConfigLoad);
		// Both the load and the reload event go to ParCoolEvents, so its values are applied on the
		// first load and again whenever the config is reloaded at runtime.
		modEventBus.addListener(ParCoolEvents::onConfigReload);
		// Creative tab contents
		modEventBus.addListener(EryndorrpCoreModTabEvents::buildTabContents);
		// Two separate tab-content handlers are added, one from the tab-events class and one from
		// the tabs class itself. The mod bus calls each one for every event of the type it
		// accepts.
		modEventBus.addListener(EryndorrpCoreModTabs::buildTabContentsVanilla);
		// Registering the instance exposes its non-static @SubscribeEvent methods, which is how
		// tick receives server tick events. The class registration on the next line, by contrast,
		// picks up only static handlers.
		NeoForge.EVENT_BUS.register(this);
		NeoForge.EVENT_BUS.register(CommandPermissionProcedure.class);

		// This listener runs only when the payload registration event fires, which is after the
		// constructor has finished. Every addNetworkMessage call below therefore still lands in
		// MESSAGES in time, even though it comes later in the source.
		modEventBus.addListener(this::registerNetworking);
		// enqueueWork defers each task to the main thread after the parallel common-setup phase,
		// so slot setup and the Emotecraft init run serially there rather than on a setup worker
		// thread.
		modEventBus.addListener((FMLCommonSetupEvent event) -> {
			// Setup slot relations
			event.enqueueWork(EryndorCoreUISlotsSetup::setupSlots);
			// Initialize Emotecraft compat
			event.enqueueWork(EmotecraftCompat::init);
		});
		// setupSlots runs twice, once from the common-setup task and once from this load-complete
		// task, after init has already run in the constructor. A repeated call therefore has to
		// leave the slot relations in a consistent state.
		modEventBus.addListener((FMLLoadCompleteEvent event) -> {
			// Setup slot relations again after all mods are loaded
			event.enqueueWork(EryndorCoreUISlotsSetup::setupSlots);
		});

		// Initialize slot relations immediately
		EryndorCoreUISlotsSetup.init();

		// ========== ID card / communication ==========

		addNetworkMessage(OpenIdCardScreenMessage.TYPE, OpenIdCardScreenMessage.STREAM_CODEC,
				(payload, context) -> OpenIdCardScreenMessage.handleData(payload, context));

		// Every registration follows one pattern: a TYPE, the STREAM_CODEC from the same message
		// class, and a lambda forwarding to that class's static handler. All three must come from
		// one class because registerNetworking later passes them on together without a type check.
		addNetworkMessage(PresentIdCardRequestMessage.TYPE, PresentIdCardRequestMessage.STREAM_CODEC,
				(payload, context) -> PresentIdCardRequestMessage.handleData(payload, context));

		addNetworkMessage(SyncWaypointsMessage.TYPE, SyncWaypointsMessage.STREAM_CODEC,
				(payload, context) -> SyncWaypointsMessage.handleData(payload, context));

		// This class names its handler handle rather than handleData. The forwarding lambda adapts
		// either name to IPayloadHandler, so the method name can differ between message classes
		// without affecting registration.
		addNetworkMessage(SyncSentMessageMessage.TYPE, SyncSentMessageMessage.STREAM_CODEC,
				(payload, context) -> SyncSentMessageMessage.handle(payload, context));

		addNetworkMessage(SaveIdCardDataRequestMessage.TYPE, SaveIdCardDataRequestMessage.STREAM_CODEC,
				(payload, context) -> SaveIdCardDataRequestMessage.handleData(payload, context));

		addNetworkMessage(SaveCommunicationSettingsMessage.TYPE, SaveCommunicationSettingsMessage.STREAM_CODEC,
				(payload, context) -> SaveCommunicationSettingsMessage.handle(payload, context));

		addNetworkMessage(RequestCommunicationListMessage.TYPE, RequestCommunicationListMessage.STREAM_CODEC,
				(payload, context) -> RequestCommunicationListMessage.handle(payload, context));

		addNetworkMessage(ReceiveCommunicationListMessage.TYPE, ReceiveCommunicationListMessage.STREAM_CODEC,
				(payload, context) -> ReceiveCommunicationListMessage.handle(payload, context));

		addNetworkMessage(SendCommunicationMessage.TYPE, SendCommunicationMessage.STREAM_CODEC,
				(payload, context) -> SendCommunicationMessage.handle(payload, context));

		// ========== Character profiles ==========

		addNetworkMessage(OpenCharacterMenuRequestMessage.TYPE, OpenCharacterMenuRequestMessage.STREAM_CODEC,
				(payload, context) -> OpenCharacterMenuRequestMessage.handleData(payload, context));

		// Request and response messages are queued separately, but both end up registered
		// bidirectionally, so either side could send either one. Which way each travels is left to
		// the code that sends and handles it.
		addNetworkMessage(OpenCharacterMenuResponseMessage.TYPE, OpenCharacterMenuResponseMessage.STREAM_CODEC,
				(payload, context) -> OpenCharacterMenuResponseMessage.handleData(payload, context));

		addNetworkMessage(CreateCharacterRequestMessage.TYPE, CreateCharacterRequestMessage.STREAM_CODEC,
				(payload, context) -> CreateCharacterRequestMessage.handleData(payload, context));

		addNetworkMessage(UpdateCharacterRequestMessage.TYPE, UpdateCharacterRequestMessage.STREAM_CODEC,
				(payload, context) -> UpdateCharacterRequestMessage.handleData(payload, context));

		addNetworkMessage(DeleteCharacterRequestMessage.TYPE, DeleteCharacterRequestMessage.STREAM_CODEC,
				(payload, context) -> DeleteCharacterRequestMessage.handleData(payload, context));

		addNetworkMessage(LoadCharacterProfileRequestMessage.TYPE, LoadCharacterProfileRequestMessage.STREAM_CODEC,
				(payload, context) -> LoadCharacterProfileRequestMessage.handleData(payload, context));

		addNetworkMessage(CharacterListResponseMessage.TYPE, CharacterListResponseMessage.STREAM_CODEC,
				(payload, context) -> CharacterListResponseMessage.handleData(payload, context));

		// The list request is queued after its response. This order has no effect, because
		// MESSAGES is a hash map keyed by type.
		addNetworkMessage(CharacterListRequestMessage.TYPE, CharacterListRequestMessage.STREAM_CODEC,
				(payload, context) -> CharacterListRequestMessage.handleData(payload, context));

		// ========== World effects ==========

		addNetworkMessage(PlayerFogUpdateMessage.TYPE, PlayerFogUpdateMessage.STREAM_CODEC,
				(payload, context) -> PlayerFogUpdateMessage.handleData(payload, context));

		addNetworkMessage(ClearStingRequestMessage.TYPE, ClearStingRequestMessage.STREAM_CODEC,
				(payload, context) -> ClearStingRequestMessage.handleData(payload, context));

		addNetworkMessage(BloodRainUpdateMessage.TYPE, BloodRainUpdateMessage.STREAM_CODEC,
				(payload, context) -> BloodRainUpdateMessage.handleData(payload, context));

		addNetworkMessage(MapScrambleUpdateMessage.TYPE, MapScrambleUpdateMessage.STREAM_CODEC,
				(payload, context) -> MapScrambleUpdateMessage.handleData(payload, context));

		// ========== Padlock / key pouch / boom boom ==========

		addNetworkMessage(PadlockMenuRequestMessage.TYPE, PadlockMenuRequestMessage.STREAM_CODEC,
				(payload, context) -> PadlockMenuRequestMessage.handleData(payload, context));
		addNetworkMessage(PadlockActionRequestMessage.TYPE, PadlockActionRequestMessage.STREAM_CODEC,
				(payload, context) -> PadlockActionRequestMessage.handleData(payload, context));
		addNetworkMessage(KeyPouchActionMessage.TYPE, KeyPouchActionMessage.STREAM_CODEC,
				(payload, context) -> KeyPouchActionMessage.handleData(payload, context));
		addNetworkMessage(BoomBoomRechargeActionMessage.TYPE, BoomBoomRechargeActionMessage.STREAM_CODEC,
				(payload, context) -> BoomBoomRechargeActionMessage.handleData(payload, context));
		addNetworkMessage(BoomBoomShakeMessage.TYPE, BoomBoomShakeMessage.STREAM_CODEC,
				(payload, context) -> BoomBoomShakeMessage.handleData(payload, context));

		// Door names
		addNetworkMessage(DoorNamePromptRequestMessage.TYPE, DoorNamePromptRequestMessage.STREAM_CODEC,
				(payload, context) -> DoorNamePromptRequestMessage.handleData(payload, context));
		// The submit message and the prompt request above are separate types. Reusing one TYPE for
		// both would make the second put overwrite the first entry in MESSAGES.
		addNetworkMessage(DoorNameSubmitMessage.TYPE, DoorNameSubmitMessage.STREAM_CODEC,
				(payload, context) -> DoorNameSubmitMessage.handleData(payload, context));

		// Carry system -- state sync
		addNetworkMessage(SyncCarryStateMessage.TYPE, SyncCarryStateMessage.STREAM_CODEC,
				(payload, context) -> SyncCarryStateMessage.handleData(payload, context));

		// Temperature system -- player temperature sync
		addNetworkMessage(TemperatureSyncMessage.TYPE, TemperatureSyncMessage.STREAM_CODEC,
				(payload, context) -> TemperatureSyncMessage.handleData(payload, context));

		// Card Reader -- client <-> server communication
		addNetworkMessage(OpenCardReaderGuiMessage.TYPE, OpenCardReaderGuiMessage.STREAM_CODEC,
				(payload, context) -> OpenCardReaderGuiMessage.handleData(payload, context));

		addNetworkMessage(CardReaderActionMessage.TYPE, CardReaderActionMessage.STREAM_CODEC,
				(payload, context) -> CardReaderActionMessage.handleData(payload, context));

		addNetworkMessage(CardReaderCreateCardMessage.TYPE, CardReaderCreateCardMessage.STREAM_CODEC,
				(payload, context) -> CardReaderCreateCardMessage.handleData(payload, context));

		addNetworkMessage(OpenCardReaderLogsMessage.TYPE, OpenCardReaderLogsMessage.STREAM_CODEC,
				(payload, context) -> OpenCardReaderLogsMessage.handleData(payload, context));

		// Ticket Validator -- client <-> server communication
		addNetworkMessage(TicketValidatorPromptRequestMessage.TYPE, TicketValidatorPromptRequestMessage.STREAM_CODEC,
				(payload, context) -> TicketValidatorPromptRequestMessage.handleData(payload, context));

		addNetworkMessage(TicketValidatorActionMessage.TYPE, TicketValidatorActionMessage.STREAM_CODEC,
				(payload, context) -> TicketValidatorActionMessage.handleData(payload, context));

		addNetworkMessage(TicketValidatorUpdateWhitelistMessage.TYPE, TicketValidatorUpdateWhitelistMessage.STREAM_CODEC,
				(payload, context) -> TicketValidatorUpdateWhitelistMessage.handleData(payload, context));

		// The whitelist update and whitelist sync messages are distinct payload types, each with
		// its own codec and handler entry, even though both concern the same whitelist.
		addNetworkMessage(TicketValidatorSyncWhitelistMessage.TYPE, TicketValidatorSyncWhitelistMessage.STREAM_CODEC,
				(payload, context) -> TicketValidatorSyncWhitelistMessage.handleData(payload, context));

		// Medicinal Crafting
		addNetworkMessage(CraftMedicalItemMessage.TYPE, CraftMedicalItemMessage.STREAM_CODEC,
				(payload, context) -> CraftMedicalItemMessage.handleData(payload, context));

		addNetworkMessage(OpenMedicinalCraftingMessage.TYPE, OpenMedicinalCraftingMessage.STREAM_CODEC,
				(payload, context) -> OpenMedicinalCraftingMessage.handleData(payload, context));

		// Classic Workbench
		addNetworkMessage(OpenClassicWorkbenchMessage.TYPE, OpenClassicWorkbenchMessage.STREAM_CODEC,
				(payload, context) -> OpenClassicWorkbenchMessage.handleData(payload, context));

		addNetworkMessage(CraftClassicItemMessage.TYPE, CraftClassicItemMessage.STREAM_CODEC,
				(payload, context) -> CraftClassicItemMessage.handleData(payload, context));

		addNetworkMessage(SyncClassicStorageMessage.TYPE, SyncClassicStorageMessage.STREAM_CODEC,
				(payload, context) -> SyncClassicStorageMessage.handleData(payload, context));

		addNetworkMessage(ClickClassicWorkbenchSlotMessage.TYPE, ClickClassicWorkbenchSlotMessage.STREAM_CODEC,
				(payload, context) -> ClickClassicWorkbenchSlotMessage.handleData(payload, context));

		// ===== Scientist Workbench =====

		addNetworkMessage(OpenScientistWorkbenchMessage.TYPE, OpenScientistWorkbenchMessage.STREAM_CODEC,
				(payload, context) -> OpenScientistWorkbenchMessage.handleData(payload, context));

		addNetworkMessage(CraftScientistItemMessage.TYPE, CraftScientistItemMessage.STREAM_CODEC,
				(payload, context) -> CraftScientistItemMessage.handleData(payload, context));

		addNetworkMessage(SyncScientistStorageMessage.TYPE, SyncScientistStorageMessage.STREAM_CODEC,
				(payload, context) -> SyncScientistStorageMessage.handleData(payload, context));

		addNetworkMessage(ClickScientistWorkbenchSlotMessage.TYPE, ClickScientistWorkbenchSlotMessage.STREAM_CODEC,
				(payload, context) -> ClickScientistWorkbenchSlotMessage.handleData(payload, context));

		addNetworkMessage(SyncScientistWorkbenchStateMessage.TYPE, SyncScientistWorkbenchStateMessage.STREAM_CODEC,
				(payload, context) -> SyncScientistWorkbenchStateMessage.handleData(payload, context));

		addNetworkMessage(StartScientistBatchCraftMessage.TYPE, StartScientistBatchCraftMessage.STREAM_CODEC,
				(payload, context) -> StartScientistBatchCraftMessage.handleData(payload, context));

		addNetworkMessage(RefillScientistWaterMessage.TYPE, RefillScientistWaterMessage.STREAM_CODEC,
				(payload, context) -> RefillScientistWaterMessage.handleData(payload, context));

		addNetworkMessage(CancelScientistCraftMessage.TYPE, CancelScientistCraftMessage.STREAM_CODEC,
				(payload, context) -> CancelScientistCraftMessage.handleData(payload, context));

		addNetworkMessage(FirstAidKitCompleteMessage.TYPE, FirstAidKitCompleteMessage.STREAM_CODEC,
				(payload, context) -> FirstAidKitCompleteMessage.handleData(payload, context));

		addNetworkMessage(OpenMedicalInspectionMessage.TYPE, OpenMedicalInspectionMessage.STREAM_CODEC,
				(payload, context) -> OpenMedicalInspectionMessage.handleData(payload, context));

		addNetworkMessage(StartMedicalActionMessage.TYPE, StartMedicalActionMessage.STREAM_CODEC,
				(payload, context) -> StartMedicalActionMessage.handleData(payload, context));

		addNetworkMessage(PerformMedicalActionMessage.TYPE, PerformMedicalActionMessage.STREAM_CODEC,
				(payload, context) -> PerformMedicalActionMessage.handleData(payload, context));

		addNetworkMessage(UpdateMedicalTreatmentResultMessage.TYPE, UpdateMedicalTreatmentResultMessage.STREAM_CODEC,
				(payload, context) -> UpdateMedicalTreatmentResultMessage.handleData(payload, context));

		addNetworkMessage(ApplyMedicalTreatmentMessage.TYPE, ApplyMedicalTreatmentMessage.STREAM_CODEC,
				(payload, context) -> ApplyMedicalTreatmentMessage.handleData(payload, context));

		// Report submission
		addNetworkMessage(SubmitReportMessage.TYPE, SubmitReportMessage.STREAM_CODEC,
				(payload, context) -> SubmitReportMessage.handleData(payload, context));

		// ===== Knockout / Revive =====

		// Knockout state sync
		addNetworkMessage(SyncKnockoutStateMessage.TYPE, SyncKnockoutStateMessage.STREAM_CODEC,
				(payload, context) -> SyncKnockoutStateMessage.handleData(payload, context));

		// Knocked-out player gives up
		addNetworkMessage(GiveUpRequestMessage.TYPE, GiveUpRequestMessage.STREAM_CODEC,
				(payload, context) -> GiveUpRequestMessage.handleData(payload, context));

		// Knocked-out player calls for help
		addNetworkMessage(CallForHelpRequestMessage.TYPE, CallForHelpRequestMessage.STREAM_CODEC,
				(payload, context) -> CallForHelpRequestMessage.handleData(payload, context));

		// Reviver interacts with a knocked-out player
		addNetworkMessage(ReviveInteractMessage.TYPE, ReviveInteractMessage.STREAM_CODEC,
				(payload, context) -> ReviveInteractMessage.handleData(payload, context));

		// ========== Permissions ==========

		CommandPermissionProcedure.registerPermission("scientistworkbench.open", 2);
		// Scientist workbench names up to glass are registered in two spellings, with and without
		// an underscore, each with the same value, so either string has an entry.
		CommandPermissionProcedure.registerPermission("scientist_workbench.open", 2);
		CommandPermissionProcedure.registerPermission("scientistworkbench.craft.all", 2);
		CommandPermissionProcedure.registerPermission("scientist_workbench.craft.all", 2);
		CommandPermissionProcedure.registerPermission("scientistworkbench.craft.glass_shard", 2);
		CommandPermissionProcedure.registerPermission("scientist_workbench.craft.glass_shard", 2);
		CommandPermissionProcedure.registerPermission("scientistworkbench.craft.glass", 2);
		CommandPermissionProcedure.registerPermission("scientist_workbench.craft.glass", 2);
		CommandPermissionProcedure.registerPermission("scientistworkbench.craft.glass_bottle", 2);
		// From glass_bottle onward, only the spelling without the underscore is registered, so the
		// underscored form of these recipe names has no entry here.
		CommandPermissionProcedure.registerPermission("scientistworkbench.craft.paper", 2);
		CommandPermissionProcedure.registerPermission("scientistworkbench.craft.sugar", 2);
		CommandPermissionProcedure.registerPermission("scientistworkbench.craft.eryndor_backpack", 2);
		CommandPermissionProcedure.registerPermission("scientistworkbench.craft.quiver", 2);
		CommandPermissionProcedure.registerPermission("scientistworkbench.craft.padlock", 2);
		CommandPermissionProcedure.registerPermission("scientistworkbench.craft.key", 2);
		CommandPermissionProcedure.registerPermission("classicworkbench.craft.glass", 2);
		CommandPermissionProcedure.registerPermission("classicworkbench.craft.all", 2);

		// These player-facing names are paired with 0, while the staff and crafting names around
		// them use 2.
		CommandPermissionProcedure.registerPermission("characterMenu", 0);
		CommandPermissionProcedure.registerPermission("me", 0);
		CommandPermissionProcedure.registerPermission("roll", 0);
		CommandPermissionProcedure.registerPermission("helpop", 0);
		CommandPermissionProcedure.registerPermission("hp", 0);
		CommandPermissionProcedure.registerPermission("report", 0);
		CommandPermissionProcedure.registerPermission("carry", 0);

		// helpop itself is registered with 0, while its receive and answer sub-names use 2, so the
		// base name and its sub-actions carry different values.
		CommandPermissionProcedure.registerPermission("helpop.receive", 2);
		CommandPermissionProcedure.registerPermission("helpop.answer", 2);

		CommandPermissionProcedure.registerPermission("rp", 2);
		CommandPermissionProcedure.registerPermission("eryndorrp.staffspy", 2);
		CommandPermissionProcedure.registerPermission("baliseManage", 2);
		CommandPermissionProcedure.registerPermission("baliseInventoryUnlock", 2);
		CommandPermissionProcedure.registerPermission("temperature", 2);
		CommandPermissionProcedure.registerPermission("playerFog", 2);
		CommandPermissionProcedure.registerPermission("bloodRain", 2);

		// The medicinal table follows the same prefix-dot-name pattern as the workbenches: one
		// open name plus one craft name per recipe, all with value 2.
		CommandPermissionProcedure.registerPermission("medicinaltable.open", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.bandage", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.hemostatic_band", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.antibiotic_band", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.adrenaline_band", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.antibiotic_gel", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.hemostatic_powder", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.adrenaline_solution", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.splint", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.empty_bottle", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.empty_syringe", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.adrenaline_syringe", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.first_aid_kit", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.herbal_pill_boxes", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.anti_poison_bottle", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.disinfectant_bottle", 2);
		CommandPermissionProcedure.registerPermission("medicinaltable.craft.morphine_syringe", 2);

		CommandPermissionProcedure.registerPermission("ticketvalidator.manage", 2);
		CommandPermissionProcedure.registerPermission("broadcast", 2);

		CommandPermissionProcedure.registerPermission("eryndorrp.setname", 2);
	}

	/**
	 * Queues a payload type with its codec and handler until registerNetworking runs. The shared T
	 * ties the three together at compile time, which is the only type check before the raw cast in
	 * registerNetworking. The method is public and static, so other classes can queue payloads
	 * too, but only before the payload event fires; afterwards it throws IllegalStateException.
	 */
	public static <T extends CustomPacketPayload> void addNetworkMessage(CustomPacketPayload.Type<T> id,
			StreamCodec<? extends FriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
		if (networkingRegistered)
			throw new IllegalStateException("Cannot register new network messages after networking has been registered");
		// put replaces an existing entry silently, so a duplicate type goes unreported; only a
		// call made after registration fails.
		MESSAGES.put(id, new NetworkMessage<>(reader, handler));
	}

	private void registerNetworking(final RegisterPayloadHandlersEvent event) {
		// One registrar, opened with MODID, receives every queued payload in a single pass over
		// the map.
		final PayloadRegistrar registrar = event.registrar(MODID);
		// The raw cast is needed because the map holds Type<?> keys and NetworkMessage<?> values,
		// and the compiler cannot prove they share a type argument. playBidirectional registers
		// each payload for both directions, so its handler can be reached by client-to-server and
		// server-to-client traffic alike.
		MESSAGES.forEach((id, networkMessage) -> registrar.playBidirectional(id, ((NetworkMessage) networkMessage).reader(),
				((NetworkMessage) networkMessage).handler()));
		// The flag is set only after the loop. From this point on, any addNetworkMessage call
		// throws instead of queueing a payload that would never be registered.
		networkingRegistered = true;
	}

	/**
	 * Each Tuple holds the action in A and its remaining tick count in B, and tick mutates B in
	 * place. The concurrent queue never throws ConcurrentModificationException when entries are
	 * added while it is being walked.
	 */
	private static final Collection<Tuple<Runnable, Integer>> workQueue = new ConcurrentLinkedQueue<>();

	/**
	 * tick is the delay in server ticks. Work queued with 3 is counted down to 2, then 1, then 0,
	 * and it runs on the third end-of-tick event after queueing. The countdown fires only when the
	 * value reaches exactly 0, so callers pass 1 or more; a value of 0 or below keeps dropping and
	 * never runs.
	 */
	public static void queueServerWork(int tick, Runnable action) {
		// Calls from any thread outside the server thread group, including the client thread, are
		// ignored without an error or log message, so their action is never run.
		if (Thread.currentThread().getThreadGroup() == SidedThreadGroups.SERVER)
			workQueue.add(new Tuple<>(action, tick));
	}

	/**
	 * Subscribes to the Post phase, so every countdown step happens at the end of a server tick,
	 * after that tick's game logic has run.
	 */
	@SubscribeEvent
	public void tick(ServerTickEvent.Post event) {
		// Due work is collected first, then run, then removed, so no action runs while the queue
		// is being iterated. Work that an action queues is added after the countdown pass, is not
		// in this list, and is not decremented until the next tick.
		List<Tuple<Runnable, Integer>> actions = new ArrayList<>();
		workQueue.forEach(work -> {
			// The decrement is applied to the shared Tuple itself, so the reduced count carries
			// over to the next tick.
			work.setB(work.getB() - 1);
			if (work.getB() == 0)
				actions.add(work);
		});
		// Actions run in queue order. If one throws, the rest of this batch and the removal on the
		// next line are skipped for this tick.
		actions.forEach(e -> e.getA().run());
		// Takes out the tuples that ran this tick; everything else stays queued with its reduced
		// count.
		workQueue.removeAll(actions);
	}

	/**
	 * Pairs a payload's codec with its handler so both sit under one key in MESSAGES. Its type
	 * argument becomes a wildcard there, which is why registerNetworking casts it back to a raw
	 * type.
	 */
	private record NetworkMessage<T extends CustomPacketPayload>(
			StreamCodec<? extends FriendlyByteBuf, T> reader,
			IPayloadHandler<T> handler
	) {
	}
}
