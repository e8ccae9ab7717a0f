package com.landemex.ai.util;

import static com.landemex.WorldFixture.*;
import static net.minecraft.world.level.block.Blocks.*;
import static org.junit.jupiter.api.Assertions.*;

import com.landemex.ai.model.HouseStructure;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** TreeDetector, OreMiningAlgorithm and HouseDetector on small worlds built at x 10..14, z -12..-8 (rules under jobs 10 and 18). */
class BlockDetectorsTest {

    static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    static void set(int x, int y, int z, BlockState state) {
        level().setBlockAndUpdate(at(x, y, z), state);
    }

    static void set(int x, int y, int z, Block block) {
        set(x, y, z, block.defaultBlockState());
    }

    @BeforeEach
    @AfterEach
    void clear() {
        reset().discard(); // reset() clears x, z -16..16 at y 64..71
    }

    @Test
    void treeDetectorFindsTheLogsOfOneTreeBottomToTop() {
        for (int y = 64; y < 68; y++) {
            set(12, y, -10, OAK_LOG);
        }
        set(13, 68, -9, OAK_LOG); // a branch touching the trunk at a corner only
        set(12, 68, -10, OAK_LEAVES);
        set(11, 67, -10, OAK_LEAVES);
        set(11, 64, -10, BIRCH_LOG); // another tree's log

        List<BlockPos> expected = List.of(at(12, 64, -10), at(12, 65, -10), at(12, 66, -10),
                at(12, 67, -10), at(13, 68, -9));
        assertEquals(expected, TreeDetector.findTreeLogs(level(), at(12, 66, -10)));
        assertEquals(expected, TreeDetector.findTreeLogs(level(), at(13, 68, -9)));
        assertEquals(List.of(), TreeDetector.findTreeLogs(level(), at(12, 68, -10)));
        assertTrue(TreeDetector.isLog(CRIMSON_STEM) && !TreeDetector.isLog(OAK_LEAVES));
    }

    @Test
    void oreAlgorithmFindsTheConnectedVeinOfTheSameOreAndRatesIt() {
        set(10, 64, -12, DIAMOND_ORE);
        set(11, 65, -11, DEEPSLATE_DIAMOND_ORE); // diagonal, deepslate variant of the same ore
        set(12, 65, -11, DIAMOND_ORE);
        set(10, 64, -11, GOLD_ORE); // touching, but another ore
        set(14, 64, -8, DIAMOND_ORE); // same ore, not connected

        List<BlockPos> vein = OreMiningAlgorithm.findOreVein(level(), at(10, 64, -12));
        assertEquals(at(10, 64, -12), vein.get(0));
        assertEquals(Set.of(at(10, 64, -12), at(11, 65, -11), at(12, 65, -11)), Set.copyOf(vein));
        assertEquals(3, vein.size());
        assertEquals(List.of(), OreMiningAlgorithm.findOreVein(level(), at(13, 64, -10)));

        for (Block ore : List.of(DIAMOND_ORE, DEEPSLATE_EMERALD_ORE, ANCIENT_DEBRIS, GOLD_ORE, IRON_ORE, COAL_ORE)) {
            boolean valuable = ore == DIAMOND_ORE || ore == DEEPSLATE_EMERALD_ORE || ore == ANCIENT_DEBRIS;
            assertEquals(valuable, OreMiningAlgorithm.getOrePriority(ore) >= 8, ore.toString());
        }
        assertFalse(OreMiningAlgorithm.isOre(STONE));
        assertEquals(0, OreMiningAlgorithm.getOrePriority(STONE));
    }

    @Test
    void houseDetectorDescribesAnEnclosedRoomAndNothingUnderOpenSky() {
        for (int x = 10; x <= 14; x++) {
            for (int z = -12; z <= -8; z++) {
                boolean wall = x == 10 || x == 14 || z == -12 || z == -8;
                for (int y = 64; y <= 67; y++) {
                    if (wall || y == 67) {
                        set(x, y, z, COBBLESTONE);
                    }
                }
            }
        }
        set(12, 64, -12, OAK_DOOR);
        set(12, 65, -12, OAK_DOOR);
        BlockState bed = RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH);
        set(11, 64, -10, bed);
        set(11, 64, -11, bed.setValue(BedBlock.PART, BedPart.HEAD));
        set(13, 64, -9, CRAFTING_TABLE);
        set(13, 64, -11, CHEST);

        HouseStructure house = HouseDetector.detectHouse(level(), at(12, 64, -10));
        assertNotNull(house);
        assertEquals(List.of(at(12, 64, -12)), house.getDoors());
        assertEquals(List.of(at(11, 64, -11)), house.getBeds());
        assertEquals(List.of(at(13, 64, -9)), house.getWorkstations());
        assertEquals(List.of(at(13, 64, -11)), house.getStorage());
        assertTrue(house.hasRoof() && house.hasFloor() && house.isFullyEnclosed());
        assertEquals(27 - 4, house.getVolume(), "3x3x3 inside less the bed, table and chest");
        assertEquals(23, HouseDetector.detectHouse(level(), at(11, 64, -10)).getVolume(), "from the bed");

        assertNull(HouseDetector.detectHouse(level(), at(8, 64, -10)), "outside");
        set(12, 67, -10, AIR);
        assertNull(HouseDetector.detectHouse(level(), at(12, 64, -10)), "a hole in the roof");
    }
}
