/*
 * Sprite that also carries the player's lives, score, speed and a size level.
 */
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.game.Sprite;

public class PlayerSprite extends Sprite
{   public int lives, score;
    public int sizeLevel;//主角大小   
    public int speed;//移动速度
    public boolean active = false;
    public int phase;
    public int spareValue;
    public int facing;//-1朝左，1朝右
    public PlayerSprite(Image image, int w, int h)
    {   super(image, w, h);
        // The size level follows frame height: 30 or more gives 3, 17 to 29 gives 2, and 16 or
        // less gives 1.
        if(h >= 30)  {    	
        		sizeLevel = 3;
        	}
        else if( h < 30 && h > 16)   {      
        		sizeLevel = 2;
        }
        else  {       
        		sizeLevel = 1;
        }
        lives = 3;
        score = 2;
        speed = 2;
        active = false;
        phase = 0;     
    }
}
