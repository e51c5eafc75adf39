// Stand-in for Minecraft's client main class: starts the stand-in game (the mod loads as in the game),
// logs in one operator player (--username, default Dev) and reads lines from standard input:
//   /command        runs a command as that player      other text   chat
//   login NAME      logs in another player             as NAME LINE runs LINE as that player
//   quit            stops
// It prints what players receive and each screen the client opens.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInGame;

public class Main {
    /**
     * Only --username is read; the other arguments the game takes are ignored.
     */
    public static void main(String[] args) throws Exception {
        String username = "Dev";
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--username")) username = args[i + 1];
        }
        StandInGame.startAndWait(true);
        ServerPlayer me = StandInGame.login(username, true);
        System.out.println("[console] logged in as " + username + ". Type /command, chat, 'login NAME', 'as NAME LINE' or 'quit'.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty()) continue;
            try {
                if (line.equals("quit")) break;
                if (line.startsWith("login ")) {
                    StandInGame.login(line.substring(6).strip(), false);
                } else if (line.startsWith("as ")) {
                    String rest = line.substring(3).strip();
                    int sp = rest.indexOf(' ');
                    String name = sp < 0 ? rest : rest.substring(0, sp);
                    String text = sp < 0 ? "" : rest.substring(sp + 1).strip();
                    MinecraftServer server = StandInGame.server();
                    ServerPlayer p = StandInGame.call(() -> server.getPlayerList().getPlayerByName(name));
                    if (p == null) {
                        System.out.println("[console] no player named " + name);
                    } else {
                        StandInGame.typeLine(p, text);
                    }
                } else {
                    StandInGame.typeLine(me, line);
                }
            } catch (Exception e) {
                System.out.println("[console] error: " + e);
            }
        }
        StandInGame.stop();
        System.out.println("[console] stopped");
        System.exit(0);
    }
}
