import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import org.junit.Test;

public class MouseFadeTest {

  /** Counts each live turtle once: the registry may hold one turtle in two slots. */
  static int liveTurtles() {
    Set<Turtle> live = Collections.newSetFromMap(new IdentityHashMap<Turtle, Boolean>());
    for (int i = 0; i < Turtle.numTurtles; i++)
      if (Turtle.turtles[i] != null && Turtle.turtles[i].alive)
        live.add(Turtle.turtles[i]);
    return live.size();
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
    assertTrue(x != 350 || y != 125);
    assertEquals(0xff080808, sketch.get(0, 0));
    assertNotEquals(0xff080808, sketch.get((int) x, (int) y));

    sketch.mousePressed(new MouseEvent(sketch, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
    assertEquals(2, liveTurtles());
  }
}
