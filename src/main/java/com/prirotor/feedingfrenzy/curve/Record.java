/*
 * Plain data holder: public fields only, all left at Java defaults.
 */
package com.prirotor.feedingfrenzy.curve;

public class Record {
  public int frameDuration;
  public int index;
  public float velocity;
  public int powerLevel;
  public String[] names;
}
