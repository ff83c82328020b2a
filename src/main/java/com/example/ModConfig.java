package com.example;

/**
 * 军团的数值配置。
 */
public final class ModConfig {

    /** 装备每隔多少 tick 升一阶（1200 = 1 分钟）。 */
    public static final int TIER_UPGRADE_INTERVAL = 1200;

    /** 自动增兵间隔 (tick)，30 秒一次。 */
    public static final int REINFORCE_COOLDOWN = 600;

    /** 军团人数上限。 */
    public static final int MAX_ARMY_SIZE = 40;

    /** 骑兵占全军的目标比例。 */
    public static final double CAVALRY_RATIO = 0.2;

    /** 标枪兵占全军的目标比例。 */
    public static final double JAVELIN_RATIO = 0.3;

    /** 敌人实测接地水平速度达到此值 (格/tick) 即视为快敌。 */
    public static final double FAST_SPEED_THRESHOLD = 0.2;

    private ModConfig() {
    }
}
