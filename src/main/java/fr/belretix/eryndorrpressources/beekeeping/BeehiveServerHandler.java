/*
 * Takes over beehive interaction on the game event bus. A sneaking right-click opens a management
 * menu, a bee spawn egg stores a new bee straight into the hive with its own age data, and shears
 * or bottles on a hive with honey are blocked in favour of the menu. It also cancels every bee
 * entity joining a server level, calming a hive nearby when one is found. It reports hive
 * placement and breaking to BeehiveManager and hands it each server tick.
 */
package fr.belretix.eryndorrpressources.beekeeping;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class BeehiveServerHandler {

    public static void init(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.register(BeehiveServerHandler.class);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Acting only on the main hand stops the handler from running a second time for the
        // off-hand event of the same click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);

        // A position counts as a hive if either the block or its block entity is a beehive.
        if (!(state.getBlock() instanceof BeehiveBlock) && !(level.getBlockEntity(pos) instanceof BeehiveBlockEntity)) {
            return;
        }

        Player player = event.getEntity();

        // 1. Shift + Clic Droit pour ouvrir le menu de gestion
        if (player.isShiftKeyDown()) {
            event.setCanceled(true);
            // The event is cancelled on both sides so vanilla hive behaviour never runs.
            // sidedSuccess gives success on the client and a consumed result on the server, while
            // the menu opens only on the server.
            event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide()));
            
            if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                BeehiveManager.openHiveGui(serverPlayer, pos);
                player.swing(InteractionHand.MAIN_HAND, true);
            }
            return;
        }

        // 2. Clic Droit avec un œuf d'apparition d'abeille pour peupler
        ItemStack held = player.getItemInHand(event.getHand());
        if (held.is(Items.BEE_SPAWN_EGG)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide()));
            
            if (!level.isClientSide() && level.getBlockEntity(pos) instanceof BeehiveBlockEntity hiveBe) {
                int count = hiveBe.getOccupantCount();
                // The capacity check uses BeehiveManager.MAX_BEES against the stored occupant
                // count, while the message text shows a fixed 8.
                if (count >= BeehiveManager.MAX_BEES) {
                    player.displayClientMessage(Component.literal("§cLa ruche est déjà à sa capacité maximale (8/8 abeilles) !"), true);
                    return;
                }
                
                // Créer l'abeille via la classe concrète Bee
                Bee bee = EntityType.BEE.create(level);
                if (bee != null) {
                    // Injecter les propriétés personnalisées Eryndorr
                    CompoundTag nbt = new CompoundTag();
                    // Starts from the new bee's own saved data so that the stored occupant is a
                    // full bee when it is released, then adds the custom age keys on top.
                    bee.saveWithoutId(nbt);
                    nbt.putInt("EryndorAge", 0); // Démarrage à l'âge 0
                    int oneWeek = 7 * 24 * 60 * 60 * 20; // Une semaine en ticks
                    // 7*24*60*60*20 is 12,096,000 ticks, and nextInt adds 0 to 1,727,999 more,
                    // which is under a day of ticks. The maximum age therefore lands between seven
                    // and just under eight days.
                    int maxAgeTicks = oneWeek + new Random().nextInt(1728000); 
                    nbt.putInt("EryndorMaxAge", maxAgeTicks);
                    
                    CustomData cd = CustomData.of(nbt);
                    // The bee is stored as an occupant with 0 ticks spent in the hive and a
                    // 2400-tick (two-minute) minimum stay. It never exists as a world entity here.
                    hiveBe.storeBee(new BeehiveBlockEntity.Occupant(cd, 0, 2400));
                    BeehiveManager.calmBeehive(hiveBe);
                }
                
                // Creative players keep the egg, and everyone else uses one up.
                if (!player.isCreative()) {
                    held.shrink(1);
                }
                
                // Effet sonore
                level.playSound(null, pos, SoundEvents.BEEHIVE_ENTER, SoundSource.BLOCKS, 1.0F, 1.0F);
                level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.5F, 1.5F);
                // The count is read again after storing, so it includes the new bee.
                player.displayClientMessage(Component.literal("§aUne abeille a rejoint la ruche (" + hiveBe.getOccupantCount() + "/8) !"), true);
                player.swing(event.getHand(), true);
            }
            return;
        }

        // 3. Clic Droit avec ciseaux / bouteille de verre : renvoi vers le menu de gestion
        int honeyLevel = state.hasProperty(BeehiveBlock.HONEY_LEVEL) ? state.getValue(BeehiveBlock.HONEY_LEVEL) : 0;
        // Shears or a bottle on a hive with at least one honey level are cancelled, so vanilla
        // harvesting cannot run and honey is only collected through the menu.
        if (honeyLevel >= 1 && (held.is(Items.SHEARS) || held.is(Items.GLASS_BOTTLE))) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide()));
            
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.literal("§6[Ruche] §eFaites §bShift + Clic Droit §epour ouvrir le menu de gestion et récolter via le mini-jeu !"), true);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Runs only on the server. Each of the three paths below cancels the join, so bees never
        // spawn as entities and the paths differ only in which hive, if any, is calmed.
        if (event.getEntity() instanceof Bee bee && !event.getLevel().isClientSide()) {
            Level level = event.getLevel();
            
            // Check if bee is associated with a hive
            BlockPos hivePos = bee.getHivePos();
            // The isLoaded check means a bee's saved hive in an unloaded chunk is skipped rather
            // than loaded, and the bee falls through to the area scan.
            if (hivePos != null && level.isLoaded(hivePos) && level.getBlockEntity(hivePos) instanceof BeehiveBlockEntity hiveBe) {
                BeehiveManager.calmBeehive(hiveBe);
                event.setCanceled(true);
                return;
            }
            
            // Scan a 7x7x7 area for a nearby hive
            BlockPos entityPos = bee.blockPosition();
            // Scans the 343 positions of the 7x7x7 cube around the bee, skipping unloaded ones,
            // and stops at the first hive found.
            for (BlockPos near : BlockPos.betweenClosed(entityPos.offset(-3, -3, -3), entityPos.offset(3, 3, 3))) {
                if (level.isLoaded(near) && level.getBlockEntity(near) instanceof BeehiveBlockEntity nearHive) {
                    BeehiveManager.calmBeehive(nearHive);
                    event.setCanceled(true);
                    return;
                }
            }
            
            // Bees never join the world as entities
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Only placements that raise EntityPlaceEvent reach here. Each placed beehive's position
        // is handed to BeehiveManager for tracking.
        if (event.getPlacedBlock().getBlock() instanceof BeehiveBlock) {
            BeehiveManager.trackHive(event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Breaking a beehive removes its position from tracking, the counterpart of onBlockPlaced.
        if (event.getState().getBlock() instanceof BeehiveBlock) {
            BeehiveManager.untrackHive(event.getPos());
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // BeehiveManager's periodic work runs once per server tick, after the tick has finished
        // (the Post phase).
        BeehiveManager.tickServer(event.getServer());
    }
}
