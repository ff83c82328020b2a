// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Runs the goals it holds: the best usable goal of each flag runs until it can no longer go on. */
public class GoalSelector {
    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) { this.priority = priority; this.goal = goal; }

        boolean conflicts(Wrapped o) { return !Collections.disjoint(goal.getFlags(), o.goal.getFlags()); }
    }

    private final List<Wrapped> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) { goals.add(new Wrapped(priority, goal)); }
    public void m_25363_(Goal goal) { m_262460_(g -> g == goal); }
    public void m_262460_(Predicate<Goal> filter) {
        for (Wrapped w : goals) if (w.running && filter.test(w.goal)) w.goal.m_8041_();
        goals.removeIf(w -> filter.test(w.goal));
    }

    public void tick() {
        List<Wrapped> snapshot = new ArrayList<>(goals);
        for (Wrapped w : snapshot) {
            if (w.running && !w.goal.m_8045_()) { w.running = false; w.goal.m_8041_(); }
        }
        snapshot.sort(Comparator.comparingInt(w -> w.priority));
        for (Wrapped w : snapshot) {
            if (w.running || snapshot.stream().anyMatch(o -> o.running && o.priority <= w.priority && w.conflicts(o))) continue;
            if (!w.goal.m_8036_()) continue;
            // A better goal takes the flags from worse running ones.
            for (Wrapped o : snapshot) if (o.running && w.conflicts(o)) { o.running = false; o.goal.m_8041_(); }
            w.running = true;
            w.goal.m_8056_();
        }
        for (Wrapped w : snapshot) if (w.running) w.goal.m_8037_();
    }
}
