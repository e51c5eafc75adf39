/*
 * Checks that the game is up with the mod loaded. A typed /roll gets its reply, every entry of the
 * mod's deferred registers is bound and both data-driven enchantments are in the server's
 * registry. Every concrete payload class compiled in the mod's network package must have its type
 * registered with NeoForge. That last check walks the class files instead of a hand-kept list, so
 * a payload class added without registration fails the test.
 */
package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlockEntities;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlocks;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEnchantments;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEntities;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMenus;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModParticleTypes;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModSounds;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModTabs;
import fr.belretix.eryndorrpcore.network.EryndorrpCoreModVariables;
import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;

/** The game starts with the mod loaded: its registers fill, its payloads register, and a typed command is answered. */
class StartTest {
    @Test
    void rollCommandAnswersAfterStart() {
        ServerPlayer player = GameTestHelper.player("Dev");
        // The record is emptied first so the reply checked comes from this command.
        GameTestHelper.clearMessages(player);
        GameTestHelper.command(player, "/roll 2d6");
        List<String> messages = GameTestHelper.messages(player);
        // The "[ROLL]" tag and the "2d6" dice text must appear in the same message.
        assertTrue(messages.stream().anyMatch(m -> m.contains("[ROLL]") && m.contains("2d6")), messages.toString());
    }

    @Test
    void everyRegisterEntryIsBoundAndEveryPayloadRegistered() throws Exception {
        GameTestHelper.start();
        for (DeferredRegister<?> register : List.of(EryndorrpCoreModItems.REGISTRY, EryndorrpCoreModBlocks.REGISTRY,
                EryndorrpCoreModBlockEntities.REGISTRY, EryndorrpCoreModEntities.REGISTRY, EryndorrpCoreModMenus.REGISTRY,
                EryndorrpCoreModMobEffects.REGISTRY, EryndorrpCoreModParticleTypes.REGISTRY, EryndorrpCoreModSounds.REGISTRY,
                EryndorrpCoreModTabs.REGISTRY, EryndorrpCoreModVariables.ATTACHMENT_TYPES)) {
            // An empty register would pass the bound check below vacuously, so emptiness fails
            // first.
            assertFalse(register.getEntries().isEmpty());
            // Each holder must be bound; the failing entry's id is the assertion message.
            register.getEntries().forEach(holder -> assertTrue(holder.isBound(), holder.getId().toString()));
        }
        // The two enchantments are data-driven: their JSON files ship with the mod.
        var enchantments = GameTestHelper.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        assertTrue(enchantments.getHolder(EryndorrpCoreModEnchantments.BOOM_BOOM).isPresent());
        // orElseThrow fails the test if STATIC is absent; its max level must be 3.
        assertEquals(3, enchantments.getHolder(EryndorrpCoreModEnchantments.STATIC).orElseThrow().value().getMaxLevel());

        // The location the mod's compiled classes were loaded from is the root of the walk below.
        Path root = Paths.get(EryndorrpCoreMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> missing = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("fr/belretix/eryndorrpcore/network"))) {
            // Paths containing "$" are nested or anonymous classes, which are skipped.
            for (Path f : files.filter(p -> p.toString().endsWith(".class") && !p.toString().contains("$")).toList()) {
                // The relative path becomes a class name: separators turn into dots and ".class"
                // is dropped. Class.forName then loads and initialises the class.
                String file = root.relativize(f).toString().replace('/', '.');
                Class<?> c = Class.forName(file.substring(0, file.length() - ".class".length()));
                // Only classes that implement CustomPacketPayload and are not interfaces are
                // checked.
                if (CustomPacketPayload.class.isAssignableFrom(c) && !c.isInterface()) {
                    // Each payload class needs a public static TYPE field. getField throws
                    // otherwise, which fails the test.
                    CustomPacketPayload.Type<?> type = (CustomPacketPayload.Type<?>) c.getField("TYPE").get(null);
                    if (!NetworkRegistry.hasPayload(type.id())) missing.add(type.id().toString());
                }
            }
        }
        // Every missing id is collected before failing, so one run names them all.
        assertTrue(missing.isEmpty(), "not registered: " + missing);
    }
}
