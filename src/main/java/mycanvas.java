import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The drawing area of RefractionByPrism: the light source, the prism and the traced ray, painted
 * into the applet's off-screen image and then copied to the screen.
 */
public class mycanvas extends Canvas {

// the prism's corners, starting as the "Changeable" prism
double[] x={260,160,400},y={50,260,240};
// xf/yf[0] is the light source, 1..no the hit points, no+1 the far end of the exit ray
int[] xf=new int[101],yf=new int[101];
// the normal's slope at each hit point; 9999 stands for vertical
double[] normal=new double[100];
/**
 * ShowRefraction is the selected hit point; at -100 it matches no point and no segment, so nothing
 * is highlighted.
 */
int no=0,ShowRefraction=-100,centX,centY;
boolean trace=false,rotation=false;
private Image offimg;
private Graphics offg;

public mycanvas(Image offimg,Graphics offg){
	this.offimg=offimg;this.offg=offg;
	xf[0]=22;yf[0]=165;
	}

/**
 * Skips the default clear of the background, because paint covers the whole area anyway and a
 * clear would flicker.
 */
public void update(Graphics g){paint(g);}

public void paint(Graphics g){
	offg.setColor(Color.white);offg.fillRect(0,0,550,400);
	offg.setColor(Color.darkGray);offg.fillRect(0,157,22,17);
	int[] px={(int)x[0],(int)x[1],(int)x[2]},py={(int)y[0],(int)y[1],(int)y[2]};
	offg.setColor(new Color(190,225,255));offg.fillPolygon(px,py,3);
	offg.setColor(Color.blue);offg.drawPolygon(px,py,3);
	if(trace){
	if(ShowRefraction>0&&ShowRefraction<=no){
		// The normal is drawn 100 pixels long, centred on the hit point; a slope of 9999 gives dx
		// of 0, a vertical line.
		int k=ShowRefraction;double a=Math.atan(normal[k]);
		int dx=(int)(50*Math.cos(a)),dy=(int)(50*Math.sin(a));
		offg.setColor(Color.gray);offg.drawLine(xf[k]-dx,yf[k]-dy,xf[k]+dx,yf[k]+dy);
		}
	// segment j runs from point j to j+1; the first and the last are in air
	for(int j=0;j<=no;j++){
		offg.setColor(Color.red);
		// The two segments that meet at the selected point: yellow where they are in air, green
		// inside the prism.
		if(ShowRefraction==j||ShowRefraction==j+1)offg.setColor(j==0||j==no?Color.yellow:Color.green);
		offg.drawLine(xf[j],yf[j],xf[j+1],yf[j+1]);
		offg.setColor(Color.black);
		if(j>0)offg.drawRect(xf[j]-3,yf[j]-3,6,6);
		}
	}
	if(rotation){offg.setColor(Color.black);offg.fillOval(centX-4,centY-4,8,8);}
	g.drawImage(offimg,0,0,this);
	}
}
