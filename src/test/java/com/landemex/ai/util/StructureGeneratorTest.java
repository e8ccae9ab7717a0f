package com.landemex.ai.util;

import static com.landemex.ai.util.StructureGenerator.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The shapes behind the build plans (job 17): sizes, positions, no duplicates, bottom-up order. */
class StructureGeneratorTest {
    static final BlockPos S = new BlockPos(10, 64, -12);

    static List<BlockPos> shape(List<BlockPos> blocks, int size, BlockPos... at) {
        assertEquals(size, blocks.size());
        assertEquals(size, new HashSet<>(blocks).size(), "no duplicates");
        for (int i = 1; i < size; i++) {
            assertTrue(blocks.get(i - 1).getY() <= blocks.get(i).getY(), "bottom-up");
        }
        for (BlockPos pos : at) {
            assertTrue(blocks.contains(pos), pos.toString());
        }
        return blocks;
    }

    @Test
    void wallsFloorsAndCubes() {
        List<BlockPos> wall = shape(generateWall(S, 3, 2), 6, S.offset(2, 1, 0));
        assertEquals(S, wall.get(0));
        assertFalse(wall.contains(S.offset(0, 0, 1)));
        assertFalse(shape(generateWallZ(S, 3, 2), 6, S.offset(0, 1, 2)).contains(S.offset(1, 0, 0)));
        assertTrue(shape(generateFloor(S, 2, 3), 6, S.offset(1, 0, 2)).stream().allMatch(p -> p.getY() == 64));
        assertFalse(shape(generateHollowCube(S, 3, 3, 3), 26, S.offset(2, 2, 2)).contains(S.offset(1, 1, 1)));
        shape(generateFilledCube(S, 3, 3, 3), 27, S.offset(1, 1, 1));
        assertTrue(generateWall(S, 0, 2).isEmpty() && generateFloor(S, 2, -1).isEmpty()
                && generateHollowCube(S, 2, 2, 0).isEmpty() && generateFilledCube(S, -1, 2, 2).isEmpty());
    }

    @Test
    void housesTowersPyramidsAndBridges() {
        // floor 9 + walls 2 x 8 less the 1x2 doorway in the front wall + roof 9
        List<BlockPos> house = shape(generateHouse(S, 3, 3, 2), 32, S.offset(1, 0, 1), S.offset(1, 3, 1), S.offset(0, 2, 0));
        assertFalse(house.contains(S.offset(1, 1, 0)) || house.contains(S.offset(1, 2, 0)) || house.contains(S.offset(1, 1, 1)));
        shape(generateHouse(S, 2, 2, 1), 12, S.offset(1, 1, 0)); // too narrow for a door
        assertFalse(shape(generateTower(S, 3, 3, 2), 16, S.offset(2, 1, 2)).contains(S.offset(1, 0, 1)));
        List<BlockPos> pyramid = shape(generatePyramid(S, 5), 25 + 9 + 1, S.offset(4, 0, 4), S.offset(1, 1, 3));
        assertEquals(S.offset(2, 2, 2), pyramid.get(pyramid.size() - 1));
        shape(generatePyramid(S, 4), 16 + 4, S.offset(2, 1, 2));
        // a 3-wide deck and a railing on both edges
        assertFalse(shape(generateBridge(S, 2, true), 10, S.offset(1, 0, -1), S.offset(1, 1, 1)).contains(S.offset(0, 1, 0)));
        shape(generateBridge(S, 2, false), 10, S.offset(-1, 0, 1), S.offset(1, 1, 1));
        assertTrue(generateHouse(S, 0, 3, 2).isEmpty() && generateTower(S, 3, 3, 0).isEmpty()
                && generatePyramid(S, 0).isEmpty() && generateBridge(S, 0, true).isEmpty());
    }
}
