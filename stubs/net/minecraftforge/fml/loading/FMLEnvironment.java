// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side the game runs on: the client, unless -Dforge.dist=DEDICATED_SERVER says otherwise. */
    public static final Dist dist = Dist.valueOf(System.getProperty("forge.dist", "CLIENT"));
}
