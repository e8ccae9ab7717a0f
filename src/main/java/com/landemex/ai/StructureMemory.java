package com.landemex.ai;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.minecraft.core.BlockPos;

/**
 * Tracks the state of structure building projects.
 * Manages the queue of blocks to place and tracks completion.
 */
public class StructureMemory {

    private String projectName;
    private String structureType; // house, wall, tower, etc.
    private Queue<BlockPos> blocksToPlace;
    private List<BlockPos> placedBlocks;
    private int totalBlocks;
    private long startTime;

    public StructureMemory() {
        this.projectName = null;
        this.structureType = null;
        this.blocksToPlace = new LinkedList<>();
        this.placedBlocks = new ArrayList<>();
        this.totalBlocks = 0;
        this.startTime = 0;
    }

    /**
     * Start a new building project with a queue of blocks
     */
    public void startBuilding(String projectName, String structureType, List<BlockPos> blocks) {
        this.projectName = projectName;
        this.structureType = structureType;
        // The block list is copied, so later edits to the caller's list do not reach the queue.
        // totalBlocks is fixed here, and an empty list makes the project complete at once.
        this.blocksToPlace = new LinkedList<>(blocks);
        this.placedBlocks = new ArrayList<>();
        this.totalBlocks = blocks.size();
        // Wall-clock milliseconds, not game ticks. Zero means no project has been started.
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Mark a block as placed (remove from queue, add to placed list)
     */
    public void markBlockPlaced(BlockPos pos) {
        // Removes the first equal position anywhere in the queue, not just the head, and removes
        // nothing if it is absent. The position is appended to placedBlocks either way, without a
        // duplicate check.
        blocksToPlace.remove(pos);
        placedBlocks.add(pos);
    }

    /**
     * Get the next block to place
     */
    public BlockPos getNextBlock() {
        return blocksToPlace.peek();
    }

    /**
     * Remove and return the next block to place
     */
    public BlockPos pollNextBlock() {
        // Polling removes the block without recording it as placed. Progress counts only
        // markBlockPlaced calls, and a later markBlockPlaced for this block finds nothing to
        // remove.
        return blocksToPlace.poll();
    }

    /**
     * Check if currently building
     */
    public boolean isBuilding() {
        // With a project set, exactly one of isBuilding and isComplete holds. With none, both are
        // false.
        return projectName != null && !blocksToPlace.isEmpty();
    }

    /**
     * Check if project is complete
     */
    public boolean isComplete() {
        return projectName != null && blocksToPlace.isEmpty();
    }

    /**
     * Get completion progress (0.0 to 1.0)
     */
    public double getProgress() {
        // Guards the division when there is no project or the block list was empty.
        if (totalBlocks == 0) return 0.0;
        return (double) placedBlocks.size() / (double) totalBlocks;
    }

    /**
     * Get number of blocks placed
     */
    public int getPlacedCount() {
        return placedBlocks.size();
    }

    /**
     * Get total number of blocks in project
     */
    public int getTotalBlocks() {
        return totalBlocks;
    }

    /**
     * Get number of blocks remaining
     */
    public int getRemainingBlocks() {
        return blocksToPlace.size();
    }

    /**
     * Get project name
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * Get structure type
     */
    public String getStructureType() {
        return structureType;
    }

    /**
     * Get time elapsed since start
     */
    public long getElapsedTime() {
        if (startTime == 0) return 0;
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Get human-readable progress string
     */
    public String getProgressString() {
        // The cast truncates: 2 of 3 gives 66%, and 12 of 25 gives 48%.
        int percent = (int)(getProgress() * 100);
        return String.format("%d/%d blocks (%d%%)",
            placedBlocks.size(), totalBlocks, percent);
    }

    /**
     * Get human-readable project description
     */
    public String getProjectDescription() {
        if (projectName == null) {
            return "No active building project";
        }

        // Checked after the null test, so a project started with no blocks reads as completed with
        // 0 blocks.
        if (isComplete()) {
            return String.format("Completed %s: %d blocks", projectName, totalBlocks);
        }

        return String.format("Building %s: %s", projectName, getProgressString());
    }

    /**
     * Clear the current project
     */
    public void clear() {
        this.projectName = null;
        this.structureType = null;
        this.blocksToPlace.clear();
        this.placedBlocks.clear();
        this.totalBlocks = 0;
        this.startTime = 0;
    }

    /**
     * Get all placed blocks (for context)
     */
    public List<BlockPos> getPlacedBlocks() {
        return new ArrayList<>(placedBlocks);
    }

    /**
     * Get remaining blocks (for context)
     */
    public List<BlockPos> getRemainingBlocksList() {
        return new ArrayList<>(blocksToPlace);
    }

    /**
     * Check if a position is part of the current project
     */
    public boolean isPartOfProject(BlockPos pos) {
        // Linear scans of both collections.
        return blocksToPlace.contains(pos) || placedBlocks.contains(pos);
    }
}
