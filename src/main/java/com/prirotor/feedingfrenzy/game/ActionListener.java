/*
 * Reports to a listener that a layer stack's action has finished.
 */
package com.prirotor.feedingfrenzy.game;

import com.prirotor.feedingfrenzy.graphics.LayerStack;

public interface ActionListener {
	public void onActionFinished(LayerStack stack);
}
