import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//Custom graphics utility functions
final public class GraphicsUtil
{
    //Draws an aligned image
    final public static void drawAligned(Graphics g, Image img, int x, int y, int w, int h, int ax, int ay, int anchor)
    {
        //If the anchor supports alignment
        if (anchor != 0 && anchor != Graphics.TOP + Graphics.LEFT)
        {
            //If we're right aligned
            if ((anchor & Graphics.RIGHT) != 0)
            {
                ax -= w;
            }
            else
            {
                //If we're horizontally centered
                if ((anchor & Graphics.HCENTER) != 0)
                {
                    ax -= w/2;
                }
            }

            //If we're bottom aligned
            if ((anchor & Graphics.BOTTOM) != 0)
            {
                ay -= h;
            }
            else
            {
                //If we're vertically centered
                if ((anchor & Graphics.VCENTER) != 0)
                {
                    ay -= h/2;
                }
            }
        }
        
        //Draw the image region (the position is already aligned)
        g.drawRegion(img, x, y, w, h, Sprite.TRANS_NONE, ax, ay, 0);
    }
    
    //Looks through a PNG file for a palette chunk and returns the index to it
    final private static int findPaletteChunk(byte[] input)
    {
        //Start scanning from byte 8 (right after the PNG header)
        int i = 8;
        int chunkSize = 0, chunkType = 0;
        
        //While we're inside the bounds of the data, and we haven't found a palette chunk
        while (i + 8 < input.length)
        {
            //Gather the chunk's size and type
            chunkSize = ((input[i +  0] & 0xff) << 24) | ((input[i +  1] & 0xff) << 16) |
                        ((input[i +  2] & 0xff) <<  8) | ((input[i +  3] & 0xff) <<  0);
            chunkType = ((input[i +  4] & 0xff) << 24) | ((input[i +  5] & 0xff) << 16) |
                        ((input[i +  6] & 0xff) <<  8) | ((input[i +  7] & 0xff) <<  0);
                
            //If this is the palette chunk
            if (chunkType == ('P' << 24 | 'L' << 16 | 'T' << 8 | 'E'))
            {
                //We found the palette chunk (at index i)
                return i;
            }
            
            //Continue the search at the next chunk (current + 4 bytes for the size + 4 bytes for the type + the chunk size + 4 bytes for the CRC32)
            i += (12 + chunkSize);
        }        
        
        //If we got here, we failed
        return -1;
    }
    
    //Reads a palette from a PNG file
    final public static int[] readPalette(byte[] data)
    {
        //Find the palette chunk
        int i = findPaletteChunk(data);
        
        //If we found a palette
        if (i >= 0)
        {
            //Read the size
            int size = ((data[i +  0] & 0xff) << 24) | ((data[i +  1] & 0xff) << 16) | ((data[i +  2] & 0xff) <<  8) | ((data[i +  3] & 0xff) <<  0);
    
            //Allocate a palette
            int[] palette = new int[size / 3];
            
            //Read all the entries into the palette
            for (int j = 0, idx = 8; j < palette.length; j++)
            {
                //Read the color in RGB format
                palette[j] = ((data[i + idx++] & 0xff) << 16) | ((data[i + idx++] & 0xff) << 8) | (data[i + idx++] & 0xff);
            }
            
            //Return the palette
            return palette;
        }
        else
        {
            //If we got here, we failed
            return null;
        }
    }
    
    //Writes a palette in a PNG file
    final public static boolean writePalette(int[] palette, byte[] data)
    {
        //Find the palette chunk
        int i = findPaletteChunk(data);
        
        //If we found a palette
        if (i >= 0)
        {
            //Read the size
            int size = ((data[i +  0] & 0xff) << 24) | ((data[i +  1] & 0xff) << 16) | ((data[i +  2] & 0xff) <<  8) | ((data[i +  3] & 0xff) <<  0);
            
            //If the sizes don't match
            if (size/3 != palette.length)
            {
                //We failed
                return false;
            }
    
            //Write all the entries into the palette
            for (int j = 0, idx = 8; j < palette.length; j++)
            {
                //Write the color as RGB
                data[i + idx++] = (byte)((palette[j] >>> 16) & 0xff);
                data[i + idx++] = (byte)((palette[j] >>> 8) & 0xff);
                data[i + idx++] = (byte)((palette[j]) & 0xff);
            }
            
            //Compute the CRC32 (starting after the size and before the CRC32 field)
            int crc32 = Crc32.compute(data, i + 4, size + 4);
            
            //Write the new CRC32
            data[i + 8 + size +  0] = (byte)((crc32 >> 24) & 0xff);
            data[i + 8 + size +  1] = (byte)((crc32 >> 16) & 0xff);
            data[i + 8 + size +  2] = (byte)((crc32 >>  8) & 0xff);
            data[i + 8 + size +  3] = (byte)((crc32 >>  0) & 0xff);
            
            //We were successful
            return true;
        }
        else
        {
            //If we got here, we failed
            return false;
        }
    }
    
    //Scales a color by a specified amount
    final public static int scaleColor(int color, int scale)
    {
        return (((scale*((color >> 16) & 0xff)/100) << 16) + ((scale*((color >> 8) & 0xff)/100) << 8) + (scale*((color >> 0) & 0xff)/100));
    }
    
    //Fills a rectangle with a gradient
    final public static void fillGradient(Graphics g, int x, int y, int width, int height, int startColor, int endColor, int stripWidth, int gradientMode)
    {
        //Initialize the stripe position and semi-color
        int stripePos = 0;
        int currColor = 0, destFactor = 0, srcFactor = 0;
        
        //From top to bottom
        if ((gradientMode & Graphics.TOP) == Graphics.TOP || (gradientMode & Graphics.BOTTOM) == Graphics.BOTTOM)
        {
            //If we're reversed
            if ((gradientMode & Graphics.BOTTOM) == Graphics.BOTTOM)
            {
                //Switch the colors
                int tmp;
                tmp = startColor; startColor = endColor; endColor = tmp;
            }
            
            //Fill each stripe
            while (stripePos < height)
            {
                //Compute the destination and source factors
                destFactor = stripePos; srcFactor = (height - stripePos);

                //Compute the correct color scale
                currColor = ((((((endColor >> 16) & 0xff)*destFactor)+(((startColor >> 16) & 0xff)*srcFactor))/height) << 16) +
                            ((((((endColor >> 8) & 0xff)*destFactor)+(((startColor >> 8) & 0xff)*srcFactor))/height) << 8) +
                            ((((((endColor) & 0xff)*destFactor)+(((startColor) & 0xff)*srcFactor))/height));

                //Set the correct fill color
                g.setColor(currColor);
                
                //Fill a stripe
                if ((stripePos + stripWidth) <= height)
                {
                    g.fillRect(x, y + stripePos, width, stripWidth);    
                }
                else
                {
                    g.fillRect(x, y + stripePos, width, height - stripePos);    
                }
                
                //Move to the next stripe
                stripePos += stripWidth;
            }
        }
        //From left to right
        else if ((gradientMode & Graphics.LEFT) == Graphics.LEFT || (gradientMode & Graphics.RIGHT) == Graphics.RIGHT)
        {
            //If we're reversed
            if ((gradientMode & Graphics.RIGHT) == Graphics.RIGHT)
            {
                //Switch the colors
                int tmp;
                tmp = startColor; startColor = endColor; endColor = tmp;
            }
            
            //Fill each stripe
            while (stripePos < width)
            {
                //Compute the destination and source factors
                destFactor = stripePos; srcFactor = width - stripePos;

                //Compute the correct color scale
                currColor = ((((((endColor >> 16) & 0xff)*destFactor)+(((startColor >> 16) & 0xff)*srcFactor))/width) << 16) +
                            ((((((endColor >> 8) & 0xff)*destFactor)+(((startColor >> 8) & 0xff)*srcFactor))/width) << 8) +
                            ((((((endColor) & 0xff)*destFactor)+(((startColor) & 0xff)*srcFactor))/width));

                //Set the correct fill color
                g.setColor(currColor);
                
                //Fill a stripe
                if ((stripePos + stripWidth) <= width)
                {
                    g.fillRect(x + stripePos, y, stripWidth, height);    
                }
                else
                {
                    g.fillRect(x + stripePos, y, width - stripePos, height);    
                }
                
                //Move to the next stripe
                stripePos += stripWidth;
            }
        }
    }
}
