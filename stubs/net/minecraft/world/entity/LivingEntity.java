// Stand-in for Minecraft's LivingEntity (plain in-memory version for running the mod without the game).
// Health, attributes, effects ticking down, equipment, item use, and the NeoForge damage/death events fired
// where the game fires them. No physics, no loot tables.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration;
    protected float lastHurt;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable private InteractionHand usedHand;
    @Nullable private LivingEntity lastHurtByMob;
    @Nullable private Player lastHurtByPlayer;
    @Nullable private DamageSource lastDamageSource;
    protected boolean jumping;
    @Nullable private List<ItemEntity> capturedDrops;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * The game's list holds more attributes, such as step height, safe fall distance and fall
     * damage multiplier; entities here get only these nine.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.JUMP_STRENGTH);
    }

    // ---- health ----
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, Math.min((float) getAttributeValue(Attributes.MAX_ABSORPTION), amount)); }
    public float getMaxAbsorption() { return (float) getAttributeValue(Attributes.MAX_ABSORPTION); }
    public boolean isBaby() { return false; }
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    public boolean isSleeping() { return false; }
    public boolean isBlocking() { return false; }
    public boolean isFallFlying() { return false; }
    public boolean isAffectedByPotions() { return true; }
    public boolean canBreatheUnderwater() { return false; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }
    @Override protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }

    /** Shows the pick-up animation in the game; nothing to do here. */
    public void take(Entity entity, int count) { }

    public void heal(float amount) {
        if (amount <= 0.0F) return;
        var event = new net.neoforged.neoforge.event.entity.living.LivingHealEvent(this, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        amount = event.getAmount();
        if (amount > 0.0F && getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    // ---- attributes ----
    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }

    // ---- effects ----
    /** The live map of active effects; lookups also match another holder of the same effect. */
    @Nullable
    private Holder<MobEffect> keyOf(Holder<MobEffect> effect) {
        if (activeEffects.containsKey(effect)) return effect;
        MobEffect value = effect.value();
        for (Holder<MobEffect> k : activeEffects.keySet()) {
            if (k.value() == value) return k;
        }
        return null;
    }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public boolean hasEffect(Holder<MobEffect> effect) { return keyOf(effect) != null; }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        Holder<MobEffect> k = keyOf(effect);
        return k == null ? null : activeEffects.get(k);
    }

    public final boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) return false;
        MobEffectInstance old = getEffect(instance.getEffect());
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, source));
        boolean changed = false;
        if (old == null) {
            activeEffects.put(instance.getEffect(), instance);
            onEffectAdded(instance, source);
            changed = true;
            instance.onEffectAdded(this);
        } else if (old.update(instance)) {
            onEffectUpdated(old, true, source);
            changed = true;
        }
        instance.onEffectStarted(this);
        return changed;
    }

    public void forceAddEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) return;
        Holder<MobEffect> k = keyOf(instance.getEffect());
        MobEffectInstance old = k == null ? null : activeEffects.remove(k);
        activeEffects.put(instance.getEffect(), instance);
        if (old == null) onEffectAdded(instance, source);
        else onEffectUpdated(instance, true, source);
    }

    /**
     * Only the event decides here; the game also refuses some effects for entity types in certain
     * tags, such as poison and regeneration for types tagged to ignore them.
     */
    public boolean canBeAffected(MobEffectInstance instance) {
        var event = new MobEffectEvent.Applicable(this, instance);
        NeoForge.EVENT_BUS.post(event);
        return event.getApplicationResult();
    }

    @Nullable
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        Holder<MobEffect> k = keyOf(effect);
        return k == null ? null : activeEffects.remove(k);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance current = getEffect(effect);
        if (current == null) return false;
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect, current)).isCanceled()) return false;
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed != null) {
            onEffectRemoved(removed);
            return true;
        }
        return false;
    }

    public boolean removeAllEffects() {
        if (level().isClientSide()) return false;
        boolean any = false;
        for (MobEffectInstance i : new ArrayList<>(activeEffects.values())) {
            if (removeEffect(i.getEffect())) any = true;
        }
        return any;
    }

    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
        if (!level().isClientSide()) instance.getEffect().value().addAttributeModifiers(getAttributes(), instance.getAmplifier());
    }

    protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, @Nullable Entity source) {
        if (reapply && !level().isClientSide()) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(getAttributes());
            effect.addAttributeModifiers(getAttributes(), instance.getAmplifier());
        }
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        if (!level().isClientSide()) {
            instance.getEffect().value().removeAttributeModifiers(getAttributes());
            if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        }
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (getEffect(instance.getEffect()) != instance) continue;
            if (!instance.tick(this, () -> onEffectUpdated(instance, true, null))) {
                if (!level().isClientSide() && getEffect(instance.getEffect()) == instance
                        && !NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance)).isCanceled()) {
                    removeEffectNoUpdate(instance.getEffect());
                    onEffectRemoved(instance);
                }
            }
        }
    }

    // ---- equipment and hands ----
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> list = new ArrayList<>();
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) list.add(getItemBySlot(s));
        return list;
    }

    public Iterable<ItemStack> getHandSlots() {
        return List.of(getMainHandItem(), getOffhandItem());
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getItemBySlot(EquipmentSlot.MAINHAND) : getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isHolding(Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void onEquippedItemBroken(Item item, EquipmentSlot slot) { }

    public void swing(InteractionHand hand) { swing(hand, false); }

    /**
     * The game also restarts a swing past its halfway point and sends the swing animation to
     * watching clients; neither happens here.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
        if (!swinging || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    // ---- item use ----
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public InteractionHand getUsedItemHand() { return usedHand == null ? InteractionHand.MAIN_HAND : usedHand; }

    /**
     * NeoForge posts LivingEntityUseItemEvent start, tick, stop and finish events along this
     * item-use path, and these can change the duration; this stub posts none.
     */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
            usedHand = hand;
        }
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedHand = null;
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(getUsedItemHand()) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.onUseTick(level(), this, useItemRemaining);
        // The game skips completion here for items used on release, such as the crossbow; this
        // stub completes every item.
        if (--useItemRemaining <= 0 && !level().isClientSide()) completeUsingItem();
    }

    /** The game's entity events as a client entity receives them; 9: the server finished using the item. */
    public void handleEntityEvent(byte id) {
        if (id == 9) completeUsingItem();
    }

    protected void completeUsingItem() {
        if (useItem.isEmpty()) return;
        InteractionHand hand = getUsedItemHand();
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }

    // ---- eating ----
    public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
        level.playSound(null, getX(), getY(), getZ(), net.minecraft.sounds.SoundEvents.GENERIC_EAT, getSoundSource(), 1.0F, 1.0F);
        if (!level.isClientSide()) {
            for (var possible : properties.effects()) {
                if (random.nextFloat() < possible.probability()) addEffect(possible.effect());
            }
        }
        food.consume(1, this);
        return food;
    }

    public ItemStack eat(Level level, ItemStack food) {
        var properties = food.getFoodProperties(this);
        return properties != null ? eat(level, food, properties) : food;
    }

    // ---- rotation ----
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { this.yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { this.yBodyRot = rot; }

    // ---- damage ----
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) { this.lastHurtByMob = mob; }
    @Nullable public DamageSource getLastDamageSource() { return lastDamageSource; }
    @Nullable public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        amount = Math.max(0.0F, container.getNewDamage());
        // The game checks the whole fire damage-type tag, so fire resistance also blocks burning
        // and lava; here only the in-fire type is blocked.
        if (source.is(net.minecraft.world.damagesource.DamageTypes.IN_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        boolean fullHit = true;
        // The game skips this cooldown branch for damage types tagged to bypass it; here every hit
        // inside the window counts only for its excess.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            container.setNewDamage(amount - lastHurt);
            actuallyHurt(source, container);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = container.getPostAttackInvulnerabilityTicks();
            container.setNewDamage(amount);
            actuallyHurt(source, container);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        // Unlike the game, no knockback, shield blocking, sounds or hurt animation follow a hit
        // here.
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        if (attacker instanceof Player player) lastHurtByPlayer = player;
        if (fullHit) markHurt();
        // The game lets a totem of undying in either hand cancel the death first; no totem is
        // checked here.
        if (isDeadOrDying()) {
            die(source);
        }
        lastDamageSource = source;
        return true;
    }

    /** Armor, resistance, the Pre event, absorption, health, then the Post event (as NeoForge does). */
    protected void actuallyHurt(DamageSource source, DamageContainer container) {
        if (isInvulnerableTo(source)) return;
        float amount = container.getNewDamage();
        // The game also wears down armor, lets enchantments change armor effectiveness and applies
        // protection enchantments; this stub does none of these.
        if (!source.isBypassArmor()) {
            float armor = getArmorValue();
            float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float f = 2.0F + toughness / 4.0F;
            float reduction = Math.max(0.0F, Math.min(20.0F, Math.max(armor - amount / f, armor * 0.2F)));
            amount = amount * (1.0F - reduction / 25.0F);
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.isBypassResistance()) {
            int i = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - i) / 25.0F, 0.0F);
        }
        container.setNewDamage(amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float damage = Math.max(0.0F, container.getNewDamage());
        float absorbed = Math.min(getAbsorptionAmount(), damage);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        damage -= absorbed;
        container.setNewDamage(damage);
        if (damage != 0.0F) {
            setHealth(getHealth() - damage);
            if (this instanceof Player p) p.causeFoodExhaustion(source.getFoodExhaustion());
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    public void die(DamageSource source) {
        // The game also credits the killer, may drop a wither rose and broadcasts the death to
        // clients; here only the drops and the pose follow.
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
        if (!level().isClientSide()) dropAllDeathLoot(source);
        setPose(Pose.DYING);
    }

    /**
     * The game also drops experience here; this stub drops none.
     */
    protected void dropAllDeathLoot(DamageSource source) {
        capturedDrops = new ArrayList<>();
        dropEquipment();
        dropCustomDeathLoot(source, lastHurtByPlayer != null);
        List<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByPlayer != null)).isCanceled()) {
            for (ItemEntity item : drops) level().addFreshEntity(item);
        }
    }

    protected void dropEquipment() { }
    protected void dropCustomDeathLoot(DamageSource source, boolean recentlyHit) { }

    /** NeoForge: while dying, spawned drops are collected here for LivingDropsEvent. */
    @Nullable public Collection<ItemEntity> captureDrops() { return capturedDrops; }

    @Override
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (capturedDrops != null && !stack.isEmpty()) {
            ItemEntity item = new ItemEntity(level(), getX(), getY() + yOffset, getZ(), stack);
            item.setDefaultPickUpDelay();
            capturedDrops.add(item);
            return item;
        }
        return super.spawnAtLocation(stack, yOffset);
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, fallDistance, multiplier);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        // The game subtracts the safe-fall-distance attribute and the Jump Boost level, and
        // multiplies by the fall-damage-multiplier attribute; here the safe distance is a fixed 3.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) {
            hurt(source, damage);
            return true;
        }
        return false;
    }

    public void jumpFromGround() {
        // The game also adds Jump Boost, the block's jump factor and a sprinting push, and keeps a
        // larger upward speed; here the attribute alone sets it.
        double jump = getAttributeValue(Attributes.JUMP_STRENGTH);
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, jump, v.z);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    /**
     * NeoForge posts LivingKnockBackEvent, which can change or cancel the push; none is posted
     * here.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-5) return;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x / 2.0 - x / len * strength, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - z / len * strength);
    }

    // ---- ticking ----
    @Override
    public void baseTick() {
        super.baseTick();
        if (isDeadOrDying() && !isRemoved()) tickDeath();
        if (hurtTime > 0) hurtTime--;
        tickEffects();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        if (!isRemoved()) aiStep();
    }

    public void aiStep() { }

    // ---- saving ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The game also saves active effects, attributes and more; here effects and attribute
        // modifiers do not survive a save.
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
