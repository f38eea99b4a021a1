import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.game.Sprite;

public class PlayerSprite extends Sprite
{   public int moveStepX, moveStepY;//移动速度    
    public int sizeLevel;//主角大小   
    public int animSpeed;
    public boolean active = false;
    public int pauseTimer;
    public int spareValue;
    public int facing;//-1朝左，1朝右
    public PlayerSprite(Image image, int w, int h)
    {   super(image, w, h);
        // Size level follows frame height: 30 and above gives 3, 17 to 29 gives 2, and 16 or less
        // gives 1.
        if(h >= 30)  {    	
        		sizeLevel = 3;
        	}
        else if( h < 30 && h > 16)   {      
        		sizeLevel = 2;
        }
        else  {       
        		sizeLevel = 1;
        }
        moveStepX = 3;
        moveStepY = 2;
        animSpeed = 2;
        active = false;
        pauseTimer = 0;     
    }
}
