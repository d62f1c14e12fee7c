import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import org.junit.Test;

public class MouseFadeTest {

  /** Counts the registry's live slots, so a turtle registered twice counts twice. */
  static int liveTurtles() {
    int live = 0;
    for (int i = 0; i < Turtle.numTurtles; i++)
      if (Turtle.turtles[i] != null && Turtle.turtles[i].alive)
        live++;
    return live;
  }

  @Test
  public void linerWalksDrawsAndAPressSpawnsAnother() {
    mmj22_1006_mouse_fade sketch = new mmj22_1006_mouse_fade();
    sketch.init();
    // Five steps of under 20 pixels keep the walker inside the 700x250 window.
    for (int i = 0; i < 5; i++)
      sketch.nextFrame();

    assertEquals(1, liveTurtles());
    Turtle liner = Turtle.turtles[0];
    float x = liner.matrix[3], y = liner.matrix[7];
    // The walker must have left the window centre of 350, 125.
    assertTrue(x != 350 || y != 125);
    // The corner keeps the background, while the walker's spot has been drawn on.
    assertEquals(0xff080808, sketch.get(0, 0));
    assertNotEquals(0xff080808, sketch.get((int) x, (int) y));

    // The sketch's handler spawns at once, without waiting for a frame.
    sketch.mousePressed(new MouseEvent(sketch, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
    assertEquals(2, liveTurtles());
  }
}
