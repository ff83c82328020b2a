/*
 * Drives the mod outside a real server: it fires the mod's registration events once, builds a flat
 * level, and summons a leader at (0.5, 64, 0.5) with the same steps as a command summon. It then
 * scatters wild zombies around the leader, ticks the level and prints the leader's gear, mount,
 * team, army and squads, plus how many wild zombies are left. loadMod has to run before any
 * ModEntities lookup, because the entity types only exist after the posted RegisterEvent. With a
 * third argument, a player stands six blocks east of the leader, hits it on that tick, and its own
 * state is printed last.
 */
package demo;

import com.example.ZombieArmyMod;
import com.example.entity.ArmyZombieEntity;
import com.example.entity.ModEntities;
import com.example.entity.Squad;
import com.example.entity.ZombieLeaderEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * 示例：替 Forge 与服务器做它们对本模组做的事——构造模组、发出注册与属性事件（客户端再发渲染器事件），
 * 建一个平坦世界，像 /summon 那样召唤僵尸领袖，在其 20 格内放 N 只野生僵尸，运行 T tick 后打印结果。
 *
 * <p>用法：ArmyExample N T [tick]——给出第三个参数时，一名玩家在该 tick 攻击领袖。</p>
 */
public class ArmyExample {

    /**
     * Kept from the first loadMod call so later calls return the same renderer event; it stays
     * null when the environment is not a client.
     */
    private static EntityRenderersEvent.RegisterRenderers renderers;

    /** 加载模组（每个进程一次），返回客户端的渲染器注册事件（服务器端为 null）。 */
    public static synchronized EntityRenderersEvent.RegisterRenderers loadMod() {
        // ZOMBIE_LEADER becomes present only after the first call's RegisterEvent, so this guard
        // makes every later call return at once instead of constructing the mod and posting the
        // events a second time.
        if (ModEntities.ZOMBIE_LEADER.isPresent()) return renderers;
        // Constructing the mod adds its listeners to the mod event bus; the events posted below
        // reach them only because this comes first.
        new ZombieArmyMod();
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
        bus.post(new EntityAttributeCreationEvent());
        // Renderer registration is posted only on a client, matching the constructor, which
        // listens for it only there.
        if (FMLEnvironment.dist.isClient()) bus.post(renderers = new EntityRenderersEvent.RegisterRenderers());
        return renderers;
    }

    /** 地面在 y=64 的平坦世界。 */
    public static ServerLevel newLevel() {
        return new ServerLevel(20261218L, 64.0);
    }

    /** 与 /summon zombiearmy:zombie_leader 相同的步骤。 */
    public static ZombieLeaderEntity summonLeader(ServerLevel level, double x, double y, double z) {
        ZombieLeaderEntity leader = ModEntities.ZOMBIE_LEADER.get().m_20615_(level);
        leader.m_7678_(x, y, z, 0.0F, 0.0F);
        leader.m_6518_(level, level.getCurrentDifficultyAt(leader.m_20183_()), MobSpawnType.COMMAND, null, null);
        level.m_7967_(leader);
        return leader;
    }

    /** 在 center 周围 radius 格内均匀放下 n 只野生僵尸。 */
    public static List<Zombie> spawnWildZombies(ServerLevel level, Vec3 center, int n, double radius) {
        List<Zombie> zombies = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Angle steps of 2.399963 radians (about 137.5°) keep neighbours from lining up, and
            // the radius grows with the square root of (i + 0.5) / n so the zombies cover the disc
            // at even density; for n = 4 and radius 20 the distances are 7.07, 12.25, 15.81 and
            // 18.71.
            double angle = i * 2.399963, dist = radius * Math.sqrt((i + 0.5) / n);
            Zombie zombie = EntityType.f_20501_.m_20615_(level);
            zombie.m_7678_(center.f_82479_ + Math.cos(angle) * dist, center.f_82480_, center.f_82481_ + Math.sin(angle) * dist, 0.0F, 0.0F);
            // Unlike the leader, these take MobSpawnType.NATURAL rather than COMMAND.
            zombie.m_6518_(level, level.getCurrentDifficultyAt(zombie.m_20183_()), MobSpawnType.NATURAL, null, null);
            level.m_7967_(zombie);
            zombies.add(zombie);
        }
        return zombies;
    }

    public static void tick(ServerLevel level, int ticks) {
        // Each tick passes level.tick a supplier that always yields true.
        for (int i = 0; i < ticks; i++) level.tick(() -> true);
    }

    public static void main(String[] args) {
        // At least two arguments are required, the wild zombie count and the tick count; a missing
        // or non-numeric one stops the run with an exception before anything loads.
        int wild = Integer.parseInt(args[0]);
        int ticks = Integer.parseInt(args[1]);
        // -1 means no attack; since t never goes below 0, the player is then neither created nor
        // used.
        int hitTick = args.length > 2 ? Integer.parseInt(args[2]) : -1;

        loadMod();
        ServerLevel level = newLevel();
        ZombieLeaderEntity leader = summonLeader(level, 0.5, 64.0, 0.5);
        spawnWildZombies(level, leader.m_20182_(), wild, 20.0);
        Player player = null;
        if (hitTick >= 0) {
            player = new Player(level, "Steve");
            // Six blocks along +X from the leader at x = 0.5, with yaw 90.
            player.m_7678_(6.5, 64.0, 0.5, 90.0F, 0.0F);
            level.m_7967_(player);
        }
        for (int t = 0; t < ticks; t++) {
            // The hit lands before that tick's level.tick, so with hitTick 0 the leader reacts
            // from the very first tick; a hitTick at or past ticks leaves the player idle.
            if (t == hitTick) player.m_5706_(leader);
            level.tick(() -> true);
        }
        report(level, leader, ticks);
        if (player != null)
            System.out.printf("Player %s: health %.0f/%.0f, alive %s%n", player.m_6302_(), player.m_21223_(), player.m_21233_(), player.m_6084_());
    }

    private static void report(ServerLevel level, ZombieLeaderEntity leader, int ticks) {
        System.out.printf("After %d ticks:%n", ticks);
        System.out.printf("Leader %s at %s, health %.0f/%.0f, alive %s, baby %s%n", leader.m_20148_(), leader.m_20182_(),
                leader.m_21223_(), leader.m_21233_(), leader.m_6084_(), leader.isBaby());
        System.out.printf("  wears %s, %s, %s, %s; main hand %s%n", leader.m_6844_(EquipmentSlot.HEAD),
                leader.m_6844_(EquipmentSlot.CHEST), leader.m_6844_(EquipmentSlot.LEGS), leader.m_6844_(EquipmentSlot.FEET),
                leader.m_6844_(EquipmentSlot.MAINHAND));
        // A vehicle is printed only when it is some AbstractHorse; any other vehicle, or none,
        // gives "rides nothing".
        if (leader.m_20202_() instanceof AbstractHorse horse) {
            System.out.printf("  rides %s: tamed %s, armour %s, team %s%n", BuiltInRegistries.f_256780_.m_7981_(horse.m_6095_()),
                    horse.m_30614_(), horse.m_6844_(EquipmentSlot.CHEST), horse.m_5647_() == null ? "none" : horse.m_5647_().m_5758_());
        } else {
            System.out.println("  rides nothing");
        }
        System.out.printf("  team %s (collision %s)%n", leader.getTeamName(),
                leader.m_5647_() == null ? "none" : leader.m_5647_().getCollisionRule());
        System.out.printf("Army: %d soldiers, state %s, in combat %s%n", leader.getTotalArmySize(), leader.getLeaderState(),
                leader.isInCombat());
        for (Squad squad : leader.getSquads()) {
            // TreeMap keeps the role counts in name order, so runs can be compared line by line.
            Map<String, Integer> roles = new TreeMap<>();
            for (var id : squad.getMembers()) {
                Entity e = level.m_8791_(id);
                // Members whose UUID finds no loaded ArmyZombieEntity in this level are counted as
                // "unloaded", so each squad's counts add up to its member list size.
                String role = e instanceof ArmyZombieEntity soldier ? soldier.getRole().name() : "unloaded";
                roles.merge(role, 1, Integer::sum);
            }
            System.out.printf("  %-8s %-13s %d %s%n", squad.getType(), squad.getFormation(), squad.getMembers().size(), roles);
        }
        int wildLeft = 0;
        // Wild means a Zombie that is neither a soldier nor a leader, the same filter the leader's
        // seek goal uses.
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Zombie && !(e instanceof ArmyZombieEntity) && !(e instanceof ZombieLeaderEntity)) wildLeft++;
        }
        System.out.printf("Wild zombies left: %d%n", wildLeft);
    }
}
