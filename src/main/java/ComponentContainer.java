import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract public class ComponentContainer extends Component
{
    //Child components
    public Vector children = null;
    
    //Focus item tracking
    public int focusIndex = -1, lastFocusIndex = -1;
    
    //Initializes the component
    public ComponentContainer(int id, int action)
    {
        //Initialize the parent
        super(id, action);
        
        //Initialize the children vector
        children = new Vector();
    }
    
    //Adds a component
    final public void addItem(Component item, int layer)
    {
        //Add an item
        children.addElement(item);
        
        //Set the item's layer
        item.setLayer(layer);
        
        //If we don't have a focus item yet, and the current one is available
        if (focusIndex == -1 && item.isReady())
        {
            //Set this as the focus item
            focusIndex = children.size() - 1;
            
            //Make the item active
            item.setActive(true);
            
            //Set ourselves to ready
            super.ready = true;
        }
    }
    
    //Returns an item
    final public Component getItem(int idx)
    {
        //Return the requested item
        return (Component)children.elementAt(idx);
    }
    
    //Paints the component (states: 0 invisible, 1 visible, 2 background, 3 dirty)
    public void paint(Graphics g)
    {
        //If we're not invisible
        if (state != 0)
        {
            //Check if we have to repaint ourselves (background or dirty)
            boolean isDirty = (state == 2 || state == 3);
            
            //If we're dirty
            if (isDirty)
            {
                //Have the parent repaint the background
                super.paint(g);
            }
            
            //Translate the graphics context to our starting position
            g.translate(super.area.x, super.area.y);
            
            //Get the clipping rectangle
            Rect clip = Rect.fromClip(g);
            
            //If the clipping rect intersects with our area
            Rect intersection;
            if ((intersection = super.area.intersection(clip, false)) != null)
            {
                //Initialize the child rectangle
                Rect childRect = null;
                
                //Go through all our children
                for (int i = 0; i < children.size(); i++)
                {
                    //Get a child
                    Component child = getItem(i);
                    
                    //Get the child's bounding rectangle
                    childRect = child.getBounds();
                    
                    //If we're dirty, make the child repaint its background too
                    if (isDirty) { child.setState(2); }
                    
                    //If the child is not invisible, and it intersects with us
                    if (child.getState() != 0 && intersection.clipTo(g, childRect, true))
                    {
                        //Translate the graphics context to the child's position
                        g.translate(childRect.x, childRect.y);

                        //Paint the child
                        child.paint(g);
                        
                        //Translate the graphics context back
                        g.translate(-childRect.x, -childRect.y);
                    }
                    
                    //Mark the child as invisible
                    child.setState(0);
                }
            }
            
            //Restore the clipping rectangle and graphics context translation
            clip.applyClip(g);
            g.translate(-super.area.x, -super.area.y);

            //Set ourselves as invisible
            setState(0);    
        }
    }
    
    //Updates the component
    public void update(long elapsed, long total)
    {
        //Initialize the child reference
        Component child = null;
        
        //Go through all our children
        for (int i = 0; i < children.size(); i++)
        {
            //Get a child
            child = getItem(i);
            
            //If the child intersects with us
            if (super.area.intersects(child.getBounds(), false))
            {
                //Update the child
                child.update(elapsed, total);

                //Update our state depending on the child's state
                adjustState(child.getState());
            }
        }
    }
    
    //Lays out the component
    public void layout(int width, int height)
    {
        //Adjust our boundaries
        bounds.width = width;
        bounds.height = height;
        
        //Set our area from the padding
        super.area = new Rect(padding.left, padding.top, 
                              width - padding.left - padding.right, 
                              height - padding.top - padding.bottom);
    }
    
    //Finds the next focus item
    final public int findNextFocus(int focusMode)
    {    
        if (lastFocusIndex != -1 || focusIndex != -1)
        {
            //If the focusIndex is -1, start from the previously focused item, otherwise we start from the focus index
            int startingIndex = focusIndex, nextIndex = -1;
            if (startingIndex == -1) { startingIndex = lastFocusIndex; }

            //Based on the focus mode
            Component child = null;
            switch (focusMode)
            {
                //Top-down / Left-right navigation
                case 0:
                    //Start looking for the next item
                    for (int i = (focusIndex == -1 ? startingIndex : startingIndex + 1); i < children.size(); i++)
                    {
                        //Get the child
                        child = (Component)children.elementAt(i);
                        
                        //If the child is ready
                        if (child.isReady())
                        {
                            //Set this as our next index
                            nextIndex = i;
                            break;
                        }
                    }    
                    break;
                    
                //Wrap-around navigation    
                default:    
                    //Start looking for the next item
                    int counter = 0;
                    for (int i = 0; i < children.size(); i++)
                    {
                        //Get the child
                        counter = (i + startingIndex + 1) % children.size();
                        child = (Component)children.elementAt(counter);        
                    
                        //If the child is ready
                        if (child.isReady())
                        {
                            //Set this as our next index
                            nextIndex = counter;
                            break;
                        }
                    }    
                    break;
            }
            
            //If the focusIndex is not -1 and the startingIndex is still the same, we did not find a different item
            if (focusIndex != -1 && nextIndex == startingIndex) { nextIndex = -1; }
            return nextIndex;
        }
        
        return -1;
    }
    
    //Finds the previous focus item
    final public int findPrevFocus(int focusMode)
    {    
        if (lastFocusIndex != -1 || focusIndex != -1)
        {
            //If the focusIndex is -1, start from the previously focused item, otherwise we start from the focus index
            int startingIndex = focusIndex, nextIndex = -1;
            if (startingIndex == -1) { startingIndex = lastFocusIndex; }

            //Based on the focus mode
            Component child = null;
            switch (focusMode)
            {
                //Bottom-up / Right-left navigation
                case 0:
                    //Start looking for the previous item
                    for (int i = (focusIndex == -1 ? startingIndex : startingIndex - 1); i >= 0; i--)
                    {
                        //Get the child
                        child = (Component)children.elementAt(i);
                        
                        //If the child is ready
                        if (child.isReady())
                        {
                            //Set this as our next index
                            nextIndex = i;
                            break;
                        }
                    }    
                    break;
                    
                //Wrap-around navigation    
                default:    
                    //Start looking for the previous item
                    int counter = 0;
                    for (int i = 0; i < children.size(); i++)
                    {
                        //Get the child
                        counter = (startingIndex - i - 1) % children.size();
                        if (counter < 0) { counter += children.size(); }
                        child = (Component)children.elementAt(counter);        
                    
                        //If the child is ready
                        if (child.isReady())
                        {
                            //Set this as our next index
                            nextIndex = counter;
                            break;
                        }
                    }    
                    break;
            }
            
            //If the focusIndex is not -1 and the startingIndex is still the same, we did not find a different item
            if (focusIndex != -1 && nextIndex == startingIndex) { nextIndex = -1; }
            return nextIndex;
        }
        
        return -1;
    }
    
    final public void setFocusIndex(int newIndex)
    {
        //If we're not setting a null focus
        Component child = null;
        if (newIndex != -1)
        {
            //Get the new focus item
            child = getItem(newIndex);
            
            //Set the focus item as active
            child.setActive(true);
            
            //Update our state based on the child
            adjustState(child.getState());
        }
        
        //If we currently have a focus index
        if (focusIndex != -1)
        {
            //Get the previous focus item
            child = getItem(focusIndex);
                        
            //Set the focus item as inactive
            child.setActive(false);
            
            //Update our state based on the child
            adjustState(child.getState());
            
            //If we're setting a null focus, save the last index for later
            if (newIndex == -1) { lastFocusIndex = focusIndex; }
        }
        
        //Update our current focus index
        focusIndex = newIndex;
    }

    //Adjusts the state based on the required state
    final public void adjustState(int targetState)
    {
        //If the target state is not invisible
        if (targetState != 0)
        {   
            //Compute the current state            
            int newState = 0, oldState = state;
            
            //If we have to be at least visible
            if (targetState > oldState)
            {
                //Based on the target state
                switch (targetState)
                {
                    //If the target is visible or background, we have to be visible
                    case 2:
                    case 1:
                        newState = 1;
                        break;
                        
                    //If the target is dirty, we have to be background or dirty, depending on our decor level
                    case 3:
                        //If our decor level is 2
                        if (decor != null && decor.getLevel() == 2)
                        {
                            //We take the background state
                            newState = 2;
                        }
                        else
                        {
                            //We have to be dirty
                            newState = 3;
                        }
                        
                        break;
                }
            }

            //Set the new state if necessary
            if (newState > oldState) { setState(newState); }
        }
    }
}
