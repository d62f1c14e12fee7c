/*
 * Builds the sketch host around a Panel. main creates the class named by its first argument. init
 * gives it a fresh BGraphics and runs setup. start calls nextFrame about every 16 ms on a thread
 * that holds the applet's lock, and processEvent takes the same lock, so events wait for the
 * frame. nextFrame is empty here, so a subclass must supply the frame's work.
 */
import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.function.IntFunction;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the sketch host of Processing's alpha core, not the real one: a java.awt.Panel that
 * runs the frames and takes the input, and draws through java.awt.Graphics2D into g's image with the
 * 2D part of g's matrix. Images, fonts, shapes by vertex, curves by vertex, camera and lighting have
 * plain bodies.
 */
public class BApplet extends Panel implements MouseListener, MouseMotionListener, KeyListener {

  BGraphics g;
  int width, height;
  int mouseX, mouseY, pmouseX, pmouseY;
  int qmouseX, qmouseY;
  boolean qmouseMoved, qmouseDragged;
  int key;
  boolean keyPressed;
  int frame;
  Calendar calendar;
  float fpsTarget;
  boolean drawn, drawMethod = true, loopMethod = true, finished, insideLoop, isMacintosh;

  private final ArrayDeque<float[]> matrixStack = new ArrayDeque<float[]>();
  private final float[] range = { 255, 255, 255, 255 };
  private float strokeWeight = 1;
  private final Random random = new Random();

  // ------------------------------------------------------------ host

  public static void main(String[] args) throws Exception {
    BApplet applet = (BApplet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    applet.init();
    Frame window = new Frame(args[0]);
    applet.setPreferredSize(new Dimension(applet.width, applet.height));
    window.add(applet);
    window.pack();
    window.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    window.setVisible(true);
    applet.requestFocus();
    applet.start();
  }

  public void init() {
    g = new BGraphics();
    width = height = 100;
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
    setup();
  }

  public void start() {
    new Thread(() -> {
      while (!finished) {
        synchronized (this) {
          nextFrame();
        }
        try {
          Thread.sleep(16);
        } catch (InterruptedException e) {
          return;
        }
      }
    }).start();
  }

  /** Input events wait for the frame in progress, since handlers share its drawing state. */
  protected void processEvent(AWTEvent e) {
    synchronized (this) {
      super.processEvent(e);
    }
  }

  public void nextFrame() {
  }

  void setup() {
  }

  void draw() {
    drawMethod = false;
  }

  void loop() {
    loopMethod = false;
  }

  void framerate_delay() {
    try {
      Thread.sleep((long) (1000 / fpsTarget));
    } catch (InterruptedException e) {
    }
  }

  public void update() {
    Graphics screen = getGraphics();
    if (screen != null) {
      screen.drawImage(g.image, 0, 0, null);
      screen.dispose();
    }
  }

  public void size(int w, int h) {
    width = w;
    height = h;
    g.image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
  }

  void println(String s) {
    System.out.println(s);
  }

  // ------------------------------------------------------------ input

  void mousePressed() {
  }

  void mouseMoved() {
  }

  void mouseDragged() {
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
    mouseX = qmouseX = e.getX();
    mouseY = qmouseY = e.getY();
    mousePressed();
  }

  /**
   * Ignores the release, whereas Processing records it and calls the sketch's mouseReleased hook.
   */
  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
    qmouseX = e.getX();
    qmouseY = e.getY();
    qmouseMoved = true;
  }

  public void mouseDragged(MouseEvent e) {
    qmouseX = e.getX();
    qmouseY = e.getY();
    qmouseDragged = true;
  }

  /**
   * Only stores key and the flag; Processing also calls the sketch's keyPressed hook, and likewise
   * keyReleased on release.
   */
  public void keyPressed(KeyEvent e) {
    key = e.getKeyChar();
    keyPressed = true;
  }

  public void keyReleased(KeyEvent e) {
    key = e.getKeyChar();
    keyPressed = false;
  }

  public void keyTyped(KeyEvent e) {
  }

  // ------------------------------------------------------------ math

  float abs(float f) { return Math.abs(f); }
  int abs(int i) { return Math.abs(i); }
  float sq(float f) { return f * f; }
  float sqrt(float f) { return (float) Math.sqrt(f); }
  float pow(float f, float f1) { return (float) Math.pow(f, f1); }
  float max(float f, float f1) { return Math.max(f, f1); }
  float max(float f, float f1, float f2) { return Math.max(f, Math.max(f1, f2)); }
  float min(float f, float f1) { return Math.min(f, f1); }
  float min(float f, float f1, float f2) { return Math.min(f, Math.min(f1, f2)); }
  float constrain(float f, float f1, float f2) { return Math.max(f1, Math.min(f2, f)); }
  int max(int i, int j) { return Math.max(i, j); }
  int max(int i, int j, int k) { return Math.max(i, Math.max(j, k)); }
  int min(int i, int j) { return Math.min(i, j); }
  int min(int i, int j, int k) { return Math.min(i, Math.min(j, k)); }
  int constrain(int i, int j, int k) { return Math.max(j, Math.min(k, i)); }
  float sin(float f) { return (float) Math.sin(f); }
  float cos(float f) { return (float) Math.cos(f); }
  float tan(float f) { return (float) Math.tan(f); }
  float atan2(float f, float f1) { return (float) Math.atan2(f, f1); }
  float degrees(float f) { return (float) Math.toDegrees(f); }
  float radians(float f) { return (float) Math.toRadians(f); }
  float ceil(float f) { return (float) Math.ceil(f); }
  float floor(float f) { return (float) Math.floor(f); }
  float round(float f) { return Math.round(f); }
  float dist(float f, float f1, float f2, float f3) { return sqrt(sq(f2 - f) + sq(f3 - f1)); }

  float dist(float f, float f1, float f2, float f3, float f4, float f5) {
    return sqrt(sq(f3 - f) + sq(f4 - f1) + sq(f5 - f2));
  }

  float random(float f) { return random.nextFloat() * f; }
  float random(float f, float f1) { return f + random.nextFloat() * (f1 - f); }
  float noise(int i) { return noise((float) i, 0, 0); }
  float noise(float f) { return noise(f, 0, 0); }
  float noise(int i, int j) { return noise((float) i, j, 0); }
  float noise(float f, float f1) { return noise(f, f1, 0); }
  float noise(int i, int j, int k) { return noise((float) i, j, k); }

  /** Value noise in 0..1: hashed lattice values blended with a smooth step along each axis. */
  float noise(float f, float f1, float f2) {
    // This is hashed value noise, whereas Processing's noise is Perlin noise, so values and
    // patterns differ from the library's for the same inputs.
    int x = (int) Math.floor(f), y = (int) Math.floor(f1), z = (int) Math.floor(f2);
    float[] t = { f - x, f1 - y, f2 - z };
    for (int i = 0; i < 3; i++)
      t[i] = t[i] * t[i] * (3 - 2 * t[i]);
    float sum = 0;
    for (int c = 0; c < 8; c++) {
      int h = (x + (c & 1)) * 73856093 ^ (y + (c >> 1 & 1)) * 19349663 ^ (z + (c >> 2)) * 83492791;
      h = (h ^ h >>> 13) * 0x5bd1e995;
      float weight = ((c & 1) != 0 ? t[0] : 1 - t[0]) * ((c & 2) != 0 ? t[1] : 1 - t[1])
          * ((c & 4) != 0 ? t[2] : 1 - t[2]);
      sum += weight * ((h ^ h >>> 15) & 0xffffff) / (float) 0x1000000;
    }
    return sum;
  }

  // ------------------------------------------------------------ text helpers

  static String[] splitStrings(String s) { return s.trim().split("\\s+"); }
  static String[] splitStrings(String s, char c) { return s.split(Pattern.quote(String.valueOf(c)), -1); }
  static int[] splitInts(String s) { return ints(splitStrings(s), 0); }
  static int[] splitInts(String s, char c) { return ints(splitStrings(s, c), 0); }
  static int[] splitInts(String s, char c, int i) { return ints(splitStrings(s, c), i); }
  static long[] splitLongs(String s) { return longs(splitStrings(s), 0); }
  static long[] splitLongs(String s, char c) { return longs(splitStrings(s, c), 0); }
  static long[] splitLongs(String s, char c, long l) { return longs(splitStrings(s, c), l); }
  static float[] splitFloats(String s) { return floats(splitStrings(s), 0); }
  static float[] splitFloats(String s, char c) { return floats(splitStrings(s, c), 0); }
  static float[] splitFloats(String s, char c, float f) { return floats(splitStrings(s, c), f); }
  static double[] splitDoubles(String s) { return doubles(splitStrings(s), 0); }
  static double[] splitDoubles(String s, char c) { return doubles(splitStrings(s, c), 0); }
  static double[] splitDoubles(String s, char c, double d) { return doubles(splitStrings(s, c), d); }

  /** Each piece that is not a number becomes the given missing value. */
  private static int[] ints(String[] pieces, int missing) {
    int[] out = new int[pieces.length];
    for (int i = 0; i < out.length; i++)
      try { out[i] = Integer.parseInt(pieces[i].trim()); } catch (NumberFormatException e) { out[i] = missing; }
    return out;
  }

  private static long[] longs(String[] pieces, long missing) {
    long[] out = new long[pieces.length];
    for (int i = 0; i < out.length; i++)
      try { out[i] = Long.parseLong(pieces[i].trim()); } catch (NumberFormatException e) { out[i] = missing; }
    return out;
  }

  private static float[] floats(String[] pieces, float missing) {
    float[] out = new float[pieces.length];
    for (int i = 0; i < out.length; i++)
      try { out[i] = Float.parseFloat(pieces[i].trim()); } catch (NumberFormatException e) { out[i] = missing; }
    return out;
  }

  private static double[] doubles(String[] pieces, double missing) {
    double[] out = new double[pieces.length];
    for (int i = 0; i < out.length; i++)
      try { out[i] = Double.parseDouble(pieces[i].trim()); } catch (NumberFormatException e) { out[i] = missing; }
    return out;
  }

  private static String join(int count, IntFunction<String> item, String separator) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < count; i++)
      out.append(i == 0 ? "" : separator).append(item.apply(i));
    return out.toString();
  }

  static String join(String[] s, String s1) { return String.join(s1, s); }
  static String join(int[] i, String s) { return join(i.length, k -> Integer.toString(i[k]), s); }
  static String join(int[] i, String s, int j) { return join(i.length, k -> nf(i[k], j), s); }
  static String join(long[] l, String s) { return join(l.length, k -> Long.toString(l[k]), s); }
  static String join(long[] l, String s, int j) { return join(l.length, k -> pad(Long.toString(l[k]), j), s); }
  static String join(float[] f, String s) { return join(f.length, k -> Float.toString(f[k]), s); }
  static String join(float[] f, String s, int i, int j) { return join(f.length, k -> nf(f[k], i, j), s); }
  static String join(double[] d, String s) { return join(d.length, k -> Double.toString(d[k]), s); }
  static String join(double[] d, String s, int i, int j) { return join(d.length, k -> nf((float) d[k], i, j), s); }

  /** Pads the digits of a number with zeros on the left to at least the given count, sign kept. */
  private static String pad(String number, int digits) {
    String sign = number.startsWith("-") ? "-" : "";
    StringBuilder out = new StringBuilder(number.substring(sign.length()));
    int whole = out.indexOf(".") < 0 ? out.length() : out.indexOf(".");
    for (; whole < digits; whole++)
      out.insert(0, '0');
    return sign + out;
  }

  static String nf(float f, int i, int j) { return pad(String.format(Locale.ROOT, "%." + j + "f", f), i); }
  static String nf(int i, int j) { return pad(Integer.toString(i), j); }
  static String nfs(float f, int i, int j) { return nfs(f, i, j, false); }
  static String nfs(float f, int i, int j, boolean flag) { return (f < 0 ? "" : flag ? "+" : " ") + nf(f, i, j); }
  static String nfs(int i, int j) { return nfs(i, j, false); }
  static String nfs(int i, int j, boolean flag) { return (i < 0 ? "" : flag ? "+" : " ") + nf(i, j); }

  // ------------------------------------------------------------ pixels and images

  void alpha(int[] ai) {
  }

  void alpha(BImage img) {
  }

  /**
   * Returns the second colour unchanged and ignores the mode, whereas Processing blends the two
   * colours according to the mode.
   */
  int blendColor(int i, int j, int k) {
    return j;
  }

  int get(int i, int j) {
    return i >= 0 && j >= 0 && i < g.image.getWidth() && j < g.image.getHeight() ? g.image.getRGB(i, j) : 0;
  }

  /**
   * Returns null, whereas Processing returns the region as an image.
   */
  BImage get(int i, int j, int k, int l) {
    return null;
  }

  void set(int i, int j, int k) {
    if (i >= 0 && j >= 0 && i < g.image.getWidth() && j < g.image.getHeight())
      g.image.setRGB(i, j, k);
  }

  void set(int i, int j, BImage img) {}
  void replicate(int i, int j, int k, int l) {}
  void replicate(int i, int j, BImage img, int k, int l) {}
  void replicate(int i, int j, int k, int l, int i1, int j1, int k1, int l1) {}
  void replicate(int i, int j, int k, int l, BImage img, int i1, int j1, int k1, int l1) {}
  void blend(int i, int j, BImage img, int k, int l, int i1) {}
  void blend(int i, int j, int k, int l, int i1, int j1, int k1, int l1, int i2) {}
  void blend(int i, int j, int k, int l, BImage img, int i1, int j1, int k1, int l1, int i2) {}
  BImage copy() { return null; }
  BImage copy(int i, int j) { return null; }

  void save(String filename) {
    try {
      ImageIO.write(g.image, "png", new File(filename));
    } catch (IOException e) {
      message(0, "could not save " + filename, e);
    }
  }

  /**
   * Ignores the format argument and always writes PNG, whereas Processing writes the format it is
   * asked for.
   */
  void save(OutputStream output, int format) {
    try {
      ImageIO.write(g.image, "png", output);
    } catch (IOException e) {
      message(0, "could not save the image", e);
    }
  }

  /**
   * Returns null for any file, whereas Processing loads the image.
   */
  BImage loadImage(String filename) { return null; }
  BImage loadImage(String filename, boolean streamable) { return null; }
  void imageMode(int i) {}
  void image(BImage img, float x, float y) {}
  void image(BImage img, float x, float y, float c, float d) {}
  void image(BImage img, float a, float b, float c, float d, float u1, float v1, float u2, float v2) {}
  void cache(BImage bimage) {}
  void cache(BImage[] bimages) {}

  // ------------------------------------------------------------ shapes

  float[] nextVertex() { return null; }
  void addTexture(BImage img) {}
  void addLine(int i, int j) {}
  void addTriangle(int i, int j, int k) {}
  void beginShape() {}
  void beginShape(int i) {}
  void texture(BImage img) {}
  void textureMode(int i) {}
  void normal(float x, float y, float z) {}
  void vertex(float x, float y) {}
  void vertex(float x, float y, float u, float v) {}
  void vertex(float x, float y, float z) {}
  void vertex(float x, float y, float z, float u, float v) {}
  void bezierVertex(float x, float y) {}
  void bezierVertex(float x, float y, float z) {}
  void curveVertex(float x, float y) {}
  void curveVertex(float x, float y, float z) {}
  void endShape() {}
  /**
   * Draws nothing, whereas Processing draws a sphere.
   */
  void sphere(float r) {}

  /**
   * Fills and then outlines a shape in the current colours. A shape in model coordinates goes
   * through the matrix's 2D part; one already on the screen is drawn as it is.
   */
  private void draw(Shape shape, boolean model) {
    Graphics2D screen = graphics(model);
    if (g._fill) {
      screen.setColor(new Color(g.fill, true));
      screen.fill(shape);
    }
    if (g._stroke) {
      screen.setColor(new Color(g.stroke, true));
      screen.setStroke(new BasicStroke(strokeWeight));
      screen.draw(shape);
    }
    screen.dispose();
  }

  /** Graphics2D on g's image, through the matrix's 2D part for model coordinates. */
  private Graphics2D graphics(boolean model) {
    Graphics2D screen = g.image.createGraphics();
    if (g.smooth)
      screen.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    if (model)
      screen.transform(new AffineTransform(g.m00, g.m10, g.m01, g.m11, g.m03, g.m13));
    return screen;
  }

  /** A shape's box from rectMode/ellipseMode: 0 corner, 1 corners, 2 centre radius, 3 centre. */
  private float[] shapeBox(int mode, float x, float y, float w, float h) {
    switch (mode) {
      case 1: return new float[] { Math.min(x, w), Math.min(y, h), Math.abs(w - x), Math.abs(h - y) };
      case 2: return new float[] { x - w, y - h, 2 * w, 2 * h };
      case 3: return new float[] { x - w / 2, y - h / 2, w, h };
      default: return new float[] { x, y, w, h };
    }
  }

  /** Applies the whole matrix to a point and returns screen x, y, z and w. */
  private float[] project(float x, float y, float z) {
    return new float[] { g.m00 * x + g.m01 * y + g.m02 * z + g.m03, g.m10 * x + g.m11 * y + g.m12 * z + g.m13,
        g.m20 * x + g.m21 * y + g.m22 * z + g.m23, g.m30 * x + g.m31 * y + g.m32 * z + g.m33 };
  }

  private static Path2D polygon(float... xy) {
    Path2D.Float path = new Path2D.Float();
    path.moveTo(xy[0], xy[1]);
    for (int i = 2; i < xy.length; i += 2)
      path.lineTo(xy[i], xy[i + 1]);
    path.closePath();
    return path;
  }

  void point(float x, float y) {
    draw(new Line2D.Float(x, y, x, y), true);
  }

  void point(float x, float y, float z) {
    line(x, y, z, x, y, z);
  }

  void line(float x1, float y1, float x2, float y2) {
    draw(new Line2D.Float(x1, y1, x2, y2), true);
  }

  void line(float x1, float y1, float z1, float x2, float y2, float z2) {
    float[] a = project(x1, y1, z1), b = project(x2, y2, z2);
    draw(new Line2D.Float(a[0], a[1], b[0], b[1]), false);
  }

  void triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
    draw(polygon(x1, y1, x2, y2, x3, y3), true);
  }

  void quad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
    draw(polygon(x1, y1, x2, y2, x3, y3, x4, y4), true);
  }

  void rectMode(int i) {
    g.rectMode(i);
  }

  void rect(float x, float y, float w, float h) {
    float[] r = shapeBox(g.rect_mode, x, y, w, h);
    draw(new Rectangle2D.Float(r[0], r[1], r[2], r[3]), true);
  }

  void ellipseMode(int i) {
    g.ellipseMode(i);
  }

  void ellipse(float x, float y, float w, float h) {
    float[] r = shapeBox(g.ellipse_mode, x, y, w, h);
    draw(new Ellipse2D.Float(r[0], r[1], r[2], r[3]), true);
  }

  void box(float size) {
    box(size, size, size);
  }

  /** The box's faces as corners k, where bit 0 of k picks +x, bit 1 +y and bit 2 +z. */
  private static final int[][] FACES = { { 0, 2, 6, 4 }, { 1, 5, 7, 3 }, { 0, 4, 5, 1 }, { 2, 3, 7, 6 },
      { 0, 1, 3, 2 }, { 4, 6, 7, 5 } };

  /**
   * Draws the faces, farthest first, and records the 8 corners and 12 triangles in g as the
   * triangle renderer (hint 2) does.
   */
  void box(float w, float h, float d) {
    int v = g.vertex_count;
    if (v + 8 > g.vertices.length)
      g.vertices = Arrays.copyOf(g.vertices, 2 * v + 8);
    if (g.triangles_count + 12 > g.triangles.length)
      g.triangles = Arrays.copyOf(g.triangles, 2 * g.triangles_count + 12);
    float[][] corner = new float[8][];
    for (int k = 0; k < 8; k++) {
      corner[k] = project((k & 1) == 0 ? -w / 2 : w / 2, (k & 2) == 0 ? -h / 2 : h / 2, (k & 4) == 0 ? -d / 2 : d / 2);
      g.vertices[v + k] = new float[23];
      System.arraycopy(corner[k], 0, g.vertices[v + k], 19, 4);
    }
    g.vertex_count = v + 8;
    for (int[] f : FACES) {
      g.triangles[g.triangles_count++] = new int[] { v + f[0], v + f[1], v + f[2] };
      g.triangles[g.triangles_count++] = new int[] { v + f[0], v + f[2], v + f[3] };
    }
    Integer[] order = { 0, 1, 2, 3, 4, 5 };
    Arrays.sort(order, (i, j) -> Float.compare(depth(corner, FACES[i]), depth(corner, FACES[j])));
    for (int i : order) {
      float[] xy = new float[8];
      for (int j = 0; j < 4; j++) {
        xy[2 * j] = corner[FACES[i][j]][0];
        xy[2 * j + 1] = corner[FACES[i][j]][1];
      }
      draw(polygon(xy), false);
    }
  }

  /** A face's summed z: larger is nearer the viewer. */
  private static float depth(float[][] corner, int[] face) {
    return corner[face[0]][2] + corner[face[1]][2] + corner[face[2]][2] + corner[face[3]][2];
  }

  float bezierPoint(float a, float b, float c, float d, float t) {
    float u = 1 - t;
    return u * u * u * a + 3 * u * u * t * b + 3 * u * t * t * c + t * t * t * d;
  }

  float bezierTangent(float a, float b, float c, float d, float t) {
    float u = 1 - t;
    return 3 * (u * u * (b - a) + 2 * u * t * (c - b) + t * t * (d - c));
  }

  void bezier(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
    draw(new CubicCurve2D.Float(x1, y1, x2, y2, x3, y3, x4, y4), true);
  }

  void bezier(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float x5,
      float y5, float x6, float y6) {}
  void bezierSegments(int i) {}
  void curveSegments(int i) {}
  void curveTightness(float f) {}

  /** Catmull-Rom: the curve runs from b to c. */
  float curvePoint(float a, float b, float c, float d, float t) {
    return 0.5f * (2 * b + (c - a) * t + (2 * a - 5 * b + 4 * c - d) * t * t + (3 * b - a - 3 * c + d) * t * t * t);
  }

  float curveTangent(float a, float b, float c, float d, float t) {
    return 0.5f * ((c - a) + 2 * (2 * a - 5 * b + 4 * c - d) * t + 3 * (3 * b - a - 3 * c + d) * t * t);
  }

  void curve(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {}
  void curve(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float x5,
      float y5, float x6, float y6) {}

  // ------------------------------------------------------------ text

  BFont loadFont(String filename) { return null; }
  void textFont(BFont bfont) { g.textFont(bfont); }
  void textFont(BFont bfont, float size) { g.textFont(bfont); }
  void textSize(float f) {}
  void textLeading(float f) {}
  void textMode(int i) { g.textMode(i); }
  void textSpace(int i) {}
  void text(char c, float f, float f1) { text(String.valueOf(c), f, f1); }
  void text(int i, float f, float f1) { text(String.valueOf(i), f, f1); }
  void text(float f, float f1, float f2) { text(String.valueOf(f), f1, f2); }

  /**
   * Draws with Graphics2D's default font and ignores the font and size set through textFont, and
   * loadFont returns null, whereas Processing draws text with the loaded font.
   */
  void text(String s, float f, float f1) {
    Graphics2D screen = graphics(true);
    screen.setColor(new Color(g.fill, true));
    screen.drawString(s, f, f1);
    screen.dispose();
  }

  // ------------------------------------------------------------ matrix

  private float[] matrix() {
    return new float[] { g.m00, g.m01, g.m02, g.m03, g.m10, g.m11, g.m12, g.m13, g.m20, g.m21, g.m22, g.m23,
        g.m30, g.m31, g.m32, g.m33 };
  }

  private void setMatrix(float[] m) {
    g.m00 = m[0]; g.m01 = m[1]; g.m02 = m[2]; g.m03 = m[3];
    g.m10 = m[4]; g.m11 = m[5]; g.m12 = m[6]; g.m13 = m[7];
    g.m20 = m[8]; g.m21 = m[9]; g.m22 = m[10]; g.m23 = m[11];
    g.m30 = m[12]; g.m31 = m[13]; g.m32 = m[14]; g.m33 = m[15];
  }

  void push() {
    matrixStack.push(matrix());
  }

  void pop() {
    if (!matrixStack.isEmpty())
      setMatrix(matrixStack.pop());
  }

  void resetMatrix() {
    setMatrix(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 });
  }

  /** Multiplies the current matrix by n on the right, so n acts first on what is drawn after. */
  void applyMatrix(float n00, float n01, float n02, float n03, float n10, float n11, float n12, float n13,
      float n20, float n21, float n22, float n23, float n30, float n31, float n32, float n33) {
    float[] m = matrix(), r = new float[16];
    float[] n = { n00, n01, n02, n03, n10, n11, n12, n13, n20, n21, n22, n23, n30, n31, n32, n33 };
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 4; j++)
        for (int k = 0; k < 4; k++)
          r[i * 4 + j] += m[i * 4 + k] * n[k * 4 + j];
    setMatrix(r);
  }

  void transform(float n00, float n01, float n02, float n03, float n10, float n11, float n12, float n13,
      float n20, float n21, float n22, float n23, float n30, float n31, float n32, float n33) {
    applyMatrix(n00, n01, n02, n03, n10, n11, n12, n13, n20, n21, n22, n23, n30, n31, n32, n33);
  }

  void translate(float x, float y) {
    g.translate(x, y);
  }

  void translate(float x, float y, float z) {
    applyMatrix(1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1);
  }

  void rotateX(float angle) { rotate(angle, 1, 0, 0); }
  void rotateY(float angle) { rotate(angle, 0, 1, 0); }
  void rotateZ(float angle) { rotate(angle, 0, 0, 1); }
  void rotate(float angle) { rotate(angle, 0, 0, 1); }

  /** Turns by angle radians about the axis (x, y, z), which need not be of unit length. */
  void rotate(float angle, float x, float y, float z) {
    float len = (float) Math.sqrt(x * x + y * y + z * z);
    if (len == 0)
      return;
    x /= len;
    y /= len;
    z /= len;
    float c = cos(angle), s = sin(angle), t = 1 - c;
    applyMatrix(t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
        t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
        t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
        0, 0, 0, 1);
  }

  void scale(float s) { scale(s, s, s); }
  void scale(float x, float y) { scale(x, y, 1); }
  void scale(float x, float y, float z) { applyMatrix(x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1); }

  /**
   * The camera and projection calls are empty, so shapes go through the model matrix alone,
   * whereas Processing also applies a camera and a projection.
   */
  void beginCamera() {}
  void cameraMode(int i) {}
  void endCamera() {}
  float screenX(float ax, float ay, float az) { return project(ax, ay, az)[0]; }
  float screenY(float ax, float ay, float az) { return project(ax, ay, az)[1]; }
  float screenZ(float ax, float ay, float az) { return project(ax, ay, az)[2]; }
  float objectX(float ax, float ay, float az) { return project(ax, ay, az)[0]; }
  float objectY(float ax, float ay, float az) { return project(ax, ay, az)[1]; }
  float objectZ(float ax, float ay, float az) { return project(ax, ay, az)[2]; }
  void ortho(float left, float right, float bottom, float top, float near, float far) {}
  void perspective(float fov, float aspect, float zNear, float zFar) {}
  void frustum(float left, float right, float bottom, float top, float near, float far) {}
  void lookat(float x, float y, float z, float a, float b, float c, float d, float e, float f) {}

  // ------------------------------------------------------------ colour and style

  void colorMode(int mode) {
    g.colorMode(mode);
  }

  void colorMode(int mode, float range) {
    colorMode(mode, range, range, range, range);
  }

  void colorMode(int mode, float range1, float range2, float range3) {
    colorMode(mode, range1, range2, range3, range[3]);
  }

  void colorMode(int mode, float range1, float range2, float range3, float a) {
    g.colorMode(mode);
    range[0] = range1;
    range[1] = range2;
    range[2] = range3;
    range[3] = a;
  }

  private static float unit(float f) {
    return Math.max(0, Math.min(1, f));
  }

  /** A gray level in the first channel's range, in any colour mode. */
  private int gray(float value, float alpha) {
    int v = Math.round(unit(value / range[0]) * 255);
    return Math.round(unit(alpha / range[3]) * 255) << 24 | v << 16 | v << 8 | v;
  }

  /** An int with no alpha bits that fits the gray range is a gray level; any other is packed ARGB. */
  private int colour(int rgb) {
    return (rgb & 0xff000000) == 0 && rgb <= range[0] ? gray(rgb, range[3]) : rgb;
  }

  int color(int value1, int value2, int value3) { return color((float) value1, value2, value3, range[3]); }
  int color(float value1, float value2, float value3) { return color(value1, value2, value3, range[3]); }
  int color(int value1, int value2, int value3, int alpha) { return color((float) value1, value2, value3, alpha); }

  /** Reads the values as red, green, blue in RGB mode (1) and as hue, saturation, brightness in HSB (3). */
  int color(float value1, float value2, float value3, float alpha) {
    float x = unit(value1 / range[0]), y = unit(value2 / range[1]), z = unit(value3 / range[2]);
    int rgb = g.color_mode == 3 ? Color.HSBtoRGB(x, y, z) : new Color(x, y, z).getRGB();
    return Math.round(unit(alpha / range[3]) * 255) << 24 | rgb & 0xffffff;
  }

  float alpha(int what) { return (what >>> 24) / 255f * range[3]; }
  float red(int what) { return (what >> 16 & 0xff) / 255f * range[0]; }
  float green(int what) { return (what >> 8 & 0xff) / 255f * range[1]; }
  float blue(int what) { return (what & 0xff) / 255f * range[2]; }
  float hue(int what) { return hsb(what)[0] * range[0]; }
  float saturation(int what) { return hsb(what)[1] * range[1]; }
  float brightness(int what) { return hsb(what)[2] * range[2]; }

  private static float[] hsb(int what) {
    return Color.RGBtoHSB(what >> 16 & 0xff, what >> 8 & 0xff, what & 0xff, null);
  }

  void noTint() {}
  void tint(int rgb) {}
  void tint(float value) {}
  void tint(float value, float alpha) {}
  void tint(float value1, float value2, float value3) {}
  void tint(float value1, float value2, float value3, float alpha) {}

  void noFill() { g.noFill(); }
  void fill(int rgb) { g.fill(colour(rgb)); }
  void fill(float value) { g.fill(gray(value, range[3])); }
  void fill(float value, float alpha) { g.fill(gray(value, alpha)); }
  void fill(float value1, float value2, float value3) { g.fill(color(value1, value2, value3)); }
  void fill(float value1, float value2, float value3, float alpha) { g.fill(color(value1, value2, value3, alpha)); }
  void strokeWeight(float w) { strokeWeight = w; }
  void strokeJoin(int i) {}
  void strokeMiter(int l) {}
  void noStroke() { g.noStroke(); }
  void stroke(int rgb) { g.stroke(colour(rgb)); }
  void stroke(float value) { g.stroke(gray(value, range[3])); }
  void stroke(float value, float alpha) { g.stroke(gray(value, alpha)); }
  void stroke(float value1, float value2, float value3) { g.stroke(color(value1, value2, value3)); }
  void stroke(float value1, float value2, float value3, float alpha) { g.stroke(color(value1, value2, value3, alpha)); }

  void background(int rgb) {
    Graphics2D screen = graphics(false);
    screen.setColor(new Color(colour(rgb), true));
    screen.fillRect(0, 0, g.image.getWidth(), g.image.getHeight());
    screen.dispose();
  }

  void background(float value) { background(gray(value, range[3])); }
  void background(float value1, float value2, float value3) { background(color(value1, value2, value3)); }
  void background(BImage image) {}
  void clear() { background(0); }
  void lights() { g.lights(); }
  void noLights() { g.noLights(); }
  void smooth() { g.smooth(); }
  void noSmooth() { g.noSmooth(); }
  /**
   * Hints are ignored here, whereas Processing changes its rendering settings by hint.
   */
  void hint(int hint) {}
  void unhint(int hint) {}

  // ------------------------------------------------------------ messages and files

  void message(int level, String message) {
    System.err.println(message);
  }

  void message(int level, String message, Exception e) {
    System.err.println(message);
    e.printStackTrace();
  }

  InputStream loadStream(String filename) throws IOException {
    return new FileInputStream(filename);
  }

  byte[] loadBytes(String filename) {
    try {
      return Files.readAllBytes(Paths.get(filename));
    } catch (IOException e) {
      message(0, "could not load " + filename, e);
      return null;
    }
  }

  byte[] loadBytes(InputStream stream) {
    try {
      return stream.readAllBytes();
    } catch (IOException e) {
      message(0, "could not read the stream", e);
      return null;
    }
  }

  String[] loadStrings(String filename) {
    byte[] bytes = loadBytes(filename);
    return bytes == null ? null : new String(bytes).split("\r?\n");
  }

  String[] loadStrings(InputStream stream) {
    return new BufferedReader(new InputStreamReader(stream)).lines().toArray(String[]::new);
  }

  void saveBytes(String filename, byte[] buffer) {
    try {
      Files.write(Paths.get(filename), buffer);
    } catch (IOException e) {
      message(0, "could not save " + filename, e);
    }
  }

  void saveBytes(OutputStream output, byte[] buffer) {
    try {
      output.write(buffer);
      output.flush();
    } catch (IOException e) {
      message(0, "could not write the stream", e);
    }
  }

  void saveStrings(String filename, String[] strings) {
    saveBytes(filename, (String.join("\n", strings) + "\n").getBytes());
  }

  void saveStrings(OutputStream output, String[] strings) {
    saveBytes(output, (String.join("\n", strings) + "\n").getBytes());
  }

  void sort(String[] list) { Arrays.sort(list); }
  void sort(int[] list) { Arrays.sort(list); }
  void sort(float[] list) { Arrays.sort(list); }
  void sort(double[] list) { Arrays.sort(list); }
  void sort(String[] list, int count) { Arrays.sort(list, 0, count); }
  void sort(int[] list, int count) { Arrays.sort(list, 0, count); }
  void sort(float[] list, int count) { Arrays.sort(list, 0, count); }
  void sort(double[] list, int count) { Arrays.sort(list, 0, count); }
}
