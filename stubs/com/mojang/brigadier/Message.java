// Stand-in for Brigadier's Message (own small Brigadier for running the mod without the game).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
