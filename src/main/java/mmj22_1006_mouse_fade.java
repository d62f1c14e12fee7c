/**
 * Sketch on a 700 by 250 window that clears the background every frame. It spawns a Liner turtle
 * from the centre on the first frame, and another from a random point in mousePressed.
 */
public class mmj22_1006_mouse_fade extends MultiProcessing {

  static class Liner extends Turtle {

    final mmj22_1006_mouse_fade outer;

    void setup() {
      rectMode(3);
    }

    void loop() {
      noStroke();
      forward(random(20));
      
      ellipse(0,0,20,age/2);
      
      right(age*10/random(5));
      // Hue steps by 10 per call and wraps, so 250 becomes 260 % 255 = 5.
      fill(outer.spawnHue,180,180,7000/age*2);
      outer.spawnHue += 10;
      outer.spawnHue %= 255;
      outer.numSpawned++;
      // The turtle dies once its age reaches 900.
      if (age < 900) {  
      } else {
        die();
      }
		}

    public Liner(final mmj22_1006_mouse_fade outer) { this.outer=outer; }
  }

  int spawnHue;
  int numSpawned;
  Liner liner;

  void setup() {
		colorMode(3);
    size(700, 250);
    ellipseMode(3);
  }

  void firstLoop() {
    translate(width/2,height/2);
    spawn(liner);
  }

  void loop() {
    background(8);
  }
  
  void mousePressed() {
    translate(width/2*random(2),height/2*random(2));
    spawn(liner);
  } 

  private final void initFields() {
  	   spawnHue=0;
  	   numSpawned=0;
  	   liner=new Liner(this);
  }
  

 public mmj22_1006_mouse_fade(){ initFields();}
 
}
