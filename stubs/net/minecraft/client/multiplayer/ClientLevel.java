// Stand-in for Minecraft's ClientLevel: the client's view of the level it joined. Blocks, block entities, time
// and weather are read from the mirrored ServerLevel; entities are the server's, with the local player in place of its
// server player and the client's own RemotePlayer for each other player (its state read in each client tick), plus
// client-only ones the client adds itself. Sounds and particles stay on the client.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.WritableLevelData;
import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;
    @Nullable private LocalPlayer localPlayer;
    private final Map<Player, RemotePlayer> remotePlayers = new HashMap<>();

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true, serverLevel.registryAccess(), (WritableLevelData) serverLevel.getLevelData());
        this.serverLevel = serverLevel;
    }

    /** The server level this client level shows (stand-in). */
    public ServerLevel getServerLevel() { return serverLevel; }

    /** Stand-in of addEntity for the local player (no join event, as the player is already in the world). */
    public void addPlayer(LocalPlayer player) {
        this.localPlayer = player;
        synchronized (entities) { entities.add(player); }
    }

    /** The client's own add: the entity joins this level, as a client-only entity. */
    public void addEntity(Entity entity) {
        super.addFreshEntity(entity);
    }

    /** As in the game, a client level adds nothing through addFreshEntity; addEntity does that. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        return false;
    }

    /** Ticks the client-only entities (the local player is ticked by the client itself). */
    public void tickEntities() {
        List<Entity> own;
        synchronized (entities) {
            entities.removeIf(Entity::isRemoved);
            own = new ArrayList<>(entities);
            remotePlayers.keySet().removeIf(Entity::isRemoved);
            remotePlayers.forEach((sp, copy) -> copy.syncFrom(sp));
        }
        for (Entity e : own) if (e != localPlayer && !e.isRemoved()) e.tick();
    }

    @Override
    public List<Entity> getAllEntitiesList() {
        List<Entity> out = new ArrayList<>();
        Entity mirrored = localPlayer == null ? null : localPlayer.getServerPlayer();
        for (Entity e : serverLevel.getAllEntitiesList()) {
            if (e == mirrored) continue;
            out.add(e instanceof Player sp ? remotePlayer(sp) : e);
        }
        synchronized (entities) { out.addAll(entities); }
        return out;
    }

    private RemotePlayer remotePlayer(Player sp) {
        synchronized (entities) {
            return remotePlayers.computeIfAbsent(sp, k -> {
                RemotePlayer copy = new RemotePlayer(this, sp.getGameProfile());
                copy.syncFrom(sp);
                return copy;
            });
        }
    }

    @Override public BlockState getBlockState(BlockPos pos) { return serverLevel.getBlockState(pos); }
    @Override public FluidState getFluidState(BlockPos pos) { return serverLevel.getFluidState(pos); }
    @Override @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return serverLevel.getBlockEntity(pos); }
    @Override public long getGameTime() { return serverLevel.getGameTime(); }
    @Override public long getDayTime() { return serverLevel.getDayTime(); }
    @Override public boolean isRaining() { return serverLevel.isRaining(); }
    @Override public boolean isThundering() { return serverLevel.isThundering(); }
    @Override public float getRainLevel(float partialTick) { return serverLevel.getRainLevel(partialTick); }
    @Override public float getThunderLevel(float partialTick) { return serverLevel.getThunderLevel(partialTick); }
    @Override @Nullable public MinecraftServer getServer() { return null; }

    // ---- sounds and particles: client only ----

    @Override
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (player == localPlayer) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    @Override
    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(player, x, y, z, sound.value(), source, volume, pitch);
    }

    @Override
    public void playSeededSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
        // The seed is dropped here; the game uses it to pick which variant of the sound plays.
        playSound(player, x, y, z, sound.value(), source, volume, pitch);
    }

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        // distanceDelay is ignored, so the sound always plays at once, unlike the game, which
        // delays a distant sound when it is set.
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, x, y, z));
    }

    @Override
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // force is ignored and no particle is skipped, unlike the game, which may drop far
        // particles unless forced, or by the particle option.
        addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public String toString() { return "ClientLevel"; }
}
