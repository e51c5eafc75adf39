package fr.belretix.eryndorrpressources.farming;

import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.item.GrainSackItem;
import fr.belretix.eryndorrpressources.item.SickleItem;
import fr.belretix.eryndorrpressources.preemption.CropPreemption;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Écouteur d'événements pour les interactions avec les cultures et les récoltes agricoles.
 * <ul>
 *   <li>Click droit (seul) : Récolte propre et contrôlée.</li>
 *   <li>Shift + Click droit : Arrache la plante (racines/débris).</li>
 *   <li>Sans Shift, la casse de la plante au clic gauche est bloquée.</li>
 * </ul>
 */
public final class FarmingHarvestHandler {

    /**
     * Static event holder only; it is never instantiated.
     */
    private FarmingHarvestHandler() {
    }

    public static void init(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.register(FarmingHarvestHandler.class);
    }

    /** Vérifie si un bloc est une plante cultivable. */
    public static boolean isAnyCrop(BlockState state) {
        Block block = state.getBlock();
        return block instanceof CropBlock 
            || block instanceof NetherWartBlock 
            || block instanceof CocoaBlock;
    }

    /** Vérifie si un bloc de culture est à maturité (stade de récolte optimal). */
    public static boolean isHarvestableCrop(BlockState state) {
        Block block = state.getBlock();
        if (block instanceof CropBlock cropBlock) {
            return cropBlock.isMaxAge(state);
        } else if (block instanceof NetherWartBlock) {
            // Nether wart is mature at age 3 and cocoa at age 2, which are the highest values of
            // their age properties.
            return state.getValue(NetherWartBlock.AGE) >= 3;
        } else if (block instanceof CocoaBlock) {
            return state.getValue(CocoaBlock.AGE) >= 2;
        }
        return false;
    }

    /**
     * Limite la vitesse de minage à une valeur très basse pour forcer les joueurs
     * à faire des clics droits contrôlés plutôt qu'à casser la plante en maintenant le clic gauche.
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        BlockState state = event.getState();
        // The speed is cut for every crop, mature or not, and whether or not Shift is held.
        // Breaking remains possible, only slow, for players allowed past the cancel handlers.
        if (state != null && isAnyCrop(state)) {
            // Vitesse de minage fixée à 0.08
            event.setNewSpeed(0.08F);
        }
    }

    /**
     * Annule l'attaque directe sans Shift sur une plante pour éviter la casse de bloc.
     */
    @SubscribeEvent
    public static void onLeftClickCrop(PlayerInteractEvent.LeftClickBlock event) {
        net.minecraft.world.level.Level level = event.getLevel();
        net.minecraft.core.BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!isAnyCrop(state)) return;

        net.minecraft.world.entity.player.Player player = event.getEntity();
        // Creative players keep normal breaking.
        if (player.isCreative()) return;

        // Si le joueur ne maintient pas Shift, on annule l'attaque standard
        if (!player.isShiftKeyDown()) {
            event.setCanceled(true);
            net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component.translatableWithFallback("message.eryndorrp_ressources.crop_no_vanilla_break", "Right-click to harvest | Shift + Click to uproot").withStyle(net.minecraft.ChatFormatting.YELLOW);
            player.displayClientMessage(msg, true);
            // The action bar packet is also sent directly to server players, on top of
            // displayClientMessage, to make sure the hint shows.
            if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                sp.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(msg));
            }
        }
    }

    /**
     * Empêche la casse serveur du bloc si le joueur essaie de le détruire au lieu d'utiliser le workflow de clic.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        net.minecraft.world.entity.player.Player player = event.getPlayer();
        // A null player means a non-player break, such as a piston or explosion, and it is never
        // blocked.
        if (player == null || player.isCreative()) return;

        // Si un joueur essaie de casser la plante sans Shift, on annule
        if (isAnyCrop(event.getState()) && !player.isShiftKeyDown()) {
            event.setCanceled(true);
            net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component.translatableWithFallback("message.eryndorrp_ressources.crop_no_vanilla_break", "Right-click to harvest | Shift + Click to uproot").withStyle(net.minecraft.ChatFormatting.YELLOW);
            player.displayClientMessage(msg, true);
            if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                sp.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(msg));
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickCrop(PlayerInteractEvent.RightClickBlock event) {
        // Only the main hand is handled, so the off-hand pass of the same click does not harvest a
        // second time.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        net.minecraft.world.level.Level level = event.getLevel();
        net.minecraft.core.BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);

        if (!isAnyCrop(state)) return;

        Player player = event.getEntity();

        // --- CAS 1 : Shift + Click droit = Arrachage direct ---
        if (player.isShiftKeyDown()) {
            // On the client the handler only swings and cancels, so the vanilla use action does
            // not run. The block change and drops come from the server.
            if (level.isClientSide()) {
                player.swing(InteractionHand.MAIN_HAND);
                event.setCanceled(true);
                return;
            }

            if (level instanceof ServerLevel serverLevel) {
                uprootCrop(serverLevel, pos, state, player);
            }

            // The extra true argument sends the swing animation to other players as well.
            player.swing(InteractionHand.MAIN_HAND, true);
            event.setCanceled(true);
            return;
        }

        // --- CAS 2 : Click droit simple = Récolte propre ---
        // Vérifier si la plante est mature
        if (!isHarvestableCrop(state)) return;

        ItemStack held = event.getItemStack();
        boolean isSickle = held.getItem() instanceof SickleItem;

        if (level.isClientSide()) {
            player.swing(InteractionHand.MAIN_HAND);
            event.setCanceled(true);
            return;
        }

        if (level instanceof ServerLevel serverLevel) {
            net.minecraft.util.RandomSource random = serverLevel.getRandom();
            // Drops are rolled from the mature state before replanting, because replantCrop
            // rewrites the block to age 0.
            List<ItemStack> drops = generateDrops(state, isSickle, random);

            replantCrop(serverLevel, pos, state);

            // --- INTÉGRATION DE LA PRÉÉMPTION ---
            // Ratio de qualité selon l'outil, réduit par la pluie
            double qualityRatio = isSickle ? 0.85 : 0.6;
            if (serverLevel.isRainingAt(pos)) {
                qualityRatio *= 0.8; // Pénalité de pluie
            }

            for (ItemStack drop : drops) {
                CropPreemption.tagFreshness(drop, serverLevel, qualityRatio);
                routeDrop(player, drop);
            }

            if (isSickle) {
                serverLevel.playSound(null, pos, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8F, 1.35F);
                serverLevel.playSound(null, pos, SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 0.9F, 1.2F);
                serverLevel.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_BREAK, SoundSource.BLOCKS, 0.6F, 1.4F);
                serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK,
                        pos.getX() + 0.5, pos.getY() + 0.45, pos.getZ() + 0.5,
                        1, 0.0, 0.0, 0.0, 0.0);
                serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        pos.getX() + 0.5, pos.getY() + 0.35, pos.getZ() + 0.5,
                        12, 0.25, 0.15, 0.25, 0.08);
                serverLevel.sendParticles(ParticleTypes.COMPOSTER,
                        pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
                        8, 0.2, 0.15, 0.2, 0.05);
            } else {
                serverLevel.playSound(null, pos, SoundEvents.CROP_BREAK, SoundSource.BLOCKS, 1.0F, 1.0F);
                serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
                        8, 0.2, 0.2, 0.2, 0.05);
            }

            // Durability is only used in survival. hurtAndBreak gets a null player when the holder
            // is not a ServerPlayer.
            if (isSickle && !player.getAbilities().instabuild) {
                ServerPlayer serverPlayer = (player instanceof ServerPlayer sp) ? sp : null;
                held.hurtAndBreak(1, serverLevel, serverPlayer,
                        item -> player.onEquippedItemBroken(item, EquipmentSlot.MAINHAND));
            }

            player.swing(InteractionHand.MAIN_HAND, true);
            // The event is cancelled so the vanilla interaction does not run after the custom
            // harvest.
            event.setCanceled(true);
        }
    }

    /**
     * Arrache la culture : racines/débris.
     * Le bloc est détruit et n'est pas replanté.
     * Si la culture était à maturité, les drops sont plus nombreux et marqués de fraîcheur.
     */
    private static void uprootCrop(ServerLevel level, net.minecraft.core.BlockPos pos, BlockState state, Player player) {
        boolean isMature = isHarvestableCrop(state);
        net.minecraft.util.RandomSource random = level.getRandom();

        // Drops d'arrachage
        List<ItemStack> drops = generateUprootDrops(state, isMature, random);

        // Supprimer le bloc
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);

        // Donner les drops au joueur avec tagging de préemption si mature
        for (ItemStack drop : drops) {
            if (isMature) {
                // Uprooted mature crops get a fixed quality of 0.8, whatever tool was held and
                // whatever the weather.
                CropPreemption.tagFreshness(drop, level, 0.8);
            }
            routeDrop(player, drop);
        }

        // Sons et particules d'arrachage organique
        level.playSound(null, pos, SoundEvents.GRASS_BREAK, SoundSource.BLOCKS, 1.0F, 0.9F);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
                10, 0.2, 0.2, 0.2, 0.05);

        net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component.translatableWithFallback("message.eryndorrp_ressources.crop_uprooted", "Crop uprooted.").withStyle(net.minecraft.ChatFormatting.GOLD);
        player.displayClientMessage(msg, true);
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            sp.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(msg));
        }
    }

    /**
     * Replante la culture en réinitialisant son âge à 0.
     */
    private static void replantCrop(ServerLevel level, net.minecraft.core.BlockPos pos, BlockState state) {
        Block block = state.getBlock();
        // Crop blocks are rebuilt from their default state at age 0. Wart and cocoa keep their
        // other properties, so cocoa keeps its facing.
        if (block instanceof CropBlock cropBlock) {
            // Réinitialiser à l'âge 0
            level.setBlock(pos, cropBlock.getStateForAge(0), 3);
        } else if (block instanceof NetherWartBlock) {
            level.setBlock(pos, state.setValue(NetherWartBlock.AGE, 0), 3);
        } else if (block instanceof CocoaBlock) {
            level.setBlock(pos, state.setValue(CocoaBlock.AGE, 0), 3);
        }
    }

    /**
     * Génère la liste des drops lors d'un click droit (récolte propre).
     */
    private static List<ItemStack> generateDrops(BlockState state, boolean isSickle, net.minecraft.util.RandomSource random) {
        List<ItemStack> drops = new ArrayList<>();

        Block block = state.getBlock();
        if (block == Blocks.WHEAT) {
            drops.add(new ItemStack(Items.WHEAT, 1));
            // nextInt(n) gives 0 to n-1, so wheat seeds come out as 1 to 3.
            int seedCount = 1 + random.nextInt(3);
            drops.add(new ItemStack(Items.WHEAT_SEEDS, seedCount));

            if (isSickle) {
                int strawCount = 1 + random.nextInt(2);
                drops.add(new ItemStack(ModItems.STRAW.get(), strawCount));
            }
        } else if (block == Blocks.CARROTS) {
            // A sickle gives 2 to 4 carrots or potatoes, and a bare hand gives 1 to 3.
            int count = isSickle ? (2 + random.nextInt(3)) : (1 + random.nextInt(3));
            drops.add(new ItemStack(ModItems.DIRTY_CARROT.get(), count));
        } else if (block == Blocks.POTATOES) {
            int count = isSickle ? (2 + random.nextInt(3)) : (1 + random.nextInt(3));
            drops.add(new ItemStack(ModItems.DIRTY_POTATO.get(), count));
            // There is about a 1 in 20 chance of adding a poisonous potato on top of the normal
            // potato drop.
            if (random.nextFloat() < 0.05F) {
                drops.add(new ItemStack(Items.POISONOUS_POTATO, 1));
            }
        } else if (block == Blocks.BEETROOTS) {
            // Beetroots give 1 to 2 with a sickle and always exactly 1 by hand.
            int count = isSickle ? (1 + random.nextInt(2)) : 1;
            drops.add(new ItemStack(ModItems.DIRTY_BEETROOT.get(), count));
            int seedCount = 1 + random.nextInt(3);
            drops.add(new ItemStack(Items.BEETROOT_SEEDS, seedCount));
        } else if (block == Blocks.NETHER_WART) {
            // Verrue des enfers : toujours plusieurs morceaux
            int count = 2 + random.nextInt(3);
            drops.add(new ItemStack(Items.NETHER_WART, count));
        } else if (block == Blocks.COCOA) {
            // Cocoa always gives 3 beans; neither the tool nor chance changes it.
            drops.add(new ItemStack(Items.COCOA_BEANS, 3));
        } else if (block instanceof CropBlock) {
            drops.add(new ItemStack(Items.WHEAT, 1));
        }

        return drops;
    }

    /**
     * Génère les drops lors d'un arrachage (uproot).
     * La récolte est plus faible qu'une récolte propre.
     */
    private static List<ItemStack> generateUprootDrops(BlockState state, boolean isMature, net.minecraft.util.RandomSource random) {
        List<ItemStack> drops = new ArrayList<>();

        Block block = state.getBlock();
        if (block == Blocks.WHEAT) {
            if (isMature) {
                drops.add(new ItemStack(Items.WHEAT, 1));
                drops.add(new ItemStack(Items.WHEAT_SEEDS, 1 + random.nextInt(2)));
            } else {
                drops.add(new ItemStack(Items.WHEAT_SEEDS, 1));
            }
        } else if (block == Blocks.CARROTS) {
            // Mature uprooted crops give 1 to 2 items, and unripe ones give exactly 1.
            int count = isMature ? (1 + random.nextInt(2)) : 1;
            drops.add(new ItemStack(ModItems.DIRTY_CARROT.get(), count));
        } else if (block == Blocks.POTATOES) {
            int count = isMature ? (1 + random.nextInt(2)) : 1;
            drops.add(new ItemStack(ModItems.DIRTY_POTATO.get(), count));
        } else if (block == Blocks.BEETROOTS) {
            if (isMature) {
                drops.add(new ItemStack(ModItems.DIRTY_BEETROOT.get(), 1));
                drops.add(new ItemStack(Items.BEETROOT_SEEDS, 1));
            } else {
                drops.add(new ItemStack(Items.BEETROOT_SEEDS, 1));
            }
        } else if (block == Blocks.NETHER_WART) {
            int count = isMature ? (1 + random.nextInt(2)) : 1;
            drops.add(new ItemStack(Items.NETHER_WART, count));
        } else if (block == Blocks.COCOA) {
            int count = isMature ? 2 : 1;
            drops.add(new ItemStack(Items.COCOA_BEANS, count));
        } else {
            // Autres plantes : déterrer donne toujours une graine de blé
            drops.add(new ItemStack(Items.WHEAT_SEEDS, 1));
        }

        return drops;
    }

    /**
     * Route un item de drop vers le joueur :
     * <ol>
     *   <li>Tente de ranger dans le Sac de Grain en main gauche</li>
     *   <li>Tente de ranger dans un Sac de Grain de l'inventaire</li>
     *   <li>Place dans l'inventaire du joueur, ou le lâche au sol si l'inventaire est plein</li>
     * </ol>
     */
    private static void routeDrop(Player player, ItemStack drop) {
        // Returns early on an empty stack, so empty drops are never routed.
        if (drop.isEmpty()) return;

        // 1. Tenter de placer dans le sac de la main gauche
        ItemStack offhand = player.getOffhandItem();
        // tryPackItemDirect is taken to shrink the drop in place. The empty check then stops
        // routing once the stack has been fully stored.
        if (offhand.getItem() instanceof GrainSackItem && GrainSackItem.tryPackItemDirect(offhand, drop, player)) {
            if (drop.isEmpty()) return;
        }

        // 2. Parcourir l'inventaire pour trouver un Sac de céréales
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack sack = player.getInventory().getItem(i);
            if (sack.getItem() instanceof GrainSackItem && GrainSackItem.tryPackItemDirect(sack, drop, player)) {
                if (drop.isEmpty()) return;
            }
        }

        // 3. Inventaire standard par défaut
        if (!drop.isEmpty() && (!player.getInventory().add(drop) || !drop.isEmpty())) {
            player.drop(drop, false);
        }
    }
}
