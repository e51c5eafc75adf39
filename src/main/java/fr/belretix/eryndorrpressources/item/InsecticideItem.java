package fr.belretix.eryndorrpressources.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Insecticide : fiole lancée comme une boule de neige. À l'impact, les cultures proches sont
 * traitées et gardent toute leur fraîcheur à la récolte.
 */
public class InsecticideItem extends Item {

    /**
     * Ticks before the next vial can be thrown, so a stack cannot be emptied in one second.
     */
    private static final int THROW_COOLDOWN_TICKS = 10;

    /**
     * Stacks of 16, like other throwables.
     */
    public InsecticideItem() {
        super(new Properties().stacksTo(16));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> components, TooltipFlag flag) {
        components.add(Component.translatableWithFallback("item.eryndorrp_ressources.insecticide.desc",
                "Lancez-le sur un champ pour traiter les cultures autour de l'impact.")
                .withStyle(ChatFormatting.GRAY));
        components.add(Component.translatableWithFallback("item.eryndorrp_ressources.insecticide.hint",
                "Une culture traitée garde toute sa fraîcheur à la récolte.")
                .withStyle(ChatFormatting.DARK_GREEN));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // In the sound below, the pitch divisor lies between 0.8 and 1.2, so the pitch ranges from
        // about 0.33 to 0.5.
        ItemStack stack = player.getItemInHand(hand);
        // The throw sound plays on both sides with the vanilla snowball's random pitch.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.NEUTRAL, 0.5F,
                0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));

        // The projectile exists only on the server; clients see it through normal entity sync.
        if (!level.isClientSide()) {
            InsecticideProjectile projectile = new InsecticideProjectile(level, player);
            // The item is given to the projectile before the shrink below, while the stack still
            // holds the vial, even if it is the last one.
            projectile.setItem(stack);
            // Zero roll offset, speed 1.5 and inaccuracy 1.0, the same values as a thrown vanilla
            // snowball.
            projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            level.addFreshEntity(projectile);
        }

        // The cooldown is applied on both sides, so the client greys the item out at once. It
        // covers every stack of this item, not only the one thrown.
        player.getCooldowns().addCooldown(this, THROW_COOLDOWN_TICKS);
        // In creative mode the vial is kept.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
