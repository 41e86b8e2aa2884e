package com.lorvadex.device.display;

/**
 * A mutable width and height pair; the no-argument form starts both at zero.
 */
public class Dimension
{
    // Public Fields
    public int Width;
    public int Height;

    public Dimension() { this(0, 0); }
    public Dimension(int width, int height)
    {
        Width = width;
        Height = height;
    }


    // Public Methods
    public int getSmallestDimension()
    {
        // return the smallest dimension
        return (Height > Width ? Width : Height);
    }
}
