/*
 * Wires the resources module into the game when the core mod constructs it. The constructor hands
 * the module's registries and handlers the mod bus, loads the forge recipes, and puts a command
 * listener and a login listener on the game bus. It adds client setup listeners only on a physical
 * client. It also queues every network payload in a static map. When NeoForge fires
 * RegisterPayloadHandlersEvent, registerNetworking registers each queued payload for both
 * directions and closes the map to further additions. The toServer and toClient wrappers then do
 * the direction filtering.
 */
package fr.belretix.eryndorrpressources;

import fr.belretix.eryndorrpressources.admin.AdminHubServerHandler;
import fr.belretix.eryndorrpressources.beekeeping.BeehiveManager;
import fr.belretix.eryndorrpressources.beekeeping.BeehiveServerHandler;
import fr.belretix.eryndorrpressources.butchery.ButcheryServerHandler;
import fr.belretix.eryndorrpressources.client.AdminHubClientHandler;
import fr.belretix.eryndorrpressources.client.BeehiveClientHandler;
import fr.belretix.eryndorrpressources.client.ButcheryClientHandler;
import fr.belretix.eryndorrpressources.client.EryndorRPRessourcesClient;
import fr.belretix.eryndorrpressources.client.FishingClientHandler;
import fr.belretix.eryndorrpressources.client.GlobalResourceClientHandler;
import fr.belretix.eryndorrpressources.client.MiningClientHandler;
import fr.belretix.eryndorrpressources.client.WoodcuttingClientHandler;
import fr.belretix.eryndorrpressources.command.DepositCommand;
import fr.belretix.eryndorrpressources.farming.FarmingHarvestHandler;
import fr.belretix.eryndorrpressources.fishing.FishingServerHandler;
import fr.belretix.eryndorrpressources.init.ModBlockEntities;
import fr.belretix.eryndorrpressources.init.ModBlocks;
import fr.belretix.eryndorrpressources.init.ModCreativeTabs;
import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.init.ModMenus;
import fr.belretix.eryndorrpressources.item.GrainSackItem;
import fr.belretix.eryndorrpressources.item.InsecticideProjectile;
import fr.belretix.eryndorrpressources.item.MeatSackItem;
import fr.belretix.eryndorrpressources.item.WaterBowlItem;
import fr.belretix.eryndorrpressources.mining.GlobalResourceServerHandler;
import fr.belretix.eryndorrpressources.mining.MiningServerHandler;
import fr.belretix.eryndorrpressources.network.AddRecipeMessage;
import fr.belretix.eryndorrpressources.network.AdminHubActionPayload;
import fr.belretix.eryndorrpressources.network.ButcheryResultPayload;
import fr.belretix.eryndorrpressources.network.ButcheryStartPayload;
import fr.belretix.eryndorrpressources.network.CraftForgedItemMessage;
import fr.belretix.eryndorrpressources.network.DeleteRecipeMessage;
import fr.belretix.eryndorrpressources.network.FishingResultPayload;
import fr.belretix.eryndorrpressources.network.FishingStartPayload;
import fr.belretix.eryndorrpressources.network.GlobalResourceActionPayload;
import fr.belretix.eryndorrpressources.network.HiveActionPayload;
import fr.belretix.eryndorrpressources.network.HiveHarvestResultPayload;
import fr.belretix.eryndorrpressources.network.HiveStartMinigamePayload;
import fr.belretix.eryndorrpressources.network.MiningResultPayload;
import fr.belretix.eryndorrpressources.network.MiningStartPayload;
import fr.belretix.eryndorrpressources.network.OpenAdminHubPayload;
import fr.belretix.eryndorrpressources.network.OpenCrucibleForgeMessage;
import fr.belretix.eryndorrpressources.network.OpenGlobalResourcePayload;
import fr.belretix.eryndorrpressources.network.OpenHivePayload;
import fr.belretix.eryndorrpressources.network.SetBlockCategoryMessage;
import fr.belretix.eryndorrpressources.network.SetBlockHeatMessage;
import fr.belretix.eryndorrpressources.network.SyncRecipesMessage;
import fr.belretix.eryndorrpressources.network.WoodcuttingResultPayload;
import fr.belretix.eryndorrpressources.network.WoodcuttingStartPayload;
import fr.belretix.eryndorrpressources.preemption.CropPreemption;
import fr.belretix.eryndorrpressources.recipe.ForgeRecipeManager;
import fr.belretix.eryndorrpressources.woodcutting.WoodcuttingServerHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The resources module: farming, cooking, mining, woodcutting, fishing, butchery, beekeeping and
 * the forge. Not a mod of its own: EryndorrpCoreMod builds it with its mod event bus.
 */
public class EryndorRPRessources {

    public static final Logger LOGGER = LogManager.getLogger(EryndorRPRessources.class);
    /**
     * Also the namespace passed to the payload registrar in registerNetworking.
     */
    public static final String MODID = "eryndorrp_ressources";

    /** Becomes true once the payloads have been handed to NeoForge; later registrations throw. */
    private static boolean networkingRegistered = false;
    /**
     * Keyed by payload type, so adding the same type twice keeps only the later codec and handler.
     */
    private static final Map<CustomPacketPayload.Type<?>, NetworkMessage<?>> MESSAGES = new HashMap<>();

    public EryndorRPRessources(IEventBus modEventBus) {
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        InsecticideProjectile.ENTITY_TYPES.register(modEventBus);
        modEventBus.addListener(ModCreativeTabs::buildTabContentsVanilla);

        CropPreemption.init(modEventBus);
        GrainSackItem.init(modEventBus);
        MeatSackItem.init(modEventBus);
        WaterBowlItem.init(modEventBus);
        MiningServerHandler.init(modEventBus);
        FarmingHarvestHandler.init(modEventBus);
        BeehiveServerHandler.init(modEventBus);
        ButcheryServerHandler.init(modEventBus);
        WoodcuttingServerHandler.init(modEventBus);

        // The recipe file lives in the config folder; init sets it and loads the saved recipes.
        ForgeRecipeManager.init();
        // Command registration and player login are game events, so these two listeners go on
        // NeoForge's game bus rather than the module's mod bus.
        NeoForge.EVENT_BUS.addListener(DepositCommand::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            // The login event's entity is a Player; the instanceof check limits the recipe sync to
            // server-side players, and each one gets the current recipe list when they log in.
            if (event.getEntity() instanceof ServerPlayer player)
                ForgeRecipeManager.syncToPlayer(player);
        });

        // Client-only classes are only touched on a physical client.
        if (FMLEnvironment.dist.isClient()) {
            modEventBus.addListener(EryndorRPRessourcesClient::onClientSetup);
            modEventBus.addListener(EryndorRPRessourcesClient::onRegisterEntityRenderers);
            modEventBus.addListener(EryndorRPRessourcesClient::onRegisterScreens);
        }

        // Only the listener is added here. The event fires later, after the constructor has queued
        // every message below, so none of the addNetworkMessage calls that follow trip the
        // registered check.
        modEventBus.addListener(this::registerNetworking);

        // Forge recipes and block settings
        addNetworkMessage(AddRecipeMessage.TYPE, AddRecipeMessage.STREAM_CODEC, AddRecipeMessage::handleData);
        addNetworkMessage(DeleteRecipeMessage.TYPE, DeleteRecipeMessage.STREAM_CODEC, DeleteRecipeMessage::handleData);
        addNetworkMessage(SyncRecipesMessage.TYPE, SyncRecipesMessage.STREAM_CODEC, SyncRecipesMessage::handleData);
        addNetworkMessage(CraftForgedItemMessage.TYPE, CraftForgedItemMessage.STREAM_CODEC, CraftForgedItemMessage::handleData);
        addNetworkMessage(OpenCrucibleForgeMessage.TYPE, OpenCrucibleForgeMessage.STREAM_CODEC, OpenCrucibleForgeMessage::handleData);
        addNetworkMessage(SetBlockCategoryMessage.TYPE, SetBlockCategoryMessage.STREAM_CODEC, SetBlockCategoryMessage::handleData);
        addNetworkMessage(SetBlockHeatMessage.TYPE, SetBlockHeatMessage.STREAM_CODEC, SetBlockHeatMessage::handleData);

        // Admin hub and global resources
        addNetworkMessage(AdminHubActionPayload.TYPE, AdminHubActionPayload.STREAM_CODEC, toServer(AdminHubServerHandler::handleAction));
        // Wrapped in toServer, so the handler only sees serverbound packets, receives the sending
        // ServerPlayer, and runs through the context's work queue.
        addNetworkMessage(GlobalResourceActionPayload.TYPE, GlobalResourceActionPayload.STREAM_CODEC, toServer(GlobalResourceServerHandler::handleAction));
        // The lambda names AdminHubClientHandler only in its body, which runs only when toClient
        // lets the action through, and that happens only on a physical client.
        addNetworkMessage(OpenAdminHubPayload.TYPE, OpenAdminHubPayload.STREAM_CODEC, toClient(payload -> AdminHubClientHandler.handleOpen(payload)));
        addNetworkMessage(OpenGlobalResourcePayload.TYPE, OpenGlobalResourcePayload.STREAM_CODEC, toClient(payload -> GlobalResourceClientHandler.handleOpen(payload)));

        // Beekeeping: the screen's action ids are mapped onto BeehiveManager, whose harvest types
        // are HiveStartMinigamePayload's TYPE_COMB and TYPE_BOTTLE.
        addNetworkMessage(HiveActionPayload.TYPE, HiveActionPayload.STREAM_CODEC, toServer((player, payload) -> {
            // The position comes from the payload as the client sent it. An action id that matches
            // no case falls into the empty default and is ignored.
            switch (payload.actionId()) {
                case HiveActionPayload.ACTION_BREED -> BeehiveManager.handleBreed(player, payload.pos());
                // Comb and bottle harvests both start the same minigame and differ only in the
                // harvest type passed on.
                case HiveActionPayload.ACTION_HARVEST_COMB -> BeehiveManager.startHarvestMinigame(player, payload.pos(), HiveStartMinigamePayload.TYPE_COMB);
                case HiveActionPayload.ACTION_HARVEST_BOTTLE -> BeehiveManager.startHarvestMinigame(player, payload.pos(), HiveStartMinigamePayload.TYPE_BOTTLE);
                case HiveActionPayload.ACTION_CARE -> BeehiveManager.handleCare(player, payload.pos());
                default -> {
                }
            }
        }));
        // Carries the client's minigame outcome back: position, harvest type, success and critical
        // flag, all read from the payload.
        addNetworkMessage(HiveHarvestResultPayload.TYPE, HiveHarvestResultPayload.STREAM_CODEC, toServer((player, payload) ->
                BeehiveManager.handleHarvestResult(player, payload.pos(), payload.harvestType(), payload.success(), payload.isCritical())));
        // Both beehive payloads are clientbound and go to BeehiveClientHandler on the client
        // thread.
        addNetworkMessage(OpenHivePayload.TYPE, OpenHivePayload.STREAM_CODEC, toClient(payload -> BeehiveClientHandler.handleOpenHive(payload)));
        addNetworkMessage(HiveStartMinigamePayload.TYPE, HiveStartMinigamePayload.STREAM_CODEC, toClient(payload -> BeehiveClientHandler.handleStartMinigame(payload)));

        // Minigames: the server starts them, the client sends back the result
        addNetworkMessage(MiningStartPayload.TYPE, MiningStartPayload.STREAM_CODEC, toClient(payload -> MiningClientHandler.handleMiningStart(payload)));
        // The mining result returns score, critical flag, perfect-hit count and the block position
        // from the client.
        addNetworkMessage(MiningResultPayload.TYPE, MiningResultPayload.STREAM_CODEC, toServer((player, payload) ->
                MiningServerHandler.handleMiningResult(player, payload.score(), payload.isCritical(), payload.perfectHits(), payload.pos())));
        addNetworkMessage(FishingStartPayload.TYPE, FishingStartPayload.STREAM_CODEC, toClient(payload -> FishingClientHandler.handleFishingStart(payload)));
        // Only a success flag travels back for fishing; no position or score is sent with it.
        addNetworkMessage(FishingResultPayload.TYPE, FishingResultPayload.STREAM_CODEC, toServer((player, payload) ->
                FishingServerHandler.handleMinigameResult(player, payload.success())));
        addNetworkMessage(WoodcuttingStartPayload.TYPE, WoodcuttingStartPayload.STREAM_CODEC, toClient(payload -> WoodcuttingClientHandler.handleWoodcuttingStart(payload)));
        // Woodcutting returns success and a critical flag, but no score or position.
        addNetworkMessage(WoodcuttingResultPayload.TYPE, WoodcuttingResultPayload.STREAM_CODEC, toServer((player, payload) ->
                WoodcuttingServerHandler.handleMinigameResult(player, payload.success(), payload.isCritical())));
        addNetworkMessage(ButcheryStartPayload.TYPE, ButcheryStartPayload.STREAM_CODEC, toClient(payload -> ButcheryClientHandler.handleButcheryStart(payload)));
        // Butchery returns success, a critical flag, a score and a count of perfect cuts.
        addNetworkMessage(ButcheryResultPayload.TYPE, ButcheryResultPayload.STREAM_CODEC, toServer((player, payload) ->
                ButcheryServerHandler.handleMinigameResult(player, payload.success(), payload.isCritical(), payload.score(), payload.perfectCuts())));
    }

    /**
     * Collects a payload type with its codec and handler until registerNetworking hands them to
     * NeoForge; the codec may read from a plain ByteBuf. A call after that throws.
     */
    public static <T extends CustomPacketPayload> void addNetworkMessage(CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        // Set at the end of registerNetworking; once NeoForge has taken the payloads, a new one
        // would never be registered, so the call fails loudly instead.
        if (networkingRegistered)
            throw new IllegalStateException("Cannot register new network messages after networking has been registered");
        // Replaces any earlier entry for the same type.
        MESSAGES.put(id, new NetworkMessage<>(id, reader, handler));
    }

    /** Runs a serverbound payload on the server thread for the player who sent it. */
    private static <T extends CustomPacketPayload> IPayloadHandler<T> toServer(BiConsumer<ServerPlayer, T> action) {
        // Packets arriving in the clientbound direction are dropped. So is a context whose player
        // is not a ServerPlayer. The player is captured when the packet is handled, and the action
        // is queued through the context instead of running inline.
        return (payload, context) -> {
            if (context.flow() == PacketFlow.SERVERBOUND && context.player() instanceof ServerPlayer player)
                context.enqueueWork(() -> action.accept(player, payload));
        };
    }

    /** Runs a clientbound payload on the client thread; the action is only reached on a physical client. */
    private static <T extends CustomPacketPayload> IPayloadHandler<T> toClient(Consumer<T> action) {
        return (payload, context) -> {
            // Besides the flow check, the dist check keeps the action, and any client class it
            // names, from running on a dedicated server.
            if (context.flow() == PacketFlow.CLIENTBOUND && FMLEnvironment.dist.isClient())
                context.enqueueWork(() -> action.accept(payload));
        };
    }

    private void registerNetworking(final RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar(MODID);
        // Iterates a HashMap, so the registration order is unspecified; each queued type is
        // registered once.
        MESSAGES.values().forEach(message -> message.register(registrar));
        // Set only after every message has been registered; from here on addNetworkMessage throws.
        networkingRegistered = true;
    }

    /**
     * Keeps a payload's type, codec and handler together under one type parameter, so register can
     * pass them to the registrar without casts.
     */
    private record NetworkMessage<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader,
            IPayloadHandler<T> handler
    ) {
        void register(PayloadRegistrar registrar) {
            // The same codec and handler are registered for both directions; the toServer and
            // toClient wrappers, or the handler itself, must reject the direction it does not
            // expect.
            registrar.playBidirectional(id, reader, handler);
        }
    }
}
