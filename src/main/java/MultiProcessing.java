/*
 * Extends the sketch base class with turtle drawing, a stack of graphics state, arcball rotation
 * and DXF triangle export. Each frame, nextFrame runs preloop, the sketch's loop and postloop
 * between g.beginFrame and g.endFrame. preloop resets DXF layer tracking and runs firstLoop once.
 * postloop runs every live turtle inside a pushAll/popAll pair, then writes a requested DXF file.
 * Input events go to the base class first, then to the arcball and the turtles, mostly as flags
 * the turtles act on later; the state arrays, the DXF layer table and the Turtle statics are
 * shared by these paths.
 */
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Binds together Turtle graphics and DXF writing with the main sketch. <BR>
 * 
 * @see Turtle
 */
public class MultiProcessing extends BApplet {

	/**
	 * Set to whichever instance last ran init.
	 */
	public static MultiProcessing multiApp;

	/**
	 * Starting length of each state array, and the amount each growth step adds.
	 */
	final int STATE_STACK_START_SIZE = 10000;
	/**
	 * Index of the next free slot in the state arrays; it equals the number of pushAll calls not
	 * yet matched by popAll.
	 */
	int stateStackPtr;
	/**
	 * Each array below holds one value per saved level and is indexed by stateStackPtr, so all of
	 * them must keep the same length.
	 */
	boolean[] strokeOnState;
	boolean[] fillOnState;
	int[] strokeState;
	int[] fillState;
	int[] rectModeState;
	int[] ellipseModeState;
	int[] textModeState;
	int[] colorModeState;
	boolean[] lightsOnState;
	boolean[] smoothOnState;
	BFont[] textFontState;

  /**
   * Turtle counters are static, so they are cleared before the base init runs; Turtle.graphics and
   * Turtle.processing are set after it, and preloop sets them again each frame.
   */
  public void init(){
    multiApp = this;
    doneFirstLoop = false;
	  Turtle.numTurtles = 0;
	  Turtle.deadTurtles = 0;
    super.init();
    Turtle.graphics = g;
    Turtle.processing = this;
  }    

	
	/**
	 * Grows all eleven state arrays by the same step and copies the existing entries, so every
	 * index stays aligned. For example, the push at index 10000 grows the arrays from 10000 slots
	 * to 20000.
	 */
	void growStateStack() {
		int startSize = strokeOnState.length;
		int newSize = startSize + STATE_STACK_START_SIZE;

		boolean[] newStrokeOnState = new boolean[newSize];
		System.arraycopy(strokeOnState, 0, newStrokeOnState, 0, startSize);
		strokeOnState = newStrokeOnState;

		boolean[] newFillOnState = new boolean[newSize];
		System.arraycopy(fillOnState, 0, newFillOnState, 0, startSize);
		fillOnState = newFillOnState;

		int[] newStrokeState = new int[newSize];
		System.arraycopy(strokeState, 0, newStrokeState, 0, startSize);
		strokeState = newStrokeState;

		int[] newFillState = new int[newSize];
		System.arraycopy(fillState, 0, newFillState, 0, startSize);
		fillState = newFillState;

		int[] newRectModeState = new int[newSize];
		System.arraycopy(rectModeState, 0, newRectModeState, 0, startSize);
		rectModeState = newRectModeState;

		int[] newEllipseModeState = new int[newSize];
		System.arraycopy(ellipseModeState, 0, newEllipseModeState, 0, startSize);
		ellipseModeState = newEllipseModeState;

		int[] newTextModeState = new int[newSize];
		System.arraycopy(textModeState, 0, newTextModeState, 0, startSize);
		textModeState = newTextModeState;

		int[] newColorModeState = new int[newSize];
		System.arraycopy(colorModeState, 0, newColorModeState, 0, startSize);
		colorModeState = newColorModeState;

		boolean[] newLightsOnState = new boolean[newSize];
		System.arraycopy(lightsOnState, 0, newLightsOnState, 0, startSize);
		lightsOnState = newLightsOnState;

		boolean[] newSmoothOnState = new boolean[newSize];
		System.arraycopy(smoothOnState, 0, newSmoothOnState, 0, startSize);
		smoothOnState = newSmoothOnState;

		BFont[] newTextFontState = new BFont[newSize];
		System.arraycopy(textFontState, 0, newTextFontState, 0, startSize);
		textFontState = newTextFontState;
	}

	void pushAll() {
		// push() handles the transform; the lines below record style fields of g at the same
		// level, so popAll can undo both together.
		push();
		// Capacity grows lazily, only when the pointer reaches the current length.
		if( stateStackPtr >= strokeOnState.length ) {
			growStateStack();
		}
		strokeOnState[stateStackPtr] = g._stroke;
		fillOnState[stateStackPtr] = g._fill;
		strokeState[stateStackPtr] = g.stroke;
		fillState[stateStackPtr] = g.fill;
		rectModeState[stateStackPtr] = g.rect_mode;
		ellipseModeState[stateStackPtr] = g.ellipse_mode;
		textModeState[stateStackPtr] = g.text_mode;
		textFontState[stateStackPtr] = g.text_font;
		colorModeState[stateStackPtr] = g.color_mode;
		lightsOnState[stateStackPtr] = g.lighting;
		smoothOnState[stateStackPtr] = g.smooth;
		stateStackPtr++;
	}

	void popAll() {
		// An unmatched popAll is ignored rather than reading below index 0, and in that case pop()
		// is not called either.
		if( stateStackPtr <= 0 ) {
			return;
		}
		stateStackPtr--;

		pop();
		
		// The colour is restored before the on/off flag, so the saved colour comes back even when
		// stroke was off.
		stroke(strokeState[stateStackPtr]);
		if( !strokeOnState[stateStackPtr] )
			noStroke();
		
		fill(fillState[stateStackPtr]);
		if( !fillOnState[stateStackPtr] )
			noFill();
		
		rectMode(rectModeState[stateStackPtr]);
		ellipseMode(ellipseModeState[stateStackPtr]);
		textMode(textModeState[stateStackPtr]);
		
		// A null saved font leaves the current font unchanged.
		if( textFontState[stateStackPtr] != null )
			textFont(textFontState[stateStackPtr]);
		
		colorMode(colorModeState[stateStackPtr]);
		
		if( lightsOnState[stateStackPtr] )
			lights();
		else
			noLights();
		
		if( smoothOnState[stateStackPtr] )
			smooth();
		else
			noSmooth();
	}
	
	
	/**
	 * Draws along the local negative y axis, then moves the origin to the end of the line, so the
	 * next call continues from there.
	 */
	void forward(float d) {
		line(0.0F, 0.0F, 0.0F, -d);
		translate(0.0F, -d);
	}

	void forwardBox(float size) {
		forwardBox(size, size, size);
	}
	
	/**
	 * Two half-height moves centre the box on the segment and leave the origin past it.
	 * forwardBox(10,10,10) moves by -5, draws the box, moves by -5 again, and ends 10 units along
	 * negative y.
	 */
	void forwardBox(float x, float y, float z) {
		translate(0.0F, -y / 2F, 0.0F);
		box(x, y, z);
		translate(0.0F, -y / 2F, 0.0F);
	}
	
	void backward(float d) {
		// A negative distance makes forward draw toward positive y.
		forward(-d);
	}

	void backwardBox(float size) {
		backwardBox(size, size, size);
	}
	
	void backwardBox(float x, float y, float z) {
		translate(0.0F, y / 2F, 0.0F);
		box(x, y, z);
		translate(0.0F, y / 2F, 0.0F);
	}
	
	/**
	 * Angles are given in degrees; left is the same rotation with the sign flipped.
	 */
	void right(float d) {
		rotate(radians(d));
	}

	void left(float d) {
		rotate(radians(-d));
	}
	
	Turtle spawn(Turtle proto) {
		return proto.spawn();
	}

	
	
	/**
	 * False until the first preloop; init resets it, so firstLoop runs once per start.
	 */
	boolean doneFirstLoop;

	void preloop() {
		// Runs every frame, even when DXF export was never enabled, so each frame's triangles
		// start on layer 0.
		DXFloop();

		if (doneFirstLoop == false) {
			firstLoop();
			doneFirstLoop = true;
		}
    
    Turtle.graphics  = g;
    Turtle.processing  = this;
	}
	
	/**
	 * Empty hook that subclasses override to do their one-time setup on the first frame.
	 */
	void firstLoop() {
	}

	void postloop() {

		// Wrapping the turtles in pushAll/popAll keeps their transforms and style changes from
		// outlasting this pass.
		pushAll();

		// The count is read once, so the loop visits only indices below its value at the start;
		// null slots and dead turtles are skipped.
		int numT = Turtle.numTurtles;

		for (int i = 0; i < numT; i++) {
			Turtle t = Turtle.turtles[i];
			if ((t != null) && (t.alive)) {
				t.preloop();
				// inLoop is true only while the turtle's own loop runs.
				t.inLoop = true;
				t.loop();
				t.inLoop = false;
				t.postloop();
			}
		}

		popAll();

		// The export runs after the sketch loop and every turtle have drawn. The flag is cleared
		// first, so one key press writes one file.
		if (doWriteDXF) {
			doWriteDXF = false;
			DXFwrite(dxfFileName);
		}
	}

	
	
	
	
  public void mouseClicked(MouseEvent e) {
    super.mouseClicked(e);
  }
  
  
	public void mousePressed(MouseEvent e) {
    super.mousePressed(e);    
    // The arcball only records the press here; the rotation is applied later, when applyArcball
    // calls run.
    if (arcballEnabled) arcball.mousePressed();
		mousePressedToTurtles();
	}


	public void mouseDragged(MouseEvent e) {
    super.mouseDragged(e);
    if (arcballEnabled) arcball.mouseDragged();
	}


	public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
		mouseReleasedToTurtles();
	}

	public void keyPressed(KeyEvent e) {
    super.keyPressed(e);
		// Only sets a flag; the file is written at the end of the next postloop.
		if( dxfEnabled && (key == dxfKey) )
			doWriteDXF = true;
		keyPressedToTurtles();
	}

	public void keyReleased(KeyEvent e) {
    super.keyReleased(e);
		keyReleasedToTurtles();
	}

	
	/**
	 * Key presses reach live turtles as flags rather than as immediate calls, and each turtle
	 * receives the current key.
	 */
	public void keyPressedToTurtles() {
		int numT = Turtle.numTurtles;
		pushAll();
		for( int i = 0; i < numT; i++ ) {
			Turtle t = Turtle.turtles[i];
			if( t != null  &&  t.alive ) {
				t.key = key;
				t.doKeyPressed = true;
			}
		}
		popAll();
	}

	public void keyReleasedToTurtles() {

		int numT = Turtle.numTurtles;

		pushAll();

		for (int i = 0; i < numT; i++) {
			Turtle t = Turtle.turtles[i];
			if ((t != null) && (t.alive)) {
				t.key = key;
				t.doKeyReleased = true;
			}
		}

		popAll();
	}

	
  public void mousePressedToTurtles() {

		int numT = Turtle.numTurtles;

		pushAll();

		for (int i = 0; i < numT; i++) {
			Turtle t = Turtle.turtles[i];
			if ((t != null) && (t.alive)) {
				t.doMousePressed = true;
			}
		}

		popAll();
	}


	/**
	 * Unlike the other forwarders, this one runs each live turtle's mouseReleased at once, between
	 * its restoreState and saveState.
	 */
	public void mouseReleasedToTurtles() {

		int numT = Turtle.numTurtles;

		pushAll();
		for( int i = 0; i < numT; i++ ) {
			Turtle t = Turtle.turtles[i];
			if( t != null  &&  t.alive ) {
				t.restoreState();
				t.mouseReleased();
				t.saveState();
			}
		}
		popAll();
	}
	
	
	
	public void nextFrame() {

		// Queued mouse positions are copied before drawing, so the whole frame sees one position.
		mouseX = qmouseX;
		mouseY = qmouseY;
		calendar = null;
		
		
		if (fpsTarget != 0)
			framerate_delay();
		

		
		// draw runs only once; when drawMethod is true the frame ends there and finished is set.
		if (drawn == false) {
			g.beginFrame();
			draw();

			if (drawMethod == true) {
				g.endFrame();
				update();
				if (isMacintosh == true)
					getToolkit().sync();
				finished = true;
			}

			drawn = true;
		}

		// In loop mode, preloop, loop and postloop run inside one begin/end frame pair, with
		// insideLoop true while they run.
		if (drawMethod == false) {
			
			g.beginFrame();

      insideLoop = true;
			preloop(); 
			loop();
			postloop();
			insideLoop = false;

			// Queued move and drag events are dispatched after the frame's loop, then cleared.
			if (qmouseMoved == true) {
				mouseMoved();
				qmouseMoved  = false;
			}
			
			if (qmouseDragged == true) {
				mouseDragged();
				qmouseDragged = false;
			}
			
			g.endFrame();
			update();
			if (isMacintosh == true) {
				getToolkit().sync();
			}
		}

		if (loopMethod == false)
			finished = true;

		// pmouseX and pmouseY keep this frame's position for the next frame.
		pmouseX = mouseX;
		pmouseY = mouseY;

		frame++;
		
	}

	/**
	 * Applies the current drag rotation to the transform and does nothing until enableArcball has
	 * run.
	 */
	public void applyArcball() {
		if (arcballEnabled) arcball.run();
	}

	/**
	 * Turns mouse drags into a rotation. A press stores the start point and the current
	 * orientation, a drag builds the rotation from the start point to the current point, and run
	 * combines the two and applies the result.
	 */
	class ArcBall {
		float center_x;
		float center_y;

		float radius;

		Vec3 v_down;
		Vec3 v_drag;

		Quat q_now;
		Quat q_down;
		Quat q_drag;

		Vec3[] axisSet;
		/**
		 * -1 means free rotation; 0 to 2 select an entry of axisSet to constrain the rotation to.
		 */
		int axis;

		void mousePressed() {
			v_down = mouse_to_sphere(mouseX, mouseY);
			q_down.set(q_now);
			q_drag.reset();
		}

		void mouseDragged() {
			v_drag = mouse_to_sphere(mouseX, mouseY);
			// For unit vectors, the dot product is the cosine and the cross product the
			// sine-scaled axis of the angle between them, so this quaternion turns by twice that
			// angle.
			q_drag.set(Vec3.dot(v_down, v_drag), Vec3.cross(v_down, v_drag));
		}

		void run() {
			// q_drag is applied after q_down, so the drag adds to the orientation held at the
			// press.
			q_now = Quat.mul(q_drag, q_down);
			applyQuat2Matrix(q_now);
		}

		/**
		 * Maps a screen point onto the unit sphere around the centre. Inside the disc, z is raised
		 * to the surface; outside it, the point is scaled onto the rim with z 0. With centre
		 * (350,125) and radius 475, x=635, y=125 gives (0.6, 0, 0.8).
		 */
		Vec3 mouse_to_sphere(float x, float y) {
			Vec3 v = new Vec3();
			v.x = (x - center_x) / radius;
			v.y = (y - center_y) / radius;

			float mag = v.x * v.x + v.y * v.y;
			if (mag > 1.0F) {
				v.normalize();
			} else {
				v.z = sqrt(1.0F - mag);
			}
			return axis == -1 ? v : constrain_vector(v, axisSet[axis]);
		}

		/**
		 * Removes the component of v along axis and renormalizes, leaving a unit vector in the
		 * plane at right angles to axis.
		 */
		Vec3 constrain_vector(Vec3 v, Vec3 axis) {
			Vec3 res = new Vec3();
			res.sub(v, Vec3.mul(axis, Vec3.dot(axis, v)));
			res.normalize();
			return res;
		}

		void applyQuat2Matrix(Quat q) {
			float[] angleAxis = q.getValue();
			rotate(angleAxis[0], angleAxis[1], angleAxis[2], angleAxis[3]);
		}

		ArcBall(float center_x, float center_y, float radius) {
			this.center_x = center_x;
			this.center_y = center_y;
			this.radius = radius;

			v_down = new Vec3();
			v_drag = new Vec3();

			q_now = new Quat();
			q_down = new Quat();
			q_drag = new Quat();

			axisSet = new Vec3[] { new Vec3(1.0F, 0.0F, 0.0F),
					new Vec3(0.0F, 1.0F, 0.0F), new Vec3(0.0F, 0.0F, 1.0F), };
			axis = -1;
		}
	}

	static class Vec3 {
		float x;
		float y;
		float z;

		/**
		 * Divides each component by the length; a zero vector yields NaN components.
		 */
		void normalize() {
			float length = length();
			x /= length;
			y /= length;
			z /= length;
		}

		float length() {
			return (float) Math.sqrt(x * x + y * y + z * z);
		}

		static Vec3 cross(Vec3 v1, Vec3 v2) {
			Vec3 res = new Vec3();
			res.x = v1.y * v2.z - v1.z * v2.y;
			res.y = v1.z * v2.x - v1.x * v2.z;
			res.z = v1.x * v2.y - v1.y * v2.x;
			return res;
		}

		static float dot(Vec3 v1, Vec3 v2) {
			return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
		}

		static Vec3 mul(Vec3 v, float m) {
			Vec3 res = new Vec3();
			res.x = v.x * m;
			res.y = v.y * m;
			res.z = v.z * m;
			return res;
		}

		void sub(Vec3 v1, Vec3 v2) {
			x = v1.x - v2.x;
			y = v1.y - v2.y;
			z = v1.z - v2.z;
		}

		Vec3() {
		}

		Vec3(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	static class Quat {
		float w;
		float x;
		float y;
		float z;

		void reset() {
			w = 1.0F;
			x = 0.0F;
			y = 0.0F;
			z = 0.0F;
		}

		void set(float w, Vec3 v) {
			this.w = w;
			this.x = v.x;
			this.y = v.y;
			this.z = v.z;
		}

		void set(Quat q) {
			w = q.w;
			x = q.x;
			y = q.y;
			z = q.z;
		}

		/**
		 * Hamilton product; the result rotates by q2 first and then by q1.
		 */
		static Quat mul(Quat q1, Quat q2) {
			Quat res = new Quat();
			res.w = q1.w * q2.w - q1.x * q2.x - q1.y * q2.y - q1.z * q2.z;
			res.x = q1.w * q2.x + q1.x * q2.w + q1.y * q2.z - q1.z * q2.y;
			res.y = q1.w * q2.y + q1.y * q2.w + q1.z * q2.x - q1.x * q2.z;
			res.z = q1.w * q2.z + q1.z * q2.w + q1.x * q2.y - q1.y * q2.x;
			return res;
		}

		/**
		 * Returns the angle in radians followed by the axis: the angle is 2·acos(w), and the axis
		 * is x, y, z divided by the sine of half the angle. When that sine is under 0.0001 the
		 * divisor becomes 1, so the identity (w=1) gives angle 0 with its zero axis instead of
		 * dividing by zero.
		 */
		float[] getValue() {
			float[] res = new float[4];

			float sinHalfAngle = (float) Math.sqrt(1.0F - w * w);
			if (sinHalfAngle < 0.0001F)
				sinHalfAngle = 1.0F;
			res[0] = (float) Math.acos(w) * 2.0F;
			res[1] = x / sinHalfAngle;
			res[2] = y / sinHalfAngle;
			res[3] = z / sinHalfAngle;

			return res;
		}

		/**
		 * Starts as the identity rotation.
		 */
		Quat() {
			reset();
		}

		Quat(float w, float x, float y, float z) {
			this.w = w;
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	private boolean dxfEnabled;
	private char dxfKey;
	private String dxfFileName;
	/**
	 * Set by the DXF key, then acted on and cleared in postloop.
	 */
	private boolean doWriteDXF;

	ArcBall arcball;
	private boolean arcballEnabled;

	/**
	 * Size of DXFLayerList; triangles at or beyond this index have no entry of their own.
	 */
	final int MAX_TRI_LAYERS =  500000;
	final int DXF_NO_LAYER = -1;
	int currentDXFLayer;
	/**
	 * For each triangle index, the layer that starts at that triangle, or DXF_NO_LAYER to keep the
	 * previous layer.
	 */
	int[] DXFLayerList;

	void enableArcball() {
		// Defaults to the window centre, with a radius equal to the mean of width and height; a
		// 700 by 250 window gives (350,125) and 475.
		enableArcball(width / 2F, height / 2F, (width + height) / 2F);
	}

	void enableArcball(float x, float y, float radius) {
		arcball = new ArcBall(x, y, radius);
		arcballEnabled = true;
	}

	void enableDXFwrite(String fileName, char key) {
		dxfKey = key;
		dxfFileName = fileName;
		dxfEnabled = true;

		DXFinit();
	}

	void DXFwrite(String fileName) {
		// try-with-resources closes the writer; on an IOException the stack trace is printed and
		// the summary line is skipped.
		try (BufferedWriter file = new BufferedWriter(new FileWriter(fileName))) {
			DXFheader(file);
			DXFgraphics(file);
			DXFfooter(file);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		println("DXF file \"" + fileName + "\" written with "
				+ g.triangles_count + " triangles.");
	}

	void DXFinit() {
		hint(2);
		lights();
	}

	void DXFloop() {
		// The two rotations have equal and opposite angles, so the transform ends as it began.
		rotateX(0.3926991F);
		rotateX(-0.3926991F);

		// Clearing the table every frame stops entries from an earlier frame labelling this
		// frame's triangles.
		for (int i = 0; i < MAX_TRI_LAYERS; i++)
			DXFLayerList[i] = DXF_NO_LAYER;

		DXFlayer(0);
	}

	/**
	 * DXF is written as pairs of lines, a group code followed by its value; these pairs open the
	 * ENTITIES section.
	 */
	final private void DXFheader(BufferedWriter file) throws IOException {
		file.write("0");
		file.newLine();
		file.write("SECTION");
		file.newLine();
		file.write("2");
		file.newLine();
		file.write("ENTITIES");
		file.newLine();
	}

	/**
	 * Closes the section and ends the file.
	 */
	final private void DXFfooter(BufferedWriter file) throws IOException {
		file.write("0");
		file.newLine();
		file.write("ENDSEC");
		file.newLine();
		file.write("0");
		file.newLine();
		file.write("EOF");
		file.newLine();
	}

	/**
	 * Marks the layer change at the index the next triangle will take: with 120 triangles drawn,
	 * DXFlayer(3) sets entry 120 to 3.
	 */
	void DXFlayer(int layer) {
		currentDXFLayer = layer;

		if (g.triangles_count >= MAX_TRI_LAYERS)
			return; // Per-triangle layers are only recorded for the first
							// MAX_TRI_LAYERS triangles. After that, just draw
							// everything to the last good layer.

		DXFLayerList[g.triangles_count] = currentDXFLayer;
	}

	final private void DXFgraphics(BufferedWriter file) throws IOException {
		float[] vert0, vert1, vert2;

		// The layer carries forward, so triangles without their own entry reuse the last layer
		// seen, starting from 0.
		currentDXFLayer = 0;

		for (int i = 0; i < g.triangles_count; i++) {
			vert0 = g.vertices[g.triangles[i][0]];
			vert1 = g.vertices[g.triangles[i][1]];
			vert2 = g.vertices[g.triangles[i][2]];

			// vertex layout: 19..21 = transformed x/y/z, 22 = w
			if (vert0[22] == 0.0
				|| vert1[22] == 0.0
				|| vert2[22] == 0.0)
				continue; // Skip the triangle if any vertex lies at infinity.
			// The act of normalizing would NaN-up the triangle.

			file.write("0");
			file.newLine();
			// Each triangle becomes a 3DFACE entity, and group code 8 holds its layer.
			file.write("3DFACE");
			file.newLine();
			file.write("8");
			file.newLine();

			if (i < MAX_TRI_LAYERS && DXFLayerList[i] >= 0)
				currentDXFLayer = DXFLayerList[i];
			file.write(Integer.toString(currentDXFLayer));
			file.newLine();

			// Group codes 10/20/30 hold the first corner, 11/21/31 the second and 12/22/32 the
			// third; each coordinate is divided by w to leave homogeneous space.
			file.write("10");
			file.newLine();
			file.write(Float.toString(vert0[19]
					/ vert0[22]));
			file.newLine();
			file.write("20");
			file.newLine();
			file.write(Float.toString(vert0[20]
					/ vert0[22]));
			file.newLine();
			file.write("30");
			file.newLine();
			file.write(Float.toString(vert0[21]
					/ vert0[22]));
			file.newLine();

			file.write("11");
			file.newLine();
			file.write(Float.toString(vert1[19]
					/ vert1[22]));
			file.newLine();
			file.write("21");
			file.newLine();
			file.write(Float.toString(vert1[20]
					/ vert1[22]));
			file.newLine();
			file.write("31");
			file.newLine();
			file.write(Float.toString(vert1[21]
					/ vert1[22]));
			file.newLine();

			file.write("12");
			file.newLine();
			file.write(Float.toString(vert2[19]
					/ vert2[22]));
			file.newLine();
			file.write("22");
			file.newLine();
			file.write(Float.toString(vert2[20]
					/ vert2[22]));
			file.newLine();
			file.write("32");
			file.newLine();
			file.write(Float.toString(vert2[21]
					/ vert2[22]));
			file.newLine();

			// The fourth corner repeats the third, which is how a 3DFACE stores a triangle.
			file.write("13");
			file.newLine();
			file.write(Float.toString(vert2[19]
					/ vert2[22]));
			file.newLine();
			file.write("23");
			file.newLine();
			file.write(Float.toString(vert2[20]
					/ vert2[22]));
			file.newLine();
			file.write("33");
			file.newLine();
			file.write(Float.toString(vert2[21]
					/ vert2[22]));
			file.newLine();
		}
	}
	
	// --------------------------- init fields ---------------------------
	private final void initFields() {
		// The constructor calls initFields, so these arrays exist before init or any drawing.
		stateStackPtr = 0;
		strokeOnState = new boolean[STATE_STACK_START_SIZE];
		fillOnState = new boolean[STATE_STACK_START_SIZE];
		strokeState = new int[STATE_STACK_START_SIZE];
		fillState = new int[STATE_STACK_START_SIZE];
		rectModeState = new int[STATE_STACK_START_SIZE];
		ellipseModeState = new int[STATE_STACK_START_SIZE];
		textModeState = new int[STATE_STACK_START_SIZE];
		colorModeState = new int[STATE_STACK_START_SIZE];
		lightsOnState = new boolean[STATE_STACK_START_SIZE];
		smoothOnState = new boolean[STATE_STACK_START_SIZE];
		textFontState = new BFont[STATE_STACK_START_SIZE];
		
		
		dxfEnabled = false;
		doWriteDXF = false;
		arcballEnabled = false;
		
		currentDXFLayer = 0;
		// All 500000 entries are allocated up front, and DXFloop rewrites every one of them each
		// frame.
		DXFLayerList = new int[MAX_TRI_LAYERS];
		
	
	}

	// --------------------------- constructor ---------------------------
	public MultiProcessing() {
		initFields();
	}

	
}
