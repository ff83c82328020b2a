// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.scores;

import java.util.HashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new HashSet<>();
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;

    /**
     * Ignores the scoreboard argument, which Minecraft's PlayerTeam keeps as its owner.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) { this.name = name; }

    @Override public String m_5758_() { return name; }
    public Set<String> getPlayers() { return players; }
    public void m_83355_(boolean allow) { allowFriendlyFire = allow; }
    public void m_83362_(boolean see) { seeFriendlyInvisibles = see; }
    public void m_83344_(CollisionRule rule) { collisionRule = rule; }
    @Override public CollisionRule getCollisionRule() { return collisionRule; }
}
