package fr.belretix.eryndorrpcore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belretix.eryndorrpcore.testutil.GameTestHelper;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The game starts with the mod loaded, and a command typed by the player is answered. */
class StartTest {
    @Test
    void rollCommandAnswersAfterStart() {
        ServerPlayer player = GameTestHelper.player("Dev");
        GameTestHelper.clearMessages(player);
        GameTestHelper.command(player, "/roll 2d6");
        List<String> messages = GameTestHelper.messages(player);
        assertTrue(messages.stream().anyMatch(m -> m.contains("[ROLL]") && m.contains("2d6")), messages.toString());
    }
}
