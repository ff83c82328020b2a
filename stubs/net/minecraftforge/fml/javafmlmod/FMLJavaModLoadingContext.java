// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** What Forge gives the mod being constructed: above all its mod event bus. The stand-in loads one mod. */
public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext CURRENT = new FMLJavaModLoadingContext();

    private final IEventBus modEventBus = new EventBus();

    private FMLJavaModLoadingContext() {}

    /** The context of the mod whose constructor is running. */
    public static FMLJavaModLoadingContext get() { return CURRENT; }

    public IEventBus getModEventBus() { return modEventBus; }
}
