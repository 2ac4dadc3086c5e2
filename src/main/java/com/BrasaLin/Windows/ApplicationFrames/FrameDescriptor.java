/*
 * Contract for a frame: whether its contents can be saved, plus an integer type that can be read
 * and set.
 */
package com.BrasaLin.Windows.ApplicationFrames;

/**
 * Describes a frame whose contents are of a selectable type and may be saved.
 */
public interface FrameDescriptor {
    public boolean isSaveable();

    public int getType();

    public void setType(int type);
}
