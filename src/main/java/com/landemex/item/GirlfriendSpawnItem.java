package com.landemex.item;

import com.landemex.entity.GirlfriendEntity;
import com.landemex.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Item that spawns a girlfriend when used on a block.
 * The girlfriend appears on the clicked face of the block, belongs to the
 * player who used the item, and one item is used up.
 */
public class GirlfriendSpawnItem extends Item {
    private static final Logger LOGGER = LoggerFactory.getLogger(GirlfriendSpawnItem.class);

    public GirlfriendSpawnItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // A girlfriend needs an owner, so only players can spawn one
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.FAIL;
        }

        GirlfriendEntity girlfriend = ModEntities.GIRLFRIEND.get().create(level);
        if (girlfriend == null) {
            return InteractionResult.FAIL;
        }

        // Stand on the clicked face, turned towards the player
        BlockPos spawnPos = context.getClickedPos().relative(context.getClickedFace());
        girlfriend.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                player.getYRot() + 180.0F, 0.0F);
        girlfriend.setOwner(player.getUUID());
        level.addFreshEntity(girlfriend);

        context.getItemInHand().shrink(1);

        LOGGER.info("{} spawned a girlfriend at {}", player.getName().getString(), spawnPos);
        return InteractionResult.CONSUME;
    }
}
