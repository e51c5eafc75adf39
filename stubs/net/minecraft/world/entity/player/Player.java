// Stand-in for Minecraft's Player (plain in-memory version for running the mod without the game).
// Inventory, food, abilities, experience, menus, cooldowns; fires PlayerTickEvent Pre/Post around its tick,
// AttackEntityEvent, EntityInteract, BreakSpeed, NameFormat and LivingGetProjectileEvent where the game does.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.minecraft.world.entity.projectile.FishingHook;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Keeps a player's state in its own fields. The inventory supplies the equipment slots and the
 * inventory menu. Abilities decide creative mode, building and invulnerability. Tick runs the menu
 * validity check, item cooldowns and server-side food between the NeoForge pre and post tick
 * events. Several behaviours are simpler than in the game, as noted below.
 */
public abstract class Player extends LivingEntity {
    /** NeoForge: the part of getPersistentData() that ServerPlayer.restoreFrom carries over to the respawned player. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns;
    private final GameProfile gameProfile;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    public float oBob;
    public float bob;
    @Nullable private Component displayname;
    @Nullable public FishingHook fishing;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(this.inventory, !level.isClientSide(), this);
        this.containerMenu = this.inventoryMenu;
        this.cooldowns = createItemCooldowns();
        this.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    protected ItemCooldowns createItemCooldowns() {
        return new ItemCooldowns();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    // ---- accessors ----
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public GameProfile getGameProfile() { return gameProfile; }
    public boolean isCreative() { return abilities.instabuild; }
    /**
     * Always false here, whereas in the game the server and client subclasses decide this from the
     * game mode.
     */
    @Override public boolean isSpectator() { return false; }
    public boolean isLocalPlayer() { return false; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public boolean mayBuild() { return abilities.mayBuild; }
    @Override public boolean canBeHitByProjectile() { return !isSpectator() && super.canBeHitByProjectile(); }
    /**
     * Always the right arm, whereas the game reads the main hand from the player's synced entity
     * data.
     */
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public boolean isHurt() { return getHealth() > 0.0F && getHealth() < getMaxHealth(); }
    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }

    /** The ammunition for a projectile weapon: held, else the first in the inventory, else (creative) an arrow; as LivingGetProjectileEvent leaves it. */
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem item)) return ItemStack.EMPTY;
        ItemStack ammo = item.getSupportedHeldProjectiles().test(getOffhandItem()) ? getOffhandItem()
                : item.getSupportedHeldProjectiles().test(getMainHandItem()) ? getMainHandItem() : ItemStack.EMPTY;
        for (int i = 0; ammo.isEmpty() && i < inventory.getContainerSize(); i++) {
            if (item.getAllSupportedProjectiles().test(inventory.getItem(i))) ammo = inventory.getItem(i);
        }
        if (ammo.isEmpty() && abilities.instabuild) ammo = new ItemStack(Items.ARROW);
        return NeoForge.EVENT_BUS.post(new LivingGetProjectileEvent(this, weapon, ammo)).getProjectileItemStack();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);
            case CROUCHING -> EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
            case SLEEPING, DYING -> EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F);
            default -> EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F);
        };
    }

    // ---- names ----
    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    @Override
    public String getScoreboardName() { return gameProfile.getName(); }

    @Override
    public Component getDisplayName() {
        if (displayname == null) displayname = EventHooks.getPlayerDisplayName(this, getName());
        // Copies the cached name unchanged, whereas the game also formats it for the player's team
        // and adds hover and click data.
        return displayname.copy();
    }

    public void refreshDisplayName() { displayname = EventHooks.getPlayerDisplayName(this, getName()); }

    // ---- messages ----
    public void displayClientMessage(Component message, boolean actionBar) { }

    // ---- equipment ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> { }
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        if (level().isClientSide()) swing(InteractionHand.MAIN_HAND);
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        if (dropAround) {
            float f = random.nextFloat() * 0.5F;
            float f1 = random.nextFloat() * ((float) Math.PI * 2F);
            item.setDeltaMovement(-Math.sin(f1) * f, 0.2, Math.cos(f1) * f);
        } else {
            // Thrown straight along the look vector at 0.3 blocks per tick, without the small
            // random spread the game adds.
            item.setDeltaMovement(getLookAngle().scale(0.3));
        }
        if (!level().isClientSide()) {
            if (captureDrops() != null) captureDrops().add(item);
            else level().addFreshEntity(item);
        }
        return item;
    }

    @Override
    protected void dropEquipment() {
        super.dropEquipment();
        // Only empties the inventory, whereas the game first destroys items with Curse of
        // Vanishing.
        if (!level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
    }

    // ---- food and experience ----
    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    @Override
    public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
        getFoodData().eat(properties);
        // Uses a fixed pitch of 1.0, where the game varies the burp pitch at random.
        level.playSound(null, getX(), getY(), getZ(), net.minecraft.sounds.SoundEvents.PLAYER_BURP, net.minecraft.sounds.SoundSource.PLAYERS, 0.5F, 1.0F);
        ItemStack rest = super.eat(level, food, properties);
        // As in the game: the container (bowl, plate...) replaces an emptied stack, else goes to the inventory.
        if (properties.usingConvertsTo().isPresent() && !getAbilities().instabuild) {
            if (rest.isEmpty()) return properties.usingConvertsTo().get().copy();
            if (!level.isClientSide()) getInventory().add(properties.usingConvertsTo().get().copy());
        }
        return rest;
    }

    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, Math.min(Integer.MAX_VALUE, totalExperience + points));
        while (experienceProgress < 0.0F) {
            float f = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + f / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        // Plays no level-up sound, which the game plays on every fifth level gained.
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // ---- menus ----
    public void closeContainer() {
        this.containerMenu = this.inventoryMenu;
    }

    public java.util.OptionalInt openMenu(@Nullable net.minecraft.world.MenuProvider provider) {
        return java.util.OptionalInt.empty();
    }

    /** NeoForge: opens a menu whose client side reads extra data from a buffer (server players only). */
    public java.util.OptionalInt openMenu(@Nullable net.minecraft.world.MenuProvider provider,
                                          java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        return java.util.OptionalInt.empty();
    }

    public java.util.OptionalInt openMenu(@Nullable net.minecraft.world.MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    public boolean hasContainerOpen() { return containerMenu != inventoryMenu; }

    // ---- interaction ----
    public void attack(Entity target) {
        // Deals a flat hit of the ATTACK_DAMAGE attribute, with none of the game's attack-cooldown
        // scaling, critical hits, sweeping, knockback or enchantment bonus.
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable()) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (damage > 0.0F) {
            boolean hurt = target.hurt(damageSources().playerAttack(this), damage);
            causeFoodExhaustion(0.1F);
            // As the game: a hit that landed lets the weapon act on the living target (hurtEnemy, then postHurtEnemy).
            ItemStack weapon = getMainHandItem();
            if (hurt && !level().isClientSide() && target instanceof LivingEntity living && !weapon.isEmpty()) {
                if (weapon.hurtEnemy(living, this)) weapon.postHurtEnemy(living, this);
                if (weapon.isEmpty()) setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            }
        }
    }

    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        ItemStack copy = stack.copy();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            if (abilities.instabuild && stack == getItemInHand(hand) && stack.getCount() < copy.getCount()) stack.setCount(copy.getCount());
            return result;
        }
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            if (abilities.instabuild) stack = copy;
            InteractionResult r = stack.interactLivingEntity(this, living, hand);
            if (r.consumesAction()) {
                if (stack.isEmpty() && !abilities.instabuild) setItemInHand(hand, ItemStack.EMPTY);
                return r;
            }
        }
        return InteractionResult.PASS;
    }

    /** Break speed for a block, passed through NeoForge's BreakSpeed event. */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        float speed = getMainHandItem().getDestroySpeed(state);
        // Haste and Mining Fatigue are applied, but not the game's slowdown for mining underwater
        // or off the ground.
        if (hasEffect(MobEffects.DIG_SPEED)) speed *= 1.0F + (getEffect(MobEffects.DIG_SPEED).getAmplifier() + 1) * 0.2F;
        if (hasEffect(MobEffects.DIG_SLOWDOWN)) {
            speed *= switch (getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier()) {
                case 0 -> 0.3F;
                case 1 -> 0.09F;
                case 2 -> 0.0027F;
                default -> 8.1E-4F;
            };
        }
        return EventHooks.getBreakSpeed(this, state, speed, pos);
    }

    public double blockInteractionRange() {
        // Fixed at 4.5, whereas the game reads the BLOCK_INTERACTION_RANGE attribute, so changes
        // to that attribute have no effect here.
        return 4.5;
    }

    /** Whether the block at pos is within the player's reach from the eyes, plus the given margin. */
    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        double range = blockInteractionRange() + distance;
        return new AABB(pos).distanceToSqr(getEyePosition()) < range * range;
    }

    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 eye = getEyePosition(partialTick);
        Vec3 end = eye.add(getViewVector(partialTick).scale(distance));
        return level().clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- damage ----
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.isBypassInvulnerability();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (abilities.invulnerable && !source.isBypassInvulnerability()) return false;
        // Only the invulnerability checks come before the damage, whereas the game also scales mob
        // damage by difficulty and wakes a sleeping player.
        return amount != 0.0F && super.hurt(source, amount);
    }

    @Override
    protected void tickDeath() {
        deathTime++;
    }

    // ---- ticking ----
    @Override
    public void tick() {
        EventHooks.firePlayerTickPre(this);
        super.tick();
        if (!level().isClientSide() && containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
        cooldowns.tick();
        if (!level().isClientSide()) foodData.tick(this);
        EventHooks.firePlayerTickPost(this);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        inventory.tick();
    }

    // ---- saving ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saves only the inventory, selected slot, experience, food and abilities, whereas the
        // game also stores more, such as the ender chest contents and the score.
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}
