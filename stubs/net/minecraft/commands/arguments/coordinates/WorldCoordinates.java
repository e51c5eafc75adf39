// Stand-in for Minecraft's WorldCoordinates (plain version for running the mod without the game):
// three axes, each absolute or relative to the command source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/**
 * Resolves three parsed axes against the command source's position; unlike the game's
 * WorldCoordinates it has no getRotation.
 */
public class WorldCoordinates implements Coordinates {
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    public static final SimpleCommandExceptionType ERROR_MIXED_TYPE =
            new SimpleCommandExceptionType(new LiteralMessage("Cannot mix world & local coordinates (everything must either use ^ or not)"));

    private final WorldCoordinate x;
    private final WorldCoordinate y;
    private final WorldCoordinate z;

    public WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 pos = source.getPosition();
        return new Vec3(x.get(pos.x), y.get(pos.y), z.get(pos.z));
    }

    @Override public boolean isXRelative() { return x.isRelative(); }
    @Override public boolean isYRelative() { return y.isRelative(); }
    @Override public boolean isZRelative() { return z.isRelative(); }

    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate x = WorldCoordinate.parseInt(reader);
        WorldCoordinate y = nextInt(reader, start);
        WorldCoordinate z = nextInt(reader, start);
        return new WorldCoordinates(x, y, z);
    }

    private static WorldCoordinate nextInt(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw ERROR_NOT_COMPLETE.createWithContext(reader);
        }
        reader.skip();
        return WorldCoordinate.parseInt(reader);
    }

    public static WorldCoordinates parseDouble(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate x = WorldCoordinate.parseDouble(reader, centerCorrect);
        WorldCoordinate y = nextDouble(reader, start, false);
        WorldCoordinate z = nextDouble(reader, start, centerCorrect);
        return new WorldCoordinates(x, y, z);
    }

    private static WorldCoordinate nextDouble(StringReader reader, int start, boolean centerCorrect) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw ERROR_NOT_COMPLETE.createWithContext(reader);
        }
        reader.skip();
        return WorldCoordinate.parseDouble(reader, centerCorrect);
    }

    public static WorldCoordinates current() {
        return new WorldCoordinates(new WorldCoordinate(true, 0), new WorldCoordinate(true, 0), new WorldCoordinate(true, 0));
    }
}
