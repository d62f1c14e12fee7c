/*
 * Drives a MultiProcessing sketch by hand, calling nextFrame once per frame and sending input
 * events directly, then checks what ends up in g, in files and in the Turtle registry. The Turtle
 * subclasses below write what they see into the shared calls list, which sketch() empties after
 * init. The tests cover box geometry, DXF export on a key, the arcball's sphere mapping and
 * quaternion order, and when queued input and spawned turtles take effect. They also cover when
 * dead turtles are compacted, registry growth, and deep pushAll/popAll.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiProcessingTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Static so that turtle hooks, which hold no reference to the test, can append to it; only
   * sketch() clears it.
   */
  static final List<String> calls = new ArrayList<String>();

  public static class Recorder extends Turtle {
    float releasedAtX;

    void setup() { calls.add("setup"); }
    void firstLoop() { calls.add("firstLoop"); }
    /**
     * Records the frame number and the x translation of the turtle's own graphics state, which
     * shows where a spawned turtle starts.
     */
    void loop() { calls.add("loop " + processing.frame + " at " + graphics.m03); }
    void keyPressed() { calls.add("keyPressed " + (char) key); }
    void keyReleased() { calls.add("keyReleased"); }
    void mousePressed() { calls.add("mousePressed"); }
    /**
     * Stored rather than recorded, so the test can compare the x translation seen at release with
     * the sketch's own after resetMatrix.
     */
    void mouseReleased() { releasedAtX = graphics.m03; }
  }

  public static class Parent extends Turtle {
    void loop() {
      // Spawns only at age 1, so exactly one child is made, and the translate before the spawn
      // starts that child 5 to the right.
      if (age == 1) {
        translate(5, 0);
        spawn(new Recorder());
      }
    }
  }

  public static class Mayfly extends Turtle {
    /**
     * Dies on its first loop, so each registered Mayfly adds one death toward the compaction
     * threshold.
     */
    void loop() { die(); }
  }

  static MultiProcessing sketch() {
    MultiProcessing sketch = new MultiProcessing();
    sketch.init();
    // Cleared after init so nothing recorded during init is counted.
    calls.clear();
    return sketch;
  }

  static MouseEvent mouse(MultiProcessing sketch, int id, int x, int y) {
    return new MouseEvent(sketch, id, 0, 0, x, y, 1, false);
  }

  static KeyEvent key(MultiProcessing sketch, int id, char c) {
    return new KeyEvent(sketch, id, 0, 0, KeyEvent.VK_UNDEFINED, c);
  }

  @Test
  public void boxesAreCentredOnThePathAndRotateYTurnsAboutY() {
    MultiProcessing sketch = sketch();
    sketch.g.beginFrame();
    Turtle turtle = new Turtle();

    // Width 10, length 20 along the path and depth 30: the box adds 6 faces of 2 triangles, and
    // the turtle moves 20 along minus y, so m13 becomes -20.
    turtle.forwardBox(10, 20, 30);
    assertEquals(12, sketch.g.triangles_count);
    assertEquals(-20, sketch.g.m13, 1e-5);
    // The extremes start inverted, so the asserts below pass only if some corner reaches y -20 and
    // some reaches y 0, showing the box spans the step it takes. Index 20 holds a corner's y, 21
    // its z and 22 its w.
    float minY = 0, maxY = -20;
    for (int v = 0; v < 8; v++) {
      minY = Math.min(minY, sketch.g.vertices[v][20]);
      maxY = Math.max(maxY, sketch.g.vertices[v][20]);
      // Every corner sits at z plus or minus 15, half the depth of 30, and its w is 1.
      assertEquals(15, Math.abs(sketch.g.vertices[v][21]), 1e-5);
      assertEquals(1, sketch.g.vertices[v][22], 0);
    }
    assertEquals(-20, minY, 1e-5);
    assertEquals(0, maxY, 1e-5);

    // Going back 20 returns m13 to 0 and adds 12 more triangles to the frame's count.
    turtle.backwardBox(10, 20, 30);
    assertEquals(24, sketch.g.triangles_count);
    assertEquals(0, sketch.g.m13, 1e-5);

    // A quarter turn about y gives the term m02 = sin(pi/2) = 1, while m01 stays 0 because y is
    // the axis.
    turtle.rotateY((float) Math.PI / 2);
    assertEquals(1, sketch.g.m02, 1e-5);
    assertEquals(0, sketch.g.m01, 1e-5);
  }

  @Test
  public void theKeyWritesOneDxfFileWithLayersCarriedAndVerticesAtInfinitySkipped() throws Exception {
    File file = new File(folder.getRoot(), "frame.dxf");
    MultiProcessing sketch = new MultiProcessing() {
      void setup() {
        enableDXFwrite(file.getPath(), 'd');
      }

      void loop() {
        // The first box lands on layer 0 and the second on layer 2; the third is also drawn while
        // layer 2 is set, but is dropped for its w of 0.
        box(10);
        DXFlayer(2);
        translate(20, 0);
        box(10);
        // w is 0 for every corner of this box, so its triangles are left out of the file.
        applyMatrix(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0);
        box(10);
      }
    };
    sketch.init();
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // System.out is swapped for a buffer so the export message can be read, and it is restored in
    // finally so a failing frame does not leave output redirected.
    System.setOut(new PrintStream(printed, true));
    try {
      // One key press followed by one frame is enough for the file to be written.
      sketch.keyPressed(key(sketch, KeyEvent.KEY_PRESSED, 'd'));
      sketch.nextFrame();
    } finally {
      System.setOut(out);
    }

    // The message counts all 36 triangles of the three boxes, including the 12 left out of the
    // file.
    assertTrue(printed.toString().contains("written with 36 triangles."));
    List<String> lines = Files.readAllLines(file.toPath());
    List<String> layers = new ArrayList<String>();
    // In DXF a 3DFACE line is followed by group code 8 and then the layer name, so the layer is
    // two lines after "3DFACE".
    for (int i = 1; i < lines.size(); i++)
      if (lines.get(i - 1).equals("3DFACE"))
        layers.add(lines.get(i + 1));
    // 24 faces remain, 12 on layer 0 and then 12 on layer 2, in drawing order.
    assertEquals(24, layers.size());
    for (int i = 0; i < 24; i++)
      assertEquals(i < 12 ? "0" : "2", layers.get(i));
    assertEquals("EOF", lines.get(lines.size() - 1));

    // Once the file is deleted, another frame with no key press must not recreate it, so one press
    // writes one file.
    assertTrue(file.delete());
    sketch.nextFrame();
    assertFalse(file.exists());
  }

  /** A sketch whose loop() applies the arcball, so the frame ends with its rotation in g. */
  static MultiProcessing arcballSketch() {
    MultiProcessing sketch = new MultiProcessing() {
      void setup() {
        size(200, 200);
        enableArcball();
      }

      void loop() {
        applyArcball();
      }
    };
    sketch.init();
    return sketch;
  }

  /** Drags from the centre to (x, y); the drag turns the view from the frame after it is seen. */
  static void dragFromCentre(MultiProcessing sketch, int x, int y) {
    sketch.mousePressed(mouse(sketch, MouseEvent.MOUSE_PRESSED, 100, 100));
    sketch.mouseDragged(mouse(sketch, MouseEvent.MOUSE_DRAGGED, x, y));
    sketch.nextFrame();
    sketch.mouseDragged(mouse(sketch, MouseEvent.MOUSE_DRAGGED, x, y));
    sketch.nextFrame();
    sketch.mouseReleased(mouse(sketch, MouseEvent.MOUSE_RELEASED, x, y));
  }

  @Test
  public void anArcballDragTurnsTheViewWhichStaysAndTheNextDragActsAfterIt() {
    MultiProcessing sketch = arcballSketch();
    sketch.nextFrame();
    // With no drag yet, applyArcball leaves the identity matrix in g.
    assertEquals(1, sketch.g.m00, 1e-5);

    // Half the radius to the right is 30 degrees of arc, which turns the view 60 degrees about y.
    dragFromCentre(sketch, 200, 100);
    sketch.nextFrame();
    // A 60 degree turn about y gives m00 = cos 60 = 0.5 and m02 = sin 60 ≈ 0.866.
    assertEquals(0.5f, sketch.g.m00, 1e-5);
    assertEquals(0.866f, sketch.g.m02, 1e-3);

    // The second drag, about x, is applied after the first: row 0 of Rx * Ry is that of Ry.
    dragFromCentre(sketch, 100, 200);
    sketch.nextFrame();
    assertEquals(0.5f, sketch.g.m00, 1e-5);
    assertEquals(0, sketch.g.m01, 1e-5);
    assertEquals(0.866f, sketch.g.m02, 1e-3);
  }

  @Test
  public void theArcballMapsOntoTheSphereAndMultipliesQuaternionsInHamiltonOrder() {
    MultiProcessing sketch = arcballSketch();
    // A 100 pixel offset from the centre (100, 100) maps to x 0.5 with z = sqrt(1 - 0.25) ≈ 0.866.
    // The point 500 pixels below falls outside the sphere and is pulled onto its rim as (0, 1, 0),
    // with screen y downward kept positive.
    MultiProcessing.Vec3 centre = sketch.arcball.mouse_to_sphere(100, 100);
    MultiProcessing.Vec3 inside = sketch.arcball.mouse_to_sphere(200, 100);
    MultiProcessing.Vec3 beyond = sketch.arcball.mouse_to_sphere(100, 600);
    assertArrayEquals(new float[] { 0, 0, 1 }, new float[] { centre.x, centre.y, centre.z }, 1e-6f);
    assertArrayEquals(new float[] { 0.5f, 0, 0.8660254f }, new float[] { inside.x, inside.y, inside.z }, 1e-6f);
    assertArrayEquals(new float[] { 0, 1, 0 }, new float[] { beyond.x, beyond.y, beyond.z }, 1e-6f);

    // h = sqrt(0.5) makes both quaternions quarter turns. The Hamilton product xy has z = w1·z2 +
    // x1·y2 − y1·x2 + z1·w2 = 0 + 0.5 − 0 + 0 = 0.5, while yx gets −0.5, so the sign of z shows
    // the operand order mul uses.
    float h = (float) Math.sqrt(0.5);
    MultiProcessing.Quat aboutX = new MultiProcessing.Quat(h, h, 0, 0);
    MultiProcessing.Quat aboutY = new MultiProcessing.Quat(h, 0, h, 0);
    MultiProcessing.Quat xy = MultiProcessing.Quat.mul(aboutX, aboutY);
    MultiProcessing.Quat yx = MultiProcessing.Quat.mul(aboutY, aboutX);
    assertArrayEquals(new float[] { 0.5f, 0.5f, 0.5f, 0.5f }, new float[] { xy.w, xy.x, xy.y, xy.z }, 1e-6f);
    assertArrayEquals(new float[] { 0.5f, 0.5f, 0.5f, -0.5f }, new float[] { yx.w, yx.x, yx.y, yx.z }, 1e-6f);
  }

  @Test
  public void inputReachesTurtlesOnTheNextFrameAndAReleaseAtOnceInTheirOwnState() {
    MultiProcessing sketch = sketch();
    // The spawned turtle starts from this x translation of 30.
    sketch.translate(30, 0);
    Recorder turtle = (Recorder) sketch.spawn(new Recorder());
    sketch.nextFrame();

    sketch.keyPressed(key(sketch, KeyEvent.KEY_PRESSED, 'k'));
    sketch.keyReleased(key(sketch, KeyEvent.KEY_RELEASED, 'k'));
    sketch.mousePressed(mouse(sketch, MouseEvent.MOUSE_PRESSED, 5, 5));
    // Key and mouse events are only queued at this point, so no turtle hook has run yet.
    assertFalse(calls.contains("keyPressed k") || calls.contains("keyReleased") || calls.contains("mousePressed"));
    sketch.nextFrame();
    assertTrue(calls.contains("keyPressed k") && calls.contains("keyReleased") && calls.contains("mousePressed"));

    // resetMatrix zeroes the sketch's own x translation before the release. A turtle that still
    // sees 30 was therefore given its own state, and the sketch's 0 must come back afterwards.
    sketch.resetMatrix();
    sketch.mouseReleased(mouse(sketch, MouseEvent.MOUSE_RELEASED, 5, 5));
    assertEquals(30, turtle.releasedAtX, 0);
    assertEquals(0, sketch.g.m03, 0);
  }

  @Test
  public void aTurtleSpawnedInALoopStartsNextFrameFromTheSpawnStateAndSetsUpOnce() {
    MultiProcessing sketch = sketch();
    sketch.spawn(new Parent());
    // The child spawned during this frame does not loop in it.
    sketch.nextFrame();
    assertFalse(calls.toString().contains("loop"));
    sketch.nextFrame();
    sketch.nextFrame();

    // After setup and firstLoop, the child's first loop sees frame 1 and x 5, the state at the
    // moment it was spawned.
    assertEquals("loop 1 at 5.0", calls.get(2));
    // Over three frames, setup and firstLoop each run once, in that order.
    assertEquals(1, calls.stream().filter("setup"::equals).count());
    assertEquals(1, calls.stream().filter("firstLoop"::equals).count());
    assertEquals("[setup, firstLoop]", calls.subList(0, 2).toString());
  }

  @Test
  public void deadTurtlesAreCompactedOnlyAfterMoreThan100Deaths() {
    MultiProcessing sketch = sketch();
    Mayfly mayfly = new Mayfly();
    // The same Mayfly object is spawned 100 times, and each spawn takes its own slot.
    for (int i = 0; i < 100; i++)
      sketch.spawn(mayfly);
    int registered = Turtle.numTurtles;
    sketch.nextFrame();
    assertEquals(100, Turtle.deadTurtles);
    // 100 deaths leave every slot in place, because compaction waits for more than 100.
    assertEquals(registered, Turtle.numTurtles);

    sketch.spawn(mayfly);
    // The 101st death passes the threshold, so the dead slots are removed and the death count
    // resets to 0.
    sketch.nextFrame();
    assertEquals(0, Turtle.deadTurtles);
    assertEquals(0, Turtle.numTurtles);
  }

  @Test
  public void theRegistryGrowsPast1000Turtles() {
    MultiProcessing sketch = sketch();
    Turtle proto = new Turtle();
    Turtle last = null;
    for (int i = 0; i < 1001; i++)
      last = sketch.spawn(proto);
    // The count is one above the 1001 spawns, so one slot was taken before the loop. The last
    // spawn sits in the final slot, so the order was kept while the array grew.
    assertEquals(1002, Turtle.numTurtles);
    assertSame(last, Turtle.turtles[Turtle.numTurtles - 1]);
  }

  @Test
  public void pushAllAndPopAllPutBackStyleAndMatrixPast10000Deep() {
    MultiProcessing sketch = sketch();
    sketch.noStroke();
    // Each level saves a distinct fill and one more unit of x translation; because noStroke ran
    // first, every saved state has stroke off and fill on.
    for (int i = 0; i <= 10000; i++) {
      sketch.fill(0xff000000 | i);
      sketch.translate(1, 0);
      sketch.pushAll();
    }
    // These changes come after the last push, so popAll must undo them.
    sketch.noFill();
    sketch.stroke(0);
    for (int i = 10000; i >= 0; i--) {
      sketch.popAll();
      assertEquals(0xff000000 | i, sketch.g.fill);
      // Pop i restores fill i and x translation i + 1, because on each pass the translate runs
      // before the push.
      assertEquals(i + 1, sketch.g.m03, 0);
    }
    assertTrue(sketch.g._fill);
    assertFalse(sketch.g._stroke);
    // A popAll with nothing left to pop keeps the last restored state, x translation 1.
    sketch.popAll();
    assertEquals(1, sketch.g.m03, 0);
  }
}
