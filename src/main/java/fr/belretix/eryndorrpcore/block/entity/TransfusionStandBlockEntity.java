/*
 * Runs a blood transfusion from a block to one linked player. addBlood loads supply, measured in
 * game ticks, and records the donor type. togglePlayerConnection links or unlinks the player. The
 * server-side tick then acts once every 20 ticks while supply and a linked player exist. A
 * compatible transfusion heals the player and refills blood stored on their beacon item. An
 * incompatible one harms them, and an empty supply ends the session. Supply, type and linked
 * player persist in NBT, but the 20-tick counter does not.
 */
package fr.belretix.eryndorrpcore.block.entity;

import fr.belretix.eryndorrpcore.block.TransfusionStandBlock;
import fr.belretix.eryndorrpcore.events.SyringeEvents;
import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlockEntities;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TransfusionStandBlockEntity extends BlockEntity {
    private int bloodTicks = 0;
    private String bloodType = "Non renseigné";
    private UUID connectedPlayer = null;
    private int tickCounter = 0;

    public TransfusionStandBlockEntity(BlockPos pos, BlockState state) {
        super(EryndorrpCoreModBlockEntities.TRANSFUSION_STAND.get(), pos, state);
    }

    /**
     * Each call adds 6000 ticks, which gives 300 cycles of 20 ticks. The type is overwritten, so
     * the whole supply counts as the last donor's type.
     */
    public void addBlood(String donorType) {
        this.bloodTicks += 6000; 
        this.bloodType = donorType;
        this.setChanged();
    }

    /**
     * Only one player can be linked. A different player toggling replaces the current link rather
     * than clearing it.
     */
    public void togglePlayerConnection(Player player) {
        if (this.connectedPlayer != null && this.connectedPlayer.equals(player.getUUID())) {
            this.connectedPlayer = null;
            player.displayClientMessage(Component.literal("§cTransfusion déconnectée."), true);
        } else {
            this.connectedPlayer = player.getUUID();
            player.displayClientMessage(Component.literal("§aTransfusion connectée."), true);
        }
        this.setChanged();
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {
        if (level.isClientSide) return;
        if (blockEntity instanceof TransfusionStandBlockEntity stand) {
            stand.tickCounter++;
            // The counter resets to 0, so the body runs once per 20 game ticks, about once a
            // second.
            if (stand.tickCounter >= 20) {
                stand.tickCounter = 0;
                if (stand.bloodTicks > 0 && stand.connectedPlayer != null) {
                    Player player = level.getPlayerByUUID(stand.connectedPlayer);

                    // If the linked player is absent, or is not a server player, nothing happens
                    // and the link is kept for later cycles.
                    if (player instanceof ServerPlayer serverPlayer) {
                        // A squared distance of 25 means within 5 blocks of the block's centre.
                        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 25.0) {

                        	// Supply is deducted before the compatibility check, so incompatible
                        	// blood is used up too.
                        	stand.bloodTicks -= 20;
                            
                            String receiverBlood = ProfileService.getActiveProfileBloodType(serverPlayer);

                            if (SyringeEvents.isBloodCompatible(stand.bloodType, receiverBlood)) {

                                serverPlayer.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, false));

                                HeadTraumaTracker.healTraumaPercent(serverPlayer, 1);

                                ItemStack balise = HeadTraumaTracker.findOwnedBalise(serverPlayer);
                                if (!balise.isEmpty()) {
                                    CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);
                                    
                                    // A missing field counts as full, that is 7 L and 100 cl.
                                    int liters = tag.contains("BloodLiters") ? tag.getInt("BloodLiters") : 7;
                                    int cl = tag.contains("BloodCentiliters") ? tag.getInt("BloodCentiliters") : 100;
                                    
                                    // Each cycle adds 1 cl and rolls over past 100. For example, 6
                                    // L 100 cl becomes 7 L 1 cl, and 7 L 100 cl would become 8 L 1
                                    // cl, which is clamped back to 7 L 100 cl.
                                    cl++;
                                    if (cl > 100) { cl = 1; liters++; }
                                    if (liters > 7) { liters = 7; cl = 100; }
                                    
                                    tag.putInt("BloodLiters", liters);
                                    tag.putInt("BloodCentiliters", cl);
                                    
                                    CustomData customData = CustomData.of(tag);
                                    // The edited copy is written back as the item's custom data
                                    // and mirrored to the active profile.
                                    balise.set(DataComponents.CUSTOM_DATA, customData);
                                    ProfileService.syncActiveProfileMedicalData(serverPlayer, tag);
                                }
                                
                            } else {

                                serverPlayer.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 1, true, false));
                                serverPlayer.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, true, false));
                            }

                            // The last cycle still applies its effect before the session ends. The
                            // FILLED state is cleared and the player is unlinked. Forced rest then
                            // lasts 18000 ticks, which is 15 minutes.
                            if (stand.bloodTicks <= 0) {
                                
                            	stand.bloodTicks = 0;
                                // Flag 3 notifies neighbouring blocks and sends the change to
                                // clients.
                                level.setBlock(pos, state.setValue(TransfusionStandBlock.FILLED, false), 3);
                                stand.connectedPlayer = null; 
                                
                                serverPlayer.addEffect(new MobEffectInstance(EryndorrpCoreModMobEffects.FORCED_REST_DEBUFF, 18000, 0, true, true));
                                serverPlayer.displayClientMessage(Component.literal("§aTransfusion terminée. Vous devez vous reposer."), true);
                            }
                            
                            stand.setChanged();
                        } else {
                        	// Moving out of range drops the link with no message. Supply is left
                        	// untouched.
                        	stand.connectedPlayer = null;
                            stand.setChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("BloodTicks", this.bloodTicks);
        tag.putString("BloodType", this.bloodType);
        // With no linked player the key is left out, and loading then skips the UUID read.
        if (this.connectedPlayer != null) {
            tag.putUUID("ConnectedPlayer", this.connectedPlayer);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.bloodTicks = tag.getInt("BloodTicks");
        this.bloodType = tag.getString("BloodType");
        if (tag.hasUUID("ConnectedPlayer")) {
            this.connectedPlayer = tag.getUUID("ConnectedPlayer");
        }
    }
}
