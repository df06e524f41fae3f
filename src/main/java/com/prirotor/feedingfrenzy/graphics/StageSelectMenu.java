/*
 * Stage picker drawn as a grid of numbered buttons over a background panel. populate builds the
 * buttons. onSizeChanged fits the panel into the view at 87.5 percent while keeping its aspect
 * ratio, and lays the buttons out five per row inside it. draw paints the panel and buttons, and
 * onTouch turns a short tap on an unlocked button into a StageListener callback. Only buttons that
 * exist when onSizeChanged runs get bounds, so populate must come first.
 */
package com.prirotor.feedingfrenzy.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.prirotor.feedingfrenzy.R;
import com.prirotor.feedingfrenzy.util.ImageUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class StageSelectMenu extends LayerStack {

  private Context context;
  private StageListener listener;
  private ArrayList buttons;
  private Paint textPaint;
  private Bitmap background;
  private Rect backgroundDest;
  private Rect backgroundSrc;
  /**
   * Where the current press began; compared with the release point to tell a tap from a drag.
   */
  private Point downPoint;

  private Position smallButtonStyle;
  private ArrayList levelButtonStyles;
  /**
   * Button under the press start, or null; a release fires only if it lands on this same button.
   */
  private NumberedButton pressedButton;
  private Rect hitRect;

  public StageSelectMenu(Context context) {
    this.context = context;
    initResources();
    setPageCount(1);
  }

  private void layoutButtons(int x, int y, int width, int height) {
    int leftright_space = 20;
    int topbottom_space = 50;

      // With an 840x630 panel at (220, 45), cells are 160x106. Each button takes the middle half
      // of its cell, so button 0 spans 280 to 360 across and 121 to 174 down.
      int button_width = (width - (leftright_space + leftright_space)) / 5;
      int button_height = (height - (topbottom_space + topbottom_space)) / 5;
      int size = buttons.size();

      for (int i = 0; i < size; i++) {
        NumberedButton button = (NumberedButton) buttons.get(i);
        int col = i % 5;
        int row = i / 5;
        // A quarter-cell offset plus a half-cell size centers the button in its cell.
        int cell_x = button_width * col + (x + leftright_space) + button_width / 4;
        int cell_y = button_height * row + (y + topbottom_space) + button_height / 4;
        button.bounds.set(cell_x, cell_y, cell_x + button_width / 2, cell_y + button_height / 2);
      }
  }

  private NumberedButton findButton(int x, int y) {
    Iterator iterator = buttons.iterator();
    NumberedButton retval;

    do {
      if (!iterator.hasNext()) {
        return null;
      }

      retval = (NumberedButton) iterator.next();
      hitRect.set(retval.bounds);
      // Hit testing uses a copy of the bounds passed through ImageUtil.scaleRect with 1.3, so the
      // stored bounds are untouched; the first match in list order wins.
      ImageUtil.scaleRect(hitRect, 1.3F);
    } while (!hitRect.contains(x, y));

    return retval;
  }

  private Bitmap loadBitmap(int resId) {
    return BitmapFactory.decodeResource(context.getResources(), resId);
  }

  private void initResources() {

    buttons = new ArrayList();

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(24.0F);

    background = loadBitmap(R.drawable.stage_container_background);

    backgroundDest = new Rect();
    backgroundSrc = new Rect();
    hitRect = new Rect();
    downPoint = new Point();

    smallButtonStyle = new Position(this, R.drawable.stage_small_locked, R.drawable.stage_small);
    levelButtonStyles = new ArrayList();
    levelButtonStyles.add(new Position(this, R.drawable.l1_locked, R.drawable.l1));
    levelButtonStyles.add(new Position(this, R.drawable.l2_locked, R.drawable.l2));
    levelButtonStyles.add(new Position(this, R.drawable.l3_locked, R.drawable.l3));
    levelButtonStyles.add(new Position(this, R.drawable.l4_locked, R.drawable.l4));
    levelButtonStyles.add(new Position(this, R.drawable.l5_locked, R.drawable.l5));
  }

  public void populate(int numButtons, int unlockedCount) {
    buttons.clear();
    for (int i = 0; i < numButtons; i++) {
      int level = i / 5;
      int column = i % 5;
      Position config = null;
      // Every fifth button (column 4) uses the level style for its row, so with five level styles
      // at most 25 buttons can be populated.
      if (column == 4) {
        config = (Position) levelButtonStyles.get(level);
      }
      if (config == null) {
        config = smallButtonStyle;
      }

      Bitmap imageLocked = loadBitmap(config.column);
      Bitmap imageUnlocked = loadBitmap(config.row);
      NumberedButton button = new NumberedButton();
      button.index = i;
      // selected marks an unlocked button: with unlockedCount 3, buttons 0 to 2 are unlocked.
      button.selected = i < unlockedCount;
      button.setImages(imageLocked, imageUnlocked);
      buttons.add(button);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    // backgroundSrc and backgroundDest stay empty until onSizeChanged, so the panel only appears
    // after it has run.
    canvas.drawBitmap(background, backgroundSrc, backgroundDest, textPaint);
    Iterator iterator = buttons.iterator();

    do {
      if (!iterator.hasNext()) {
        return;
      }

      NumberedButton button = (NumberedButton) iterator.next();
      int color = Color.WHITE;

      // Unlocked buttons get a black text paint, locked ones white.
      if (button.selected) {
        color = Color.BLACK;
      }

      textPaint.setColor(color);
      button.draw(canvas, textPaint);
    } while (true);
  }

  public void setListener(StageListener listener) {
    this.listener = listener;
  }

  public boolean onTouch(int action, int x, int y) {
    // action 1 starts a press, action 3 ends it
    if (action == 1) {
      downPoint.set(x, y);
      pressedButton = findButton(x, y);
      // Locked buttons are remembered but never shown pressed, and never fire the listener.
      if (pressedButton != null && pressedButton.selected) {
        pressedButton.setPressed(true);
      }
    }
    else if (action == 3) {
      float dx = downPoint.x - x;
      float dy = downPoint.y - y;
      double distance = Math.sqrt(dx * dx + dy * dy);

      // A release more than 40 px from the press start counts as a drag and only clears the
      // pressed state.
      if (distance > 40.0) {
        if (pressedButton != null && pressedButton.selected) {
          pressedButton.setPressed(false);
        }
      }
      else {
        NumberedButton button = findButton(x, y);
        if (pressedButton != null) {
          // The listener fires only when press and release hit the same unlocked button.
          if (pressedButton == button && pressedButton.selected && listener != null) {
            listener.onStageSelected(button.index);
          }
          pressedButton.setPressed(false);
        }
      }
    }

    // Every action is reported as consumed, including actions other than 1 and 3.
    return true;
  }

  public void onSizeChanged(int width, int height) {
    int background_w = background.getWidth();
    int background_h = background.getHeight();
    float background_ratio = (float) background_w / background_h;
    backgroundSrc.set(0, 0, background_w, background_h);

    int container_dest_w = (int) (0.875f * width);
    int container_dest_h = (int) (0.875f * height);

    //compute destination size to maintain the aspect ratio.
    if (background_h * width > background_w * height) {
      container_dest_w = (int) (container_dest_h * background_ratio);
    }
    else {
      container_dest_h = (int) (container_dest_w / background_ratio);
    }

    int left = (width - container_dest_w) / 2;
    int top = (height - container_dest_h) / 2;
    backgroundDest.set(left, top, left + container_dest_w, top + container_dest_h);
    layoutButtons(left, top, container_dest_w, container_dest_h);
  }

  public void setUnlockedCount(int unlockedCount) {
    int size = buttons.size();
    // Refreshes only the unlocked flags; images loaded by populate stay as they are.
    for (int i = 0; i < size; i++) {
      ((NumberedButton) buttons.get(i)).selected = i < unlockedCount;
    }
  }
}
