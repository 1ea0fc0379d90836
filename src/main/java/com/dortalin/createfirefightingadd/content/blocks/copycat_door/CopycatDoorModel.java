/*
 * Baked copycat door model. The material's quads are cropped to each door part from
 * DoorGeometry.parts at a given progress, moved into place, and then run through that part's
 * matrix, with normals rewritten and winding repaired. Chunk meshing goes through getCroppedQuads
 * at progress 0 or 1 taken from OPEN. CopycatDoorRenderer calls quads directly with interpolated
 * progress to animate. Render types come from the material's model, so translucent or cutout
 * materials keep their layer.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.copycat.CopycatModel;
import com.simibubi.create.foundation.model.BakedModelHelper;
import com.simibubi.create.foundation.model.BakedQuadHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

public class CopycatDoorModel extends CopycatModel {
	/** Wraps one door-state model. */
	public CopycatDoorModel(BakedModel original) {
		super(original);
	}

	/** Uses the material's render types. */
	@Override
	public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
		BlockState material = getMaterial(data);
		return getModelOf(material).getRenderTypes(material, random, ModelData.EMPTY);
	}

	/** Builds the quads for the door's resting open or closed pose. */
	@Override
	protected List<BakedQuad> getCroppedQuads(BlockState state, Direction side, RandomSource random, BlockState material, ModelData data, RenderType type) {
		return quads(state, side, random, material, data, type, state.getValue(CopycatDoorBlock.OPEN) ? 1F : 0F);
	}

	/** Crops the material quads to each door part and transforms them into place. */
	public List<BakedQuad> quads(BlockState state, Direction side, RandomSource random, BlockState material, ModelData data, RenderType type, float progress) {
		// With no material applied, the door's own quads are kept and only filtered by X per part,
		// instead of cropping the material.
		boolean base = material.is(AllBlocks.COPYCAT_BASE.get());
		BakedModel source = base ? originalModel : getModelOf(material);
		List<BakedQuad> input = source.getQuads(base ? state : material, side, random, data, type);
		List<BakedQuad> result = new ArrayList<>();
		for (DoorGeometry.Part part : DoorGeometry.parts(state, progress))
			for (BakedQuad quad : input) {
				AABB box = part.bounds();
				Vec3 move = Vec3.ZERO;
				if (base) {
					double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
					for (int vertex = 0; vertex < 4; vertex++) {
						double x = BakedQuadHelper.getXYZ(quad.getVertices(), vertex).x;
						minX = Math.min(minX, x);
						maxX = Math.max(maxX, x);
					}
					// A quad is dropped when it lies entirely left or right of the part. The
					// tolerance means a quad that only touches the part's edge is dropped, while a
					// zero-width quad exactly on the edge is kept.
					if (maxX < box.minX + 1.0E-6 && minX < box.minX || minX > box.maxX - 1.0E-6 && maxX > box.maxX)
						continue;
				} else {
					// SOUTH faces come from the material's back slab, z 0.8125 to 1, and are
					// shifted by -0.8125 so they sit at z 0 to 0.1875.
					if (quad.getDirection() == Direction.SOUTH) {
						box = new AABB(box.minX, 0, 0.8125, box.maxX, 1, 1);
						move = new Vec3(0, 0, -0.8125);
					} else if (quad.getDirection() == Direction.EAST) {
						// Example: for a part spanning x 0 to 0.5, width is 0.5, so the crop is x
						// 0.5 to 1 and the move is -0.5, placing the east face at x 0.5.
						double width = box.getXsize();
						move = new Vec3(box.maxX - 1, 0, 0);
						box = new AABB(1 - width, 0, 0, 1, 1, DoorGeometry.THICKNESS);
					} else if (quad.getDirection() == Direction.WEST) {
						// The west face is cropped from x 0 to the part's width and moved to the
						// part's minX. For a part spanning 0.5 to 1, the face lands at x 0.5.
						move = new Vec3(box.minX, 0, 0);
						box = new AABB(0, 0, 0, box.getXsize(), 1, DoorGeometry.THICKNESS);
					}
				}
				// Faces in other directions reach this point with the unchanged part box and no
				// move.
				int[] vertices = BakedModelHelper.cropAndMove(quad.getVertices(), quad.getSprite(), box, move);
				for (int vertex = 0; vertex < 4; vertex++) {
					Vec3 p = BakedQuadHelper.getXYZ(vertices, vertex);
					BakedQuadHelper.setXYZ(vertices, vertex, DoorGeometry.point(part.transform(), p.x, p.y, p.z));
				}
				// The face normal goes through the same matrix and is renormalised, so scaled
				// parts still shade correctly.
				Vector3f normal = part.transform().transformDirection(new Vector3f(quad.getDirection().getStepX(), quad.getDirection().getStepY(), quad.getDirection().getStepZ())).normalize();
				int stride = vertices.length / 4;
				// Pack the transformed normal into the vertex normal element.
				int packedNormal = ((byte)(normal.x * 127F) & 0xFF) | (((byte)(normal.y * 127F) & 0xFF) << 8) | (((byte)(normal.z * 127F) & 0xFF) << 16);
				for (int vertex = 0; vertex < 4; vertex++) vertices[vertex * stride + 7] = packedNormal;
				// A mirroring transform flips the winding, so swap two vertices back.
				if (part.transform().determinant() < 0)
					for (int i = 0; i < stride; i++) {
						int temp = vertices[stride + i];
						vertices[stride + i] = vertices[3 * stride + i];
						vertices[3 * stride + i] = temp;
					}
				// The face direction is recomputed from the transformed normal, so culling and
				// shading follow the rotated part.
				result.add(new BakedQuad(vertices, quad.getTintIndex(), Direction.getNearest(normal.x, normal.y, normal.z), quad.getSprite(), quad.isShade()));
			}
		return result;
	}
}
