/*
 * Empty game-test holder for the eryndorrp_core namespace, with template names looked up without a
 * class-name prefix.
 */
package fr.belretix.eryndorrpcore.gametest;

import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("eryndorrp_core")
@PrefixGameTestTemplate(false)
public class EryndorRPCoreGameTests {
}
