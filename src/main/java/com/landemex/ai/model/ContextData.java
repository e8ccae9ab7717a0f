/*
 * Holds one snapshot of game state gathered for a decision: time and environment, the self fields
 * for the acting entity, a player's state, scanned blocks, entities and houses, chat, action
 * feedback, combat and building progress. It is a plain mutable holder. Each setter stores its
 * value and each getter returns it, with no validation, conversion or checks across fields. The
 * collection fields start as empty ArrayList or HashMap instances, so a fresh object never yields
 * null for them until a setter is given null. The three nested types BlockInfo, EntityInfo and
 * ChatMessage are small immutable records for single scan and chat entries.
 */
package com.landemex.ai.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Complete context data collected from the game world.
 */
public class ContextData {
    
    // Time & Environment
    private String timeOfDay;
    /**
     * Kept as a raw long next to the timeOfDay label. The two are set separately and nothing here
     * keeps them consistent.
     */
    private long minecraftTime;
    private String weather;
    private String dimension;
    private String biome;
    
    // Self State
    private BlockPos selfPosition;
    private float selfHealth;
    /**
     * Starts as an empty list, so callers can append stacks straight through getInventory()
     * without calling the setter first.
     */
    private List<ItemStack> inventory = new ArrayList<>();
    private String currentAction;
    /**
     * A primitive double that reads 0.0 until set, so an unset limit cannot be told apart from a
     * limit of zero.
     */
    private double maxDistanceFromOwner;
    
    // Player State
    private String playerName;
    private BlockPos playerPosition;
    /**
     * Stored on its own rather than derived from selfPosition and playerPosition. Changing either
     * position does not update it, so whoever fills this object must set all three together.
     */
    private double distanceToPlayer;
    private float playerHealth;
    /**
     * Like the other primitive player fields, this reads 0 until its setter is called.
     */
    private int playerFood;
    private int playerXpLevel;
    private List<MobEffectInstance> playerEffects = new ArrayList<>();
    /**
     * Keyed by caller-chosen strings. Putting an existing key replaces the earlier stack, and
     * HashMap gives no iteration order.
     */
    private Map<String, ItemStack> playerEquipment = new HashMap<>();
    private String playerLookingAt;
    /**
     * Exposed through isPlayerSleeping() and setPlayerSleeping(), whose names do not match the
     * field name.
     */
    private boolean playerIsSleeping;
    
    // Environment
    private Map<Block, List<BlockInfo>> nearbyBlocks = new HashMap<>();
    private List<EntityInfo> nearbyEntities = new ArrayList<>();
    /**
     * Has no default, unlike the list fields, so it stays null until a house is set and readers
     * must check for null.
     */
    private HouseStructure currentHouse;
    private List<HouseStructure> nearbyHouses = new ArrayList<>();
    
    // Conversation
    private List<ChatMessage> recentMessages = new ArrayList<>();
    /**
     * Null until set; it is separate from recentMessages and is not added to that list here.
     */
    private String playerMessage;
    
    // Action Feedback
    private List<String> previousActionFeedback = new ArrayList<>();
    /**
     * Plain strings, one per queued action; this class does not parse them.
     */
    private List<String> queuedActions = new ArrayList<>();
    
    // Combat
    private String attackerName;
    private float damageTaken;
    /**
     * Independent of attackerName and damageTaken. It can be true with a null attacker or zero
     * damage if the filler sets it that way.
     */
    private boolean wasRecentlyAttacked;
    
    // Building State
    private boolean isBuilding;
    private String buildingProjectName;
    private String buildingProjectType;
    private int buildingBlocksPlaced;
    /**
     * Placed and total are set independently. A progress ratio must guard total == 0: in double
     * arithmetic 0/0 gives NaN, and in int arithmetic it throws ArithmeticException.
     */
    private int buildingBlocksTotal;
    private BlockPos buildingNextBlock;
    
    // Getters and setters
    
    public String getTimeOfDay() {
        return timeOfDay;
    }
    
    public void setTimeOfDay(String timeOfDay) {
        this.timeOfDay = timeOfDay;
    }
    
    public long getMinecraftTime() {
        return minecraftTime;
    }
    
    public void setMinecraftTime(long minecraftTime) {
        this.minecraftTime = minecraftTime;
    }
    
    public String getWeather() {
        return weather;
    }
    
    public void setWeather(String weather) {
        this.weather = weather;
    }
    
    public String getDimension() {
        return dimension;
    }
    
    public void setDimension(String dimension) {
        this.dimension = dimension;
    }
    
    public String getBiome() {
        return biome;
    }
    
    public void setBiome(String biome) {
        this.biome = biome;
    }
    
    public BlockPos getSelfPosition() {
        return selfPosition;
    }
    
    public void setSelfPosition(BlockPos selfPosition) {
        this.selfPosition = selfPosition;
    }
    
    public float getSelfHealth() {
        return selfHealth;
    }
    
    public void setSelfHealth(float selfHealth) {
        this.selfHealth = selfHealth;
    }
    
    /**
     * Returns the live list, not a copy. Changes made through it are seen by every holder of this
     * ContextData.
     */
    public List<ItemStack> getInventory() {
        return inventory;
    }
    
    /**
     * Stores the given reference as is, so passing null replaces the empty default and
     * getInventory() then returns null. The same holds for every collection setter here.
     */
    public void setInventory(List<ItemStack> inventory) {
        this.inventory = inventory;
    }
    
    public String getCurrentAction() {
        return currentAction;
    }
    
    public void setCurrentAction(String currentAction) {
        this.currentAction = currentAction;
    }
    
    public double getMaxDistanceFromOwner() {
        return maxDistanceFromOwner;
    }
    
    public void setMaxDistanceFromOwner(double maxDistanceFromOwner) {
        this.maxDistanceFromOwner = maxDistanceFromOwner;
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
    
    public BlockPos getPlayerPosition() {
        return playerPosition;
    }
    
    public void setPlayerPosition(BlockPos playerPosition) {
        this.playerPosition = playerPosition;
    }
    
    public double getDistanceToPlayer() {
        return distanceToPlayer;
    }
    
    public void setDistanceToPlayer(double distanceToPlayer) {
        this.distanceToPlayer = distanceToPlayer;
    }
    
    public float getPlayerHealth() {
        return playerHealth;
    }
    
    public void setPlayerHealth(float playerHealth) {
        this.playerHealth = playerHealth;
    }
    
    public int getPlayerFood() {
        return playerFood;
    }
    
    public void setPlayerFood(int playerFood) {
        this.playerFood = playerFood;
    }
    
    public int getPlayerXpLevel() {
        return playerXpLevel;
    }
    
    public void setPlayerXpLevel(int playerXpLevel) {
        this.playerXpLevel = playerXpLevel;
    }
    
    public List<MobEffectInstance> getPlayerEffects() {
        return playerEffects;
    }
    
    public void setPlayerEffects(List<MobEffectInstance> playerEffects) {
        this.playerEffects = playerEffects;
    }
    
    public Map<String, ItemStack> getPlayerEquipment() {
        return playerEquipment;
    }
    
    public void setPlayerEquipment(Map<String, ItemStack> playerEquipment) {
        this.playerEquipment = playerEquipment;
    }
    
    public String getPlayerLookingAt() {
        return playerLookingAt;
    }
    
    public void setPlayerLookingAt(String playerLookingAt) {
        this.playerLookingAt = playerLookingAt;
    }
    
    public boolean isPlayerSleeping() {
        return playerIsSleeping;
    }
    
    public void setPlayerSleeping(boolean playerSleeping) {
        this.playerIsSleeping = playerSleeping;
    }
    
    /**
     * Returns the live map, so scanners can add entries in place.
     */
    public Map<Block, List<BlockInfo>> getNearbyBlocks() {
        return nearbyBlocks;
    }
    
    public void setNearbyBlocks(Map<Block, List<BlockInfo>> nearbyBlocks) {
        this.nearbyBlocks = nearbyBlocks;
    }
    
    public List<EntityInfo> getNearbyEntities() {
        return nearbyEntities;
    }
    
    public void setNearbyEntities(List<EntityInfo> nearbyEntities) {
        this.nearbyEntities = nearbyEntities;
    }
    
    public HouseStructure getCurrentHouse() {
        return currentHouse;
    }
    
    public void setCurrentHouse(HouseStructure currentHouse) {
        this.currentHouse = currentHouse;
    }
    
    public List<HouseStructure> getNearbyHouses() {
        return nearbyHouses;
    }
    
    public void setNearbyHouses(List<HouseStructure> nearbyHouses) {
        this.nearbyHouses = nearbyHouses;
    }
    
    public List<ChatMessage> getRecentMessages() {
        return recentMessages;
    }
    
    public void setRecentMessages(List<ChatMessage> recentMessages) {
        this.recentMessages = recentMessages;
    }
    
    public String getPlayerMessage() {
        return playerMessage;
    }
    
    public void setPlayerMessage(String playerMessage) {
        this.playerMessage = playerMessage;
    }
    
    public List<String> getPreviousActionFeedback() {
        return previousActionFeedback;
    }
    
    public void setPreviousActionFeedback(List<String> previousActionFeedback) {
        this.previousActionFeedback = previousActionFeedback;
    }
    
    public List<String> getQueuedActions() {
        return queuedActions;
    }
    
    public void setQueuedActions(List<String> queuedActions) {
        this.queuedActions = queuedActions;
    }
    
    public String getAttackerName() {
        return attackerName;
    }
    
    public void setAttackerName(String attackerName) {
        this.attackerName = attackerName;
    }
    
    public float getDamageTaken() {
        return damageTaken;
    }
    
    public void setDamageTaken(float damageTaken) {
        this.damageTaken = damageTaken;
    }
    
    /**
     * Named after the field, so callers read it as context.wasRecentlyAttacked().
     */
    public boolean wasRecentlyAttacked() {
        return wasRecentlyAttacked;
    }
    
    public void setWasRecentlyAttacked(boolean wasRecentlyAttacked) {
        this.wasRecentlyAttacked = wasRecentlyAttacked;
    }
    
    public boolean isBuilding() {
        return isBuilding;
    }
    
    /**
     * Writes the isBuilding field. The other building fields keep their values when this is set to
     * false.
     */
    public void setBuilding(boolean building) {
        isBuilding = building;
    }
    
    public String getBuildingProjectName() {
        return buildingProjectName;
    }
    
    public void setBuildingProjectName(String buildingProjectName) {
        this.buildingProjectName = buildingProjectName;
    }
    
    public String getBuildingProjectType() {
        return buildingProjectType;
    }
    
    public void setBuildingProjectType(String buildingProjectType) {
        this.buildingProjectType = buildingProjectType;
    }
    
    public int getBuildingBlocksPlaced() {
        return buildingBlocksPlaced;
    }
    
    public void setBuildingBlocksPlaced(int buildingBlocksPlaced) {
        this.buildingBlocksPlaced = buildingBlocksPlaced;
    }
    
    public int getBuildingBlocksTotal() {
        return buildingBlocksTotal;
    }
    
    public void setBuildingBlocksTotal(int buildingBlocksTotal) {
        this.buildingBlocksTotal = buildingBlocksTotal;
    }
    
    public BlockPos getBuildingNextBlock() {
        return buildingNextBlock;
    }
    
    public void setBuildingNextBlock(BlockPos buildingNextBlock) {
        this.buildingNextBlock = buildingNextBlock;
    }
    
    /**
     * Block information for scanning.
     */
    public static class BlockInfo {
        /**
         * Both fields are final and set only in the constructor, so an entry never changes after
         * creation. The distance is stored as given, not computed from the position.
         */
        private final BlockPos position;
        private final double distance;
        
        public BlockInfo(BlockPos position, double distance) {
            this.position = position;
            this.distance = distance;
        }
        
        public BlockPos getPosition() {
            return position;
        }
        
        public double getDistance() {
            return distance;
        }
    }
    
    /**
     * Entity information for scanning.
     */
    public static class EntityInfo {
        /**
         * All eight values are fixed at construction. Health and maxHealth are kept apart, so a
         * reader can form a ratio such as 10 of 20 giving 0.5. Nothing here ensures health stays
         * at or below maxHealth or that maxHealth is nonzero.
         */
        private final String type;
        private final String category;
        private final BlockPos position;
        private final double distance;
        private final String name;
        private final float health;
        private final float maxHealth;
        private final String status;
        
        /**
         * Arguments are positional, and several neighbours share a type (type and category, name
         * and status, health and maxHealth), so swapped arguments still compile.
         */
        public EntityInfo(String type, String category, BlockPos position, double distance, 
                         String name, float health, float maxHealth, String status) {
            this.type = type;
            this.category = category;
            this.position = position;
            this.distance = distance;
            this.name = name;
            this.health = health;
            this.maxHealth = maxHealth;
            this.status = status;
        }
        
        public String getType() {
            return type;
        }
        
        public String getCategory() {
            return category;
        }
        
        public BlockPos getPosition() {
            return position;
        }
        
        public double getDistance() {
            return distance;
        }
        
        public String getName() {
            return name;
        }
        
        public float getHealth() {
            return health;
        }
        
        public float getMaxHealth() {
            return maxHealth;
        }
        
        public String getStatus() {
            return status;
        }
    }
    
    /**
     * Chat message information.
     */
    public static class ChatMessage {
        /**
         * The timestamp is supplied by the caller; this class does not read a clock.
         */
        private final long timestamp;
        private final String speaker;
        private final String message;
        
        public ChatMessage(long timestamp, String speaker, String message) {
            this.timestamp = timestamp;
            this.speaker = speaker;
            this.message = message;
        }
        
        public long getTimestamp() {
            return timestamp;
        }
        
        public String getSpeaker() {
            return speaker;
        }
        
        public String getMessage() {
            return message;
        }
    }
}
