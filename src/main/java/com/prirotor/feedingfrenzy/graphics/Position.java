package com.prirotor.feedingfrenzy.graphics;

/**
 * The position class used by {@code StageSelectMenu}.
 */
class Position {
	int column;
	int row;
	final StageSelectMenu owner;
	
	/**
	 * The owner is fixed for the object's lifetime, while column and row stay mutable.
	 */
	Position(StageSelectMenu owner, int column, int row) {
		this.owner = owner;
		this.column = column;
		this.row = row;
	}
}
