package com.prirotor.feedingfrenzy.curve;

/**
 * Plain field holder; names starts null and the numbers start at zero.
 */
public class Record {
  public int flags;
  public int index;
  public float weight;
  public int count;
  public String[] names;
}
