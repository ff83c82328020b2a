package com.example.entity;

/**
 * 小队阵型。
 */
public enum SquadFormation {
    /** 围绕领袖的圆环。 */
    CIRCLE,
    /** 领袖身后的纵队。 */
    FOLLOW,
    /** 宽松的散兵线。 */
    SKIRMISH,
    /** 分散站位。 */
    LOOSE,
    /** 实心方阵。 */
    SQUARE,
    /** 贴身盾圆阵（成员朝外）。 */
    SHIELD_CIRCLE,
    /** 尖端向前的楔形。 */
    WEDGE,
    /** 横排队列。 */
    BAND,
    /** 多排密集矩形。 */
    BLOCK,
    /** 半楔形（BETA 与 BETA_2 各半）。 */
    HALF_WEDGE,
    /** 半扇形。 */
    HALF_FAN,
    /** 半月形。 */
    HALF_CRESCENT
}
