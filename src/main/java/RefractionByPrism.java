/*
 * Simulates a light ray crossing a triangular prism and lets the user reshape, drag, rotate or
 * pick a preset prism and change its refractive index. Every change to the corners in
 * canvas.x/canvas.y or to n ends in calculate(), which traces the ray from a fixed start point.
 * calculate() calls next(), which calls findpoints() once per edge, and stores the hit points,
 * normals and angles that the canvas draws. Mouse presses record which hit point, corner or centre
 * was grabbed. Drags then update the corners and re-trace, and showAngle() writes the selected hit
 * point's angles to the labels.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;

/**
 * Registered as the listener for the canvas's mouse and keys, the index Choice, the prism Choice
 * and the index scrollbar.
 */
public class RefractionByPrism extends Applet implements MouseMotionListener,MouseListener,ItemListener,AdjustmentListener,KeyListener {



mycanvas canvas;

/**
 * One drag flag per corner; at most one is set by a press, and mouseReleased clears it.
 */
private boolean move[]=new boolean[3];
private boolean userset=true,centermove=true,clickElseWhere,prismMove=false,rotation=false,ctrlPressed=false;
/**
 * shift records which preset shape is loaded (1, 2, or 3 for changeable), so changeN only moves
 * the corners when the preset actually changes; cornerDrag is the corner hit half-width in pixels.
 */
private int shift=3,showWhichRefraction,cornerDrag=10;
private double[] initx=new double[3];
private double[] inity=new double[3];
private Choice index,name;
private double n=1.2,x0,y0,angleTurn,angleBefore,angleAfter,centerX,centerY;
/**
 * Per hit point, starting at index 1: [0] is the outside angle in degrees, or -100 for total
 * internal reflection, and [1] is the inside angle.
 */
private double[] [] angle=new double[100][2];
private Label lab1,lab2,lab4,lab5,lab6,lab7,lab8,lab9;
private Scrollbar s1;
Image offimg;
Graphics offg;



public void init(){

setBackground(Color.white);
offimg=createImage(getSize().width,getSize().height);
offg=offimg.getGraphics();
for(int i=0;i<3;i++)move[i]=false;

  
    setBounds(0,0,550,400);
 setLayout(new BorderLayout());
    canvas=new mycanvas(offimg,offg);
    index=new Choice();
    name=new Choice();
	// Scrollbar value is n times 10000; with a visible amount of 1 the reachable range is
	// 10000..29000, i.e. n from 1.0 to 2.9, starting at 1.2.
	s1=new Scrollbar(Scrollbar.HORIZONTAL,12000,1,10000,29001);
	s1.setUnitIncrement(1000);
    lab1=new Label("Index of Refraction",Label.RIGHT);
	lab2=new Label("Prism",Label.RIGHT);
	lab4=new Label("Critical angle = 56.44",Label.LEFT);
	lab5=new Label("Angle in Air (yellow) =",Label.RIGHT);
    lab6=new Label("");
	lab7=new Label("Angle in Prism (green) =",Label.RIGHT);
    lab8=new Label("");
	lab9=new Label("");
    Panel northPanel=new Panel();
    Panel southPanel=new Panel();
    northPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    northPanel.add(lab1);
    northPanel.add(index);
    northPanel.add(s1);
    northPanel.add(lab2);
    northPanel.add(name);

    southPanel.setLayout(new GridLayout(2,3));
    southPanel.add(lab5);
	southPanel.add(lab6);
    southPanel.add(lab9);
	southPanel.add(lab7);
	southPanel.add(lab8);
    southPanel.add(lab4);
	
	add(canvas,BorderLayout.CENTER);
    add(northPanel,BorderLayout.NORTH);
    add(southPanel,BorderLayout.SOUTH);

	
		canvas.addMouseListener(this);
		canvas.addMouseMotionListener(this);
		index.addItemListener(this);
		name.addItemListener(this);
		canvas.addKeyListener(this);
		canvas.requestFocus();
		s1.addAdjustmentListener(this);
	
    index.addItem("1.2");
	index.addItem("1.5");
	index.addItem("1.7");
	index.addItem("2.0");
	index.addItem("2.4");
	// Slot 5 is kept empty for presets and holds the scrollbar's custom value otherwise; the
	// listeners remove and re-add it to keep the list at six items.
	index.addItem("");
    
    name.addItem("Changeable");
	name.addItem("45-90-45");
	name.addItem("60-60-60");
	
	for(int i=0;i<100;i++){angle[i][0]=0.0;angle[i][1]=0.0;}
	
	}

  /**
   * Shows angles for hit point showWhichRefraction. The air angle is rebuilt from the prism angle
   * by Snell's law, asin(n sin θ); e.g. n=1.5 and 30° inside gives 48.59° in air.
   */
  public void showAngle() {
  	int w=showWhichRefraction;
	DecimalFormat df= new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
    if(angle[w][0]!=-100.0)lab6.setText(""+df.format(180.0*Math.asin(n*Math.sin(Math.PI*angle[w][1]/180.0))/Math.PI));lab6.setAlignment(Label.LEFT);
    lab8.setText(""+df.format(angle[w][1]));lab8.setAlignment(Label.LEFT);
    lab9.setAlignment(Label.LEFT);lab9.setText("");
	// The -100 marker overrides the air angle with a dash and the total internal reflection
	// notice.
	if(angle[w][0]==-100.0){lab6.setText("---");lab9.setText("Total Internal Reflection");lab9.setAlignment(Label.LEFT);}
  }

    public void keyPressed(KeyEvent e){
		if(e.getKeyCode()==KeyEvent.VK_CONTROL)ctrlPressed=true;
	}
    public void keyReleased(KeyEvent e){ctrlPressed=false;}
	public void keyTyped(KeyEvent e){}
	public void mouseClicked(MouseEvent e) {}
	/**
	 * Entering the canvas turns tracing on and redraws with the current prism.
	 */
	public void mouseEntered(MouseEvent e) {canvas.trace=true;calculate();canvas.repaint();}
	public void mouseExited(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) { 
	centermove=true;
    calculate();
	// clickElseWhere stays true unless the press landed on a hit point, corner or the centre, so a
	// click on empty space clears the selected hit point; 200 serves as a "none selected" index.
	if(clickElseWhere) 
         {showWhichRefraction=200;canvas.ShowRefraction=-100;lab6.setText("");lab8.setText("");lab9.setText("");}
    clickElseWhere=true;
    
	canvas.repaint();
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	prismMove=false;rotation=false;canvas.rotation=false;

	
	
	
	// After a corner drag, the prism is grown back if its area became too small.
	for(int i=0;i<3;i++){
	if(move[i]){
		
		double xx1=canvas.x[(i+1)%3],yy1=canvas.y[(i+1)%3],xx2=canvas.x[(i+2)%3],yy2=canvas.y[(i+2)%3],initX=canvas.x[i],initY=canvas.y[i];
		int r=1;
		double initX2,initY2;
		// foot of the perpendicular from the dragged corner onto the opposite side
		double fX=((initY-yy1)*(yy2-yy1)*(xx2-xx1)+initX*(xx1-xx2)*(xx1-xx2)+xx1*(yy1-yy2)*(yy1-yy2))/((xx1-xx2)*(xx1-xx2)+(yy1-yy2)*(yy1-yy2));
		double fY=yy1+(yy2-yy1)*((initY-yy1)*(yy2-yy1)+(initX-xx1)*(xx2-xx1))/((xx1-xx2)*(xx1-xx2)+(yy1-yy2)*(yy1-yy2));
		double interval=Math.sqrt((initX-fX)*(initX-fX)+(initY-fY)*(initY-fY));
		// A corner lying exactly on the opposite line would give zero distance and a division by
		// zero below, so it is nudged off the line first.
		if(interval==0.0){
		initX=initX+1.5;
			initY=initY+1.8;
			fX=((initY-yy1)*(yy2-yy1)*(xx2-xx1)+initX*(xx1-xx2)*(xx1-xx2)+xx1*(yy1-yy2)*(yy1-yy2))/((xx1-xx2)*(xx1-xx2)+(yy1-yy2)*(yy1-yy2));
    		fY=yy1+(yy2-yy1)*((initY-yy1)*(yy2-yy1)+(initX-xx1)*(xx2-xx1))/((xx1-xx2)*(xx1-xx2)+(yy1-yy2)*(yy1-yy2));
		interval=Math.sqrt((initX-fX)*(initX-fX)+(initY-fY)*(initY-fY));
			}
		// push the corner away from the opposite side until the prism is large enough
		while(pass()){
		cornerDrag=3;
		// Moves the corner r pixels further from the foot point along the perpendicular, growing r
		// by one each pass until pass() reports enough area; cornerDrag drops to 3, which shrinks
		// the corner hit box until the next corner press resets it to 10.
		initX2=(initX*(interval+r)-fX*r)/interval;initY2=(initY*(interval+r)-fY*r)/interval;
		r++;
		canvas.x[i]=initX2;canvas.y[i]=initY2;
		}
		calculate();
	// Valid selections are 1..canvas.no; a selection past the new hit count is hidden and its
	// labels are cleared.
	if(showWhichRefraction>0&&showWhichRefraction<canvas.no+1){showAngle();canvas.ShowRefraction=showWhichRefraction;}
    if(showWhichRefraction>canvas.no){canvas.ShowRefraction=-100;lab6.setText("");lab8.setText("");lab9.setText("");}

	canvas.repaint();		
		
	move[i]=false;
	}
	}

	}
    /**
     * A press can select a hit point within 5 px, grab a corner within cornerDrag px, or grab the
     * centroid within 10 px.
     */
    public void mousePressed(MouseEvent e) { 
    int m = e.getModifiers();//Left 16 Right 4
	x0=e.getX();y0=e.getY();
	for(int ii=1;ii<canvas.no+1;ii++){
    if(e.getX()<canvas.xf[ii]+5&&e.getX()>canvas.xf[ii]-5&&e.getY()<canvas.yf[ii]+5&&e.getY()>canvas.yf[ii]-5)
        {clickElseWhere=false;canvas.ShowRefraction=ii;showWhichRefraction=ii;showAngle();}
	}
	for(int i=0;i<3;i++){
	initx[i]=canvas.x[i];inity[i]=canvas.y[i];
	// Snapshots of all corners are taken before testing, so later drags are measured from the
	// press position.
	if(e.getX()<canvas.x[i]+cornerDrag&&e.getX()>canvas.x[i]-cornerDrag&&e.getY()<canvas.y[i]+cornerDrag&&e.getY()>canvas.y[i]-cornerDrag)
	 {cornerDrag=10;
	  setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	 
	  // Corner dragging needs an exact left-button-only modifier mask, no Ctrl, and the changeable
	  // prism; it also sets centermove false so the centroid test below does not also start a
	  // prism move.
	  if(ctrlPressed==false&&userset==true&&m == MouseEvent.BUTTON1_MASK){clickElseWhere=false;move[i]=true;centermove=false;}//Left
	  // Right button or Ctrl on a corner starts rotation about the centroid.
	  if(ctrlPressed||m == MouseEvent.BUTTON3_MASK){clickElseWhere=false;rotation=true;canvas.rotation=true;//Right
	  centerX=(canvas.x[0]+canvas.x[1]+canvas.x[2])/3.0;centerY=(canvas.y[0]+canvas.y[1]+canvas.y[2])/3.0;
	  
	  // Polar angle of the press around the centroid in the range 0..2π, with y flipped because
	  // screen y grows downward; e.g. a point straight below the centre gives 3π/2.
	  if(x0>centerX&&y0<=centerY)angleBefore=Math.atan((centerY-y0)/(x0-centerX));
	  if(x0<centerX&&y0<=centerY)angleBefore=Math.PI-Math.atan((centerY-y0)/(centerX-x0));
	  if(x0<centerX&&y0>centerY)angleBefore=Math.PI+Math.atan((y0-centerY)/(centerX-x0));
	  if(x0>centerX&&y0>centerY)angleBefore=2.0*Math.PI-Math.atan((y0-centerY)/(x0-centerX));
	  if(x0==centerX&&y0<centerY)angleBefore=Math.PI/2.0;
	  if(x0==centerX&&y0>centerY)angleBefore=3.0*Math.PI/2.0;
	 }
	
	 }
	}
	int centeridxx=(int)((canvas.x[0]+canvas.x[1]+canvas.x[2])/3.0);
    int centeridyy=(int)((canvas.y[0]+canvas.y[1]+canvas.y[2])/3.0);

    canvas.centX=centeridxx;canvas.centY=centeridyy;
     
	// Uses the integer centroid, which is also handed to the canvas.
	if(e.getX()<centeridxx+10&&e.getX()>centeridxx-10&&e.getY()<centeridyy+10&&e.getY()>centeridyy-10&&centermove)
	 {
		  prismMove=true; clickElseWhere=false;
	  }
	
	}
         public void mouseDragged(MouseEvent e) {
	
	 for(int i=0;i<3;i++){
	 if(move[i]){ 
	// The dragged corner follows the mouse offset from the press, with x kept at least 50.
	canvas.x[i]=initx[i]+e.getX()-x0;
	if(canvas.x[i]<50)canvas.x[i]=50;
	canvas.y[i]=inity[i]+e.getY()-y0;
	calculate();
	if(showWhichRefraction>0&&showWhichRefraction<canvas.no+1){showAngle();canvas.ShowRefraction=showWhichRefraction;}
    if(showWhichRefraction>canvas.no){canvas.ShowRefraction=-100;lab6.setText("");lab8.setText("");lab9.setText("");}

	canvas.repaint();
	}
	}
	
	if(prismMove==true){
		double minimum=Math.min(Math.min(initx[0],initx[1]),initx[2]);
	// The whole prism moves only if its leftmost corner would stay right of x=50; otherwise the
	// drag step is ignored.
	if(minimum>50+x0-e.getX()){
	setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	for(int i=0;i<3;i++)
	{
		canvas.x[i]=initx[i]+e.getX()-x0;
		canvas.y[i]=inity[i]+e.getY()-y0;
		}
	calculate();
	if(showWhichRefraction>0&&showWhichRefraction<canvas.no+1){showAngle();canvas.ShowRefraction=showWhichRefraction;}
    if(showWhichRefraction>canvas.no){canvas.ShowRefraction=-100;lab6.setText("");lab8.setText("");lab9.setText("");}

	canvas.repaint();
	}
    	
	}
	
	////rotation
	
	if(rotation){
	 
	  // Same quadrant-by-quadrant polar angle as in mousePressed, now for the current mouse
	  // position.
	  if(e.getX()>centerX&&e.getY()<=centerY)angleAfter=Math.atan((centerY-e.getY())/(e.getX()-centerX));
	  if(e.getX()<centerX&&e.getY()<=centerY)angleAfter=Math.PI-Math.atan((centerY-e.getY())/(centerX-e.getX()));
	  if(e.getX()<centerX&&e.getY()>centerY)angleAfter=Math.PI+Math.atan((e.getY()-centerY)/(centerX-e.getX()));
	  if(e.getX()>centerX&&e.getY()>centerY)angleAfter=2.0*Math.PI-Math.atan((e.getY()-centerY)/(e.getX()-centerX));
	  if(e.getX()==centerX&&e.getY()<centerY)angleAfter=Math.PI/2.0;
	  if(e.getX()==centerX&&e.getY()>centerY)angleAfter=3.0*Math.PI/2.0;
	
	  // Rotation is applied in increments: each drag turns by the change since the last event,
	  // then makes that angle the new reference.
	  angleTurn=angleAfter-angleBefore;
      angleBefore=angleAfter;
      rotation();
	}
	
	}
     
	public void mouseMoved(MouseEvent e) { }
    
    
	/**
	 * The shoelace sum is twice the signed triangle area, so this is true while the area is at
	 * most 1250 square pixels, e.g. a base of 100 with a height of 25.
	 */
	public boolean pass(){double minimum=2500.0;
		if(Math.abs(canvas.x[0]*canvas.y[1]+canvas.x[1]*canvas.y[2]+canvas.x[2]*canvas.y[0]-canvas.x[1]*canvas.y[0]
		-canvas.x[2]*canvas.y[1]-canvas.x[0]*canvas.y[2])<=minimum){return true;
		}
			else return false;}

/**
 * Traces the ray from (22,165) heading horizontally. calc holds two 7-value results, used in turn
 * as the previous and current step.
 */
public void calculate(){

double[][] calc=new double[2][7]; //x y slope status outsideAngle insideAngle normal
    //First calculate
    calc[0]=next(22.0,165.0,0.0,0);
    // Hit points start at index 1; the canvas reads them as xf/yf.
    canvas.xf[1]=(int)calc[0][0];canvas.yf[1]=(int)calc[0][1];
	angle[1][0]=calc[0][4];angle[1][1]=calc[0][5];
	canvas.normal[1]=calc[0][6];
	
	int ii=0;
	//Last-1 calculate
	if(calc[0][3]!=4.0){
	// Follows internal reflections until a step reports status 1, meaning the ray left the prism.
	do{	ii++;
		calc[ii%2]=next(calc[(ii-1)%2][0],calc[(ii-1)%2][1],calc[(ii-1)%2][2],1);
		canvas.xf[ii+1]=(int)calc[ii%2][0];canvas.yf[ii+1]=(int)calc[ii%2][1];	
		angle[ii+1][0]=calc[ii%2][4];angle[ii+1][1]=calc[ii%2][5];
		canvas.normal[ii+1]=calc[ii%2][6];
	}while(calc[ii%2][3]!=1.0);
	
	// Tracing again from the exit point gives the other point where the exit line meets the prism,
	// which lies behind the exit point.
	calc[(ii+1)%2]=next(calc[ii%2][0],calc[ii%2][1],calc[ii%2][2],1);
	int wx,wy;int wf=0;
	// Extrapolates from that point through the exit point in steps of 5 times their spacing until
	// the point leaves the 550x400 area, or 1000 steps are reached; this gives the end of the
	// outgoing ray.
	do{wf=wf+5;
		wx=(int)(((wf+1)*calc[ii%2][0]-wf*calc[(ii+1)%2][0]));
		wy=(int)(((wf+1)*calc[ii%2][1]-wf*calc[(ii+1)%2][1]));
		}while(wx>0&&wx<550&&wy>0&&wy<400&&wf<1000);
	
	canvas.xf[ii+2]=wx;canvas.yf[ii+2]=wy;
	canvas.no=ii+1;//canvas.no is no of line
	}
	
}


	    /**
	     * Intersects the line through (xx,yy) with the given slope with edge j, from corner j to
	     * corner j+1. The result is (800,800) when the lines are parallel or the crossing falls
	     * off the segment.
	     */
	    public double[] findpoints(double xx,double yy,double slope,int j){
		double[] pp=new double[2];
	            double x1=canvas.x[j],y1=canvas.y[j],x2=canvas.x[(j+1)%3],y2=canvas.y[(j+1)%3];
				double eSlope=(y2-y1)/(x2-x1);
				int flag=0;
					// A vertical edge has no slope, so the crossing is found directly at x = x1.
					try{if(x2==x1)throw new ArithmeticException();}
					catch(ArithmeticException kk){
					pp[0]=x1;pp[1]=slope*(x1-xx)+yy;
					flag=1;}
					if(flag==0){
					try{pp[0]=(eSlope*x1-slope*xx+yy-y1)/(eSlope-slope);
					pp[1]=(slope*(eSlope*x1-eSlope*xx-y1)+eSlope*yy)/(eSlope-slope);
					if(eSlope==slope)throw new ArithmeticException();}
					catch(ArithmeticException kk){
					flag=2;pp[0]=800.0;pp[1]=800.0;}
					}
				// The crossing is on the segment when its distances to both ends add up to the
				// edge length, within 0.1 px.
				if(flag!=2&&Math.sqrt((x1-pp[0])*(x1-pp[0])+(y1-pp[1])*(y1-pp[1]))+Math.sqrt((x2-pp[0])*(x2-pp[0])+(y2-pp[1])*(y2-pp[1]))>Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2))+.1)
				       {pp[0]=800.0;pp[1]=800.0;}
			return pp;
	    }


	/**
	 * Makes one tracing step. k=0 refracts into the prism at the nearest edge. k=1 starts on an
	 * edge: that edge is at distance 0, a missed edge gives the (800,800) point farthest away, and
	 * sort4 picks the remaining edge, where the ray meets the boundary next. Returns x, y, new
	 * slope, status, outside angle, inside angle and normal slope.
	 */
	public double[] next(double xx,double yy,double slope,int k){
		double next[]=new double[7];double[] [] p=new double[3][2];
		double[] result=new double[3];
		int sort=0,sort2=2;
		p[0]=findpoints(xx,yy,slope,0);
	p[1]=findpoints(xx,yy,slope,1);
	    p[2]=findpoints(xx,yy,slope,2);
	result[0]=Math.sqrt((xx-p[0][0])*(xx-p[0][0])+(yy-p[0][1])*(yy-p[0][1]));
    result[1]=Math.sqrt((xx-p[1][0])*(xx-p[1][0])+(yy-p[1][1])*(yy-p[1][1]));
    result[2]=Math.sqrt((xx-p[2][0])*(xx-p[2][0])+(yy-p[2][1])*(yy-p[2][1]));
	     // sort2 is the farthest crossing, sort the nearer of the other two, and sort4 the one
	     // left over, since the indices add up to 3.
	     double max=Math.max(Math.max(result[0],result[1]),result[2]);
	     for(int i=0;i<3;i++){
	         if(max==result[i])sort2=i;
		}
	double min=Math.min(result[(sort2+1)%3],result[(sort2+2)%3]);
	for(int i=1;i<3;i++){
		if(min==result[(sort2+i)%3])sort=(sort2+i)%3;
	}
	int sort4=3-sort2-sort;
	
	//First Cal
		if(k==0){
	    next[0]=p[sort][0];next[1]=p[sort][1];
		double ex=canvas.x[sort],ey=canvas.y[sort],ex2=canvas.x[(sort+1)%3],ey2=canvas.y[(sort+1)%3];
		double eslope=(ey2-ey)/(ex2-ex);
		// Normal slope is the negative reciprocal of the edge slope.
		next[6]=(ex-ex2)/(ey2-ey);				
	    // Incidence angle measured from the normal is 90° minus the angle between ray and edge;
	    // the inside angle follows from sin θ / n.
	    next[4]=90.0-180.0*Math.atan(Math.abs((eslope-slope)/(1.0+eslope*slope)))/Math.PI;
		next[5]=180.0*Math.asin(Math.sin(Math.PI/2.0-Math.atan(Math.abs((eslope-slope)/(1+eslope*slope))))/n)/Math.PI;
		// A vertical edge met by the horizontal ray, the only slope calculate passes with k=0, is
		// hit along its normal, so both angles are 0.
		try{if(ex2==ex)throw new ArithmeticException();}
		catch(ArithmeticException aa){next[4]=0.0;next[5]=0.0;}
		
		// Edge and ray directions are folded into 0..π; the sign of tan(dAngle-nAngle) decides on
		// which side of the normal the refracted ray turns.
		double nAngle=Math.atan(eslope);if(nAngle<0.0)nAngle=Math.PI+nAngle;
		double dAngle=Math.atan(slope);if(dAngle<0.0)dAngle=Math.PI+dAngle;
		double refrAngle=Math.asin(Math.abs(Math.sin(Math.PI/2.0+nAngle-dAngle))/n);
		if(Math.tan(dAngle-nAngle)>0){refrAngle=-1.0*refrAngle;}
		next[2]=Math.tan(nAngle+Math.PI/2.0+refrAngle);
		next[3]=0.0;
		}
		
	//Secondary Cal
		if(k==1){
		//inside -> outside refraction
	    next[0]=p[sort4][0];next[1]=p[sort4][1];
		double ex=canvas.x[sort4],ey=canvas.y[sort4],ex2=canvas.x[(sort4+1)%3],ey2=canvas.y[(sort4+1)%3];
		double eslope=1.0;
		if(ex2!=ex){
			eslope=(ey2-ey)/(ex2-ex);	
		    next[5]=90.0-180.0*Math.atan(Math.abs((eslope-slope)/(1.0+eslope*slope)))/Math.PI;}
		if(ex2==ex){
			next[5]=90.0-180.0*Math.atan(Math.abs(1.0/slope))/Math.PI;}
		    
		// 9999 stands in for the vertical normal of a horizontal edge.
		next[6]=(ex-ex2)/(ey2-ey);
		if(ey2==ey)next[6]=9999.0;
		
		double nAngle=Math.atan((ey2-ey)/(ex2-ex));if(nAngle<0.0)nAngle=Math.PI+nAngle;
		
		double dAngle=Math.atan(slope);if(dAngle<0.0)dAngle=Math.PI+dAngle;

		// n times the sine of the inside incidence angle; a value above 1 means the ray cannot
		// leave through this edge.
		double critical=n*Math.abs(Math.sin(Math.PI/2.0+nAngle-dAngle));
		
				
			// The ray refracts out with status 1; its new direction is the normal plus or minus
			// asin(critical), on the same side as the incoming ray.
			if(critical<=1.0){
		next[2]=Math.tan(Math.PI/2.0+Math.asin(critical)+nAngle);
		if(Math.tan(dAngle-nAngle)>0)next[2]=Math.tan(Math.PI/2.0-Math.asin(critical)+nAngle);
		
		next[3]=1.0;

		if(ex2!=ex)
		next[4]=180.0*Math.asin(Math.sin(Math.PI/2.0-Math.atan(Math.abs((eslope-slope)/(1+eslope*slope))))*n)/Math.PI;
		if(ex2==ex){
		next[4]=180.0*Math.asin(Math.sin(Math.PI/2.0-Math.atan(Math.abs(1.0/slope)))*n)/Math.PI;}
		if(eslope*slope==-1.0){
		next[4]=0.0;next[5]=0.0;}
			}
		
			// Total internal reflection mirrors the ray's direction across the edge: the angle
			// becomes 2·nAngle − dAngle. Status stays 0 so calculate keeps tracing.
			if(critical>1.0){
		next[2]=Math.tan(2.0*nAngle-dAngle);
		next[3]=0.0;
		next[4]=-100.0;
			}
			
		
		}
		
	//Ray misses the prism
		if(max==min){
		// All three crossings equal means every edge was missed, so the ray is drawn straight to
		// x=600.
		next[0]=600.0;next[1]=slope*(600.0-xx)+yy;next[2]=slope;
	     next[3]=4.0;
	     canvas.no=0;
		}
		
	return next;
	}

/**
 * Converts the scrollbar to n and shows it as the custom sixth choice.
 */
public void adjustmentValueChanged(AdjustmentEvent e) {
	n=s1.getValue()/10000.0;
    // Slot 5 is replaced and selected so the Choice shows the scrollbar value.
    index.remove(5);this.index.addItem(String.valueOf(n));index.select(String.valueOf(n));
	changeN();
	
	}

		
/**
 * Each preset sets n and moves the scrollbar to match; a blank slot 5 marks a preset index.
 */
public void itemStateChanged(ItemEvent e) {

//index
    if(index.getSelectedItem()=="1.2"){
	     n=1.2;s1.setValue(12000);
		index.remove(5);index.addItem("");
	}
	
	if(index.getSelectedItem()=="1.5"){
	     n=1.5;s1.setValue(15000);
		    index.remove(5);index.addItem("");

	}
	if(index.getSelectedItem()=="1.7"){
	     n=1.7;
	    s1.setValue(17000);
		 index.remove(5);index.addItem("");
	}
    if(index.getSelectedItem()=="2.0"){
	     n=2.0;s1.setValue(20000);
		 index.remove(5);index.addItem("");
	}
	if(index.getSelectedItem()=="2.4"){
	     n=2.4;s1.setValue(24000);
		 index.remove(5);index.addItem("");
	}
	   
	changeN();
	
	
	}

public void changeN(){
// Critical angle asin(1/n) in degrees, rounded to two decimals; n=1.2 gives 56.44.
double aa=180.0*Math.asin(1.0/n)/Math.PI;
double criticalAngle=Math.floor(aa)+Math.round(100.0*(aa-Math.floor(aa)))/100.0;
lab4.setAlignment(Label.LEFT);lab4.setText("Critical angle = "+String.valueOf(criticalAngle));

//prism
	    if(shift!=1&&name.getSelectedItem()=="45-90-45"){ 
		// Right-angled isosceles prism with legs of 180 px and the right angle at corner 1;
		// userset=false blocks corner dragging.
		canvas.x[0]=200;canvas.x[1]=200;canvas.x[2]=380;
		canvas.y[0]=70;canvas.y[1]=250;canvas.y[2]=250;
		userset=false;shift=1;
		
		}
    	// Equilateral prism with 200 px sides; the apex is 200·sin 60°, about 173.2 px, above the
    	// base.
    	if(shift!=2&&name.getSelectedItem()=="60-60-60"){     
		canvas.x[0]=300;canvas.x[1]=200;canvas.x[2]=400;
		canvas.y[0]=245-200.0*Math.sin(Math.PI/3.0);canvas.y[1]=245;canvas.y[2]=245;
		userset=false;shift=2;
		}
		if(name.getSelectedItem()=="Changeable"){
		userset=true;shift=3;}

	calculate();
	if(showWhichRefraction>0&&showWhichRefraction<canvas.no+1){showAngle();canvas.ShowRefraction=showWhichRefraction;}
    if(showWhichRefraction>canvas.no){canvas.ShowRefraction=-100;lab6.setText("");lab8.setText("");lab9.setText("");}
	canvas.repaint();

	}



/**
 * Turns each corner by angleTurn about (centerX, centerY), keeping its distance from that centre;
 * the centroid stays in place.
 */
public void rotation(){
double angle0=0.0,hyp=0.0; double xx,yy;

	for(int i=0;i<3;i++){
xx=canvas.x[i];yy=canvas.y[i];hyp=Math.sqrt((xx-centerX)*(xx-centerX)+(yy-centerY)*(yy-centerY));
if(xx>centerX&&yy<=centerY)angle0=Math.atan((centerY-yy)/(xx-centerX));
if(xx<centerX&&yy<=centerY)angle0=Math.PI-Math.atan((centerY-yy)/(centerX-xx));
if(xx<centerX&&yy>centerY)angle0=Math.PI+Math.atan((yy-centerY)/(centerX-xx));
if(xx>centerX&&yy>centerY)angle0=2.0*Math.PI-Math.atan((yy-centerY)/(xx-centerX));
if(xx==centerX&&yy<centerY)angle0=Math.PI/2.0;
if(xx==centerX&&yy>centerY)angle0=3.0*Math.PI/2.0;
    

     // Subtracting the sine undoes the flipped y used when the polar angle was measured.
     canvas.x[i]=hyp*Math.cos(angle0+angleTurn)+centerX; 
	 canvas.y[i]=centerY-hyp*Math.sin(angle0+angleTurn);
	    
}

calculate();
if(showWhichRefraction>0&&showWhichRefraction<canvas.no+1){showAngle();canvas.ShowRefraction=showWhichRefraction;}
 if(showWhichRefraction>canvas.no){canvas.ShowRefraction=-100;lab6.setText("");lab8.setText("");lab9.setText("");}
canvas.repaint();
}


/**
 * Releases the canvas and back-buffer graphics contexts when the applet is torn down.
 */
public void destroy(){
Graphics g=canvas.getGraphics();if(g!=null)g.dispose();offg.dispose();
canvas=null;}
  

}
