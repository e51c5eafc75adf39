/*
 * Acts as a block item that places arrow-mark print blocks, but when the player sneaks and uses it
 * on an existing print it rotates that print instead of placing a new one. useOn handles the
 * sneak-rotate path and otherwise hands off to the normal BlockItem use, which goes on to place.
 * place wraps the base placement so that a survival player's marker loses one durability instead
 * of being used up, and a sound plays on the server. getName gives every stack the same fixed
 * literal name, whatever the game language.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.block.ArrowMarkPrintBlock;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ArrowMarkerItem extends BlockItem {

    public ArrowMarkerItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("Marker");
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Only a sneaking player triggers rotation; a null player or a use without sneaking falls
        // through to normal placement.
        if (player != null && player.isShiftKeyDown()) {
            Level level = context.getLevel();
            BlockPos pos = context.getClickedPos();
            BlockState state = level.getBlockState(pos);
            if (state.is(EryndorrpCoreModBlocks.ARROW_MARK_PRINT.get())) {
                // The block change and the sound run only on the server, while the client still
                // returns success so the use counts as handled on both sides.
                if (!level.isClientSide()) {
                    // cycle moves ROTATION to its next allowed value and wraps from the last back
                    // to the first; flag 3 notifies neighbours and sends the change to clients.
                    level.setBlock(pos, state.cycle(ArrowMarkPrintBlock.ROTATION), 3);
                    level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.75F, 1.15F);
                }
                // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
                return InteractionResult.SUCCESS.sidedSuccess(level.isClientSide());
            }
        }
        return super.useOn(context);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The snapshot is taken before placement because the base placement can shrink the stack
        // to empty, and this copy is then needed to restore the item.
        ItemStack beforePlace = context.getItemInHand().copy();
        InteractionResult result = super.place(context);
        Player player = context.getPlayer();

        if (result.consumesAction() && !level.isClientSide() && player != null && !player.isCreative()) {
            InteractionHand hand = context.getHand();
            EquipmentSlot slot = hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
            ItemStack inHandAfterPlace = player.getItemInHand(hand);
            // If placing the last item emptied the hand, the copy is put back so the marker acts
            // like a tool that loses durability rather than an item that is used up.
            if (inHandAfterPlace.isEmpty()) {
                inHandAfterPlace = beforePlace.copy();
                player.setItemInHand(hand, inHandAfterPlace);
            }
            // This removes one durability point and breaks the stack once it runs out; the slot
            // tells the game where the break happened.
            inHandAfterPlace.hurtAndBreak(1, player, slot);
        }

        // The sound also plays for creative players, who skip the durability step above.
        if (result.consumesAction() && !level.isClientSide()) {
            level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.75F, 1.15F);
        }

        return result;
    }
}
