// Stand-in for Minecraft's ClientLevel (the host): the client's copy of the level it is connected to, kept up to date
// from the server's block updates.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel source;

    public ClientLevel(ServerLevel source) {
        super(source.dimension(), true);
        this.source = source;
        copyBlocks(source);
        gameTime = source.getGameTime();
        source.setWatcher(this);
    }

    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {}

    /** A block update from the server: the state, and the block entity's update tag (null without one). */
    public void receiveBlockUpdate(BlockPos pos, BlockState state, CompoundTag blockEntityTag) {
        setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null && blockEntityTag != null) blockEntity.handleUpdateTag(blockEntityTag, registryAccess());
    }

    @Override public void tick() {
        // Game time is copied from the server level every tick, where Minecraft's client level
        // advances its own clock and corrects it from the server's time packets.
        gameTime = source.getGameTime();
        tickBlockEntities();
    }

    public void disconnect() { source.setWatcher(null); }

    /** The server level this copy mirrors. */
    public ServerLevel source() { return source; }
}
