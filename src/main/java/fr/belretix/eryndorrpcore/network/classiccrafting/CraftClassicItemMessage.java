/*
 * Handles a client request, processed on the server, to craft a recipe at a classic workbench
 * block. The payload carries a recipe index, the block position and a quantity. handleData checks
 * distance, block type, index range and, for glass, a permission, then scales every ingredient and
 * the output by the quantity. It then uses hasIngredients and consumeIngredients across the
 * player's inventory and the workbench storage. The crafted stacks go to the player, and when a
 * workbench block entity exists a SyncClassicStorageMessage sends its storage, the carried stack
 * and the player grid back to the client.
 */
package fr.belretix.eryndorrpcore.network.classiccrafting;

import fr.belretix.eryndorrpcore.block.entity.ClassicWorkbenchBlockEntity;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlocks;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * recipeId is a position in RECIPES, and quantity is the number of crafts requested; the handler
 * treats any quantity below 1 as 1.
 */
public record CraftClassicItemMessage(int recipeId, BlockPos pos, int quantity) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<CraftClassicItemMessage> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "craft_classic_item"));
        /**
         * Fields are written as recipe index, block position, quantity, and the decoder reads them
         * back in that same order, so both lambdas must change together.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CraftClassicItemMessage> STREAM_CODEC = StreamCodec.of(
                (RegistryFriendlyByteBuf buffer, CraftClassicItemMessage message) -> {
                    buffer.writeInt(message.recipeId());
                    buffer.writeBlockPos(message.pos());
                    buffer.writeInt(message.quantity());
                },
                (RegistryFriendlyByteBuf buffer) -> new CraftClassicItemMessage(buffer.readInt(), buffer.readBlockPos(), buffer.readInt()));

        /**
         * An ingredient is either a fixed item from itemSupplier or any item in tag, with the
         * other left null; count is how many are needed for one craft.
         */
        public record Ingredient(java.util.function.Supplier<? extends net.minecraft.world.item.Item> itemSupplier, net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag, int count) {
                public Ingredient(java.util.function.Supplier<? extends net.minecraft.world.item.Item> itemSupplier, int count) {
                        this(itemSupplier, null, count);
                }
                public Ingredient(net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag, int count) {
                        this(null, tag, count);
                }
                /**
                 * For a tag ingredient this returns one representative item, picked by identity
                 * comparison against three vanilla tags: wool gives white wool, coals gives coal
                 * and planks gives oak planks; any other tag gives air.
                 */
                public net.minecraft.world.item.Item item() {
                        if (tag != null) {
                                if (tag == net.minecraft.tags.ItemTags.WOOL) {
                                        return net.minecraft.world.item.Items.WHITE_WOOL;
                                }
                                if (tag == net.minecraft.tags.ItemTags.COALS) {
                                        return net.minecraft.world.item.Items.COAL;
                                }
                                if (tag == net.minecraft.tags.ItemTags.PLANKS) {
                                        return net.minecraft.world.item.Items.OAK_PLANKS;
                                }
                                return net.minecraft.world.item.Items.AIR;
                        }
                        return itemSupplier.get();
                }
                /**
                 * Uses the same mapping as item() but returns a one-item stack; an unmapped tag
                 * yields the empty stack.
                 */
                public net.minecraft.world.item.ItemStack getDisplayStack() {
                        if (tag != null) {
                                if (tag == net.minecraft.tags.ItemTags.WOOL) {
                                        return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.WHITE_WOOL);
                                }
                                if (tag == net.minecraft.tags.ItemTags.COALS) {
                                        return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COAL);
                                }
                                if (tag == net.minecraft.tags.ItemTags.PLANKS) {
                                        return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.OAK_PLANKS);
                                }
                                return net.minecraft.world.item.ItemStack.EMPTY;
                        }
                        return new net.minecraft.world.item.ItemStack(itemSupplier.get());
                }
                /**
                 * A tag takes precedence, so any item in it counts; for example, birch planks
                 * satisfy recipe 3. Without a tag, only the exact supplied item matches.
                 */
                public boolean matches(net.minecraft.world.item.ItemStack stack) {
                        if (tag != null) {
                                return stack.is(tag);
                        }
                        return stack.getItem() == itemSupplier.get();
                }
        }
        /**
         * outputCount is what one craft yields and categoryKey is a translation key for grouping;
         * output() resolves the supplier on each call.
         */
        public record Recipe(int id, List<Ingredient> inputs, java.util.function.Supplier<? extends net.minecraft.world.item.Item> outputSupplier, int outputCount, String categoryKey) {
                public net.minecraft.world.item.Item output() {
                        return outputSupplier.get();
                }
        }

        /**
         * handleData indexes this list by position, and each recipe's id equals its position (0 to
         * 16), so a new recipe must be appended with the next id to keep the two in step.
         */
        public static final List<Recipe> RECIPES = List.of(
                        // Survie / Outils
                        new Recipe(0, List.of(new Ingredient(net.minecraft.tags.ItemTags.COALS, 3), new Ingredient(() -> Items.STICK, 3)), () -> Items.CAMPFIRE, 1, "gui.eryndorrp_core.classic_workbench.category.survival"),
                        new Recipe(1, List.of(new Ingredient(() -> Items.STICK, 6)), () -> Items.LADDER, 3, "gui.eryndorrp_core.classic_workbench.category.survival"),
                        new Recipe(2, List.of(new Ingredient(() -> Items.IRON_INGOT, 3)), () -> Items.BUCKET, 1, "gui.eryndorrp_core.classic_workbench.category.survival"),
                        new Recipe(3, List.of(new Ingredient(net.minecraft.tags.ItemTags.PLANKS, 3)), () -> Items.BOWL, 4, "gui.eryndorrp_core.classic_workbench.category.survival"),
                        new Recipe(4, List.of(new Ingredient(net.minecraft.tags.ItemTags.WOOL, 1)), () -> Items.STRING, 4, "gui.eryndorrp_core.classic_workbench.category.survival"),
                        new Recipe(5, List.of(new Ingredient(() -> Items.WHEAT, 3)), () -> Items.BREAD, 1, "gui.eryndorrp_core.classic_workbench.category.survival"),

                        // Pioches
                        new Recipe(6, List.of(new Ingredient(() -> Items.COBBLESTONE, 3), new Ingredient(() -> Items.STICK, 2)), () -> Items.STONE_PICKAXE, 1, "gui.eryndorrp_core.classic_workbench.category.tools"),
                        new Recipe(7, List.of(new Ingredient(() -> Items.IRON_INGOT, 3), new Ingredient(() -> Items.STICK, 2)), () -> Items.IRON_PICKAXE, 1, "gui.eryndorrp_core.classic_workbench.category.tools"),
                        // Haches
                        new Recipe(8, List.of(new Ingredient(() -> Items.COBBLESTONE, 3), new Ingredient(() -> Items.STICK, 2)), () -> Items.STONE_AXE, 1, "gui.eryndorrp_core.classic_workbench.category.tools"),
                        new Recipe(9, List.of(new Ingredient(() -> Items.IRON_INGOT, 3), new Ingredient(() -> Items.STICK, 2)), () -> Items.IRON_AXE, 1, "gui.eryndorrp_core.classic_workbench.category.tools"),
                        // Houes
                        new Recipe(10, List.of(new Ingredient(() -> Items.COBBLESTONE, 2), new Ingredient(() -> Items.STICK, 2)), () -> Items.STONE_HOE, 1, "gui.eryndorrp_core.classic_workbench.category.tools"),
                        new Recipe(11, List.of(new Ingredient(() -> Items.IRON_INGOT, 2), new Ingredient(() -> Items.STICK, 2)), () -> Items.IRON_HOE, 1, "gui.eryndorrp_core.classic_workbench.category.tools"),
                        // Pelles
                        new Recipe(12, List.of(new Ingredient(() -> Items.COBBLESTONE, 1), new Ingredient(() -> Items.STICK, 2)), () -> Items.STONE_SHOVEL, 1, "gui.eryndorrp_core.classic_workbench.category.tools"),
                        new Recipe(13, List.of(new Ingredient(() -> Items.IRON_INGOT, 1), new Ingredient(() -> Items.STICK, 2)), () -> Items.IRON_SHOVEL, 1, "gui.eryndorrp_core.classic_workbench.category.tools"),

                        // Armes
                        new Recipe(14, List.of(new Ingredient(() -> Items.IRON_INGOT, 2), new Ingredient(() -> Items.STICK, 1)), () -> EryndorrpCoreModItems.TRAINING_SWORD.get(), 1, "gui.eryndorrp_core.classic_workbench.category.weapons"),

                        // Verre & Bâton
                        new Recipe(15, List.of(new Ingredient(EryndorrpCoreModItems.GLASS_SHARD, 4)), () -> Items.GLASS, 1, "gui.eryndorrp_core.classic_workbench.category.survival"),
                        new Recipe(16, List.of(new Ingredient(net.minecraft.tags.ItemTags.PLANKS, 2)), () -> Items.STICK, 4, "gui.eryndorrp_core.classic_workbench.category.survival"));

        @Override
        public CustomPacketPayload.Type<CraftClassicItemMessage> type() {
                return TYPE;
        }

        /**
         * Every rejection below returns silently, except the glass permission check, which also
         * sends the player a message.
         */
        public static void handleData(final CraftClassicItemMessage message, final IPayloadContext context) {
                // Work is queued onto the game thread so that world, inventory and block entity
                // access happens there and not on the network thread.
                context.enqueueWork(() -> {
                        Player player = context.player();
                        // Only a server-side player can craft. The next check compares the squared
                        // distance to the block centre with 64, so a player 9 blocks away (81) is
                        // rejected.
                        if (player == null || player.level().isClientSide())
                                return;

                        // Vérifier que le joueur n'est pas trop loin du Workbench
                        if (player.distanceToSqr(message.pos().getX() + 0.5, message.pos().getY() + 0.5,
                                        message.pos().getZ() + 0.5) > 64)
                                return;

                        // Vérifier que le joueur a bien le Classic Workbench à la position indiquée
                        boolean hasBlock = player.level().getBlockState(message.pos())
                                        .is(EryndorrpCoreModBlocks.CLASSIC_WORKBENCH.get());
                        if (!hasBlock)
                                return;

                        // The index comes from the client, so it is bounded before RECIPES.get,
                        // which throws for anything outside 0 to size minus 1.
                        if (message.recipeId() < 0 || message.recipeId() >= RECIPES.size())
                                return;

                        Recipe recipe = RECIPES.get(message.recipeId());
                        Item outputItem = recipe.output();

                        // Glass output needs any one of three permission nodes, and this check
                        // only runs when the player is a ServerPlayer.
                        if (outputItem == Items.GLASS && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                                if (!fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure.hasPermission(serverPlayer, "classicworkbench.craft.glass") && 
                                    !fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure.hasPermission(serverPlayer, "scientistworkbench.craft.glass") &&
                                    !fr.belretix.eryndorrpcore.procedures.CommandPermissionProcedure.hasPermission(serverPlayer, "classicworkbench.craft.all")) {
                                        serverPlayer.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.eryndorrp_core.no_permission"), false);
                                        return;
                                }
                        }

                        // A quantity of zero or below counts as one craft.
                        int qty = Math.max(1, message.quantity());

                        // Multiplier les ingrédients par la quantité souhaitée
                        List<Ingredient> multipliedInputs = new ArrayList<>();
                        int outputCount;
                        // multiplyExact throws on overflow, so an oversized quantity aborts the
                        // whole craft instead of wrapping to a small or negative count. For
                        // example, recipe 6 with quantity 5 needs 15 cobblestone and 10 sticks and
                        // yields 5 stone pickaxes.
                        try {
                                for (Ingredient ing : recipe.inputs()) {
                                        // The scaled copy keeps the original item or tag, and the
                                        // shared recipe's ingredients are left unchanged.
                                        multipliedInputs.add(new Ingredient(ing.itemSupplier(), ing.tag(), Math.multiplyExact(ing.count(), qty)));
                                }
                                outputCount = Math.multiplyExact(recipe.outputCount(), qty);
                        } catch (ArithmeticException e) {
                                return;
                        }

                        // Récupérer le container du Workbench si c'est une entité
                        net.minecraft.world.level.block.entity.BlockEntity be = player.level()
                                        .getBlockEntity(message.pos());
                        // Both stay null when no ClassicWorkbenchBlockEntity is at the position;
                        // in that case only the player's inventory is searched and no storage sync
                        // is sent.
                        net.minecraft.world.SimpleContainer storage = null;
                        fr.belretix.eryndorrpcore.block.entity.ClassicWorkbenchBlockEntity workbench = null;
                        if (be instanceof fr.belretix.eryndorrpcore.block.entity.ClassicWorkbenchBlockEntity w) {
                                workbench = w;
                                storage = w.getInventory();
                        }

                        // All ingredients are checked before any are removed, so a failed check
                        // takes nothing.
                        if (hasIngredients(player, storage, multipliedInputs)) {
                                consumeIngredients(player, storage, multipliedInputs);

                                net.minecraft.world.item.ItemStack outputStack = new net.minecraft.world.item.ItemStack(recipe.output(), outputCount);
                                // Ajouter l'item résultant à l'inventaire du joueur (ou le drop à ses pieds),
                                // en piles d'au plus la taille de pile de l'objet
                                while (!outputStack.isEmpty()) {
                                        // split takes at most one full stack. For example, 20
                                        // crafts of recipe 16 give 80 sticks, handed out as 64 and
                                        // then 16.
                                        net.minecraft.world.item.ItemStack part = outputStack.split(outputStack.getMaxStackSize());
                                        // If add fails or leaves part of the stack, whatever is
                                        // still in part is dropped at the player's feet.
                                        if (!player.getInventory().add(part) || !part.isEmpty()) {
                                                player.drop(part, false);
                                        }
                                }

                                if (workbench != null) {
                                        // Marks the block entity as changed so the storage edits
                                        // are saved.
                                        workbench.setChanged();
                                        
                                        // Créer la liste de synchro manuelle avec seulement les 72 slots du Workbench
                                        java.util.List<net.minecraft.world.item.ItemStack> storageList = new java.util.ArrayList<>();
                                        // The sync codec encodes exactly 72 storage entries, so
                                        // this list must hold at least that many.
                                        for (int i = 0; i < ClassicWorkbenchBlockEntity.SIZE; i++) {
                                                storageList.add(workbench.getInventory().getItem(i));
                                        }
                                        
                                        // Synchroniser la grille d'inventaire visuelle du joueur avec le serveur
                                        java.util.List<net.minecraft.world.item.ItemStack> playerInv = new java.util.ArrayList<>();
                                        // Slots 0 to 35 are sent, and the client handler writes
                                        // them back into the same slot indices.
                                        for (int i = 0; i < 36; i++) {
                                                playerInv.add(player.getInventory().getItem(i));
                                        }
                                        
                                        ((net.minecraft.server.level.ServerPlayer) player).containerMenu.broadcastChanges();
                                        ((net.minecraft.server.level.ServerPlayer) player).inventoryMenu.broadcastChanges();
                                        
                                        // broadcastChanges first pushes vanilla slot updates for
                                        // the open menu and the inventory menu. This message then
                                        // gives the workbench screen the storage, the carried
                                        // stack and the player grid in one update, and because the
                                        // inventory list is non-empty the client treats it as a
                                        // full sync.
                                        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                                                        (net.minecraft.server.level.ServerPlayer) player,
                                                        new fr.belretix.eryndorrpcore.network.classiccrafting.SyncClassicStorageMessage(
                                                                message.pos(), 
                                                                storageList, 
                                                                player.containerMenu.getCarried(), 
                                                                playerInv));
                                }

                                // A null player argument sends the sounds to everyone nearby,
                                // including the crafter.
                                player.level().playSound(null, message.pos(),
                                                net.minecraft.sounds.SoundEvents.ANVIL_USE,
                                                net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 1.0f);
                                player.level().playSound(null, message.pos(),
                                                net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP,
                                                net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 1.2f);
                        }
                });
        }

        /**
         * Each ingredient is counted on its own across every player slot and every storage slot,
         * and the first one that falls short returns false; an empty list returns true. Because
         * counts are not shared, two ingredients matching the same item would each be checked
         * against the same total.
         */
        public static boolean hasIngredients(Player player, net.minecraft.world.SimpleContainer storage, List<Ingredient> inputs) {
                for (Ingredient ing : inputs) {
                        int found = 0;
                        // Regarder dans l'inventaire du joueur
                        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                                ItemStack stack = player.getInventory().getItem(i);
                                if (ing.matches(stack)) {
                                        found += stack.getCount();
                                }
                        }
                        // Regarder dans le stockage interne du workbench
                        if (storage != null) {
                                for (int i = 0; i < storage.getContainerSize(); i++) {
                                        ItemStack stack = storage.getItem(i);
                                        if (ing.matches(stack)) {
                                                found += stack.getCount();
                                        }
                                }
                        }
                        if (found < ing.count()) {
                                return false;
                        }
                }
                return true;
        }

        /**
         * Takes from the workbench storage first and only the remainder from the player. For
         * example, needing 5 sticks with 3 in a storage slot and 4 in a player slot empties the
         * storage slot and leaves 2 in the player slot. It expects hasIngredients to have passed;
         * otherwise it removes what it finds and stops.
         */
        private static void consumeIngredients(Player player, net.minecraft.world.SimpleContainer storage, List<Ingredient> inputs) {
                for (Ingredient ing : inputs) {
                        int toRemove = ing.count();
                        // Consommer dans le stockage interne du workbench
                        if (storage != null) {
                                for (int i = 0; i < storage.getContainerSize(); i++) {
                                        ItemStack stack = storage.getItem(i);
                                        if (ing.matches(stack)) {
                                                if (stack.getCount() >= toRemove) {
                                                        stack.shrink(toRemove);
                                                        // Storage slots are written back through setItem so
                                                        // the container registers the change, and an emptied
                                                        // stack is replaced by ItemStack.EMPTY.
                                                        storage.setItem(i, stack.isEmpty() ? ItemStack.EMPTY : stack);
                                                        toRemove = 0;
                                                        break;
                                                } else {
                                                        toRemove -= stack.getCount();
                                                        storage.setItem(i, ItemStack.EMPTY);
                                                }
                                        }
                                }
                        }

                        // Consommer ce qui reste dans l'inventaire du joueur
                        if (toRemove > 0) {
                                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                                        ItemStack stack = player.getInventory().getItem(i);
                                        if (ing.matches(stack)) {
                                                if (stack.getCount() >= toRemove) {
                                                        // Player stacks are changed in place rather than
                                                        // through setItem.
                                                        stack.shrink(toRemove);
                                                        toRemove = 0;
                                                        break;
                                                } else {
                                                        toRemove -= stack.getCount();
                                                        stack.setCount(0);
                                                }
                                        }
                                }
                        }
                }
        }
}
