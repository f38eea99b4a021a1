/*
 * Static helpers for drawing, random numbers, saving and digit handling. saveData and loadData
 * share one record in the "data" record store. That record holds consecutive ints with no length
 * header, so loadData needs an array as long as the one that was saved. One shared Random serves
 * every randomInRange call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameUtil
{
    private static Random random = new Random();
    //绘制裁剪后的图像
    public static void drawImageClipped(Graphics g, Image img, 
        int imgX, int imgY, int imgW, int imgH, int destX, int destY)
    {   int offsetX = destX - imgX;
        int offsetY = destY - imgY;
        // Shifting the whole image by dest minus source and clipping to imgW by imgH shows only
        // the wanted region; for example, imgX 20 and destX 50 draw the image at x 30, so image
        // column 20 lands on screen column 50.
        g.setClip(destX, destY, imgW, imgH);
        g.drawImage(img, offsetX, offsetY, 0);
        // The clip is reset to a fixed 176 by 208 area, not to whatever clip was in force before
        // the call.
        g.setClip(0, 0, 176, 208);
    }
    /**
     * No clip is set, so the last column or row of tiles can reach past x + w or y + h when the
     * area is not a multiple of the tile size.
     */
    public static void tileImage(Graphics g, Image tile, int x, int y, int w, int h)
    {   for (int xx = x; xx < x + w; xx += tile.getWidth())
        {   for (int yy = y; yy < y + h; yy += tile.getHeight())
            {   g.drawImage(tile, xx, yy, 0);
            }
        }
    }
    public static int randomInRange(int x, int y)
    {   if (x == y) return x;
        int min, max;
        if (x > y)
        {   max = x;
            min = y;
        }
        else
        {   max = y;
            min = x;
        }
        // The range is inclusive and the arguments may come in either order: for 160 and 60 the
        // modulus is 101, giving 0 to 100, and adding min shifts that to 60 to 160.
        int num = Math.abs(random.nextInt()) % (max - min + 1);
        num += min;
        return num;
    }
    public static void saveData(int[] data)
        throws Exception
    {   RecordStore recordStore = RecordStore.openRecordStore("data", true);
        RecordEnumeration recordEnum =
            recordStore.enumerateRecords(null, null, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);
        if (data != null)
        {   for (int i = 0; i < data.length; ++i)
            {   dataOut.writeInt(data[i]);
            }
        }
        byte buffer[] = out.toByteArray();
        // The first existing record is overwritten, or one is added if the store is empty, so the
        // store keeps a single record; a null array saves an empty record.
        try
        {   if (recordEnum.hasNextElement())
            {   int recID = recordEnum.nextRecordId();
                recordStore.setRecord(recID, buffer, 0, buffer.length);
            }
            else
            {   recordStore.addRecord(buffer, 0, buffer.length);
            }
        }
        finally
        {   recordStore.closeRecordStore();
        }
    }
    public static boolean loadData(int[] data)
        throws Exception
    {   RecordStore recordStore = RecordStore.openRecordStore("data", true);
        RecordEnumeration recordEnum =
            recordStore.enumerateRecords(null, null, false);
        // With no record, data is left untouched and false is returned. Reading more ints than the
        // record holds throws, and the finally block still closes the store.
        if (recordEnum.hasNextElement())
        {   ByteArrayInputStream in =
                new ByteArrayInputStream(recordEnum.nextRecord());
            DataInputStream dataIn = new DataInputStream(in);
            try
            {   if (data != null)
                {   for (int i = 0; i < data.length; ++i)
                    {   data[i] = dataIn.readInt();
                    }
                }
            }
            finally
            {   recordStore.closeRecordStore();
            }
            return true;
        }
        else
        {   recordStore.closeRecordStore();
            return false;
        }
    }
    // 写入位数，随后从最高位起依次写入各位数字
    public static void writeDigitsReversed(int num, int[] digits)
    {   int[] scratch = new int[20];
        int digit;
        int idx = 0;
        do
        {   digit = num % 10;
            scratch[idx++] = digit;
            num /= 10;
        }
        while (num != 0);
        // The count goes after the digits and the copy runs backwards, so digits needs count + 1
        // slots; for example, 305 gives 3, 3, 0, 5.
        scratch[idx] = idx;
        int j = 0;
        while (idx >= 0)
        {   digits[j++] = scratch[idx--];
        }
    }
    /**
     * Right-aligns the lowest digits.length decimal digits and pads with leading zeros: 42 into
     * four slots gives 0, 0, 4, 2, and 12345 into three slots gives 3, 4, 5.
     */
    public static void writeDigits(int num, int[] digits)
    {   for (int i = digits.length - 1; i >= 0; --i)
        {   digits[i] = num % 10;
            num /= 10;
        }
    }
    /**
     * Selection sort of the first count entries, largest first when descending is true.
     */
    public static void sortArray(int[] array, int count, boolean descending)
    {   int tmp;
        int minCur ;
        for (int i = 0; i < count - 1; ++i)
        {   minCur = i;
            for (int j = i; j < count; ++j)
            {   
            	if (descending && array[j] > array[minCur])
                {   minCur = j;
                }
                else if (descending == false && (array[j] < array[minCur]))
                {   minCur = j;
                }
            }
            // minCur holds the extreme of entries i to count-1, which is swapped into slot i; for
            // example, 3, 1, 2 sorted descending ends as 3, 2, 1.
            tmp =  array[i];
            array[i] = array[minCur];
            array[minCur] = tmp;
        }
    }
}
