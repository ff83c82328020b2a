// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.scores;

public abstract class Team {
    public abstract String m_5758_();
    public abstract CollisionRule getCollisionRule();
    public boolean m_83536_(Team other) { return other != null && this == other; }

    public enum CollisionRule { ALWAYS, NEVER, PUSH_OTHER_TEAMS, PUSH_OWN_TEAM }
}
