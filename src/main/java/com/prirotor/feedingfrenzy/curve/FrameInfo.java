package com.prirotor.feedingfrenzy.curve;

/**
 * Only id is set by the constructor; other fields keep their defaults.
 */
public class FrameInfo {

  public String name;
  public int[] frameIndices;
  public int frameCount;
  public int id;

  public FrameInfo(int i) {
    id = i;
  }
}
