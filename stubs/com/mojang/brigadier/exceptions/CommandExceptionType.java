// Stand-in for Brigadier's CommandExceptionType (own small Brigadier for running the mod without the game).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
