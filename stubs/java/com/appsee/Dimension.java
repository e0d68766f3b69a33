// Stand-in for the Appsee SDK's Dimension: a width and a height.
package com.appsee;

class Dimension {
    private int width;
    private int height;

    Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    void setHeight(int value) {
        height = value;
    }

    void setWidthHeight(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
    }

    double getRatio() {
        return height == 0 ? 0 : width / (double) height;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Dimension && ((Dimension) other).width == width && ((Dimension) other).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }
}
