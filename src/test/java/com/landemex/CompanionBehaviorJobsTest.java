/*
 * Tests five companion behaviours in the shared world: going to bed with the owner, handling
 * doors, proactively picking up items and returning to the owner, looking around on the ground,
 * and strolling limits. Sleep is driven by posting NeoForge sleep and wake events. Goals are taken
 * from the mob's goal selector by reflection so their canUse or running state can be checked
 * directly. The other cases tick the world and check her position, her path or block states. Each
 * case starts from WorldFixture.reset.
 */
package com.landemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landemex.entity.GirlfriendEntity;
import com.landemex.entity.ai.goal.FollowToSleepGoal;
import com.landemex.entity.ai.goal.ScanningBehaviorGoal;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;

import org.junit.jupiter.api.Test;

import standin.host.ExampleHost;

/** Jobs 20 (sleep), 21 (doors), 22 (proactive), 23 (scanning) and 24 (strolling). */
class CompanionBehaviorJobsTest {
    /**
     * She may say any one of these lines when the owner lies down, and the test matches her chat
     * text against this list.
     */
    private static final List<String> GOODNIGHTS = List.of("Спокойной ночи! 💤", "Я лягу рядом с тобой ❤",
            "Сладких снов!", "Пора отдохнуть... 😴", "Ложусь спать рядом с тобой~", "Доброй ночи! 💕");

    /** Her goal of the given type as her goal selector holds it (the field is read as the mod's sleep handler does). */
    private static WrappedGoal goal(GirlfriendEntity girlfriend, Class<?> type) throws ReflectiveOperationException {
        // goalSelector is declared on Mob and read reflectively with access forced; orElseThrow
        // fails the test if she has no goal of the requested type.
        Field field = Mob.class.getDeclaredField("goalSelector");
        field.setAccessible(true);
        return ((GoalSelector) field.get(girlfriend)).getAvailableGoals().stream()
                .filter(w -> type.isInstance(w.getGoal())).findFirst().orElseThrow();
    }

    private static void placeBed(BlockPos foot) {
        // Both bed halves face north, so the foot is at the given position and the head one block
        // north of it.
        var bed = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH);
        WorldFixture.level().setBlockAndUpdate(foot, bed);
        WorldFixture.level().setBlockAndUpdate(foot.north(), bed.setValue(BedBlock.PART, BedPart.HEAD));
    }

    private static boolean restsOn(GirlfriendEntity girlfriend, BlockPos... bedParts) {
        for (BlockPos part : bedParts) {
            // She counts as resting on a bed half when she is within half a block of that block's
            // bottom centre.
            if (girlfriend.position().distanceTo(Vec3.atBottomCenterOf(part)) < 0.5) {
                return true;
            }
        }
        return false;
    }

    @Test
    void ownerGoingToSleepSendsHerToTheNearestOtherBedUntilHeWakes() throws ReflectiveOperationException {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        BlockPos otherBed = new BlockPos(8, 64, 8);
        placeBed(otherBed);
        girlfriend.moveTo(12.5, 64, 12.5, 0, 0);
        // Stopping navigation drops any path left from the reset, so only the sleep goal can move
        // her.
        girlfriend.getNavigation().stop();
        WrappedGoal sleep = goal(girlfriend, FollowToSleepGoal.class);

        // A sleep attempt that carries a problem must not start her goal; the later event passes
        // null, which means the owner may sleep.
        NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(WorldFixture.PLAYER, ExampleHost.BED, Player.BedSleepingProblem.NOT_POSSIBLE_NOW));
        WorldFixture.tick(5);
        assertFalse(sleep.isRunning(), "the owner was refused his sleep");

        NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(WorldFixture.PLAYER, ExampleHost.BED, null));
        // The prefix "<Girlfriend> " is 13 characters long, so substring(13) is her bare line; it
        // must arrive within 5 ticks.
        assertTrue(WorldFixture.tickUntil(() -> WorldFixture.PLAYER.getReceivedMessages().stream()
                .anyMatch(m -> m.startsWith("<Girlfriend> ") && GOODNIGHTS.contains(m.substring(13))), 5), "goodnight");
        assertTrue(WorldFixture.tickUntil(() -> restsOn(girlfriend, otherBed, otherBed.north()), 100),
                () -> "at the other bed, not " + girlfriend.position());
        // The goal keeps running while she lies on the bed, until the owner wakes.
        assertTrue(sleep.isRunning());

        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(WorldFixture.PLAYER));
        WorldFixture.tick(1);
        assertFalse(sleep.isRunning(), "waking up ends it");
    }

    @Test
    void withNoOtherBedWithinFifteenBlocksSheGoesToTheOwnersBed() {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        BlockPos farBed = new BlockPos(12, 64, 4); // 18 blocks from the owner's bed
        placeBed(farBed);
        girlfriend.moveTo(8.5, 64, 6.5, 0, 0); // the far bed is the nearest to her
        girlfriend.getNavigation().stop();

        // The only other bed is the far one, so she must end up on either half of the owner's bed
        // within 120 ticks.
        NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(WorldFixture.PLAYER, ExampleHost.BED, null));
        assertTrue(WorldFixture.tickUntil(() -> restsOn(girlfriend, ExampleHost.BED, ExampleHost.BED.north()), 120),
                () -> "at the owner's bed, not " + girlfriend.position());
        // Waking the owner ends her sleep goal so it does not carry over into later cases.
        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(WorldFixture.PLAYER));
    }

    @Test
    void closedDoorOnHerPathOpensWithinTwoBlocksAndClosesTwoSecondsAfterSheHasPassed() {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        BlockPos door = ExampleHost.DOOR;
        Vec3 doorCentre = Vec3.atCenterOf(door);
        // The owner stands 13 blocks beyond the door on the negative z side, so following him
        // takes her through it. The finally block moves him back to where the other cases expect
        // him.
        WorldFixture.PLAYER.moveTo(0.5, 64, -13.5, 0, 0);
        girlfriend.moveTo(0.5, 64, -2.5, 0, 0);
        girlfriend.getNavigation().stop();
        girlfriend.setFollowing(true); // she walks after her owner, through the door
        try {
            assertFalse(WorldFixture.level().getBlockState(door).getValue(DoorBlock.OPEN));
            assertTrue(WorldFixture.tickUntil(() -> WorldFixture.level().getBlockState(door).getValue(DoorBlock.OPEN), 40));
            // Checked at the first tick the door reads open, so it cannot have opened from farther
            // away.
            assertTrue(girlfriend.position().distanceTo(doorCentre) <= 2.0, "opened only within 2 blocks");

            assertTrue(WorldFixture.tickUntil(() -> girlfriend.getZ() < door.getZ(), 40), "through the door");
            int ticks = 0;
            // Counts the ticks the door stays open after she passes, capped at 60 so the loop ends
            // even if it never closes. Two seconds is 40 ticks, and 38 to 45 is accepted.
            while (WorldFixture.level().getBlockState(door).getValue(DoorBlock.OPEN) && ticks < 60) {
                WorldFixture.tick(1);
                ticks++;
            }
            assertTrue(ticks >= 38 && ticks <= 45, "closed " + ticks + " ticks after she passed");

            // a walk that ends just past the door closes it too
            girlfriend.setFollowing(false);
            // With following switched off, only the move command drives her. She must open the
            // door within 60 ticks and it must close again within 100.
            MovementJobsTest.place(girlfriend, 0.5, -2.5);
            WorldFixture.command(girlfriend, "[{\"tool\":\"move\",\"parameters\":{\"target_type\":\"absolute\",\"x\":0,\"y\":64,\"z\":-7}}]");
            assertTrue(WorldFixture.tickUntil(() -> WorldFixture.level().getBlockState(door).getValue(DoorBlock.OPEN), 60));
            assertTrue(WorldFixture.tickUntil(() -> !WorldFixture.level().getBlockState(door).getValue(DoorBlock.OPEN), 100),
                    "closed after her walk ended");
        } finally {
            WorldFixture.PLAYER.moveTo(0.5, 64, 0.5, 0, 0);
        }
    }

    @Test
    void proactivelyPicksUpNearbyItemsFollowsAFarOwnerAndReturnsFromTheBoundary() {
        // A new girlfriend checks her proactive behaviours on her first tick, then every 2 s.
        GirlfriendEntity seeker = WorldFixture.reset();
        BlockPos itemPos = new BlockPos(2, 64, 6); // 4 blocks from her
        // This item's pickup delay is left at its default, unlike in the next case, so the test
        // only requires it to be gone within 30 ticks.
        ItemEntity far = new ItemEntity(WorldFixture.level(), 2.5, 64, 6.5, new ItemStack(Items.DIAMOND, 2));
        WorldFixture.level().addFreshEntity(far);
        WorldFixture.tick(1);
        assertEquals(itemPos, seeker.getNavigation().getPath().getTarget(), "walks to the item");
        assertTrue(WorldFixture.tickUntil(() -> !far.isAlive(), 30), "picks it up there, before her next check");

        GirlfriendEntity picker = WorldFixture.reset();
        ItemEntity item = new ItemEntity(WorldFixture.level(), 3.5, 64, 3.5, new ItemStack(Items.DIAMOND, 2));
        // With a zero pickup delay she can collect the stack on her very first check, one tick
        // after it appears.
        item.setPickUpDelay(0);
        WorldFixture.level().addFreshEntity(item);
        WorldFixture.tick(1);
        assertEquals(Items.DIAMOND, picker.getInventoryItem(0).getItem(), "picked up once there");
        assertEquals(2, picker.getInventoryItem(0).getCount());
        assertFalse(item.isAlive());

        GirlfriendEntity follower = WorldFixture.reset();
        follower.moveTo(0.5, 64, 14.5, 0, 0); // 14 blocks from the owner
        assertHeadsForOwner(follower);

        GirlfriendEntity returner = WorldFixture.reset();
        returner.setMaxDistanceFromOwner(10);
        returner.moveTo(0.5, 64, 9.5, 0, 0); // 9 blocks: past 80 % of 10, under the 12 of following
        assertHeadsForOwner(returner);
    }

    private static void assertHeadsForOwner(GirlfriendEntity girlfriend) {
        // One tick must give her a path whose target is the owner's block and must bring her at
        // least 0.25 blocks closer to him.
        double before = girlfriend.distanceTo(WorldFixture.PLAYER);
        WorldFixture.tick(1);
        Path path = girlfriend.getNavigation().getPath();
        assertTrue(path != null && path.getTarget().equals(WorldFixture.PLAYER.blockPosition()), "walks to her owner");
        assertTrue(girlfriend.distanceTo(WorldFixture.PLAYER) < before - 0.25);
    }

    @Test
    void scansAroundOnTheGroundOnlyWhenTheOwnerIsFiveOrMoreBlocksAway() throws ReflectiveOperationException {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        // canUse is asked directly, outside the goal selector, to check each condition in
        // isolation.
        ScanningBehaviorGoal scanning = (ScanningBehaviorGoal) goal(girlfriend, ScanningBehaviorGoal.class).getGoal();
        assertFalse(scanning.canUse(), "owner 2.8 blocks away");
        // At y 70 she is above the ground at 64 and so not on the ground.
        girlfriend.moveTo(0.5, 70, 8.5, 0, 0);
        assertFalse(scanning.canUse(), "in the air");
        girlfriend.moveTo(0.5, 64, 8.5, 0, 0);
        assertTrue(scanning.canUse(), "on the ground, owner 8 blocks away");

        // The goal as her goal selector runs it: start, then one tick() per game tick (no server tick in between).
        scanning.start();
        float yaw = girlfriend.getYRot();
        // 399 ticks is one short of 400 ticks, which is 20 s; the next 41 run past that point.
        for (int i = 0; i < 399; i++) {
            scanning.tick();
        }
        assertEquals(yaw, girlfriend.getYRot(), "nothing before 20 s");
        for (int i = 0; i < 41; i++) {
            scanning.tick();
        }
        // Folds the yaw change into 0 to 180 degrees. For example, a change of 270 gives (270 +
        // 540) % 360 = 90, then 90 - 180 = -90, so the turn counts as 90.
        float turned = Math.abs(((girlfriend.getYRot() - yaw) % 360 + 540) % 360 - 180);
        assertTrue(turned >= 90 && turned <= 180, "turned " + turned);
    }

    @Test
    void strollsOnlyWithinTheAllowedRangeOfTheOwner() throws ReflectiveOperationException {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        RandomStrollGoal stroll = (RandomStrollGoal) goal(girlfriend, RandomStrollGoal.class).getGoal();
        boolean used = false;
        // Whether she strolls is partly random, so canUse is asked up to 3000 times until it says
        // yes once.
        for (int i = 0; i < 3000 && !used; i++) {
            used = stroll.canUse();
        }
        assertTrue(used, "strolls now and then within the range");

        // A range of 2 is less than her 2.8 blocks from the owner, so every one of the 3000 calls
        // must refuse.
        girlfriend.setMaxDistanceFromOwner(2);
        for (int i = 0; i < 3000; i++) {
            assertFalse(stroll.canUse(), "2.8 blocks away with a range of 2");
        }
    }
}
