/*
 * Describes one detected structure as an immutable value: its bounding box, center, door, bed,
 * workstation and storage positions, roof, floor and enclosure flags, and a volume supplied by the
 * caller. Instances come only from Builder.build(), which requires bounds and center and copies
 * the builder's lists, so later builder calls never change a built house. The derived checks all
 * read stored values: contains() tests a position against the box, isLivable() checks which
 * features are present, and getQualityScore() turns flags, feature counts and volume into one
 * integer that toString() also reports.
 */
package com.landemex.ai.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/**
 * Represents a detected house or livable structure.
 */
public class HouseStructure {
    
    /**
     * The bounding box of the house.
     */
    private final AABB bounds;
    
    /**
     * The center position of the house.
     */
    private final BlockPos center;
    
    /**
     * List of door positions.
     */
    private final List<BlockPos> doors;
    
    /**
     * List of bed positions.
     */
    private final List<BlockPos> beds;
    
    /**
     * List of workstation positions (crafting tables, furnaces, etc.).
     */
    private final List<BlockPos> workstations;
    
    /**
     * List of storage positions (chests).
     */
    private final List<BlockPos> storage;
    
    /**
     * Whether the house has a roof.
     */
    private final boolean hasRoof;
    
    /**
     * Whether the house has a floor.
     */
    private final boolean hasFloor;
    
    /**
     * Whether the house is fully enclosed (walls).
     */
    private final boolean isFullyEnclosed;
    
    /**
     * Estimated volume of the house.
     */
    private final double volume;
    
    /**
     * Timestamp when this house was detected.
     */
    private final long detectedTime;
    
    /**
     * Copies each list so the house is detached from the builder, which may keep receiving add
     * calls and be built again. detectedTime is the wall-clock time in milliseconds at this
     * moment, so two builds from one builder get their own times.
     */
    private HouseStructure(Builder builder) {
        this.bounds = builder.bounds;
        this.center = builder.center;
        this.doors = new ArrayList<>(builder.doors);
        this.beds = new ArrayList<>(builder.beds);
        this.workstations = new ArrayList<>(builder.workstations);
        this.storage = new ArrayList<>(builder.storage);
        this.hasRoof = builder.hasRoof;
        this.hasFloor = builder.hasFloor;
        this.isFullyEnclosed = builder.isFullyEnclosed;
        this.volume = builder.volume;
        this.detectedTime = System.currentTimeMillis();
    }
    
    public AABB getBounds() {
        return bounds;
    }
    
    public BlockPos getCenter() {
        return center;
    }
    
    /**
     * Returns a fresh copy on each call, so callers may change the result without affecting the
     * house; this and the other list getters allocate a new list every time.
     */
    public List<BlockPos> getDoors() {
        return new ArrayList<>(doors);
    }
    
    public List<BlockPos> getBeds() {
        return new ArrayList<>(beds);
    }
    
    public List<BlockPos> getWorkstations() {
        return new ArrayList<>(workstations);
    }
    
    public List<BlockPos> getStorage() {
        return new ArrayList<>(storage);
    }
    
    public boolean hasRoof() {
        return hasRoof;
    }
    
    public boolean hasFloor() {
        return hasFloor;
    }
    
    public boolean isFullyEnclosed() {
        return isFullyEnclosed;
    }
    
    public double getVolume() {
        return volume;
    }
    
    public long getDetectedTime() {
        return detectedTime;
    }
    
    /**
     * Checks if this house contains a specific position.
     */
    public boolean contains(BlockPos pos) {
        // AABB.contains is inclusive at the minimum and exclusive at the maximum, and a block's
        // integer coordinates are its minimum corner. So a box spanning x from 0 to 5 contains
        // blocks 0 through 4 but not block 5.
        return bounds.contains(pos.getX(), pos.getY(), pos.getZ());
    }
    
    /**
     * Checks if this house is livable (has beds and a workstation or storage).
     */
    public boolean isLivable() {
        // Doors and roof are not required. For example, one bed plus one chest is livable, while
        // three beds with no workstation or storage is not.
        return !beds.isEmpty() && (!workstations.isEmpty() || !storage.isEmpty());
    }
    
    /**
     * Gets a score representing how "good" this house is.
     * Higher score = better house.
     */
    public int getQualityScore() {
        // Example: roof, floor and enclosure give 30. Two beds add 20, one door adds 3, and one
        // workstation plus one chest add 10, for 63. A volume of 6000 then subtracts 20, leaving
        // 43. The penalties use strict greater-than, so a volume of exactly 5000 costs nothing and
        // exactly 10000 costs 20. A featureless house above 10000 scores -50.
        int score = 0;
        
        if (hasRoof) score += 10;
        if (hasFloor) score += 5;
        if (isFullyEnclosed) score += 15;
        
        // Points for features
        score += beds.size() * 10;
        score += doors.size() * 3;
        score += workstations.size() * 5;
        score += storage.size() * 5;
        
        // Penalty for too large
        if (volume > 10000) score -= 50;
        else if (volume > 5000) score -= 20;
        
        return score;
    }
    
    @Override
    public String toString() {
        // Recomputes isLivable() and getQualityScore() on every call instead of caching them.
        return String.format("House[center=%s, doors=%d, beds=%d, workstations=%d, storage=%d, enclosed=%b, livable=%b, score=%d]",
                center, doors.size(), beds.size(), workstations.size(), storage.size(), 
                isFullyEnclosed, isLivable(), getQualityScore());
    }
    
    /**
     * Builder for HouseStructure.
     */
    public static class Builder {
        private AABB bounds;
        private BlockPos center;
        /**
         * The builder lists accept duplicates: adding the same bed twice gives two entries, and
         * both count in getQualityScore().
         */
        private final List<BlockPos> doors = new ArrayList<>();
        private final List<BlockPos> beds = new ArrayList<>();
        private final List<BlockPos> workstations = new ArrayList<>();
        private final List<BlockPos> storage = new ArrayList<>();
        /**
         * Unset flags default to false and volume to 0, so a house built with only bounds and
         * center scores 0.
         */
        private boolean hasRoof = false;
        private boolean hasFloor = false;
        private boolean isFullyEnclosed = false;
        private double volume = 0;
        
        public Builder bounds(AABB bounds) {
            this.bounds = bounds;
            return this;
        }
        
        public Builder center(BlockPos center) {
            this.center = center;
            return this;
        }
        
        public Builder addDoor(BlockPos door) {
            this.doors.add(door);
            return this;
        }
        
        public Builder addBed(BlockPos bed) {
            this.beds.add(bed);
            return this;
        }
        
        public Builder addWorkstation(BlockPos workstation) {
            this.workstations.add(workstation);
            return this;
        }
        
        public Builder addStorage(BlockPos storage) {
            this.storage.add(storage);
            return this;
        }
        
        public Builder hasRoof(boolean hasRoof) {
            this.hasRoof = hasRoof;
            return this;
        }
        
        public Builder hasFloor(boolean hasFloor) {
            this.hasFloor = hasFloor;
            return this;
        }
        
        public Builder isFullyEnclosed(boolean isFullyEnclosed) {
            this.isFullyEnclosed = isFullyEnclosed;
            return this;
        }
        
        public Builder volume(double volume) {
            this.volume = volume;
            return this;
        }
        
        public HouseStructure build() {
            // Only bounds and center are required; build() throws IllegalStateException before
            // constructing anything if either is missing.
            if (bounds == null) {
                throw new IllegalStateException("Bounds must be set");
            }
            if (center == null) {
                throw new IllegalStateException("Center must be set");
            }
            return new HouseStructure(this);
        }
    }
}
