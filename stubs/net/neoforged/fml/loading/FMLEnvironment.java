// Stand-in for FML's FMLEnvironment. The stand-in game is a physical client (it runs client and
// integrated server in one process), so dist is CLIENT.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    /**
     * Always false here, unlike FML.
     */
    public static final boolean production = false;
}
