/*
 * Callback that receives the index of the stage button the user picked.
 */
package com.prirotor.feedingfrenzy.graphics;

public abstract interface StageListener {
  void onStageSelected(int stage);
}
