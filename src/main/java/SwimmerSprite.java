/*
 * Sprite that drifts left one pixel per updateMovement call, animating as it goes. Once its x
 * reaches -90 or less, it respawns at x 350 with a random y from 60 to 160.
 */
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.game.Sprite;

public class SwimmerSprite extends Sprite
{
    public int endX, startX;
    public SwimmerSprite(Image img, int frameW, int frameH)
    {   super(img, frameW, frameH);
        endX = -90;//终点X(左边)     
        startX = 350;//生成X(右边)
        defineCollisionRectangle(0, 0, frameW/2, frameH-10);//碰撞边界
    }
    public void updateMovement()
    {   if (getX() > endX)
        {   nextFrame();
            move(-1, 0);            
        }
        else
        {   setPosition(startX, GameUtil.randomInRange(60, 160));
        }
    }
}
