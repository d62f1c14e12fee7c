import java.awt.image.BufferedImage;

/**
 * Stand-in for the drawing surface of Processing's alpha core, not the real renderer: it holds the
 * current matrix, the style and the image that BApplet draws into through java.awt.Graphics2D, and
 * the triangles of the frame's boxes for DXF export.
 */
public class BGraphics {

  BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);

  // The current matrix, m<row><col>, applied to column vectors.
  float m00 = 1, m01, m02, m03, m10, m11 = 1, m12, m13, m20, m21, m22 = 1, m23, m30, m31, m32, m33 = 1;

  boolean _stroke = true, _fill = true;
  int stroke = 0xff000000, fill = 0xffffffff;
  int rect_mode, ellipse_mode, text_mode, color_mode = 1;
  BFont text_font;
  boolean lighting, smooth;

  // The frame's triangles: triangles[i][0..2] index vertices, whose [19..22] are x, y, z and w
  // after the matrix.
  int triangles_count;
  int[][] triangles = new int[0][];
  float[][] vertices = new float[0][];
  int vertex_count;

  void beginFrame() {
    m00 = m11 = m22 = m33 = 1;
    m01 = m02 = m03 = m10 = m12 = m13 = m20 = m21 = m23 = m30 = m31 = m32 = 0;
    triangles_count = 0;
    vertex_count = 0;
  }

  /**
   * Does nothing in this stub; the real renderer's endFrame renders the frame's collected
   * triangles and lines into its pixels.
   */
  void endFrame() {
  }

  void translate(float x, float y) {
    m03 += m00 * x + m01 * y;
    m13 += m10 * x + m11 * y;
    m23 += m20 * x + m21 * y;
    m33 += m30 * x + m31 * y;
  }

  void stroke(int rgb) {
    _stroke = true;
    stroke = rgb;
  }

  void noStroke() {
    _stroke = false;
  }

  void fill(int rgb) {
    _fill = true;
    fill = rgb;
  }

  void noFill() {
    _fill = false;
  }

  void rectMode(int m) {
    rect_mode = m;
  }

  void ellipseMode(int m) {
    ellipse_mode = m;
  }

  void textMode(int m) {
    text_mode = m;
  }

  void textFont(BFont f) {
    text_font = f;
  }

  void colorMode(int m) {
    color_mode = m;
  }

  void lights() {
    lighting = true;
  }

  void noLights() {
    lighting = false;
  }

  void smooth() {
    smooth = true;
  }

  void noSmooth() {
    smooth = false;
  }
}
