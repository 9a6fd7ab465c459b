package com.evrinex.library.util;

import java.util.Stack;

/**
 * Two bounded stacks. When a stack is full, a push drops its oldest item, the bottom one.
 */
public class UndoRedoHistory
{
    /**
     * Stack of undo items
     */
    private Stack<Object> undoStack;
    /**
     * Stack of redo items
     */
    private Stack<Object> redoStack;

    /**
     * Maximum size of each stack
     */
    private int maxSize;

    /**
     * Constructor
     */
    public UndoRedoHistory()
    {
        undoStack = new Stack<Object>();
        redoStack = new Stack<Object>();

        // The default limit of 10 applies to each stack separately.
        maxSize = 10;
    }

    /**
     * Pop one Undo item from undo stack
     *
     * @return the top item of Undo Stack
     */
    public Object popUndo()
    {
        // An empty stack returns null instead of throwing EmptyStackException.
        if (undoStack.size() == 0)
        {
            return null;
        }

        return undoStack.pop();
    }

    /**
     * Pop one Redo item from redo stack
     *
     * @return the top Redo item from redo stack
     */
    public Object popRedo()
    {
        if (redoStack.size() == 0)
        {
            return null;
        }

        return redoStack.pop();
    }

    /**
     * Clear both Undo and Redo Stacks
     */
    public void clear()
    {
        clearUndo();
        clearRedo();
    }

    /**
     * Clear only Redo Stack
     */
    public void clearRedo()
    {
        redoStack.clear();
    }

    /**
     * Clear only Undo Stack
     */
    public void clearUndo()
    {
        undoStack.clear();
    }

    /**
     * Add one item into the Undo Stack
     *
     * @param undoItem the undo item that need to add to Undo Stack
     */
    public void pushUndo(Object undoItem)
    {
        // The limit is checked only here, one removal per push. Lowering maxSize does not trim
        // items already stored.
        if (undoStack.size() >= maxSize)
            undoStack.remove(0);

        undoStack.push(undoItem);
    }

    /**
     * Add one item into the Redo Stack
     *
     * @param redoItem the redo item that need to add to Redo Stack
     */
    public void pushRedo(Object redoItem)
    {
        if (redoStack.size() >= maxSize)
            redoStack.remove(0);
        redoStack.push(redoItem);
    }

    /**
     * Get Undo Stack
     *
     * @return the Stack of undo items
     */
    public Stack<Object> getUndoStack()
    {
        // Returns the live stack, so caller changes skip the size limit.
        return undoStack;
    }

    /**
     * Get Redo Stack
     *
     * @return the Stack of redo items
     */
    public Stack<Object> getRedoStack()
    {
        return redoStack;
    }

    /**
     * Get Maximum Size for both Undo and Redo Stack
     *
     * @return the maximum size allowed in Undo and Redo Stacks
     */
    public int getMaxSize()
    {
        return maxSize;
    }

    /**
     * Set Maximum Size allowed to both Undo and Redo Stacks
     *
     * @param maxSize the maximum size allowed in Undo and Redo Stacks
     */
    public void setMaxSize(int maxSize)
    {
        // Expected to be at least 1. With 0 or less, a push on an empty stack runs remove(0) and
        // throws.
        this.maxSize = maxSize;
    }

}
