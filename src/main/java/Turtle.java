/*
 * Runs many drawing agents, each an instance of a subclass, against one shared canvas, with a
 * separate saved transform and style per agent. Every constructed instance appends itself to a
 * static, growable registry, and spawn builds another instance of the same runtime class by
 * reflection, copying the canvas state at that moment. preloop restores an agent's saved state
 * into the shared graphics, copies the input snapshot and runs the one-time and event hooks.
 * postloop saves the state back and compacts the registry once enough agents have died. Most
 * remaining methods pass their arguments straight to the shared processing instance.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class Turtle implements Serializable {
  /**
   * Starting capacity of the registry and the step it grows by. For example, when all 1000 slots
   * are full, the next registration reallocates to 2000.
   */
  public static final int NUM_START_TURTLES = 1000;
  /**
   * postloop compacts only when deadTurtles is strictly greater than this, so the 101st die()
   * since the last compaction triggers it.
   */
  private static final int CLEAN_DEAD_THRESHOLD = 100;
  /**
   * Number of occupied slots at the front of turtles, which is also the index the next
   * registration writes to.
   */
  public static int numTurtles = 0;
  /**
   * Registry of turtles. Slots [0, numTurtles) hold registered instances, dead ones included,
   * until compactTurtles removes them. Slots at or past numTurtles are null.
   */
  public static Turtle[] turtles = new Turtle[Turtle.NUM_START_TURTLES];
  /**
   * Shared canvas whose matrix entries and style fields saveState and restoreState copy. While it
   * is null, both methods return without doing anything.
   */
  static BGraphics graphics;
  /**
   * Single target of the instance forwarders and the source of the mouse and key snapshot in
   * preloop. It must be set before any of those run, or they throw NullPointerException.
   */
  static MultiProcessing processing;
  /**
   * Counts die() calls since the last compaction. compactTurtles resets it to zero.
   */
  public static int deadTurtles = 0;
  /**
   * Only spawn sets this to true. The constructor leaves it false, so a turtle created directly is
   * dropped at the next compaction.
   */
  boolean alive;
  /**
   * Marks that matrix and the style fields hold a real snapshot. preloop uses it to choose between
   * inheriting the parent's state and restoring its own.
   */
  boolean stateInitialized;
  /**
   * One more than the parent's generation for spawned turtles, and 0 for directly constructed
   * ones.
   */
  int generation;
  /**
   * Reset to 0 on creation and incremented by preloop after state restoration, so it reads 1
   * during the first frame's hooks.
   */
  int age;
  /**
   * Gates the one-time setup and firstLoop calls in preloop.
   */
  boolean doneFirstLoop;
  /**
   * The turtle whose spawn created this one. preloop restores its state once if this turtle has no
   * snapshot of its own yet.
   */
  Turtle parent;
  public boolean inLoop;
  int numDeferredSpawns;
  /**
   * Per-turtle copy of the pointer position, refreshed from processing at the start of every
   * preloop, so all hooks in a frame see the same values.
   */
  int mouseX;
  int mouseY;
  int pmouseX;
  int pmouseY;
  public int key;
  public boolean keyPressed;
  /**
   * Pending-event flags. preloop clears each flag before calling its matching handler, so a
   * handler that sets the flag again is run on the next preloop, not in a loop within this one.
   */
  public boolean doMousePressed;
  public boolean doMouseReleased;
  public boolean doKeyPressed;
  public boolean doKeyReleased;
  /**
   * Sixteen entries of the saved 4x4 transform in row order: indices 0..3 are m00..m03, 4..7 are
   * m10..m13, and so on to m33 at 15. It is allocated by initState.
   */
  float matrix[];
  /**
   * Saved on/off flags and colors for stroke and fill. restoreState applies each color first and
   * then turns it off if the flag is false.
   */
  boolean strokeOnState;
  boolean fillOnState;
  int strokeState;
  int fillState;
  /**
   * Saved drawing modes and font, copied from the graphics by saveState and reapplied by
   * restoreState.
   */
  int rectModeState;
  int ellipseModeState;
  int textModeState;
  int colorModeState;
  boolean lightsOnState;
  boolean smoothOnState;
  BFont textFontState;

  /**
   * Empty input callback for subclasses to override. preloop invokes it once per pending
   * doMousePressed flag.
   */
  void mousePressed() {}

  void mouseReleased() {}

  void keyPressed() {}

  void keyReleased() {}

  /**
   * Appends to the registry, growing it by NUM_START_TURTLES when full. For example, with
   * numTurtles 1000 and length 1000, it allocates 2000 slots, copies the 1000 entries, stores the
   * turtle at index 1000 and sets the count to 1001.
   */
  private final void addTurtle(Turtle turtle) {
    if(Turtle.numTurtles >= Turtle.turtles.length) {
      Turtle grown[] =
        new Turtle[Turtle.numTurtles + Turtle.NUM_START_TURTLES];
      System.arraycopy(Turtle.turtles, 0, grown, 0, Turtle.numTurtles);
      Turtle.turtles = grown;
    }
    Turtle.turtles[Turtle.numTurtles] = turtle;
    Turtle.numTurtles++;
  }

  /**
   * Rebuilds the registry with only non-null, alive turtles, keeping their order. With five
   * turtles where indices 2 and 4 are dead, the new array holds [0, 1, 3] and numTurtles becomes
   * 3. Capacity stays the same, so the array never shrinks.
   */
  private final void compactTurtles() {
    // A fresh array is filled and then swapped in, so code still holding the old array sees nulls
    // where dead turtles were rather than shifted entries.
    Turtle compacted[] = new Turtle[Turtle.turtles.length];
    int numLive = 0;
    for(int j = 0; j < Turtle.numTurtles; j++) {
      if((Turtle.turtles[j] != null) && Turtle.turtles[j].alive) {
        compacted[numLive] = Turtle.turtles[j];
        numLive++;
      } else {
        // Clearing the old slot drops this array's reference to the dead turtle.
        Turtle.turtles[j] = null;
      }
    }
    // Survivors move to lower indices, so any stored registry index is stale after this point.
    Turtle.numTurtles = numLive;
    Turtle.turtles = compacted;
    deadTurtles = 0;
    // for good measure...
    System.gc();
  }

  /**
   * Movement is delegated entirely to processing. Nothing in this class records position, which
   * lives only in the shared transform.
   */
  void forward(float d) {
    Turtle.processing.forward(d);
  }

  void forwardBox(float size) {
    Turtle.processing.forwardBox(size);
  }

  void forwardBox(float x, float y, float z) {
    Turtle.processing.forwardBox(x, y, z);
  }

  void backward(float d) {
    Turtle.processing.backward(d);
  }

  void backwardBox(float size) {
    Turtle.processing.backwardBox(size);
  }

  void backwardBox(float x, float y, float z) {
    Turtle.processing.backwardBox(x, y, z);
  }

  /**
   * Converts degrees to radians through processing and rotates by that angle. For example,
   * right(90) rotates by about 1.5708 radians, and left(90) by about -1.5708, because left negates
   * the angle before converting.
   */
  void right(float d) {
    rotate(radians(d));
  }

  void left(float d) {
    rotate(radians(-d));
  }

  /**
   * From here the instance methods pass their arguments unchanged to processing and return its
   * result. Ranges, null handling and failures are whatever that object does with them.
   */
  public final void applyArcball() {
    Turtle.processing.applyArcball();
  }

  /**
   * The math helpers also route through processing, so they need it to be set even though they do
   * not touch the canvas.
   */
  public final float abs(float f) {
    return Turtle.processing.abs(f);
  }

  public final int abs(int i) {
    return Turtle.processing.abs(i);
  }

  public final float sq(float f) {
    return Turtle.processing.sq(f);
  }

  public final float sqrt(float f) {
    return Turtle.processing.sqrt(f);
  }

  public final float pow(float f, float f1) {
    return Turtle.processing.pow(f, f1);
  }

  public final float max(float f, float f1) {
    return Turtle.processing.max(f, f1);
  }

  public final float max(float f, float f1, float f2) {
    return Turtle.processing.max(f, f1, f2);
  }

  public final float min(float f, float f1) {
    return Turtle.processing.min(f, f1);
  }

  public final float min(float f, float f1, float f2) {
    return Turtle.processing.min(f, f1, f2);
  }

  public final float constrain(float f, float f1, float f2) {
    return Turtle.processing.constrain(f, f1, f2);
  }

  public final int max(int i, int j) {
    return Turtle.processing.max(i, j);
  }

  public final int max(int i, int j, int k) {
    return Turtle.processing.max(i, j, k);
  }

  public final int min(int i, int j) {
    return Turtle.processing.min(i, j);
  }

  public final int min(int i, int j, int k) {
    return Turtle.processing.min(i, j, k);
  }

  public final int constrain(int i, int j, int k) {
    return Turtle.processing.constrain(i, j, k);
  }

  public final float sin(float f) {
    return Turtle.processing.sin(f);
  }

  public final float cos(float f) {
    return Turtle.processing.cos(f);
  }

  public final float tan(float f) {
    return Turtle.processing.tan(f);
  }

  public final float atan2(float f, float f1) {
    return Turtle.processing.atan2(f, f1);
  }

  public final float degrees(float f) {
    return Turtle.processing.degrees(f);
  }

  public final float radians(float f) {
    return Turtle.processing.radians(f);
  }

  public final float ceil(float f) {
    return Turtle.processing.ceil(f);
  }

  public final float floor(float f) {
    return Turtle.processing.floor(f);
  }

  public final float round(float f) {
    return Turtle.processing.round(f);
  }

  public final float dist(float f, float f1, float f2, float f3) {
    return Turtle.processing.dist(f, f1, f2, f3);
  }

  public final float dist(float f, float f1, float f2, float f3, float f4, float f5) {
    return Turtle.processing.dist(f, f1, f2, f3, f4, f5);
  }

  public final float random(float f) {
    return Turtle.processing.random(f);
  }

  public final float random(float f, float f1) {
    return Turtle.processing.random(f, f1);
  }

  public final float noise(int i) {
    return Turtle.processing.noise(i);
  }

  public final float noise(float f) {
    return Turtle.processing.noise(f);
  }

  public final float noise(int i, int j) {
    return Turtle.processing.noise(i, j);
  }

  public final float noise(float f, float f1) {
    return Turtle.processing.noise(f, f1);
  }

  public final float noise(int i, int j, int k) {
    return Turtle.processing.noise(i, j, k);
  }

  public final float noise(float f, float f1, float f2) {
    return Turtle.processing.noise(f, f1, f2);
  }

  /**
   * These text-splitting, joining and number-formatting helpers call MultiProcessing's static
   * methods directly, so they work even while processing is still null.
   */
  public static final String[] splitStrings(String s) {
    return MultiProcessing.splitStrings(s);
  }

  public static final String[] splitStrings(String s, char c) {
    return MultiProcessing.splitStrings(s, c);
  }

  public static final int[] splitInts(String s) {
    return MultiProcessing.splitInts(s);
  }

  public static final int[] splitInts(String s, char c) {
    return MultiProcessing.splitInts(s, c);
  }

  public static final int[] splitInts(String s, char c, int i) {
    return MultiProcessing.splitInts(s, c, i);
  }

  public static final long[] splitLongs(String s) {
    return MultiProcessing.splitLongs(s);
  }

  public static final long[] splitLongs(String s, char c) {
    return MultiProcessing.splitLongs(s, c);
  }

  public static final long[] splitLongs(String s, char c, long l) {
    return MultiProcessing.splitLongs(s, c, l);
  }

  public static final float[] splitFloats(String s) {
    return MultiProcessing.splitFloats(s);
  }

  public static final float[] splitFloats(String s, char c) {
    return MultiProcessing.splitFloats(s, c);
  }

  public static final float[] splitFloats(String s, char c, float f) {
    return MultiProcessing.splitFloats(s, c, f);
  }

  public static final double[] splitDoubles(String s) {
    return MultiProcessing.splitDoubles(s);
  }

  public static final double[] splitDoubles(String s, char c) {
    return MultiProcessing.splitDoubles(s, c);
  }

  public static final double[] splitDoubles(String s, char c, double d) {
    return MultiProcessing.splitDoubles(s, c, d);
  }

  public static final String join(String s[], String s1) {
    return MultiProcessing.join(s, s1);
  }

  public static final String join(int i[], String s) {
    return MultiProcessing.join(i, s);
  }

  public static final String join(int i[], String s, int j) {
    return MultiProcessing.join(i, s, j);
  }

  public static final String join(long l[], String s) {
    return MultiProcessing.join(l, s);
  }

  public static final String join(long l[], String s, int j) {
    return MultiProcessing.join(l, s, j);
  }

  public static final String join(float f[], String s) {
    return MultiProcessing.join(f, s);
  }

  public static final String join(float f[], String s, int i, int j) {
    return MultiProcessing.join(f, s, i, j);
  }

  public static final String join(double[] d, String s) {
    return MultiProcessing.join(d, s);
  }

  public static final String join(double[] d, String s, int i, int j) {
    return MultiProcessing.join(d, s, i, j);
  }

  public static final String nf(float f, int i, int j) {
    return MultiProcessing.nf(f, i, j);
  }

  public static final String nf(int i, int j) {
    return MultiProcessing.nf(i, j);
  }

  public static final String nfs(float f, int i, int j) {
    return MultiProcessing.nfs(f, i, j);
  }

  public static final String nfs(float f, int i, int j, boolean flag) {
    return MultiProcessing.nfs(f, i, j, flag);
  }

  public static final String nfs(int i, int j) {
    return MultiProcessing.nfs(i, j);
  }

  public static final String nfs(int i, int j, boolean flag) {
    return MultiProcessing.nfs(i, j, flag);
  }

  /**
   * Pixel, image and blending operations act on whatever surface processing draws to, which all
   * turtles share.
   */
  public final void alpha(int ai[]) {
    Turtle.processing.alpha(ai);
  }

  public final void alpha(BImage img) {
    Turtle.processing.alpha(img);
  }

  public final int blendColor(int i, int j, int k) {
    return Turtle.processing.blendColor(i, j, k);
  }

  public final int get(int i, int j) {
    return Turtle.processing.get(i, j);
  }

  public final BImage get(int i, int j, int k, int l) {
    return Turtle.processing.get(i, j, k, l);
  }

  public final void set(int i, int j, int k) {
    Turtle.processing.set(i, j, k);
  }

  public final void set(int i, int j, BImage img) {
    Turtle.processing.set(i, j, img);
  }

  public final void replicate(int i, int j, int k, int l) {
    Turtle.processing.replicate(i, j, k, l);
  }

  public final void replicate(int i, int j, BImage img, int k, int l) {
    Turtle.processing.replicate(i, j, img, k, l);
  }

  public final void replicate(int i, int j, int k, int l, int i1, 
      		int j1, int k1, int l1) {
    Turtle.processing.replicate(i, j, k, l, i1, j1, k1, l1);
  }

  public final void replicate(int i, int j, int k, int l, BImage img, 
      		int i1, int j1, int k1, int l1) {
    Turtle.processing.replicate(i, j, k, l, img, i1, j1, k1, l1);
  }

  public final void blend(int i, int j, BImage img, int k, int l, 
      		int i1) {
    Turtle.processing.blend(i, j, img, k, l, i1);
  }

  public final void blend(int i, int j, int k, int l, int i1, int j1, 
      		int k1, int l1, int i2) {
    Turtle.processing.blend(i, j, k, l, i1, j1, k1, l1, i2);
  }

  public final void blend(int i, int j, int k, int l, BImage img, 
      		int i1, int j1, int k1, int l1, 
      		int i2) {
    Turtle.processing.blend(i, j, k, l, img, i1, j1, k1, l1, i2);
  }

  /**
   * The copy methods return an image from processing and do not duplicate this turtle.
   */
  public final BImage copy() {
    return Turtle.processing.copy();
  }

  public final BImage copy(int i, int j) {
    return Turtle.processing.copy(i, j);
  }

  public final void save(String filename) {
    Turtle.processing.save(filename);
  }

  public final void save(OutputStream output, int format) {
    Turtle.processing.save(output, format);
  }

  /**
   * Shape-building calls are stateful on processing, so a shape opened by beginShape must be
   * closed by endShape before another turtle draws.
   */
  public final float[] nextVertex() {
    return Turtle.processing.nextVertex();
  }

  public final void addTexture(BImage img) {
    Turtle.processing.addTexture(img);
  }

  public final void addLine(int i, int j) {
    Turtle.processing.addLine(i, j);
  }

  public final void addTriangle(int i, int j, int k) {
    Turtle.processing.addTriangle(i, j, k);
  }

  public final void beginShape() {
    Turtle.processing.beginShape();
  }

  public final void beginShape(int i) {
    Turtle.processing.beginShape(i);
  }

  public final void texture(BImage img) {
    Turtle.processing.texture(img);
  }

  public final void textureMode(int i) {
    Turtle.processing.textureMode(i);
  }

  public final void normal(float x, float y, float z) {
    Turtle.processing.normal(x, y, z);
  }

  public final void vertex(float x, float y) {
    Turtle.processing.vertex(x, y);
  }

  public final void vertex(float x, float y, float u, float v) {
    Turtle.processing.vertex(x, y, u, v);
  }

  public final void vertex(float x, float y, float z) {
    Turtle.processing.vertex(x, y, z);
  }

  public final void vertex(float x, float y, float z, float u, float v) {
    Turtle.processing.vertex(x, y, z, u, v);
  }

  public final void bezierVertex(float x, float y) {
    Turtle.processing.bezierVertex(x, y);
  }

  public final void bezierVertex(float x, float y, float z) {
    Turtle.processing.bezierVertex(x, y, z);
  }

  public final void curveVertex(float x, float y) {
    Turtle.processing.curveVertex(x, y);
  }

  public final void curveVertex(float x, float y, float z) {
    Turtle.processing.curveVertex(x, y, z);
  }

  public final void endShape() {
    Turtle.processing.endShape();
  }

  public final void point(float x, float y) {
    Turtle.processing.point(x, y);
  }

  public final void point(float x, float y, float z) {
    Turtle.processing.point(x, y, z);
  }

  public final void line(float x1, float y1, float x2, float y2) {
    Turtle.processing.line(x1, y1, x2, y2);
  }

  public final void line(float x1, float y1, float z1, float x2, float y2, 
      		float z2) {
    Turtle.processing.line(x1, y1, z1, x2, y2, z2);
  }

  public final void triangle(float x1, float y1, float x2, float y2, float x3, 
      		float y3) {
    Turtle.processing.triangle(x1, y1, x2, y2, x3, y3);
  }

  public final void quad(float x1, float y1, float x2, float y2, float x3, 
      		float y3, float x4, float y4) {
    Turtle.processing.quad(x1, y1, x2, y2, x3, y3, x4, y4);
  }

  public final void rectMode(int i) {
    Turtle.processing.rectMode(i);
  }

  public final void rect(float x, float y, float w, float h) {
    Turtle.processing.rect(x, y, w, h);
  }

  public final void ellipseMode(int i) {
    Turtle.processing.ellipseMode(i);
  }

  public final void ellipse(float x, float y, float w, float h) {
    Turtle.processing.ellipse(x, y, w, h);
  }

  public final void box(float size) {
    Turtle.processing.box(size);
  }

  public final void box(float w, float h, float d) {
    Turtle.processing.box(w, h, d);
  }

  public final void sphere(float r) {
    Turtle.processing.sphere(r);
  }

  public final float bezierPoint(float a, float b, float c, float d, float t) {
    return Turtle.processing.bezierPoint(a, b, c, d, t);
  }

  public final float bezierTangent(float a, float b, float c, float d, 
      		float t) {
    return Turtle.processing.bezierTangent(a, b, c, d, t);
  }

  public final void bezier(float x1, float y1, float x2, float y2, float x3, 
      		float y3, float x4, float y4) {
    Turtle.processing.bezier(x1, y1, x2, y2, x3, y3, x4, y4);
  }

  public final void bezier(float x1, float y1, float x2, float y2, float x3, 
      		float y3, float x4, float y4, float x5, 
      		float y5, float x6, float y6) {
    Turtle.processing.bezier(x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6);
  }

  public final void bezierSegments(int i) {
    Turtle.processing.bezierSegments(i);
  }

  public final void curveSegments(int i) {
    Turtle.processing.curveSegments(i);
  }

  public final void curveTightness(float f) {
    Turtle.processing.curveTightness(f);
  }

  public final float curvePoint(float a, float b, float c, float d, float t) {
    return Turtle.processing.curvePoint(a, b, c, d, t);
  }

  public final float curveTangent(float a, float b, float c, float d, float t) {
    return Turtle.processing.curveTangent(a, b, c, d, t);
  }

  public final void curve(float x1, float y1, float x2, float y2, float x3, 
      		float y3, float x4, float y4) {
    Turtle.processing.curve(x1, y1, x2, y2, x3, y3, x4, y4);
  }

  public final void curve(float x1, float y1, float x2, float y2, float x3, 
      		float y3, float x4, float y4, float x5, 
      		float y5, float x6, float y6) {
    Turtle.processing.curve(x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6);
  }

  public final BImage loadImage(String filename) {
    return Turtle.processing.loadImage(filename);
  }

  public final BImage loadImage(String filename, boolean streamable) {
    return Turtle.processing.loadImage(filename, streamable);
  }

  public final void imageMode(int i) {
    Turtle.processing.imageMode(i);
  }

  public final void image(BImage img, float x, float y) {
    Turtle.processing.image(img, x, y);
  }

  public final void image(BImage img, float x, float y, float c, float d) {
    Turtle.processing.image(img, x, y, c, d);
  }

  public final void image(BImage img, float a, float b, float c, float d, 
      		float u1, float v1, float u2, float v2) {
    Turtle.processing.image(img, a, b, c, d, u1, v1, u2, v2);
  }

  public final void cache(BImage bimage) {
    Turtle.processing.cache(bimage);
  }

  public final void cache(BImage bimages[]) {
    Turtle.processing.cache(bimages);
  }

  public final BFont loadFont(String filename) {
    return Turtle.processing.loadFont(filename);
  }

  public final void textFont(BFont bfont) {
    Turtle.processing.textFont(bfont);
  }

  public final void textFont(BFont bfont, float size) {
    Turtle.processing.textFont(bfont, size);
  }

  public final void textSize(float f) {
    Turtle.processing.textSize(f);
  }

  public final void textLeading(float f) {
    Turtle.processing.textLeading(f);
  }

  public final void textMode(int i) {
    Turtle.processing.textMode(i);
  }

  public final void textSpace(int i) {
    Turtle.processing.textSpace(i);
  }

  public final void text(char c, float f, float f1) {
    Turtle.processing.text(c, f, f1);
  }

  public final void text(String s, float f, float f1) {
    Turtle.processing.text(s, f, f1);
  }

  public final void text(int i, float f, float f1) {
    Turtle.processing.text(i, f, f1);
  }

  public final void text(float f, float f1, float f2) {
    Turtle.processing.text(f, f1, f2);
  }

  /**
   * preloop uses this pair around setup so that transform changes made in setup do not carry into
   * the rest of the frame.
   */
  public final void push() {
    Turtle.processing.push();
  }

  public final void pop() {
    Turtle.processing.pop();
  }

  /**
   * Transform changes made through these calls go to the shared processing state. postloop's
   * saveState then reads the matrix fields of graphics, not anything stored here.
   */
  public final void resetMatrix() {
    Turtle.processing.resetMatrix();
  }

  public final void applyMatrix(float n00, float n01, float n02, float n03, 
      		float n10, float n11, float n12, float n13, 
      		float n20, float n21, float n22, float n23, 
      		float n30, float n31, float n32, 
      		float n33) {
    Turtle.processing.applyMatrix(n00, n01, n02, n03, 
      				n10, n11, n12, n13, 
      				n20, n21, n22, n23, 
      				n30, n31, n32, 
      				n33);
  }

  public final void beginCamera() {
    Turtle.processing.beginCamera();
  }

  public final void cameraMode(int i) {
    Turtle.processing.cameraMode(i);
  }

  public final void endCamera() {
    Turtle.processing.endCamera();
  }

  public final float screenX(float ax, float ay, float az) {
    return Turtle.processing.screenX(ax, ay, az);
  }

  public final float screenY(float ax, float ay, float az) {
    return Turtle.processing.screenY(ax, ay, az);
  }

  public final float screenZ(float ax, float ay, float az) {
    return Turtle.processing.screenZ(ax, ay, az);
  }

  public final float objectX(float ax, float ay, float az) {
    return Turtle.processing.objectX(ax, ay, az);
  }

  public final float objectY(float ax, float ay, float az) {
    return Turtle.processing.objectY(ax, ay, az);
  }

  public final float objectZ(float ax, float ay, float az) {
    return Turtle.processing.objectZ(ax, ay, az);
  }

  public final void ortho(float left, float right, float bottom, float top, 
      		float near, float far) {
    Turtle.processing.ortho(left, right, bottom, top, near, far);
  }

  public final void perspective(float fov, float aspect, float zNear, 
      		float zFar) {
    Turtle.processing.perspective(fov, aspect, zNear, zFar);
  }

  public final void frustum(float left, float right, float bottom, float top, 
      		float near, float far) {
    Turtle.processing.frustum(left, right, bottom, top, near, far);
  }

  public final void lookat(float x, float y, float z, float a, float b, 
      		float c, float d, float e, float f) {
    Turtle.processing.lookat(x, y, z, a, b, c, d, e, f);
  }

  public final void translate(float x, float y) {
    Turtle.processing.translate(x, y);
  }

  public final void translate(float x, float y, float z) {
    Turtle.processing.translate(x, y, z);
  }

  public final void rotateX(float angle) {
    Turtle.processing.rotateX(angle);
  }

  public final void rotateY(float angle) {
    Turtle.processing.rotateY(angle);
  }

  public final void rotate(float angle) {
    Turtle.processing.rotate(angle);
  }

  public final void rotateZ(float angle) {
    Turtle.processing.rotateZ(angle);
  }

  public final void rotate(float angle, float x, float y, float z) {
    Turtle.processing.rotate(angle, x, y, z);
  }

  public final void scale(float s) {
    Turtle.processing.scale(s);
  }

  public final void scale(float x, float y) {
    Turtle.processing.scale(x, y);
  }

  public final void scale(float x, float y, float z) {
    Turtle.processing.scale(x, y, z);
  }

  public final void transform(float n00, float n01, float n02, float n03, 
      		float n10, float n11, float n12, float n13, 
      		float n20, float n21, float n22, float n23, 
      		float n30, float n31, float n32, 
      		float n33) {
    Turtle.processing.transform(n00, n01, n02, n03, 
      				n10, n11, n12, n13, 
      				n20, n21, n22, n23, 
      				n30, n31, n32, 
      				n33);
  }

  /**
   * The one-argument form matches the only color setting restoreState reapplies. Ranges passed to
   * the longer overloads are not part of the saved snapshot.
   */
  public final void colorMode(int mode) {
    Turtle.processing.colorMode(mode);
  }

  public final void colorMode(int mode, float range) {
    Turtle.processing.colorMode(mode, range);
  }

  public final void colorMode(int mode, float range1, float range2, float range3) {
    Turtle.processing.colorMode(mode, range1, range2, range3);
  }

  public final void colorMode(int mode, float range1, float range2, float range3, 
      		float a) {
    Turtle.processing.colorMode(mode, range1, range2, range3, a);
  }

  public final void noTint() {
    Turtle.processing.noTint();
  }

  public final void tint(int rgb) {
    Turtle.processing.tint(rgb);
  }

  public final void tint(float value) {
    Turtle.processing.tint(value);
  }

  public final void tint(float value, float alpha) {
    Turtle.processing.tint(value, alpha);
  }

  public final void tint(float value1, float value2, float value3) {
    Turtle.processing.tint(value1, value2, value3);
  }

  public final void tint(float value1, float value2, float value3, float alpha) {
    Turtle.processing.tint(value1, value2, value3, alpha);
  }

  public final void noFill() {
    Turtle.processing.noFill();
  }

  public final void fill(int rgb) {
    Turtle.processing.fill(rgb);
  }

  public final void fill(float value) {
    Turtle.processing.fill(value);
  }

  public final void fill(float value, float alpha) {
    Turtle.processing.fill(value, alpha);
  }

  public final void fill(float value1, float value2, float value3) {
    Turtle.processing.fill(value1, value2, value3);
  }

  public final void fill(float value1, float value2, float value3, float alpha) {
    Turtle.processing.fill(value1, value2, value3, alpha);
  }

  public final void strokeWeight(float w) {
    Turtle.processing.strokeWeight(w);
  }

  public final void strokeJoin(int i) {
    Turtle.processing.strokeJoin(i);
  }

  public final void strokeMiter(int l) {
    Turtle.processing.strokeMiter(l);
  }

  public final void noStroke() {
    Turtle.processing.noStroke();
  }

  public final void stroke(int rgb) {
    Turtle.processing.stroke(rgb);
  }

  public final void stroke(float value) {
    Turtle.processing.stroke(value);
  }

  public final void stroke(float value, float alpha) {
    Turtle.processing.stroke(value, alpha);
  }

  public final void stroke(float value1, float value2, float value3) {
    Turtle.processing.stroke(value1, value2, value3);
  }

  public final void stroke(float value1, float value2, float value3, float alpha) {
    Turtle.processing.stroke(value1, value2, value3, alpha);
  }

  /**
   * Background and clear affect the whole shared canvas, not just this turtle's drawing.
   */
  public final void background(int rgb) {
    Turtle.processing.background(rgb);
  }

  public final void background(float value) {
    Turtle.processing.background(value);
  }

  public final void background(float value1, float value2, float value3) {
    Turtle.processing.background(value1, value2, value3);
  }

  public final void background(BImage image) {
    Turtle.processing.background(image);
  }

  public final void clear() {
    Turtle.processing.clear();
  }

  public final void lights() {
    Turtle.processing.lights();
  }

  public final void noLights() {
    Turtle.processing.noLights();
  }

  public final void smooth() {
    Turtle.processing.smooth();
  }

  public final void noSmooth() {
    Turtle.processing.noSmooth();
  }

  public final void hint(int hint) {
    Turtle.processing.hint(hint);
  }

  public final void unhint(int hint) {
    Turtle.processing.unhint(hint);
  }

  public final void message(int level, String message) {
    Turtle.processing.message(level, message);
  }

  public final void message(int level, String message, Exception e) {
    Turtle.processing.message(level, message, e);
  }

  /**
   * Only loadStream declares IOException. The other loaders and savers leave error reporting to
   * processing.
   */
  public final InputStream loadStream(String filename) throws IOException {
    return Turtle.processing.loadStream(filename);
  }

  public final byte[] loadBytes(String filename) {
    return Turtle.processing.loadBytes(filename);
  }

  public final byte[] loadBytes(InputStream stream) {
    return Turtle.processing.loadBytes(stream);
  }

  public final String[] loadStrings(String filename) {
    return Turtle.processing.loadStrings(filename);
  }

  public final String[] loadStrings(InputStream stream) {
    return Turtle.processing.loadStrings(stream);
  }

  public final void saveBytes(String filename, byte buffer[]) {
    Turtle.processing.saveBytes(filename, buffer);
  }

  public final void saveBytes(OutputStream output, byte buffer[]) {
    Turtle.processing.saveBytes(output, buffer);
  }

  public final void saveStrings(String filename, String strings[]) {
    Turtle.processing.saveStrings(filename, strings);
  }

  public final void saveStrings(OutputStream output, String strings[]) {
    Turtle.processing.saveStrings(output, strings);
  }

  /**
   * The sort forms that take a count pass it through unchanged, so its meaning is whatever
   * processing gives it.
   */
  public final void sort(String list[]) {
    Turtle.processing.sort(list);
  }

  public final void sort(int list[]) {
    Turtle.processing.sort(list);
  }

  public final void sort(float list[]) {
    Turtle.processing.sort(list);
  }

  public final void sort(double list[]) {
    Turtle.processing.sort(list);
  }

  public final void sort(String list[], int count) {
    Turtle.processing.sort(list, count);
  }

  public final void sort(int list[], int count) {
    Turtle.processing.sort(list, count);
  }

  public final void sort(float list[], int count) {
    Turtle.processing.sort(list, count);
  }

  public final void sort(double list[], int count) {
    Turtle.processing.sort(list, count);
  }

  /**
   * Builds and splits packed color ints through processing, so results depend on its current color
   * mode.
   */
  public final int color(int value1, int value2, int value3) {
    return Turtle.processing.color(value1, value2, value3);
  }

  public final int color(float value1, float value2, float value3) {
    return Turtle.processing.color(value1, value2, value3);
  }

  public final int color(int value1, int value2, int value3, int alpha) {
    return Turtle.processing.color(value1, value2, value3, alpha);
  }

  public final int color(float value1, float value2, float value3, float alpha) {
    return Turtle.processing.color(value1, value2, value3, alpha);
  }

  public final float alpha(int what) {
    return Turtle.processing.alpha(what);
  }

  public final float red(int what) {
    return Turtle.processing.red(what);
  }

  public final float green(int what) {
    return Turtle.processing.green(what);
  }

  public final float blue(int what) {
    return Turtle.processing.blue(what);
  }

  public final float hue(int what) {
    return Turtle.processing.hue(what);
  }

  public final float saturation(int what) {
    return Turtle.processing.saturation(what);
  }

  public final float brightness(int what) {
    return Turtle.processing.brightness(what);
  }

  /**
   * Snapshots the shared graphics into this turtle. It copies the 16 transform entries into matrix
   * in row order, then the stroke and fill flags and colors, the drawing modes, font, lighting and
   * smoothing. It returns early when graphics is null, which leaves stateInitialized unchanged, so
   * a turtle constructed before graphics exists still counts as uninitialized.
   */
  public void saveState() {
    if(Turtle.graphics == null) {
      return;
    }
    stateInitialized = true;
    matrix[0] = Turtle.graphics.m00;
    matrix[1] = Turtle.graphics.m01;
    matrix[2] = Turtle.graphics.m02;
    matrix[3] = Turtle.graphics.m03;
    matrix[4] = Turtle.graphics.m10;
    matrix[5] = Turtle.graphics.m11;
    matrix[6] = Turtle.graphics.m12;
    matrix[7] = Turtle.graphics.m13;
    matrix[8] = Turtle.graphics.m20;
    matrix[9] = Turtle.graphics.m21;
    matrix[10] = Turtle.graphics.m22;
    matrix[11] = Turtle.graphics.m23;
    matrix[12] = Turtle.graphics.m30;
    matrix[13] = Turtle.graphics.m31;
    matrix[14] = Turtle.graphics.m32;
    matrix[15] = Turtle.graphics.m33;
    strokeOnState = Turtle.graphics._stroke;
    fillOnState = Turtle.graphics._fill;
    strokeState = Turtle.graphics.stroke;
    fillState = Turtle.graphics.fill;
    rectModeState = Turtle.graphics.rect_mode;
    ellipseModeState = Turtle.graphics.ellipse_mode;
    textModeState = Turtle.graphics.text_mode;
    textFontState = Turtle.graphics.text_font;
    colorModeState = Turtle.graphics.color_mode;
    lightsOnState = Turtle.graphics.lighting;
    smoothOnState = Turtle.graphics.smooth;
  }

  /**
   * Writes this turtle's snapshot back into the shared graphics. Call it only after saveState has
   * filled matrix, because a freshly allocated matrix is all zeros.
   */
  public void restoreState() {
    if(Turtle.graphics == null) {
      return;
    }
    Turtle.graphics.m00 = matrix[0];
    Turtle.graphics.m01 = matrix[1];
    Turtle.graphics.m02 = matrix[2];
    Turtle.graphics.m03 = matrix[3];
    Turtle.graphics.m10 = matrix[4];
    Turtle.graphics.m11 = matrix[5];
    Turtle.graphics.m12 = matrix[6];
    Turtle.graphics.m13 = matrix[7];
    Turtle.graphics.m20 = matrix[8];
    Turtle.graphics.m21 = matrix[9];
    Turtle.graphics.m22 = matrix[10];
    Turtle.graphics.m23 = matrix[11];
    Turtle.graphics.m30 = matrix[12];
    Turtle.graphics.m31 = matrix[13];
    Turtle.graphics.m32 = matrix[14];
    Turtle.graphics.m33 = matrix[15];
    // get rid of any cumulated translations from before
    Turtle.graphics.translate(0, 0);
    
    // The color goes first and the off flag after it, so a disabled stroke ends disabled
    // regardless of what stroke() does to the flag.
    Turtle.graphics.stroke(strokeState);
    if(!strokeOnState) {
      Turtle.graphics.noStroke();
    }
    // The same order is used for fill: restore the color, then reapply noFill if fill was off.
    Turtle.graphics.fill(fillState);
    if(!fillOnState) {
      Turtle.graphics.noFill();
    }
    Turtle.graphics.rectMode(rectModeState);
    Turtle.graphics.ellipseMode(ellipseModeState);
    Turtle.graphics.textMode(textModeState);
    // A null saved font is skipped, so the font already set on graphics stays in effect.
    if(textFontState != null) {
      Turtle.graphics.textFont(textFontState);
    }
    // Only the mode constant is restored. Any custom component ranges stay whatever graphics
    // currently has.
    Turtle.graphics.colorMode(colorModeState);
    if(lightsOnState) {
      Turtle.graphics.lights();
    } else {
      Turtle.graphics.noLights();
    }
    if(smoothOnState) {
      Turtle.graphics.smooth();
    } else {
      Turtle.graphics.noSmooth();
    }
  }

  /**
   * Static convenience form that delegates to the given turtle's own spawn, so the copied state is
   * the graphics state at the time of the call.
   */
  public static Turtle spawn(Turtle turtle) {
    return turtle.spawn();
  }
  
  /**
   * Creates a turtle of the same runtime class, which its constructor registers, and gives it a
   * copy of the current graphics state.
   */
  public Turtle spawn() {
    // The first attempt uses a public no-argument constructor. That constructor runs Turtle(),
    // which registers the instance and takes an early snapshot, and the saveState below then
    // replaces that snapshot with the graphics state at spawn time.
    try {
      Turtle newTurtle = this.getClass().getConstructor().newInstance();
      newTurtle.alive = true;
      newTurtle.age = 0;
      newTurtle.generation = generation + 1;
      newTurtle.doneFirstLoop = false;
      newTurtle.parent = this;
      // store the current state of the graphics in the new turtle
      // this is tricky ! make sure you restoreState() before the saveState
      newTurtle.saveState();
      // Set even if graphics was null and saveState returned early, so preloop will restore the
      // zeroed matrix rather than inherit from the parent.
      newTurtle.stateInitialized = true;
      return newTurtle;
    } catch(Exception e) {
      // fall back to a constructor taking the sketch instance
    }
    // The second attempt looks for a public constructor whose single parameter is exactly the
    // runtime class of multiApp. getConstructor matches parameter types exactly, so a constructor
    // declaring a supertype parameter is not found. This form fits a non-static inner class whose
    // enclosing class is that type.
    try {
      Turtle newTurtle = this.getClass().getConstructor(MultiProcessing.multiApp.getClass())
          .newInstance(MultiProcessing.multiApp);
      newTurtle.alive = true;
      newTurtle.age = 0;
      newTurtle.generation = generation + 1;
      newTurtle.doneFirstLoop = false;
      newTurtle.parent = this;
      // store the current state of the graphics in the new turtle
      // this is tricky ! make sure you restoreState() before the saveState
      newTurtle.saveState();
      newTurtle.stateInitialized = true;
      return newTurtle;
    } catch(Exception e) {
      System.out.println("Spawn failed. " + e.getMessage());
      e.printStackTrace();
    }
    // Returned only when both reflective attempts throw. Callers receive null, and the failure is
    // printed to standard output along with a stack trace.
    return null;
  }

  /**
   * Marks this turtle dead and counts it toward compaction. Each call increments the count,
   * including repeat calls on a turtle already dead, which can bring compaction forward.
   */
  void die() {
    alive = false;
    deadTurtles++;
  }

  /**
   * One-time hook. preloop runs it on the first frame inside push and pop, so transforms it
   * applies are undone afterward.
   */
  void setup() {
  }

  /**
   * Prepares the shared graphics and inputs for this turtle's frame. On the first frame without a
   * snapshot, the parent's state is restored and then saved as this turtle's own, so it starts
   * where the parent was. Otherwise its own last snapshot is restored. Age, the input snapshot,
   * the one-time hooks and the event callbacks follow, in that order.
   */
  void preloop() {
    // restore the state of the graphics for this turtle
    // as it was saved when the spawn request was made
    if(!stateInitialized) {
      if(parent != null) {
        parent.restoreState();
      }
      saveState();
      stateInitialized = true;
    } else {
      restoreState();
    }
    // the age is incremented after the state restoring
    age++;
    // Reads processing's fields directly, so processing must be non-null here even for turtles
    // that never draw.
    mouseX = processing.mouseX;
    mouseY = processing.mouseY;
    pmouseX = processing.pmouseX;
    pmouseY = processing.pmouseY;
    key = processing.key;
    keyPressed = processing.keyPressed;
    if(!doneFirstLoop) {
      push();
      setup();
      pop();
      // firstLoop runs outside push and pop, so unlike setup its transform changes stay in effect
      // for the rest of the frame.
      firstLoop();
      doneFirstLoop = true;
    }
    // call back for input
    if(doMousePressed) {
      doMousePressed = false;
      mousePressed();
    }
    if(doMouseReleased) {
      doMouseReleased = false;
      mouseReleased();
    }
    if(doKeyPressed) {
      doKeyPressed = false;
      keyPressed();
    }
    if(doKeyReleased) {
      doKeyReleased = false;
      keyReleased();
    }
  }

  void firstLoop() {
  }

  /**
   * Per-frame drawing hook for subclasses. It runs against whatever state preloop restored.
   */
  void loop() {
  }

  /**
   * Saves the graphics state left by this frame, so the next preloop resumes from it. Compaction
   * then runs from inside this turtle's postloop, replacing Turtle.turtles and lowering numTurtles
   * while other code may be walking the registry.
   */
  void postloop() {
    saveState();
    if(deadTurtles > Turtle.CLEAN_DEAD_THRESHOLD) {
      compactTurtles();
    }
  }

  /**
   * Resets every per-instance flag and allocates matrix. The constructor must call this before
   * saveState, which writes into matrix.
   */
  private final void initState()
  {
    stateInitialized = false;
    doneFirstLoop = false;
    inLoop = false;
    numDeferredSpawns = 0;
    doMousePressed = false;
    doMouseReleased = false;
    doKeyPressed = false;
    doKeyReleased = false;
    matrix = new float[16];
  }

  /**
   * Every instance, spawned or not, registers itself here and takes an initial snapshot when
   * graphics is available. alive stays false until spawn sets it, so a directly constructed turtle
   * is dropped at the next compaction.
   */
  public Turtle()
  {
    initState();
    addTurtle(this);
    age = 0;
    generation = 0;
    alive = false;
    saveState();
  }
}
