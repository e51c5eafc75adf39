// Stand-in for Minecraft's LocalPlayer: the client's player. It mirrors the server player the client joined as:
// the inventory (live), effects, persistent data, position, rotation, health and pose are read from it each client
// tick; container clicks and closing go through the server's player.
package net.minecraft.client.player;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;
    public Input input;
    private final ServerPlayer serverPlayer;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile(), serverPlayer.blockPosition(), serverPlayer.getYRot());
        this.minecraft = minecraft;
        this.connection = connection;
        this.serverPlayer = serverPlayer;
        this.input = new KeyboardInput(minecraft.options);
        setId(serverPlayer.getId());
        setUUID(serverPlayer.getUUID());
    }

    /** The server player this client player mirrors (stand-in). */
    public ServerPlayer getServerPlayer() { return serverPlayer; }

    /** Reads the server player's state into this one, as the game's update packets would. */
    public void syncFromServer() {
        ServerPlayer sp = serverPlayer;
        syncStateFrom(sp);
        getFoodData().setFoodLevel(sp.getFoodData().getFoodLevel());
        getFoodData().setSaturation(sp.getFoodData().getSaturationLevel());
        experienceLevel = sp.experienceLevel;
        experienceProgress = sp.experienceProgress;
        totalExperience = sp.totalExperience;
        effects.clear();
        for (MobEffectInstance e : sp.getActiveEffects()) effects.put(e.getEffect().value(), new MobEffectInstance(e));
        Inventory own = super.getInventory();
        Inventory theirs = sp.getInventory();
        for (int i = 0; i < theirs.getContainerSize() && i < own.getContainerSize(); i++) {
            if (!ItemStack.matches(own.getItem(i), theirs.getItem(i))) own.setItem(i, theirs.getItem(i).copy());
        }
        own.selected = theirs.selected;
        syncContainerFromServer();
    }

    /** Copies the server menu's slots and carried stack into the client's open menu of the same id. */
    public void syncContainerFromServer() {
        AbstractContainerMenu theirs = serverPlayer.containerMenu;
        AbstractContainerMenu mine = containerMenu;
        if (mine == null || theirs == null || mine == theirs) return;
        if (theirs == serverPlayer.inventoryMenu && mine != inventoryMenu && minecraft.screen != null
                && minecraft.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> s
                && s.getMenu() == mine) {
            clientSideCloseContainer();
            return;
        }
        if (mine.containerId != theirs.containerId) return;
        int n = Math.min(mine.slots.size(), theirs.slots.size());
        for (int i = 0; i < n; i++) {
            ItemStack t = theirs.getSlot(i).getItem();
            if (!ItemStack.matches(mine.getSlot(i).getItem(), t)) mine.getSlot(i).set(t.copy());
        }
        if (!ItemStack.matches(mine.getCarried(), theirs.getCarried())) mine.setCarried(theirs.getCarried().copy());
    }

    @Override
    public void tick() {
        // Unlike the game, the sneaking multiplier is fixed at 0.3 and is applied while the shift
        // key is down, where the game reads the sneaking speed attribute and checks whether the
        // player is moving slowly.
        input.tick(isShiftKeyDown(), 0.3F);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        super.tick();
    }

    /**
     * Returns the server player's live inventory, whereas the game's client player owns its own;
     * syncFromServer fills the inherited one instead.
     */
    @Override public Inventory getInventory() { return serverPlayer.getInventory(); }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return serverPlayer.getItemBySlot(slot); }
    @Override public CompoundTag getPersistentData() { return serverPlayer.getPersistentData(); }
    @Override public boolean isPassenger() { return serverPlayer.isPassenger(); }
    @Override @Nullable public Entity getVehicle() {
        Entity vehicle = serverPlayer.getVehicle();
        return vehicle == null ? null : level().getEntity(vehicle.getId());
    }
    @Override public boolean isSpectator() { return serverPlayer.isSpectator(); }
    @Override public boolean isCreative() { return serverPlayer.isCreative(); }
    @Override public boolean isLocalPlayer() { return true; }
    @Override public boolean hasPermissions(int level) { return serverPlayer.hasPermissions(level); }

    // ---- effects: the client's copy of the server's ----
    @Override public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    @Override
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        Map<Holder<MobEffect>, MobEffectInstance> map = new LinkedHashMap<>();
        for (MobEffectInstance e : effects.values()) map.put(e.getEffect(), e);
        return map;
    }

    @Override public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect.value()); }
    @Override @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect.value()); }

    /**
     * The stored instance replaces any earlier one of the same effect and the call always
     * succeeds; the game's version can refuse an effect and merges with an existing one.
     */
    @Override
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        effects.put(instance.getEffect().value(), instance);
        return true;
    }

    @Override public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect.value()) != null; }

    @Override
    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    @Override
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        level().playLocalSound(getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch, false);
    }

    // ---- messages ----
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.getChat().addMessage(message);
    }

    @Override
    public void sendSystemMessage(Component message) { minecraft.gui.getChat().addMessage(message); }

    // ---- menus ----
    @Override
    public void closeContainer() {
        // The server's menu is closed by a direct call when the ids match, instead of by a close
        // packet as in the game.
        if (serverPlayer.containerMenu.containerId == containerMenu.containerId) serverPlayer.doCloseContainer();
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
