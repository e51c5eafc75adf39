// Stand-in for Minecraft's FishingHook (plain in-memory version for running the mod without the game).
// No flight: the bobber lands a few blocks ahead of the player. In water (that block or the one below) it
// waits 100-600 ticks, the fish approaches for 20-80, then bites for 20-40 ticks. Reeling in during a bite
// picks a catch from a tiny fixed table (fish 85, junk 10, treasure 5) and posts ItemFishedEvent; unless it
// is cancelled the catch lands at the player's feet with 1-6 XP. Stops when the player drops the rod or
// walks 32 blocks away.
package net.minecraft.world.entity.projectile;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

public class FishingHook extends Projectile {
    private int life;
    private int nibble;
    private int timeUntilLured;
    private int timeUntilHooked;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    /**
     * luck and lureSpeed are ignored here; in the game lure speed shortens the wait before a fish
     * comes, and luck feeds the loot roll.
     */
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityType.FISHING_BOBBER, level);
        setOwner(player);
        Vec3 look = player.getLookAngle();
        Vec3 ahead = new Vec3(look.x, 0.0, look.z).normalize().scale(3.0);
        moveTo(player.getX() + ahead.x, player.getY(), player.getZ() + ahead.z, player.getYRot(), player.getXRot());
        player.fishing = this;
    }

    @Nullable
    public Player getPlayerOwner() {
        return getOwner() instanceof Player p ? p : null;
    }

    private boolean inWater() {
        BlockPos pos = blockPosition();
        return level().getFluidState(pos).is(FluidTags.WATER) || level().getFluidState(pos.below()).is(FluidTags.WATER);
    }

    /** Whether a fish is on the hook now (the bobber dips in the game). */
    public boolean isBiting() {
        return nibble > 0;
    }

    @Override
    public void tick() {
        super.tick();
        Player player = getPlayerOwner();
        if (player == null) {
            discard();
            return;
        }
        if (level().isClientSide() || shouldStopFishing(player)) return;
        if (!inWater()) {
            if (++life >= 1200) discard();
            return;
        }
        if (nibble > 0) {
            if (--nibble <= 0) timeUntilLured = timeUntilHooked = 0;
        } else if (timeUntilHooked > 0) {
            if (--timeUntilHooked <= 0) {
                nibble = Mth.nextInt(random, 20, 40);
                playSound(SoundEvents.FISHING_BOBBER_SPLASH, 0.25F, 1.0F);
            }
        } else if (timeUntilLured > 0) {
            if (--timeUntilLured <= 0) timeUntilHooked = Mth.nextInt(random, 20, 80);
        } else {
            timeUntilLured = Mth.nextInt(random, 100, 600);
        }
    }

    private boolean shouldStopFishing(Player player) {
        boolean holding = player.getMainHandItem().getItem() instanceof FishingRodItem
                || player.getOffhandItem().getItem() instanceof FishingRodItem;
        if (!player.isRemoved() && player.isAlive() && holding && distanceToSqr(player) <= 1024.0) return false;
        discard();
        return true;
    }

    /** Reels in; returns the damage the rod takes. */
    public int retrieve(ItemStack rod) {
        Player player = getPlayerOwner();
        if (level().isClientSide() || player == null || shouldStopFishing(player)) return 0;
        int damage = 0;
        if (nibble > 0) {
            List<ItemStack> drops = List.of(new ItemStack(pickCatch()));
            ItemFishedEvent event = NeoForge.EVENT_BUS.post(new ItemFishedEvent(drops, 1, this));
            if (event.isCanceled()) {
                discard();
                return event.getRodDamage();
            }
            for (ItemStack stack : event.getDrops()) {
                // The catch flies to the player in the game; here it lands at their feet.
                level().addFreshEntity(new ItemEntity(level(), player.getX(), player.getY(), player.getZ(), stack));
                level().addFreshEntity(new ExperienceOrb(level(), player.getX(), player.getY() + 0.5, player.getZ() + 0.5, random.nextInt(6) + 1));
            }
            damage = event.getRodDamage();
        } else if (!inWater()) {
            damage = 2;
        }
        discard();
        return damage;
    }

    private Item pickCatch() {
        int roll = random.nextInt(100);
        if (roll < 5) return pick(Items.ENCHANTED_BOOK, Items.NAME_TAG, Items.NAUTILUS_SHELL, Items.SADDLE, Items.BOW);
        if (roll < 15) return pick(Items.LEATHER, Items.BONE, Items.STRING, Items.BOWL, Items.STICK);
        int fish = random.nextInt(100);
        return fish < 60 ? Items.COD : fish < 85 ? Items.SALMON : fish < 98 ? Items.PUFFERFISH : Items.TROPICAL_FISH;
    }

    private Item pick(Item... items) {
        return items[random.nextInt(items.length)];
    }

    @Override
    public void remove(RemovalReason reason) {
        Player player = getPlayerOwner();
        if (player != null && player.fishing == this) player.fishing = null;
        super.remove(reason);
    }
}
