/*
 * An item that stacks to 16 and is made when a player right-clicks a water source with an empty
 * vanilla bowl. init registers the class on the NeoForge game bus, so the static handler receives
 * right-click events only after init has run. The handler checks the server side, the held item,
 * the block under the crosshair and its fluid. It then trades one bowl for a water bowl, plays a
 * fill sound and cancels the event.
 */
package fr.belretix.eryndorrpressources.item;

import fr.belretix.eryndorrpressources.init.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Bol d'eau.
 * Récupérable avec un Bol vide + clic droit sur source d'eau.
 */
public class WaterBowlItem extends Item {

    public static void init(IEventBus modEventBus) {
        // Registering the Class object, not an instance, means only static @SubscribeEvent methods
        // are picked up.
        NeoForge.EVENT_BUS.register(WaterBowlItem.class);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> components, TooltipFlag flag) {
        components.add(Component.translatableWithFallback(
                "item.eryndorrp_ressources.water_bowl.desc",
                "Smelt it to evaporate the water and obtain salt."
        ).withStyle(ChatFormatting.GRAY));
    }

    public WaterBowlItem() {
        super(new Properties().stacksTo(16));
    }

    @SubscribeEvent
    public static void onFillBowlFromWater(final PlayerInteractEvent.RightClickItem event) {
        // The handler runs only on the server, so the inventory changes once; on the client it
        // returns without cancelling.
        if (event.getLevel().isClientSide()) return;

        final Player player = event.getEntity();
        final ItemStack held = event.getItemStack();

        if (!held.is(Items.BOWL)) {
            return;
        }

        // The ray reaches 5 blocks, with partial tick 1.0, and includes fluids, so it stops at the
        // water surface instead of passing through it.
        final HitResult hit = player.pick(5.0D, 1.0F, true);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        // The cast holds because the type was checked to be BLOCK just above.
        final BlockPos pos = ((BlockHitResult) hit).getBlockPos();
        final BlockState state = event.getLevel().getBlockState(pos);
        if (!state.getFluidState().is(FluidTags.WATER)) {
            return;
        }

        // Flowing water is refused, so only source blocks fill a bowl.
        if (!state.getFluidState().isSource()) {
            return;
        }

        // In creative mode (instabuild) the empty bowl is kept, but a water bowl is still handed
        // out.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }

        final ItemStack waterBowl = new ItemStack(ModItems.WATER_BOWL.get());
        // addItem returns false when the single stack does not fit, so the water bowl is dropped
        // at the player rather than lost.
        if (!player.addItem(waterBowl)) {
            player.drop(waterBowl, false);
        }

        // A null player makes the sound play for everyone nearby, including the clicker, at volume
        // 0.8 and pitch 1.2.
        event.getLevel().playSound(null, pos,
                SoundEvents.BUCKET_FILL, SoundSource.PLAYERS, 0.8f, 1.2f);

        // Cancelling stops any further handling of this right-click after the bowl has been
        // filled.
        event.setCanceled(true);
    }
}
