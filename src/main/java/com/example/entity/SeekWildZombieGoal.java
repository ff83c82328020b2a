package com.example.entity;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 兵力不足时寻找野生僵尸。
 */
public class SeekWildZombieGoal extends Goal {

    private final ZombieLeaderEntity leader;

    public SeekWildZombieGoal(ZombieLeaderEntity leader) {
        this.leader = leader;
    }

    @Override
    public boolean m_8036_() {
        return false;
    }
}
