/**
 * Example sketch for the library's other jobs: a mouse drag turns the centre box (arcball), the key d
 * writes the frame's boxes to boxes.dxf, and the key t turns the walking turtle the other way.
 */
public class arcball_boxes extends MultiProcessing {

  static class Walker extends Turtle {

    final arcball_boxes outer;
    float turn = 8;

    void setup() {
      fill(120, 200, 255);
    }

    void loop() {
      // The walker's boxes go on DXF layer 1, the sketch's own box on layer 0.
      outer.DXFlayer(1);
      forwardBox(12);
      right(turn);
    }

    void keyPressed() {
      if (key == 't')
        turn = -turn;
    }

    public Walker(final arcball_boxes outer) { this.outer = outer; }
  }

  Walker walker = new Walker(this);

  void setup() {
    size(400, 300);
    enableArcball();
    enableDXFwrite("boxes.dxf", 'd');
  }

  void firstLoop() {
    push();
    // The walker starts 100 pixels left of centre; push and pop keep that offset out of the
    // sketch's own matrix.
    translate(width / 2 - 100, height / 2);
    // The spawned walker starts from the matrix in force here.
    spawn(walker);
    pop();
  }

  void loop() {
    background(30);
    translate(width / 2, height / 2);
    applyArcball();
    fill(255, 160, 0);
    box(60);
  }
}
