import javax.microedition.lcdui.Graphics;

final public class ScrollContainer extends ComponentContainer
{
    //Size of the content
    public int contentSize = 0, minItemSize = Integer.MAX_VALUE;
    
    //Scroll values
    public int scrollOffset = 0, scrollStep = 30;
    
    //Scrollbar width
    public int scrollbarWidth = 6;
    
    //Gap between the scrollbar and the actual container's bounds
    public int gap = 1;
    
    //Scrollbar colors: active outline, active fill, inactive outline, inactive fill (-1 disables a color)
    public int scrollbarColors[] = null;
    
    //Variables to remember whether we can/can't scroll
    public boolean scrollable = false, fitContent = false;
            
    //Initialize the component
    public ScrollContainer(int id, int action, int width_scrollbar, int gap, int scrollbar_colors[], boolean fitContent)
    {
        //Initialize the parent
        super(id, action);

        //Set the scrollbar width
        scrollbarWidth = width_scrollbar;

        //Set the scrollbar gap
        this.gap = gap;
        
        //Set whether to fit the content or not
        this.fitContent = fitContent;

        //If we have a palette
        if (scrollbar_colors != null)
        {
            //If we don't have exactly four colors
            if (scrollbar_colors.length != 4)
            {
                //Initialize the real scrollbar colors
                this.scrollbarColors = new int[4];
                
                //Copy in the given colors
                int i = 0;
                for (i = 0; i < scrollbar_colors.length && i < 4; i++)
                {
                    this.scrollbarColors[i] = scrollbar_colors[i];
                }
                
                //Disable all the other colors
                for (; i < 4; i++)
                {
                    this.scrollbarColors[i] = -1;
                }
            }
            else
            {
                //Save the given scrollbar colors
                this.scrollbarColors = scrollbar_colors;
            }
        }
        else
        {
            //Define a default palette (white outlines, no fill)
            scrollbarColors = new int[]{0xffffff, -1, 0xffffff, -1};
        }
    }
    
    //Scrolls to show the specified item (used for focus movement)
    private int scrollToItem(boolean up, int nextFocus)
    {
        //Set the scroll offset to the current offset to begin with
        int new_offset = scrollOffset; 
        
        //If we have a focused item
        Rect currentRect = null;
        if (nextFocus != -1)
        {
            //Get the bounds of the focused item
            Component item = getItem(nextFocus);
            
            //Get the bounding rectangle of the next focus item
            currentRect = item.getBounds();
            
            //If the focus item is not entirely contained within our bounds
            if (!super.area.contains(currentRect, false))
            {
                //If we moved up
                if (up)
                {
                    //If the item is starting off-screen within an empty scroll step
                    int offscreen_startStep_startOffset = -currentRect.y;
                    int offscreen_startStep_endOffset = -currentRect.y - currentRect.height;
                    if (offscreen_startStep_startOffset < scrollStep)
                    {
                        //Add the missing offset to the new offset
                        new_offset += offscreen_startStep_startOffset;
                    }
                    //If the item is ending off-screen within an empty scroll step
                    else if (offscreen_startStep_endOffset < scrollStep && offscreen_startStep_endOffset > 0)
                    {
                        //Add the missing offset to the new offset
                        new_offset += offscreen_startStep_endOffset;

                        //The item is outside the bounds
                        nextFocus = -1;
                    }
                    //If the item is not within a single scroll step range
                    else
                    {
                        //Add the whole step to the new offset
                        new_offset += scrollStep;
                            
                        //Find the intersection between the current rect and the rect after scrolling a step
                        Rect inters = null;
                        if ((inters = super.area.intersection(currentRect.x, currentRect.y + scrollStep, currentRect.width, currentRect.height, false)) != null)
                        {
                            //If more than half of the item is outside the bounds
                            if (currentRect.width*currentRect.height/2 > inters.width*inters.height)
                            {
                                //The item is outside the bounds
                                nextFocus = -1;
                            }
                        }
                        else
                        {
                            //The item is outside the bounds
                            nextFocus = -1;
                        }
                    }                            
                }
                else
                {
                    //If the item is ending off-screen within an empty scroll step
                    int offscreen_endStep_startOffset = currentRect.y - super.area.height;
                    int offscreen_endStep_endOffset = currentRect.y + currentRect.height - super.area.height;
                    if (offscreen_endStep_endOffset < scrollStep)
                    {
                        //Subtract the missing offset from the new offset
                        new_offset -= offscreen_endStep_endOffset;
                    }
                    //If the item is starting off-screen within an empty scroll step
                    else if (offscreen_endStep_startOffset < scrollStep && offscreen_endStep_startOffset > 0)
                    {
                        //Subtract the missing offset from the new offset
                        new_offset -= offscreen_endStep_startOffset;                        
                        
                        //The item is outside the bounds
                        nextFocus = -1;
                    }
                    //If the item is not within a single scroll step range
                    else
                    {
                        //Subtract the whole step from the new offset
                        new_offset -= scrollStep;
                        
                        //Find the intersection between the current rect and the rect after scrolling a step
                        Rect inters = null;
                        if ((inters = super.area.intersection(currentRect.x, currentRect.y - scrollStep, currentRect.width, currentRect.height, false)) != null)
                        {
                            //If more than half of the item is outside the bounds
                            if (currentRect.width*currentRect.height/2 > inters.width*inters.height)
                            {
                                //The item is outside the bounds
                                nextFocus = -1;
                            }
                        }
                        else
                        {
                            //The item is outside the bounds
                            nextFocus = -1;
                        }
                    }
                }
            }
        }
        else
        {
            //If we moved up
            if (up)
            {
                //Move up one step
                new_offset += scrollStep;
            }
            else
            {
                //Move down one step
                new_offset -= scrollStep;                        
            }
        }
        
        //Set the new offset (state 2 = background, 3 = dirty)
        if (updateScroll(new_offset)) { setState((decor != null && decor.getLevel() == 2 ? 2 : 3)); }

        //If nextFocus is -1, and there is a focusIndex, and the focus item is still visible
        if (nextFocus == -1 && focusIndex != -1 && super.area.intersects(getItem(focusIndex).getBounds(), false))
        {
            //Keep the last item as the focus item
            nextFocus = focusIndex;
        }
        
        //Return the new focus item
        return nextFocus;
    }
    
    //Sets the scrolling offset (adjusts it depending on the content size)
    private boolean updateScroll(int new_offset)
    {
        //If we can't scroll
        if (contentSize < super.area.height)
        {
            //Set ourselves as not scrollable
            scrollable = false;
                    
            //Center the children vertically in the container
            super.area.width = bounds.width - padding.left - padding.right;
            new_offset = (super.area.height - contentSize)/2;
        }
        else
        {
            //Set ourselves to be scrollable
            scrollable = true;
            
            //If we're not ready yet, set ourselves to be ready
            if (!super.ready) { super.ready = true; }
            
            //Remove the scrollbar width from the children's width
            super.area.width = (bounds.width - padding.left - padding.right) - gap - scrollbarWidth;

            //Make sure the new offset is valid
            if (new_offset > 0) { new_offset = 0; }
            if (new_offset + contentSize < super.area.height) { new_offset = (super.area.height - contentSize); }
        }
        
        //If the offset has changed
        if (new_offset != scrollOffset)
        {
            //Save the new offset
            scrollOffset = new_offset;
            
            //Get a child reference
            Component child = null;
                
            //Layout all the children starting from the top
            for (int i = 0; i < super.children.size(); i++)
            {
                //Get a child
                child = getItem(i);
                
                //Align the child in the center
                child.setLocation((super.area.width - child.getBounds().width)/2, new_offset);
                
                //Update the offset
                new_offset += child.getBounds().height;
            }
            
            //Return success
            return true;
        }
        else
        {
            return false;
        }
    }
    
    //Sets the container as active
    final public void setActive(boolean active)
    {
        //Set the parent as active
        super.setActive(active);    
        
        //If we are ready
        if (ready)
        {
            //Repaint ourselves (state 2 = background, 3 = dirty)
            setState((decor != null && decor.getLevel() == 2 ? 2 : 3));
        }
    }
    
    //Handles a key
    final public int handleKey(int scancode, int keystates)
    {
        //If we have a current focus item
        if (focusIndex != -1)
        {
            //Get the focused item
            Component item = getItem(focusIndex);

            //If the item handled the key
            if (item.handleKey(scancode, keystates) == 1)
            {
                //If the select (fire) key was pressed
                if ((scancode & 0x100) != 0)
                {
                    //If we have a host, notify it of the selection
                    if (host != null) { host.navigateTo(id, focusIndex); }
                    
                    return 0;
                }    
            }
            else
            {
                //The key was successfully handled
                return 0;
            }
        }
        
        //If the up/down keys were pressed
        if ((scancode & 2) != 0 || (scancode & 0x40) != 0)
        {
            //Initialize the next focus index
            int newFocusIndex = -1;

            //Save the old scroll offset
            int oldScrollOffset = scrollOffset;

            //Initialize the result
            int res = 1;
            
            //Initialize the direction
            boolean up = false;
            
            //If the up key was pressed
            if ((scancode & 2) != 0)
            {
                //Moving up
                up = true;
                
                //Find the previous focus item
                newFocusIndex = findPrevFocus(0);

                //Try to scroll to it
                newFocusIndex = scrollToItem(up, newFocusIndex);
            }
            else if ((scancode & 0x40) != 0)
            {
                //Moving down
                up = false;
                
                //Find the next focus item
                newFocusIndex = findNextFocus(0);

                //Try to scroll to it
                newFocusIndex = scrollToItem(up, newFocusIndex);
            }
            
            //If we found a different item
            if (newFocusIndex != focusIndex)
            {
                //Set up the new focus index
                setFocusIndex(newFocusIndex);
                
                //If we have a host, notify it of the focus
                if (host != null) { host.onFocusChanged(id, focusIndex); }

                //Set ourselves to be handled
                res = 0;
            }
            
            //If the offset has changed
            if (oldScrollOffset != scrollOffset)
            {
                //Set ourselves to be handled (unhandled inputs don't repaint the screen)
                res = 0;
            }

            return res;
        }
        
        return 1;
    }    
    
    //Paints the scrollable container
    final public void paint(Graphics g)
    {
        //Paint the parent
        super.paint(g);
        
        //If we can scroll
        if (scrollable && contentSize > super.area.height)
        {
            //Compute the scrollbar correct position
            int scrollbarX = padding.left + super.area.width + gap, 
                scrollbarY = padding.top - scrollOffset*(super.area.height - 2)/contentSize + 0,
                scrollbarHeight = super.area.height*(super.area.height - 2)/contentSize + 2;

            //If there's no remainder
            if (super.area.height*(super.area.height - 2)%contentSize == 0) { scrollbarHeight--; }

            //Based on whether we're active or not
            int color = 0;
            if (active)
            {
                //If the scrollbar outline is enabled
                if ((color = scrollbarColors[0]) != -1)
                {
                    //Set the correct color
                    g.setColor(color);

                    //Draw the scrollbar outline
                    g.drawRect(scrollbarX, padding.top, scrollbarWidth - 1, super.area.height - 1);
                    g.drawRect(scrollbarX + 1, scrollbarY, scrollbarWidth - 2, scrollbarHeight);
                }

                //If the scrollbar background is enabled
                if ((color = scrollbarColors[1]) != -1)
                {
                    //Set the correct color
                    g.setColor(color);

                    //Fill in the scrollbar
                    g.fillRect(scrollbarX + 1, scrollbarY + 1, scrollbarWidth - 2, scrollbarHeight - 1);
                }
            }
            else
            {
                //If the scrollbar outline is enabled
                if ((color = scrollbarColors[2]) != -1)
                {
                    //Set the correct color
                    g.setColor(color);

                    //Draw the scrollbar outline
                    g.drawRect(scrollbarX, padding.top, scrollbarWidth - 1, super.area.height - 1);
                    g.drawRect(scrollbarX + 1, scrollbarY, scrollbarWidth - 2, scrollbarHeight);
                }

                //If the scrollbar background is enabled
                if ((color = scrollbarColors[3]) != -1)
                {
                    //Set the correct color
                    g.setColor(color);

                    //Fill in the scrollbar
                    g.fillRect(scrollbarX + 1, scrollbarY + 1, scrollbarWidth - 2, scrollbarHeight - 1);
                }
            }
        }
    }

    //Lays out the scrollable container
    final public void layout(int width, int height)
    {
        //Adjust our dimensions
        bounds.width = width;
        bounds.height = height;
        
        boolean redo_computations = true;
        while (redo_computations)
        {
            super.area = new Rect(padding.left, padding.top, 
                                  width - padding.left - padding.right, 
                                  height - padding.top - padding.bottom);
            
            //If we're not fitting the content, reserve space for the scrollbar
            if (!fitContent) { super.area.width -= (gap + scrollbarWidth); }

            //Reset the content size
            contentSize = 0;
            minItemSize = Integer.MAX_VALUE;

            //Get a child reference
            Component child = null;
            
            //Initialize all our children and calculate the content size
            for (int i = 0; i < children.size(); i++)
            {
                //Get a child
                child = getItem(i);
                
                //Layout the child
                child.layout(super.area.width, (child.getLayer()*super.area.height)/100);

                //Update the content size
                contentSize += child.getBounds().height;
                
                //Save the minimum item size
                if (child.getBounds().height < minItemSize) { minItemSize = child.getBounds().height; }

                //If we don't have a focus item yet, and the current one is available
                if (focusIndex == -1 && child.isReady())
                {
                    //Set this as the focus item
                    focusIndex = i;

                    //Make the item active
                    child.setActive(true);

                    //Set ourselves to ready
                    super.ready = true;
                }                    
            }
            
            //If the content doesn't fit in the area, redo the layout with room for the scrollbar
            if (fitContent && contentSize > super.area.height)
            {
                //Disable fit content mode
                fitContent = false;
            }
            else
            {
                //We don't redo the computations
                redo_computations = false;
            }
        }
        
        //Set the default scroll step
        scrollStep = (super.area.height - minItemSize);

        //Limit the step from a minimum of 1/3 of the container size to the maximum of 2/3 of the container size
        if (scrollStep > 2*(super.area.height)/3) { scrollStep = 2*(super.area.height)/3; }
        if (scrollStep < 1*(super.area.height)/3) { scrollStep = 1*(super.area.height)/3; }
        
        //Reset the scroll offset
        scrollOffset = Integer.MIN_VALUE;

        //Align all the content and mark ourselves as dirty
        updateScroll(0);
        setState(3);
    }
}
