/*
 * Ordered collection of Layers that passes update, draw and hit lookups to each layer in the order
 * added, so later layers paint over earlier ones. selected, enabled and pageCount are only stored
 * here for callers.
 */
package com.prirotor.feedingfrenzy.graphics;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Iterator;

public class LayerStack {
  private ArrayList layers;
  private int selected;

  private boolean enabled;
  private int pageCount;

  public LayerStack() {
    selected = 0;
    pageCount = 0;
    enabled = true;
    layers = new ArrayList();
  }

  public int getSelected() {
    return selected;
  }

  /**
   * Returns the first non-negative target from the layers in add order. When every layer declines,
   * it returns 0, which callers can't tell apart from a target of 0.
   */
  public int dispatchHit(Fish fish, int targetFlag) {
    for (Iterator iterator = layers.iterator();iterator.hasNext();) {
      Layer layer = (Layer) iterator.next();
      int target = layer.findTarget(fish, targetFlag);
      if (target >= 0) {
        return target;
      }
    }
    return 0;
  }

  public void setSelected(int page) {
    selected = page;
  }

  public void update(long tick) {
    for (Iterator iterator = layers.iterator(); iterator.hasNext(); ) {
      Layer layer = (Layer) iterator.next();
      layer.update(tick);
    }
  }

  public void draw(Canvas canvas) {
    for (Iterator iterator = layers.iterator();iterator.hasNext();) {
      Layer layer = (Layer) iterator.next();
      layer.draw(canvas);
    }
  }

  public void setEnabled(boolean flag) {
    enabled = flag;
  }

  public void addLayer(Layer layer) {
    layers.add(layer);
  }

  public int getPageCount() {
    return pageCount;
  }

  public void setPageCount(int i) {
    pageCount = i;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
