// Stand-in for Minecraft's ServerPlayer (plain in-memory version for running the mod without the game).
// Messages go through its connection as packets; menus open on the server and are handed to the client
// with their written buffer; game mode, permissions (the server's ops), dimension changes and respawn point.
// restoreFrom copies what survives a respawn as NeoForge does (PlayerPersisted data, attachments) and posts Clone.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;

/**
 * Ties a server-side player to its ServerLevel: messages and menu traffic go out as packets only
 * while connection is non-null. openMenu closes any open menu, takes the next container id
 * (cycling 1 to 100), installs a synchronizer that forwards data slots and posts
 * PlayerContainerEvent.Open; closing hands state back to the inventory menu and posts Close.
 * Moving to another level removes the player from the old one, clears the removed mark, adds it to
 * the new one and rebuilds the client's view. restoreFrom copies what survives a respawn into the
 * fresh player before posting PlayerEvent.Clone.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;
    @Nullable private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private float respawnAngle;
    private boolean respawnForced;
    @Nullable private Component tabListDisplayName;
    private boolean tabListNameSet;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }

    // ---- game mode ----
    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        if (type == GameType.SPECTATOR) stopRiding();
        return true;
    }

    @Override public boolean isCreative() { return gameMode != null && gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode != null && gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    // ---- permissions and commands ----
    @Override
    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    @Override
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    /**
     * Success feedback is always accepted here; the game's ServerPlayer accepts it only while the
     * sendCommandFeedback game rule is on.
     */
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return true; }

    // ---- messages ----
    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    /** Plays a sound only this player hears; the stand-in has no audio. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { }

    // ---- menus ----
    private void nextContainerCounter() { containerCounter = containerCounter % 100 + 1; }

    /** Sends an open menu's data slots to the client; its slots and carried stack reach the client's menu through LocalPlayer's mirror. */
    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] initialData) {
            for (int i = 0; i < initialData.length; i++) sendDataChange(menu, i, initialData[i]);
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) { }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) { }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            if (connection != null) connection.send(new ClientboundContainerSetDataPacket(menu.containerId, id, value));
        }
    };

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null);
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        Component title = provider.getDisplayName();
        if (extraData == null) {
            if (connection != null) connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), title));
        } else {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
            extraData.accept(buf);
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            buf.release();
            if (connection != null) PacketDistributor.sendToPlayer(this, new AdvancedOpenScreenPayload(menu.containerId, menu.getType(), title, bytes));
        }
        menu.setSynchronizer(containerSynchronizer);
        this.containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (connection != null) connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    public void doCloseContainer() {
        AbstractContainerMenu old = containerMenu;
        old.removed(this);
        inventoryMenu.transferState(old);
        containerMenu = inventoryMenu;
        if (old != inventoryMenu) NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, old));
    }

    @Override
    protected ItemCooldowns createItemCooldowns() { return new ItemCooldowns(); }

    // ---- names ----
    @Nullable
    public Component getTabListDisplayName() {
        if (!tabListNameSet) {
            tabListDisplayName = EventHooks.getPlayerTabListDisplayName(this);
            tabListNameSet = true;
        }
        return tabListDisplayName;
    }

    public void refreshTabListName() {
        tabListDisplayName = EventHooks.getPlayerTabListDisplayName(this);
        tabListNameSet = true;
    }

    // ---- movement between places ----
    @Override
    public void teleportTo(double x, double y, double z) {
        teleportTo(serverLevel(), x, y, z, getYRot(), getXRot());
    }

    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        ServerLevel from = serverLevel();
        if (newLevel == from) {
            moveTo(x, y, z, yRot, xRot);
            return;
        }
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setLevel(newLevel);
        moveTo(x, y, z, yRot, xRot);
        newLevel.addDuringTeleport(this);
        remirrorClient();
        EventHooks.firePlayerChangedDimensionEvent(this, from.dimension(), newLevel.dimension());
    }

    @Nullable public BlockPos getRespawnPosition() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }
    public float getRespawnAngle() { return respawnAngle; }
    public boolean isRespawnForced() { return respawnForced; }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // The sendMessage flag is ignored; the game sends the player a spawn-set message when it
        // is true and the point changes.
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    // ---- life ----
    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (!wasDead && dead && level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_SHOWDEATHMESSAGES)) {
            Component msg = source.getLocalizedDeathMessage(this);
            for (ServerPlayer p : server.getPlayerList().getPlayers()) p.sendSystemMessage(msg);
        }
    }

    @Override
    public void tick() {
        gameMode.tick();
        containerMenu.broadcastChanges();
        super.tick();
    }

    /** NeoForge/vanilla: copies what survives death or the return from the End into the new player. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything || level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY) || old.isSpectator()) {
            getInventory().replaceWith(old.getInventory());
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
        if (keepEverything) {
            setHealth(old.getHealth());
            foodData = old.getFoodData();
            for (var effect : old.getActiveEffects()) addEffect(new net.minecraft.world.effect.MobEffectInstance(effect));
        }
        // NeoForge: only the PlayerPersisted part of the persistent data is carried; mods copy the rest in Clone.
        if (old.getPersistentData().contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, old.getPersistentData().get(PERSISTED_NBT_TAG).copy());
        }
        old.copyAttachmentsTo(this, registryAccess(), !keepEverything);
        gameMode.setGameModeForPlayer(old.gameMode.getGameModeForPlayer(), old.gameMode.getPreviousGameModeForPlayer());
        respawnPosition = old.respawnPosition;
        respawnDimension = old.respawnDimension;
        respawnAngle = old.respawnAngle;
        respawnForced = old.respawnForced;
        getTags().addAll(old.getTags());
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone(this, old, !keepEverything));
    }

    /** Stand-in for the respawn packet: the client rebuilds its level and LocalPlayer around this player, as the game does. */
    public void remirrorClient() {
        if (!net.neoforged.neoforge.network.registration.NetworkRegistry.isClientPlayer(this)) return;
        net.neoforged.neoforge.network.registration.NetworkRegistry.queueToClient(() -> {
            if (!isRemoved() && server.getPlayerList().getPlayer(getUUID()) == this) net.minecraft.client.Minecraft.getInstance().connectAs(this);
        });
    }

    @Override
    public boolean startRiding(Entity vehicle, boolean force) {
        return !isSpectator() && super.startRiding(vehicle, force);
    }

    /** As the game (entity event 9 to the player's client): the client's player finishes its use of the item too. */
    @Override
    protected void completeUsingItem() {
        if (!getUseItem().isEmpty() && net.neoforged.neoforge.network.registration.NetworkRegistry.isClientPlayer(this)) {
            net.neoforged.neoforge.network.registration.NetworkRegistry.queueToClient(() -> {
                net.minecraft.client.player.LocalPlayer client = net.minecraft.client.Minecraft.getInstance().player;
                if (client != null) client.handleEntityEvent((byte) 9);
            });
        }
        super.completeUsingItem();
    }
}
