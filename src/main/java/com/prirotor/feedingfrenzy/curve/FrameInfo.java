package com.prirotor.feedingfrenzy.curve;

/**
 * Only index is set by the constructor; other fields keep their defaults.
 */
public class FrameInfo {

  public String background;
  public int[] fishIds;
  public int maxSize;
  public int index;

  public FrameInfo(int index) {
    this.index = index;
  }
}
