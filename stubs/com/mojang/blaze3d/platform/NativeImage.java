// Stand-in for the host (Blaze3D): an image in memory; PNGs are decoded with javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] abgr;

    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.abgr = new int[width * height];
    }

    /** read(InputStream): a PNG. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Bad PNG image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int argb = img.getRGB(x, y);
                out.m_84988_(x, y, (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
            }
        return out;
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }
    /** setPixelRGBA(x, y, abgr). */
    public void m_84988_(int x, int y, int abgr) { this.abgr[y * width + x] = abgr; }

    /**
     * Frees nothing here, as pixels sit in a Java array; the real class frees native memory.
     */
    @Override public void close() {}
}
