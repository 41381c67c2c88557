// Stands in for the applet host (a browser or an applet viewer), which this JDK does not have:
// it shows RefractionByPrism in a 550x400 window and runs its init, start, stop and destroy.
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletViewer {
	public static void main(String[] args){
		Frame f=new Frame("RefractionByPrism");
		RefractionByPrism applet=new RefractionByPrism();
		f.add(applet);
		f.addNotify();
		Insets in=f.getInsets();
		f.setSize(550+in.left+in.right,400+in.top+in.bottom);
		f.validate();
		applet.init();
		applet.start();
		f.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){applet.stop();applet.destroy();System.exit(0);}
		});
		f.setVisible(true);
	}
}
