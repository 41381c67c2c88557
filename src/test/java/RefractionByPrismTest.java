/*
 * Tests build the applet in a Frame whose content area is 550x400, run init and start, then find
 * its canvas, two choices, scrollbar and labels by walking the component tree. Each test drives
 * the applet by dispatching synthetic mouse, item, adjustment and key events straight to those
 * components. It then checks the prism corners and ray points held in the canvas fields, the label
 * texts, or pixels of the off-screen image once the event queue has drained. Components are told
 * apart only by their order in the tree, so changing the order in which the applet adds them
 * breaks setUp.
 */
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Robot;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the applet through its own controls, set up in a Frame as the stand-in host does. */
public class RefractionByPrismTest {
	/**
	 * Extended modifier masks; mouse() turns RIGHT into button 3 and anything else into button 1.
	 */
	static final int LEFT=InputEvent.BUTTON1_DOWN_MASK,RIGHT=InputEvent.BUTTON3_DOWN_MASK;
	Frame f;RefractionByPrism applet;mycanvas canvas;Choice index,name;Scrollbar s1;
	List<Label> labels=new ArrayList<>();Label air,tir,prism,critical;

	@Before public void setUp()throws Exception{
		new Robot().mouseMove(1000,800);// keeps the real pointer off the window
		// addNotify creates the peers first, since a Frame's insets are only known once it has a
		// peer, and the size below depends on them.
		f=new Frame();applet=new RefractionByPrism();f.add(applet);f.addNotify();
		Insets in=f.getInsets();f.setSize(550+in.left+in.right,400+in.top+in.bottom);f.validate();
		applet.init();applet.start();f.setVisible(true);
		List<Choice> choices=new ArrayList<>();
		for(Component c:components(applet,new ArrayList<>())){
			if(c instanceof mycanvas)canvas=(mycanvas)c;
			if(c instanceof Choice)choices.add((Choice)c);
			if(c instanceof Scrollbar)s1=(Scrollbar)c;
			if(c instanceof Label)labels.add((Label)c);
		}
		index=choices.get(0);name=choices.get(1);
		// Labels are picked by position in the depth-first order, so indices 3, 4, 6 and 7 follow
		// the applet's add order.
		air=labels.get(3);tir=labels.get(4);prism=labels.get(6);critical=labels.get(7);
	}

	@After public void tearDown(){f.dispose();}

	/**
	 * Pre-order walk: each component is added before its own children, so the list order matches
	 * the add order at every level.
	 */
	static List<Component> components(Container c,List<Component> all){
		for(Component k:c.getComponents()){all.add(k);if(k instanceof Container)components((Container)k,all);}
		return all;
	}

	void mouse(int id,int x,int y,int mask){
		// dispatchEvent processes the event on the calling thread, so the applet's fields have
		// changed by the time this returns.
		canvas.dispatchEvent(new MouseEvent(canvas,id,0,mask,x,y,1,false,(mask&RIGHT)!=0?3:1));
	}
	/**
	 * Press, a single drag step, then release; the start is cut to int, so a corner at 260.7 is
	 * pressed at 260.
	 */
	void drag(int mask,double x0,double y0,int x1,int y1){
		mouse(MouseEvent.MOUSE_PRESSED,(int)x0,(int)y0,mask);
		mouse(MouseEvent.MOUSE_DRAGGED,x1,y1,mask);
		mouse(MouseEvent.MOUSE_RELEASED,x1,y1,mask);
	}
	/**
	 * A zero-length drag, so the applet also sees a drag event at the click point.
	 */
	void click(int x,int y){drag(LEFT,x,y,x,y);}
	void enter(){mouse(MouseEvent.MOUSE_ENTERED,300,30,0);}
	void pick(Choice c,String item){
		// Choice.select fires no ItemEvent itself, so the listener is only reached through this
		// hand-made event.
		c.select(item);c.dispatchEvent(new ItemEvent(c,ItemEvent.ITEM_STATE_CHANGED,item,ItemEvent.SELECTED));
	}
	static String[] items(Choice c){
		String[] s=new String[c.getItemCount()];
		for(int i=0;i<s.length;i++)s[i]=c.getItem(i);
		return s;
	}
	void assertCorners(double... xy){
		for(int i=0;i<3;i++){assertEquals(xy[2*i],canvas.x[i],0.01);assertEquals(xy[2*i+1],canvas.y[i],0.01);}
	}
	double[] distances(double cx,double cy){
		double[] d=new double[3];
		for(int i=0;i<3;i++)d[i]=Math.hypot(canvas.x[i]-cx,canvas.y[i]-cy);
		return d;
	}
	/** The colour at x,y of the off-screen image, once every queued repaint has run. */
	int pixel(int x,int y)throws Exception{
		// Each invokeAndWait runs everything queued before it; looping until the queue is empty,
		// then one more round, lets repaints posted by earlier events finish before the image is
		// read.
		do EventQueue.invokeAndWait(()->{});while(Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent()!=null);
		EventQueue.invokeAndWait(()->{});
		// The mask drops the alpha byte so results compare with Color RGB values.
		return ((BufferedImage)applet.offimg).getRGB(x,y)&0xffffff;
	}

	@Test public void startShowsControlsAndTracesTheRayOnEntering()throws Exception{
		assertArrayEquals(new String[]{"1.2","1.5","1.7","2.0","2.4",""},items(index));
		assertArrayEquals(new String[]{"Changeable","45-90-45","60-60-60"},items(name));
		// 56.44 is asin(1/1.2) in degrees, for the index selected at start.
		assertEquals("Critical angle = 56.44",critical.getText());
		pick(index,"1.2");// traced, but not drawn before the mouse enters
		assertEquals(0xffffff,pixel(100,165));
		enter();
		assertEquals(2,canvas.no);
		assertEquals(165,canvas.yf[1]);
		assertNotEquals(canvas.yf[1],canvas.yf[2]);// bent at the entry face
		assertEquals(Color.red.getRGB()&0xffffff,pixel(100,165));
		int cx=(int)((canvas.x[0]+canvas.x[1]+canvas.x[2])/3),cy=(int)((canvas.y[0]+canvas.y[1]+canvas.y[2])/3);
		// The centroid lies inside the prism, so its pixel should differ from the white background
		// at the far corner.
		assertNotEquals(pixel(500,20),pixel(cx,cy+10));
		applet.stop();applet.start();// the browser leaves the page and comes back
		pick(index,"1.5");
		assertEquals(Color.red.getRGB()&0xffffff,pixel(100,165));
	}

	@Test public void pickingAnIndexSetsScrollbarCriticalAngleAndRay(){
		enter();int before=canvas.yf[2];
		pick(index,"1.5");
		// The scrollbar holds the index in ten-thousandths: 1.5 gives 15000.
		assertEquals(15000,s1.getValue());
		assertEquals("Critical angle = 41.81",critical.getText());
		assertNotEquals(before,canvas.yf[2]);
	}

	@Test public void scrollbarSetsCustomIndex(){
		s1.setValue(16000);
		s1.dispatchEvent(new AdjustmentEvent(s1,AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,AdjustmentEvent.TRACK,16000));
		assertEquals(6,index.getItemCount());
		// The empty sixth item becomes the slot for a custom index; 38.68 is asin(1/1.6).
		assertEquals("1.6",index.getItem(5));
		assertEquals(5,index.getSelectedIndex());
		assertEquals("Critical angle = 38.68",critical.getText());
	}

	@Test public void presetPrismsAreFixedAndChangeableIsNot(){
		pick(name,"45-90-45");
		assertCorners(200,70,200,250,380,250);
		drag(LEFT,380,250,420,300);
		assertCorners(200,70,200,250,380,250);
		pick(name,"60-60-60");
		// Equilateral side 200 on a base at y 245, so the apex sits 200·sin 60° ≈ 173.2 higher,
		// near y 71.8.
		assertCorners(300,245-200*Math.sin(Math.PI/3),200,245,400,245);
		pick(name,"Changeable");
		drag(LEFT,400,245,420,300);
		assertCorners(300,245-200*Math.sin(Math.PI/3),200,245,420,300);
	}

	@Test public void cornerDragReshapesHeldRightOfFiftyAndPushesOutFlatPrism(){
		drag(LEFT,canvas.x[1],canvas.y[1],10,260);
		assertEquals(50,canvas.x[1],0);
		// drag corner 0 onto the middle of the opposite side, made to fall on whole pixels
		int mx=(int)((canvas.x[1]+canvas.x[2])/2),my=(int)((canvas.y[1]+canvas.y[2])/2);
		// Moves corner 2 so the midpoint of side 1-2 falls exactly on the whole pixel (mx, my).
		canvas.x[2]=2*mx-canvas.x[1];canvas.y[2]=2*my-canvas.y[1];
		drag(LEFT,canvas.x[0],canvas.y[0],mx,my);
		// Twice the area is base times height, so the bounds require a height above side 1-2
		// between 2500/base and 2500/base + 2.
		double twiceArea=Math.abs((canvas.x[1]-canvas.x[0])*(canvas.y[2]-canvas.y[0])-(canvas.x[2]-canvas.x[0])*(canvas.y[1]-canvas.y[0]));
		assertTrue(twiceArea>2500);
		assertTrue(twiceArea<2500+2*Math.hypot(canvas.x[2]-canvas.x[1],canvas.y[2]-canvas.y[1]));
	}

	@Test public void centreDragMovesPrismUnlessItPassesFifty(){
		double[] x=canvas.x.clone(),y=canvas.y.clone();
		int cx=(int)((x[0]+x[1]+x[2])/3),cy=(int)((y[0]+y[1]+y[2])/3);
		drag(LEFT,cx,cy,cx+20,cy+10);
		assertCorners(x[0]+20,y[0]+10,x[1]+20,y[1]+10,x[2]+20,y[2]+10);
		// Moving left by x[1] would put corner 1 at 20, under 50, so the prism is expected to stay
		// put.
		drag(LEFT,cx+20,cy+10,cx+20-(int)x[1],cy+10);
		assertCorners(x[0]+20,y[0]+10,x[1]+20,y[1]+10,x[2]+20,y[2]+10);
	}

	@Test public void rightDragOrCtrlLeftDragRotatesAboutTheCentre(){
		double cx=(canvas.x[0]+canvas.x[1]+canvas.x[2])/3,cy=(canvas.y[0]+canvas.y[1]+canvas.y[2])/3;
		double[] d=distances(cx,cy);double x0=canvas.x[0];
		drag(RIGHT,canvas.x[0],canvas.y[0],(int)cx+100,(int)cy);
		assertNotEquals(x0,canvas.x[0],1);
		// Rotation about the centroid keeps each corner's distance to it.
		assertArrayEquals(d,distances(cx,cy),1e-6);
		x0=canvas.x[1];
		canvas.dispatchEvent(new KeyEvent(canvas,KeyEvent.KEY_PRESSED,0,InputEvent.CTRL_DOWN_MASK,KeyEvent.VK_CONTROL,KeyEvent.CHAR_UNDEFINED));
		drag(LEFT|InputEvent.CTRL_DOWN_MASK,canvas.x[1],canvas.y[1],(int)cx,(int)cy-100);
		assertNotEquals(x0,canvas.x[1],1);
		assertArrayEquals(d,distances(cx,cy),1e-6);
	}

	@Test public void clickingHitPointsShowsAngles()throws Exception{
		enter();
		click(canvas.xf[1],canvas.yf[1]);
		double a=Math.toRadians(Double.parseDouble(air.getText())),p=Math.toRadians(Double.parseDouble(prism.getText()));
		assertTrue(a>0.1);
		assertEquals(Math.sin(a),1.2*Math.sin(p),0.001);
		// With hit point 1 shown, paint colours segment 0, which is in air, yellow.
		assertEquals(Color.yellow.getRGB()&0xffffff,pixel(100,165));
		click(500,30);
		assertEquals("",air.getText());assertEquals("",prism.getText());
		pick(name,"45-90-45");pick(index,"1.5");
		click(canvas.xf[2],canvas.yf[2]);
		assertEquals("---",air.getText());
		assertEquals("Total Internal Reflection",tir.getText());
		// A third point appears where the ray reflects inside instead of leaving.
		assertEquals(3,canvas.no);
	}

	/** calculate(), next() and findpoints() on the cases at the edges of the tracing. */
	@Test public void tracingRules(){
		pick(name,"45-90-45");enter();
		// normal incidence on the vertical face: no bend, both angles zero
		click(canvas.xf[1],canvas.yf[1]);
		assertEquals(200,canvas.xf[1]);
		assertEquals(165,canvas.yf[2],1);
		assertEquals("0.00",air.getText());assertEquals("0.00",prism.getText());
		// the ray is parallel to the bottom face, so that face gives no hit
		assertArrayEquals(new double[]{800,800},applet.findpoints(22,165,0,1),0);
		assertArrayEquals(new double[]{200,165},applet.findpoints(22,165,0,0),1e-9);
		// a prism below the ray: no hit point, the ray runs straight across
		pick(name,"Changeable");
		// Drags from the centroid x 260 down 110 pixels, taking the whole prism below y 165.
		drag(LEFT,(200+200+380)/3,190,(200+200+380)/3,300);
		assertEquals(0,canvas.no);
		assertEquals(165,canvas.yf[1]);
		// The single segment ends at or past the canvas's 550-pixel width.
		assertTrue(canvas.xf[1]>=550);
	}
}
