import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final public class TextLayout
{	
    //Converts a string to a string array of wrapped text
    final public static String[] wrapText(TextRenderer renderer, String text, int[] dim, int flags)
    {
        //If the dimensions are not valid
        if (dim.length < 4 || dim[2] <= 0) { throw new IllegalArgumentException(); }
        
        //If flag 1 is set, repeated spaces are kept
        boolean keepSpaces = ((flags & 1) != 0);
        
        //Initialize the start of the current word and the separator indices
        int sep1 = 0;
        int endIndex = -1, newlineIndex = -1, spaceIndex = -1;
        
        //Initialize the current line width and current text length
        int lineSize = 0, textLength = text.length();
        
        //Initialize a string buffer
        StringBuffer lineBuffer = new StringBuffer();
        
        //Initialize a vector (we don't know how many lines we'll create)
        Vector lines = new Vector();

        //Compute the real space size (the measured size minus twice the renderer's marginX)
        final int spaceSize = renderer.measureText(" ") - (2*renderer.marginX);
        
        //Compute the width of the line
        int lineWidth = dim[2];
        
        //If we have an extra inset
        if (dim.length > 4)
        {
            //Remove it from the line width
            lineWidth -= dim[4];
        }
        
        //While we're inside the text length
        while (endIndex < textLength)
        {
            //Find the next newline character (172)
            newlineIndex = text.indexOf(172, sep1);
            
            //Find the next space (' ') character
            spaceIndex = text.indexOf(' ', sep1);
            
            //Select the closest one
            endIndex = -1;
            if (spaceIndex != -1) { endIndex = spaceIndex; }
            if (newlineIndex != -1 && (endIndex == -1 || newlineIndex < endIndex)) { endIndex = newlineIndex; }
            if (endIndex == -1) { endIndex = text.length(); }
            
            //If the endIndex and sep1 are the same
            if (sep1 == endIndex)
            { 
                //If we have a newline here
                if (endIndex == newlineIndex)
                {
                    //Add the whole line to the lines vector
                    lines.addElement(lineBuffer.toString());

                    //Reset the line size and the line buffer
                    lineSize = 0; lineBuffer.setLength(0);
                }
                else //If this is not a new line
                {
                    //If we're not at the beginning of a line, and we have to keep the space
                    if (lineSize > 0 && endIndex == spaceIndex && keepSpaces)
                    {
                        //Add a space to the line
                        lineBuffer.append(' '); lineSize += spaceSize;           
                    }
                }
            }
            else
            {
                //Get the text region
                String currword = text.substring(sep1, endIndex);
                    
                //Measure the current word
                int currwordsize = renderer.measureText(currword);
                    
                //If the current word can fit on the current or new line, add it
                if ((lineSize > 0 && ((lineSize + spaceSize + currwordsize) <= lineWidth)) || (lineSize == 0 && currwordsize < lineWidth))
                {
                    //If we're not at the beginning of a line
                    if (lineSize > 0)
                    {
                        //Add a space to the line
                        lineBuffer.append(' '); lineSize += spaceSize;           
                    }
                    
                    //Add the current word to the buffer
                    lineBuffer.append(currword);
      
                    //If we're not at a new line
                    if (endIndex != newlineIndex)
                    {
                        //Update the line size
                        lineSize += currwordsize;     
                    }
                    else //If we're at a new line
                    {
                        //Add the whole line to the lines vector
                        lines.addElement(lineBuffer.toString());
                        
                        //Reset the line size and the line buffer
                        lineBuffer.setLength(0); lineSize = 0;
                    }
                } //If the current word cannot fit on the current or new line
                else
                {
                    //If we have something in the line buffer
                    if (lineBuffer.length() > 0) { lines.addElement(lineBuffer.toString()); }

                    //If the current word is too long to fit in a line
                    if (currwordsize > lineWidth)
                    {
                        //Split the word into parts
                        String[] splitTails = splitWord(renderer, currword, lineWidth, 0);
                        
                        //Add all the parts but the last one as whole lines
                        for (int i = 0; i < splitTails.length - 1; i++)
                        {
                            lines.addElement(splitTails[i]);    
                        }
                        
                        //Continue with the last part
                        currword = splitTails[splitTails.length - 1];
                        currwordsize = renderer.measureText(currword);
                    }
                    
                    //If we're not at a new line
                    if (endIndex != newlineIndex)
                    {
                        //Start a new line with the current word
                        lineBuffer.setLength(0);
                        lineBuffer.append(currword);
                        lineSize = currwordsize;
                    }
                    else //If we're at a new line
                    {
                        //Add the current word as a whole line
                        lines.addElement(currword);
                        
                        //Reset the line size and the line buffer
                        lineBuffer.setLength(0); lineSize = 0;
                    }
                } //If the current word cannot fit on the current or new line
            } //If endIndex != sep1

            sep1 = endIndex + 1;
  
            //If we're at the last word and we have something in the line buffer
            if (endIndex == textLength && lineBuffer.length() > 0) { lines.addElement(lineBuffer.toString()); }
        }
        
        //Convert the vector to a string array
        String[] layoutText = new String[lines.size()];
        lines.copyInto(layoutText);
        
        //Return the laid out text
        return layoutText;
    }    

    //Splits a string into multiple words if they don't fit in the maximum line size
    final private static String[] splitWord(TextRenderer renderer, String word, int maxLineSize, int depth)
    {
        //Initialize a list of words
        String[] words = null;
        
        //If we have a word
        if (word != null && word.length() >= 2)
        {
            //Get the size of the word
            int fullWordSize = renderer.measureText(word);
            
            //If the word fits
            if (fullWordSize <= maxLineSize)
            {
                //Return the entire word right away
                return new String[]{word};
            }
            
            //Guess the split point
            int extra = ((word.length() - 1)*maxLineSize)/fullWordSize;
            
            //Cut off the string correctly
            StringBuffer wordHead = new StringBuffer(word.substring(0, extra));
            StringBuffer wordTail = new StringBuffer(word.substring(extra));

            //Measure the head
            int wordHeadSize = renderer.measureText(wordHead.toString());

            //If we cut off too much
            if (wordHeadSize < maxLineSize)
            {
                //Move chars from the tail to the head until the head is at least the maximum line size
                while(wordHeadSize < maxLineSize)
                {
                    //Add back as many chars as possible
                    wordHead.append(wordTail.charAt(0));
                    wordTail.deleteCharAt(0);
                   
                    //Measure the head
                    wordHeadSize = renderer.measureText(wordHead.toString());
                }

                //Move the last character of the head back to the tail
                wordTail.insert(0, wordHead.charAt(wordHead.length() - 1));
                wordHead.deleteCharAt(wordHead.length() - 1);
            }
            else
            {
                //If we didn't cut off enough
                while(wordHeadSize > maxLineSize)
                {
                    //Remove more chars
                    wordTail.insert(0, wordHead.charAt(wordHead.length() - 1));
                    wordHead.deleteCharAt(wordHead.length() - 1);
                    
                    //Measure the head
                    wordHeadSize = renderer.measureText(wordHead.toString());
                }
            }
            
            //Convert the head into a string
            String head = wordHead.toString();

            //Measure the tail
            int wordTailSize = renderer.measureText(wordTail.toString());

            //If the tail fits in a line
            if (wordTailSize < maxLineSize) { return new String[]{head, wordTail.toString()}; }

            //We split the second part up
            words = splitWord(renderer, wordTail.toString(), maxLineSize, depth);
            if (words == null)
            {
                //Return the word
                return new String[]{head, wordTail.toString()};
            }
            else
            {
                //Initialize the return string array
                String[] temp = new String[words.length + 1];

                //Put the first part in the array
                temp[0] = head;

                //Copy all the other split words to the return array
                for (int i = 0; i < words.length; i++)
                {
                    //Copy to the next element
                    temp[i + 1] = words[i];
                }

                //Save return array
                words = temp;
            }
        }
        else
        {
            return new String[]{word};
        }
        
        return words;
    }
    
    //Draws a page of lines starting from startIndex and returns the (clamped) start index
    final public static int drawLines(Graphics g, TextRenderer font, String[] lines, int startIndex, int x, int y, int width, int height, int anchor)
    {
        //If we have a valid array of lines
        if (lines != null && lines.length > 0)
        {
            //Get the offsets depending on the anchor
            int new_y_offset = 0;
            int anchor_flags = Graphics.TOP|Graphics.LEFT;

            //Compute how many lines fit and clamp the start index
            int linesLength = lines.length;
            int hlines = height / font.lineHeight;
            if (startIndex > linesLength - hlines)
            {
                startIndex = linesLength - hlines;
            }
            if (startIndex < 0)
            {
                startIndex = 0;
            }

            //If we're vertically centered
            if ((anchor & Graphics.VCENTER) != 0)
            {
                int lines_size = (linesLength <= hlines ? (linesLength * font.lineHeight) : (hlines * font.lineHeight));

                //Leave half the empty space at the top
                new_y_offset = (height - lines_size) >> 1;
            }
            else if ((anchor & Graphics.BOTTOM) != 0)
            {
                //Make sure the lines never reach below the bottom border
                //We don't change the anchor flags, since we render as if we had Top-Justify but we leave empty space at the top
                int lines_size = (linesLength <= hlines ? linesLength : hlines);

                //The Y offset is the height minus the height of the drawn lines
                new_y_offset = height - (lines_size * font.lineHeight);
            }

            if ((anchor & Graphics.RIGHT) != 0)
            {
                anchor_flags = Graphics.TOP|Graphics.RIGHT;

                //Add the width minus 1 (x is the farthest pixel)
                x += width - 1;
            }
            else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
            {
                anchor_flags = Graphics.TOP|Graphics.HCENTER;

                //Add half the width (x is the center pixel)
                x += (width >> 1);
            }

            //Draw the visible lines of text
            for (int i = startIndex; i < linesLength && i < (startIndex + hlines); i++)
            {
                //Draw the single line of text
                font.drawText(g, lines[i], x, y + new_y_offset, anchor_flags);

                //Add the font leading between any 2 lines
                new_y_offset += font.lineHeight;
            }
            
            //Return the start index
            return startIndex;
        }
        
        return -1;
    }
}
