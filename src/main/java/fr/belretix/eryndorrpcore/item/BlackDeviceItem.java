/*
 * Links an item to a block position and dimension, then on a plain right-click draws a particle
 * line from the player's eyes to that point. A sneaking use on a block writes X, Y, Z and the
 * dimension into the stack's custom-data tag. A plain use reads them back, checks that the player
 * is in the same dimension, spawns particles on the server, costs one durability and records the
 * game time. Both reads of the custom data go through a copy, so every change has to be written
 * back with setCustomTag to persist. Linked stacks show the enchantment glint.
 */
package fr.belretix.eryndorrpcore.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BlackDeviceItem extends Item {

    /**
     * These keys live inside the stack's custom-data tag; the presence of TAG_X alone marks a
     * stack as linked.
     */
    private static final String TAG_X = "BLACK_X";
    private static final String TAG_Y = "BLACK_Y";
    private static final String TAG_Z = "BLACK_Z";
    private static final String TAG_DIM = "BLACK_DIM";
    private static final String TAG_LAST_USED = "BLACK_LAST_USED";

    public BlackDeviceItem(Item.Properties props) {
        super(props);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint shows for a linked stack, or whenever the base item would already show it.
        return isLinked(stack) || super.isFoil(stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        // With no player, nothing is linked and the use passes.
        if (player == null) return InteractionResult.PASS;

        // Linking runs on both sides, so the client copy of the stack updates at once; only the
        // chat confirmation is limited to the server.
        if (player.isShiftKeyDown()) { // lier avec Shift-right-click
            ItemStack stack = context.getItemInHand();
            BlockPos pos = context.getClickedPos();
            ResourceKey<Level> dimKey = level.dimension();
            ResourceLocation dimLoc = dimKey.location();

            // The tag is copied, changed and set back, so other keys such as the last-used time
            // survive, and linking again overwrites the previous coordinates.
            CompoundTag tag = getCustomTagCopy(stack);
            tag.putInt(TAG_X, pos.getX());
            tag.putInt(TAG_Y, pos.getY());
            tag.putInt(TAG_Z, pos.getZ());
            tag.putString(TAG_DIM, dimLoc.toString());
            setCustomTag(stack, tag);

            if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.literal("Dispositif B.L.A.C.K. lié à: "
                        + pos.getX() + "," + pos.getY() + "," + pos.getZ() + " (" + dimLoc.toString() + ")"));
            }
            return InteractionResult.SUCCESS;
        }
        // A non-sneaking use on a block passes, so the game goes on to use() and the beam is
        // drawn.
        return InteractionResult.PASS;
    }

    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Show a particle beam towards the linked point on right click (shift-use does nothing here)
        if (player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }

        CompoundTag tag = getCustomTagCopy(stack);
        // Only TAG_X is checked, because linking always writes all four position and dimension
        // keys together.
        if (!tag.contains(TAG_X)) {
            // non-configured
            if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.literal("Dispositif B.L.A.C.K. : aucun lien trouvé."));
            }
            return InteractionResultHolder.pass(stack);
        }

        // vérifier que la dimension est la même
        String dimStr = tag.getString(TAG_DIM);
        ResourceLocation currentDim = level.dimension().location();
        // The dimension is compared as its full namespaced string, for example
        // "minecraft:overworld"; a mismatch only sends a message, with no particles and no
        // durability cost.
        if (!currentDim.toString().equals(dimStr)) {
            if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.literal("Le point lié est dans une autre dimension: " + dimStr));
            }
            return InteractionResultHolder.success(stack);
        }

        if (!level.isClientSide() && level instanceof ServerLevel serverLevel) {
            int tx = tag.getInt(TAG_X);
            int ty = tag.getInt(TAG_Y);
            int tz = tag.getInt(TAG_Z);
            // Adding 0.5 aims at the block centre, so a link at 10,64,-3 targets 10.5,64.5,-2.5.
            Vec3 target = new Vec3(tx + 0.5, ty + 0.5, tz + 0.5);

            // Particules laser du joueur (eye) vers la destination
            Vec3 from = player.position().add(0, player.getEyeHeight(), 0);
            // On envoie plusieurs END_ROD pour faire un "laser" et un burst final
            Vec3 dir = target.subtract(from);
            double distance = dir.length();
            // A near-zero distance means the eyes are at the target centre; a flash burst is used
            // there instead of a line, which avoids stepping along a zero-length vector.
            if (distance < 1e-3) {
                // same position -> petit burst
                serverLevel.sendParticles(ParticleTypes.FLASH, target.x, target.y, target.z, 6, 0.2, 0.2, 0.2, 0.0);
            } else {
                // The line uses six particles per block, clamped to 10..80: 5 blocks gives 30
                // steps, 1 block gives 10, and 20 blocks gives 80. The loop runs steps+1 times, so
                // both ends get a particle.
                int steps = (int) Math.min(80, Math.max(10, distance * 6)); // nombre de particules selon distance
                Vec3 stepVec = dir.scale(1.0 / steps);
                for (int i = 0; i <= steps; ++i) {
                    Vec3 ppos = from.add(stepVec.scale(i));
                    // A count of 0 spawns one particle at the exact point and treats the zero
                    // offsets as its motion, so the line stays still.
                    serverLevel.sendParticles(ParticleTypes.END_ROD, ppos.x, ppos.y, ppos.z, 0, 0.0, 0.0, 0.0, 0.0);
                }
                // burst final
                serverLevel.sendParticles(ParticleTypes.FLASH, target.x, target.y, target.z, 4, 0.3, 0.3, 0.3, 0.0);
            }

            // Consommer 1 durabilité
            stack.hurtAndBreak(1, serverLevel, player instanceof ServerPlayer sp ? sp : null, (item) -> {
                // This callback runs when the durability runs out and reports the broken item for
                // the slot of the hand in use.
                player.onEquippedItemBroken(stack.getItem(),
                        hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
            });

            // enregistrer lastUsed
            tag.putLong(TAG_LAST_USED, serverLevel.getGameTime());
            // The last-used game tick goes into the same tag copy that was read above, so the link
            // keys are saved back unchanged.
            setCustomTag(stack, tag);
        }

        return InteractionResultHolder.success(stack);
    }

    public static boolean isLinked(ItemStack stack) {
        return getCustomTagCopy(stack).contains(TAG_X);
    }

    /**
     * A missing component becomes an empty tag, so callers can always query it; getInt on a
     * missing key returns 0.
     */
    private static CompoundTag getCustomTagCopy(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    private static void setCustomTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

}
