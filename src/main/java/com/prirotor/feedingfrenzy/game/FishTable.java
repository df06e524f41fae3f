/*
 * Builds a fixed table of fish records keyed by integer id. Ids 0 to 16 describe opponent fish,
 * each with a power level, a speed and a left and right sprite, and ids -1 to -3 describe the
 * player's three frame sets. The constructor fills the table once through addFishType. Callers
 * then read records back by id with getFishType, using getMinId and getMaxId as the bounds of the
 * registered ids.
 */
package com.prirotor.feedingfrenzy.game;

import android.util.SparseArray;

import com.prirotor.feedingfrenzy.curve.Record;

public class FishTable {
	/**
	 * Raw SparseArray mapping id to Record, hence the cast in getFishType.
	 */
	private SparseArray fishTypes;
	public FishTable() {
		fishTypes = new SparseArray();
		// Opponent entries come in groups by the level in the file name, and each group starts at
		// a higher power level than the one before: ids 0 to 3 have power 1 to 4, ids 4 to 7 have
		// 3 to 6, ids 8 to 10 have 6 to 8.
		addFishType(0, 1, 100, new String[] {
				"fish_npc_level0_power0_left.png",
				"fish_npc_level0_power0_right.png",
				});
		addFishType(1, 2, 130, new String[] {
				"fish_npc_level0_power1_left.png",
				"fish_npc_level0_power1_right.png",
				});
		addFishType(2, 3, 150, new String[] {
				"fish_npc_level0_power2_left.png",
				"fish_npc_level0_power2_right.png",
				});
		addFishType(3, 4, 170, new String[] {
				"fish_npc_level0_power3_left.png",
				"fish_npc_level0_power3_right.png",
				});
		addFishType(4, 3, 120, new String[] {
				"fish_npc_level1_power0_left.png",
				"fish_npc_level1_power0_right.png",
				});
		addFishType(5, 4, 140, new String[] {
				"fish_npc_level1_power1_left.png",
				"fish_npc_level1_power1_right.png",
				});
		addFishType(6, 5, 170, new String[] {
				"fish_npc_level1_power2_left.png",
				"fish_npc_level1_power2_right.png",
				});
		addFishType(7, 6, 200, new String[] {
				"fish_npc_level1_power3_left.png",
				"fish_npc_level1_power3_right.png",
				});
		addFishType(8, 6, 140, new String[] {
				"fish_npc_level2_power0_left.png",
				"fish_npc_level2_power0_right.png",
				});
		addFishType(9, 7, 180, new String[] {
				"fish_npc_level2_power1_left.png",
				"fish_npc_level2_power1_right.png",
				});
		addFishType(10, 8, 220, new String[] {
				"fish_npc_level2_power2_left.png",
				"fish_npc_level2_power2_right.png",
				});
		addFishType(11, 8, 180, new String[] {
				"fish_npc_level3_power0_left.png",
				"fish_npc_level3_power0_right.png",
				});
		addFishType(12, 9, 200, new String[] {
				"fish_npc_level3_power1_left.png",
				"fish_npc_level3_power1_right.png",
				});
		addFishType(13, 10, 250, new String[] {
				"fish_npc_level3_power2_left.png",
				"fish_npc_level3_power2_right.png",
				});
		addFishType(14, 10, 270, new String[] {
				"fish_npc_level4_power0_left.png",
				"fish_npc_level4_power0_right.png",
				});
		addFishType(15, 11, 300, new String[] {
				"fish_npc_level4_power1_left.png",
				"fish_npc_level4_power1_right.png",
				});
		addFishType(16, 12, 290, new String[] {
				"fish_npc_level4_power2_left.png",
				"fish_npc_level4_power2_right.png",
				});
		// Player entries all use power level 0 and speed 200, which gives a frame duration of 100.
		addFishType(-1, 0, 200, new String[] {
				"fish_player_level0_power0_left.png",
				"fish_player_level0_power0_byte.png",
				"fish_player_level0_power0_right.png",
				});
		addFishType(-2, 0, 200, new String[] {
				"fish_player_level0_power1_left.png",
				"fish_player_level0_power1_byte.png",
				"fish_player_level0_power1_right.png",
				});
		addFishType(-3, 0, 200, new String[] {
				"fish_player_level0_power2_left.png",
				"fish_player_level0_power2_byte.png",
				"fish_player_level0_power2_right.png",
				});
	}
	
	/**
	 * velocity is the sprite's horizontal speed in px/s; half of it is its vertical speed and its
	 * frame duration, e.g. velocity 170 gives 85. SparseArray.put overwrites, so with a duplicate
	 * id the last entry wins. Player entries list three names, opponents two.
	 */
	private void addFishType(int index, int powerLevel, float velocity,
			String[] bitmapNames) {
		Record type = new Record();
		type.index = index;
		type.powerLevel = powerLevel;
		type.velocity = velocity;
		type.names = bitmapNames;
		type.frameDuration = (int) (velocity/2);
		fishTypes.put(index, type);
	}

	/**
	 * Lowest registered id, the last player entry; it must match the constructor.
	 */
	public int getMinId() {
		return -3;
	}
	
	/**
	 * Returns null for an id the constructor did not register, e.g. 17 or -4.
	 */
	public Record getFishType(int id) {
		return (Record) fishTypes.get(id);
	}
	
	/**
	 * Highest registered id, the last opponent entry; it must match the constructor.
	 */
	public int getMaxId() {
		return 16;
	}

}
